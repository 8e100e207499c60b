/*
 * Holds one fee that is paid with a typed amount. The code, title, total fee and due are set in
 * the constructor, while paid and selected are changed by FeesAdapter as the user types in the
 * row's field and taps the row.
 */
package com.lanrerio.bd.daffodil.dic_dis.fees;

public class InputFee {


    private String code;
    private String title;
    private double totalFee, due;
    /**
     * Starts at the constructor value and is then overwritten by FeesAdapter on every change to
     * the field. Selecting or deselecting the row sets it to 0, and a typed amount above due is
     * replaced by due.
     */
    private double paid;
    private boolean selected;



    public InputFee(String code, String info, String title, double totalFee, double due, double paid){
        this.code = code;
        this.title = title;
        this.totalFee = totalFee;
        this.due = due;
        this.paid = paid;
    }





    //<editor-fold desc="Getter Section....">

    public double getDue() {
        // The upper limit FeesAdapter's watcher puts on a typed amount, and the "Total Due" figure
        // shown in the row.
        return due;
    }

    public void setPaid(double paid) {
        this.paid = paid;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getCode() {
        return code;
    }

    public double getPaid() {
        return paid;
    }

    public String getTitle() {
        return title;
    }

    public double getTotalFee() {
        return totalFee;
    }

    public boolean isSelected() {
        return selected;
    }
    //</editor-fold>




}
