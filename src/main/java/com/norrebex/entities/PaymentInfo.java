/*
 * Mutable bean for one payment on a ticket: a method label such as "CB" or "Cash" and the amount
 * paid.
 */
package com.norrebex.entities;

public class PaymentInfo {
    private String payment;
    private double total;

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
