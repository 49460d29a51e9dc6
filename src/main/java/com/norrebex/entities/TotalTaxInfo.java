/*
 * Mutable bean for one tax bucket: the rate as a fraction such as 0.055 or 0.10, with the net,
 * gross and tax totals at that rate.
 */
package com.norrebex.entities;

public class TotalTaxInfo {
    private double rate;
    /**
     * May be negative; the tests expect each bucket to keep its sign while the document totals add
     * absolute values.
     */
    private double total_ht;
    private double total_ttc;
    private double total_tax;

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public double getTotal_ht() {
        return total_ht;
    }

    public void setTotal_ht(double total_ht) {
        this.total_ht = total_ht;
    }

    public double getTotal_ttc() {
        return total_ttc;
    }

    public void setTotal_ttc(double total_ttc) {
        this.total_ttc = total_ttc;
    }

    public double getTotal_tax() {
        return total_tax;
    }

    public void setTotal_tax(double total_tax) {
        this.total_tax = total_tax;
    }
}
