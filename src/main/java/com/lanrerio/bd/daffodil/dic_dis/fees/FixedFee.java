/*
 * Holds one fee with a fixed amount: the code, title and total set in the constructor, and a
 * selected flag. FeesAdapter flips the flag when the row is tapped and reads it to decide whether
 * the row's card shows.
 */
package com.lanrerio.bd.daffodil.dic_dis.fees;

public class FixedFee {





    private String code;
    private String title;
    /**
     * The only field that changes after construction; it starts false.
     */
    private boolean selected;
    private int total;

    private boolean visible;


    public FixedFee(String code, String info, int total, String title){
        this.code = code;
        this.total = total;
        this.title = title;
    }

    //<editor-fold desc="Getter Section...">

    public int getTotal() {
        return total;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isVisible() {
        return visible;
    }
    //</editor-fold>





}
