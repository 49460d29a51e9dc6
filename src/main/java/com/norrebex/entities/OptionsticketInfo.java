/*
 * Mutable bean for one option taken on a ticket line: the supplement id and name, how many were
 * taken, how many are free, and a price.
 */
package com.norrebex.entities;

public class OptionsticketInfo {
    /**
     * Boxed so it can be null; the tests expect a null supplement to appear as option_id 0 with an
     * empty category name and category id 0.
     */
    private Integer supplement;
    private String nameSupplement;
    private int numberoption;
    private int number_free;
    private double price;

    public Integer getSupplement() {
        return supplement;
    }

    public void setSupplement(Integer supplement) {
        this.supplement = supplement;
    }

    public String getNameSupplement() {
        return nameSupplement;
    }

    public void setNameSupplement(String nameSupplement) {
        this.nameSupplement = nameSupplement;
    }

    public int getNumberoption() {
        return numberoption;
    }

    public void setNumberoption(int numberoption) {
        this.numberoption = numberoption;
    }

    public int getNumber_free() {
        return number_free;
    }

    public void setNumber_free(int number_free) {
        this.number_free = number_free;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
