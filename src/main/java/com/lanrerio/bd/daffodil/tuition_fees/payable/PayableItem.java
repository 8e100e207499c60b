package com.lanrerio.bd.daffodil.tuition_fees.payable;

/**
 * One payable row as the server sends it; every value is kept as text.
 */
public class PayableItem {

    private String payableId;
    private String headName, payableMonth, dueAmount;

    /**
     * All four values are strings in a fixed order, so a swap still compiles.
     */
    public PayableItem(String payableId, String headName, String payableMonth, String dueAmount) {
        this.payableId = payableId;
        this.headName = headName;
        this.payableMonth = payableMonth;
        this.dueAmount = dueAmount;
    }

    public String getHeadName() {
        return headName;
    }

    public String getPayableMonth() {
        return payableMonth;
    }

    /**
     * Returns dueAmount as the server's text, unparsed.
     */
    public String getAmount() {
        return dueAmount;
    }
}
