/*
 * Mutable bean for a whole ticket: id, channel and status strings, discount and customer fields,
 * creation and payment dates, three totals, the person, and lists of lines, tax buckets and
 * payments. It holds no logic. Its setters store and its getters return the same Date and List
 * references, so a caller that changes such a list later changes the ticket too. Unset references
 * stay null and unset doubles stay 0.0.
 */
package com.norrebex.entities;

import java.util.Date;
import java.util.List;

public class TicketInfo {
    /**
     * The tests expect a null id to appear as order_id "-" in the document.
     */
    private String id;
    private String type;
    /**
     * Together with sent_from, type and the configured mode, this picks the sales channel reported
     * as sent_from; the channel table in PostgreObjectTest lists the expected results.
     */
    private String ordered_from;
    private String sent_from;
    private String status;
    private String label_discount;
    private String typediscount;
    private String customerName;
    private String customerPhone;
    private Date created;
    /**
     * When this is left null, the tests expect paid_at to fall back to the created timestamp.
     */
    private Date datePaid;
    /**
     * The tests expect a negative total, such as -3.0, to come out as value_in 0.
     */
    private double total;
    private double realTotal;
    private double discount;
    private PersonInfo person;
    private List<TicketlinesInfo> lines;
    /**
     * Must not be null when a document is built: the tests expect a null list to yield an empty
     * document, so they pass empty lists instead.
     */
    private List<TotalTaxInfo> taxes;
    private List<PaymentInfo> payments;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrdered_from() {
        return ordered_from;
    }

    public void setOrdered_from(String ordered_from) {
        this.ordered_from = ordered_from;
    }

    public String getSent_from() {
        return sent_from;
    }

    public void setSent_from(String sent_from) {
        this.sent_from = sent_from;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLabel_discount() {
        return label_discount;
    }

    public void setLabel_discount(String label_discount) {
        this.label_discount = label_discount;
    }

    public String getTypediscount() {
        return typediscount;
    }

    public void setTypediscount(String typediscount) {
        this.typediscount = typediscount;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getDatePaid() {
        return datePaid;
    }

    public void setDatePaid(Date datePaid) {
        this.datePaid = datePaid;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getRealTotal() {
        return realTotal;
    }

    public void setRealTotal(double realTotal) {
        this.realTotal = realTotal;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public PersonInfo getPerson() {
        return person;
    }

    public void setPerson(PersonInfo person) {
        this.person = person;
    }

    public List<TicketlinesInfo> getLines() {
        return lines;
    }

    public void setLines(List<TicketlinesInfo> lines) {
        this.lines = lines;
    }

    public List<TotalTaxInfo> getTaxes() {
        return taxes;
    }

    public void setTaxes(List<TotalTaxInfo> taxes) {
        this.taxes = taxes;
    }

    public List<PaymentInfo> getPayments() {
        return payments;
    }

    public void setPayments(List<PaymentInfo> payments) {
        this.payments = payments;
    }
}
