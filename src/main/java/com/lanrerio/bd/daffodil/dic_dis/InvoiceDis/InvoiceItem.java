/*
 * Holds one line of an invoice: a code, a title, a type, a short text, an amount and a month
 * count, all set once in the constructor and read only through getters. It is Serializable, so
 * ActivityDisInvoice can send a list of items in an intent extra.
 */
package com.lanrerio.bd.daffodil.dic_dis.InvoiceDis;

import java.io.Serializable;

public class InvoiceItem implements Serializable{


    private String code;
    /**
     * A type of "M" makes InvoiceAdapter show shortDesc as a month count.
     */
    private String title, type, shortDesc;
    private int amount, months;

    public InvoiceItem(String code, String title, String type, String shortDesc, int amount, int months){

        this.code = code;
        this.title = title;
        this.type = type;
        this.shortDesc = shortDesc;
        this.amount = amount;
        this.months = months;

    }


    //<editor-fold desc="Getters....">
    public int getAmount() {
        return amount;
    }

    public String getCode() {
        return code;
    }

    public int getMonths() {
        return months;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
    //</editor-fold>


}
