/*
 * Mutable bean for one ticket line: the product, quantity, loyalty points, two flags, unit and
 * total prices, tax and discount figures, and the options taken on it. It has no logic. The
 * options collection is stored as given, so it may be null or immutable.
 */
package com.norrebex.entities;

import java.util.Collection;

public class TicketlinesInfo {
    /**
     * May be null; the tests expect such a line to appear with item_id 0, with its options still
     * listed under item_id 0.
     */
    private ProductInfo productid;
    /**
     * Gives the item name when there is no product, as the "Water" line in the tests shows.
     */
    private String nameProduct;
    /**
     * Quantity as a double; the example divides the line amount by it to get the unit price.
     */
    private double multiply;
    private int points_loyalty;
    /**
     * The tests expect a line with this flag set to be left out of order_items and out of the
     * category totals.
     */
    private boolean next;
    private boolean menu;
    /**
     * Per-unit price, e.g. 6.5 / 1 = 6.5 for the single double burger in the example.
     */
    private double priceProduct;
    private double valueProduct;
    private double htAmount;
    /**
     * Line amount after discount; in the tests the category amount adds these, 4.5 + 13.0 = 17.5.
     */
    private double priceAfterDiscount;
    private double taxRate;
    private double tax;
    private double discount;
    private String labelDiscount;
    private String type_discount;
    /**
     * Null means no options, as on the example's first line.
     */
    private Collection<OptionsticketInfo> optionsticketCollection;

    public ProductInfo getProductid() {
        return productid;
    }

    public void setProductid(ProductInfo productid) {
        this.productid = productid;
    }

    public String getNameProduct() {
        return nameProduct;
    }

    public void setNameProduct(String nameProduct) {
        this.nameProduct = nameProduct;
    }

    public double getMultiply() {
        return multiply;
    }

    public void setMultiply(double multiply) {
        this.multiply = multiply;
    }

    public int getPoints_loyalty() {
        return points_loyalty;
    }

    public void setPoints_loyalty(int points_loyalty) {
        this.points_loyalty = points_loyalty;
    }

    public boolean isNext() {
        return next;
    }

    public void setNext(boolean next) {
        this.next = next;
    }

    public boolean isMenu() {
        return menu;
    }

    public void setMenu(boolean menu) {
        this.menu = menu;
    }

    public double getPriceProduct() {
        return priceProduct;
    }

    public void setPriceProduct(double priceProduct) {
        this.priceProduct = priceProduct;
    }

    public double getValueProduct() {
        return valueProduct;
    }

    public void setValueProduct(double valueProduct) {
        this.valueProduct = valueProduct;
    }

    public double getHtAmount() {
        return htAmount;
    }

    public void setHtAmount(double htAmount) {
        this.htAmount = htAmount;
    }

    public double getPriceAfterDiscount() {
        return priceAfterDiscount;
    }

    public void setPriceAfterDiscount(double priceAfterDiscount) {
        this.priceAfterDiscount = priceAfterDiscount;
    }

    public double getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(double taxRate) {
        this.taxRate = taxRate;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getLabelDiscount() {
        return labelDiscount;
    }

    public void setLabelDiscount(String labelDiscount) {
        this.labelDiscount = labelDiscount;
    }

    public String getType_discount() {
        return type_discount;
    }

    public void setType_discount(String type_discount) {
        this.type_discount = type_discount;
    }

    public Collection<OptionsticketInfo> getOptionsticketCollection() {
        return optionsticketCollection;
    }

    public void setOptionsticketCollection(Collection<OptionsticketInfo> optionsticketCollection) {
        this.optionsticketCollection = optionsticketCollection;
    }
}
