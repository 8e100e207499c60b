/*
 * Draws one mixed list of fee objects as ListView rows, using a different layout for each of
 * InputFee, MonthlyFee and FixedFee. Tapping a row's selectable card goes through toggleSelection,
 * which flips the fee's selected flag, resets its amounts and fades the detail card in or out.
 * Edits inside a row are written straight into the fee objects: typed amounts go to paid, and
 * picked month counts go to months and total. These objects are the state the adapter shares with
 * whoever owns the list. getView rebuilds every row from those fields, so a recycled view shows
 * the state of the fee at its new position.
 */
package com.lanrerio.bd.daffodil.dic_dis.fees;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.lanrerio.bd.daffodil.R;

import java.util.ArrayList;

public class FeesAdapter extends BaseAdapter {

    private AppCompatActivity context;
    /**
     * Holds InputFee, MonthlyFee and FixedFee objects; each row's layout is chosen by instanceof
     * on its element.
     */
    private ArrayList<Object> items = new ArrayList<>();

    public FeesAdapter(AppCompatActivity context, ArrayList<Object> items){
        this.context = context;
        this.items = items;

    }



    //<editor-fold desc="Month Name">
    // Months are counted from July (1), so 13 wraps back to July.
    private String monthName(int month){
        // Any value below 1 or above 13 gives an empty string; for example, 7 gives January and 12
        // gives June.
        return month == 1 || month == 13 ?  "July" :
                month == 2 ? "August" :
                        month == 3 ? "September" :
                                month == 4 ? "October" :
                                        month == 5 ? "November" :
                                                month == 6 ? "December" :
                                                        month == 7 ? "January" :
                                                                month == 8 ? "February" :
                                                                        month == 9 ? "March" :
                                                                                month == 10 ? "April" :
                                                                                        month == 11 ? "May" :
                                                                                                month == 12 ? "June" : "";
    }
    //</editor-fold>




    //<editor-fold desc="Month Picker Section">
    private void showMonthPicker(final int startMonth, final TextView monthView, final TextView willPaidView, final TextView totalView,
                                 final int fee, final MonthlyFee monthly){
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.YOURSTYLE);
        final PopupMenu popupMenu = new PopupMenu(ctw, monthView);
        popupMenu.setGravity(Gravity.CENTER);
        // The menu offers the counts 1 up to 13 - startMonth, so a choice never goes past the
        // twelfth month of the July-based year. For example, startMonth 10 (April) offers 1, 2 and
        // 3, and startMonth 13 offers nothing.
        int number = 1;
        // n only bounds the loop; the labels come from number, which starts at 1.
        for(int n=startMonth;n<=12;n++){
            popupMenu.getMenu().add(String.valueOf(number));
            number++;
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                monthView.setText(item.getTitle());

                // The title was built from an int above, so it parses back to the chosen count.
                int number = Integer.parseInt(item.getTitle().toString());
                monthly.setMonths(number);

                // Starts with a space, so the names sit one space after "for".
                String monthNames = " ";

                for(int n=0;n<number;n++){
                    // The comma is left out before the first name; for example, startMonth 11 with
                    // number 2 gives " May, June".
                    monthNames = n==0 ? monthNames + monthName((startMonth+n)) : monthNames+", "+ monthName((startMonth+n));
                }


                willPaidView.setText("Will be paid for "+monthNames+".");

                // For example, a fee of 2500 for 3 months gives 7500, which is also stored as the
                // fee's total below.
                int pay = fee * number;

                totalView.setText("Total fee for "+number+" month(s) "+number+"x"+fee+"="+pay+" ৳");
                monthly.setTotal(pay);

                return true;


            }
        });


        popupMenu.show();

    }
    //</editor-fold>




    //<editor-fold desc="Toggle Selection Method">
    private void toggleSelection(final CardView cardView, final Object obj, final ImageView imageView){

        // A visible card means the fee is selected, so this branch deselects it and the else
        // branch selects it.
        if(cardView.getVisibility() == View.VISIBLE){


            imageView.setImageResource(R.drawable.ic_res_unchecked);

            if(obj instanceof InputFee){
                ((InputFee) obj).setSelected(false);
            } else if(obj instanceof MonthlyFee){
                MonthlyFee monthly = (MonthlyFee) obj;
                // A deselected monthly fee keeps no month count or total, so nothing is left
                // payable for it.
                monthly.setMonths(0);
                monthly.setSelected(false);
                monthly.setTotal(0);
            } else if(obj instanceof FixedFee){
                ((FixedFee) obj).setSelected(false);

            }


            // Fades the card out over 450 ms without moving it; the view is only set to GONE after
            // the fade has finished.
            cardView.animate().translationY(0).alpha(0).setDuration(450).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    cardView.setVisibility(View.GONE);
                }
            });

        } else {
            imageView.setImageResource(R.drawable.ic_res_checked);

            if(obj instanceof InputFee){
                ((InputFee) obj).setSelected(true);
            } else if(obj instanceof MonthlyFee){
                MonthlyFee monthly = (MonthlyFee) obj;
                monthly.setSelected(true);
                // A newly selected monthly fee starts at one month, with the total equal to one
                // month's fee, the same state the caller shows in its texts.
                monthly.setMonths(1);
                monthly.setTotal(monthly.getFee());
            } else if(obj instanceof FixedFee){
                ((FixedFee) obj).setSelected(true);
            }

            // The card has to be VISIBLE before the fade-in, or the animation would not be seen.
            cardView.setVisibility(View.VISIBLE);
            // ViewPropertyAnimator keeps its listener across animations, so this empty listener
            // replaces the fade-out one; otherwise the card would be set to GONE as soon as the
            // fade-in ended.
            cardView.animate().translationY(0).alpha(1).setDuration(450).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });

        }

    }
    //</editor-fold>




    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Has to match the three values getItemViewType returns (0, 1 and 2), so the ListView
        // keeps a separate recycle pool for each layout.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // one kind of recycled row per layout
        return items.get(position) instanceof InputFee ? 0 : items.get(position) instanceof MonthlyFee ? 1 : 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        if(items.get(position) instanceof InputFee){
                //<editor-fold desc="Input Field">
            final InputFee fee = (InputFee) items.get(position);
            // Because the view types are split, a convertView reused here always comes from this
            // same layout, so the ids below are present.
            if(convertView == null) convertView = inflater.inflate(R.layout.dis_fees_child_with_input_field, null);



            final CardView hideAbleView = convertView.findViewById(R.id.cardView_dis_fee_hide_able_input);
            CardView selectableView = convertView.findViewById(R.id.cardView_dis_fee_selectable_able_input);

            final TextView title = convertView.findViewById(R.id.textView_dis_fee_type_input_title);
            TextView totalFee = convertView.findViewById(R.id.textView_dis_fee_input_total_fee);
            TextView totalDue = convertView.findViewById(R.id.textView_dis_fee_input_due_fee);
            final EditText amount = convertView.findViewById(R.id.textView_dis_fee_input_amount);

            final ImageView drawableRight = convertView.findViewById(R.id.imageView_dis_input_title_drawable_right);
            ImageButton doneBtn = convertView.findViewById(R.id.imageButton_dis_input_amount_done);




            totalFee.setText("Total Fee "+fee.getTotalFee()+" ৳");
            totalDue.setText("Total Due "+fee.getDue()+" ৳");

            // The watcher of the fee that the row showed before is taken off, so a recycled field
            // keeps only this fee's watcher.
            amount.removeTextChangedListener((TextWatcher) amount.getTag());
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Keeps paid in step with every keystroke; a field with no digit (empty, or a
                    // lone ".") counts as 0.
                    fee.setPaid(!amount.getText().toString().matches(".*\\d.*") ? 0 : Double.parseDouble(amount.getText().toString()));
                }

                @Override
                public void afterTextChanged(Editable s) {

                    if(amount.getText().toString().matches(".*\\d.*")){

                        double givenAmount = Double.parseDouble(amount.getText().toString());

                        if(givenAmount > fee.getDue()){
                            // The due amount is rounded down to a whole number for display, so it
                            // never exceeds the due, while paid keeps the exact due value.
                            amount.setText(""+ (int) Math.floor(fee.getDue()));
                            // The setText above fires this watcher again, and its onTextChanged
                            // stores the rounded number. This line runs after that, so paid ends
                            // at the exact due; for example, due 1250.5 and typed 2000 give a
                            // field of "1250" and paid 1250.5.
                            fee.setPaid(fee.getDue());
                        }
                        return;
                    }

                    // Text with no digit means nothing is paid.
                    fee.setPaid(0);
                }
            };
            amount.addTextChangedListener(watcher);
            // Kept in the tag so that the next getView on this reused field can find the watcher
            // and remove it.
            amount.setTag(watcher);


            doneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard of the amount field's window; the typed value is
                    // already stored by the watcher.
                    imm.hideSoftInputFromWindow(amount.getWindowToken(),0);
                }
            });

            // A saved payment of 0 clears the field, so a recycled row shows no other fee's amount.
            if(fee.getPaid() != 0){
                // The new watcher is already attached, so this runs it. A paid of 1250.5 shows as
                // 1251, which is above a due of 1250.5, so the watcher cuts the field to 1250 and
                // sets paid back to 1250.5.
                amount.setText(""+ (int) Math.round(fee.getPaid()));
            } else {
                amount.setText("");
            }

            // The card and icon follow the fee's selection, also on a recycled row.
            if(fee.isSelected()){
                // A fade-out in toggleSelection leaves alpha at 0, so a reused card that has to
                // show is set back to fully opaque.
                hideAbleView.setAlpha(1);
                hideAbleView.setVisibility(View.VISIBLE);
                drawableRight.setImageResource(R.drawable.ic_res_checked);
            } else {
                hideAbleView.setVisibility(View.GONE);
                drawableRight.setImageResource(R.drawable.ic_res_unchecked);
            }
            title.setText(fee.getTitle());



            selectableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(hideAbleView, fee, drawableRight);
                    // In both directions the typed amount is dropped, and clearing the field makes
                    // the watcher store 0 as well.
                    fee.setPaid(0);
                    amount.setText("");
                }
            });


            //</editor-fold>
        } else if(items.get(position) instanceof MonthlyFee){
                //<editor-fold desc="Monthly Fee Section">
            final MonthlyFee monthly = (MonthlyFee) items.get(position);
            if(convertView == null) convertView = inflater.inflate(R.layout.dis_fees_child_with_month_select, null);


            final CardView hideAbleView = convertView.findViewById(R.id.cardView_dis_fee_hide_able_monthly);
            CardView selectableView = convertView.findViewById(R.id.cardView_dis_fee_selectable_able_monthly);

            final TextView title = convertView.findViewById(R.id.textView_dis_fee_type_monthly_title);
            final TextView lastPaid = convertView.findViewById(R.id.textView_dis_fee_type_monthly_last_paid);
            final TextView month = convertView.findViewById(R.id.textView_dis_fee_type_monthly_select_drop_down);
            final TextView willPaid = convertView.findViewById(R.id.textView_dis_fee_type_monthly_will_paid);
            final TextView totalPayable = convertView.findViewById(R.id.textView_dis_fee_type_monthly_will_paid_total);

            final ImageView drawableRight = convertView.findViewById(R.id.imageView_dis_monthly_title_drawable_right);


            // monthName counts from July, so a last paid month of 3 shows September, and the next
            // line shows October.
            lastPaid.setText("Last paid month: "+monthName(monthly.getLastPaidMonth()));

            willPaid.setText("Will be paid for: "+monthName(monthly.getLastPaidMonth()+1));
            // The total of the chosen months, as the month picker sets it.
            totalPayable.setText("Total fee for "+monthly.getMonths()+" month(s) "+monthly.getMonths()+"x"+monthly.getFee()+"="+monthly.getTotal()+" ৳");


            month.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker starts at the month after the last paid one; for example, a last
                    // paid month of 3 gives a start of 4 and the counts 1 to 9.
                    showMonthPicker((monthly.getLastPaidMonth()+1), month, willPaid, totalPayable, monthly.getFee(), monthly);
                }
            });


            if(monthly.isSelected()){
                hideAbleView.setAlpha(1);
                hideAbleView.setVisibility(View.VISIBLE);
                drawableRight.setImageResource(R.drawable.ic_res_checked);
            } else {
                hideAbleView.setVisibility(View.GONE);
                drawableRight.setImageResource(R.drawable.ic_res_unchecked);
            }
            title.setText(monthly.getTitle());



            selectableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(hideAbleView, monthly, drawableRight);
                    // The texts are set to the one-month state that toggleSelection gives a newly
                    // selected fee; for example, a fee of 3000 shows 1x3000=3000.
                    month.setText("1");
                    lastPaid.setText("Last paid month: "+monthName(monthly.getLastPaidMonth()));
                    willPaid.setText("Will be paid for: "+monthName(monthly.getLastPaidMonth()+1));
                    totalPayable.setText("Total fee for 1 month(s) 1x"+monthly.getFee()+"="+monthly.getFee()+" ৳");

                }
            });

            //</editor-fold>
        } else if(items.get(position) instanceof FixedFee){
                //<editor-fold desc="Fixed Fee Section">
            final FixedFee fixedFee = (FixedFee) items.get(position);
            if(convertView == null) convertView = inflater.inflate(R.layout.dis_fees_child_with_fixed, null);

            final CardView hideAbleView = convertView.findViewById(R.id.cardView_dis_fee_hide_able_fixed);
            CardView selectableView = convertView.findViewById(R.id.cardView_dis_fee_selectable_able_fixed);

            final TextView title = convertView.findViewById(R.id.textView_dis_fee_type_fixed_title);
            TextView totalPayable = convertView.findViewById(R.id.textView_dis_fixed_fee_total_payable);
            final ImageView drawableRight = convertView.findViewById(R.id.imageView_dis_fixed_title_drawable_right);

            // The total is fixed, so selecting the fee only decides whether this card shows.
            totalPayable.setText("Total Payable "+fixedFee.getTotal()+" ৳");


            // A chosen fixed fee shows its card again whenever its row is drawn, an unchosen one hides it.
            if(fixedFee.isSelected()){
                hideAbleView.setAlpha(1);
                hideAbleView.setVisibility(View.VISIBLE);
                drawableRight.setImageResource(R.drawable.ic_res_checked);
            } else {
                hideAbleView.setVisibility(View.GONE);
                drawableRight.setImageResource(R.drawable.ic_res_unchecked);
            }
            title.setText(fixedFee.getTitle());



            selectableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the selected flag and the card change; a fixed fee has no amount to
                    // reset.
                    toggleSelection(hideAbleView, fixedFee, drawableRight);

                }
            });
            //</editor-fold>
        }





        return convertView;
    }
}
