package com.lanrerio.bd.daffodil.dic_dis.fees;

/**
 * A fee paid per month: the user picks how many months after the last paid one, and total holds
 * months times fee.
 */
public class MonthlyFee {


    private String code;
    private String title;
    /**
     * lastPaidMonth is fixed after construction; only months, total and selected change with the
     * user's choice.
     */
    private int lastPaidMonth, months;
    private int fee, total;
    private boolean selected;


    /**
     * info is accepted but not stored, and selected starts out false.
     */
    public MonthlyFee(String code, String info, String title, int lastPaidMonth, int months, int fee, int total){
        this.code = code;
        this.title = title;
        this.lastPaidMonth = lastPaidMonth;
        this.months = months;
        this.fee = fee;
        this.total = total;
    }


    //<editor-fold desc="Getter Section....">

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public int getLastPaidMonth() {
        return lastPaidMonth;
    }

    public int getMonths() {
        return months;
    }

    /**
     * Changing months leaves total as it was. Call setTotal with the new product, e.g. 3 months at
     * 500 gives 1500.
     */
    public void setMonths(int months) {
        this.months = months;
    }

    public int getFee() {
        return fee;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    //</editor-fold>


}
