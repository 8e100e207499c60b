/*
 * Shows one row per enrolled course with its title, total fee and due amount, plus a pay button
 * whose look and action depend on the course status. A row whose status is exactly "due" opens
 * ActivityTuitionFee with the due amount and enrolled id. Any other status greys the button as
 * paid, and tapping it only shows a toast. Each position is given its own view type, so row views
 * are not shared between courses.
 */
package com.lanrerio.bd.daffodil.course.adapter;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.course.model.EnrolledCourse;
import com.lanrerio.bd.daffodil.tuition_fees.ActivityTuitionFee;

import java.util.ArrayList;

public class EnrolledTrainingAdapter extends RecyclerView.Adapter<EnrolledTrainingAdapter.EnrolledHolder> {

    /**
     * Held by reference from the constructor; the initial empty list is replaced at once.
     */
    private ArrayList<EnrolledCourse> items = new ArrayList<>();
    private Context context;

    public EnrolledTrainingAdapter(Context context, ArrayList<EnrolledCourse> items) {

        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public void onBindViewHolder(EnrolledTrainingAdapter.EnrolledHolder holder, final int position) {


        holder.titleText.setText(items.get(position).getTitle());
        holder.totalFeeText.setText("Course Fee: " + items.get(position).getTotalFee() + " ৳");
        holder.dueText.setText("Due: " + items.get(position).getDue() + " ৳");

        // The match is case-sensitive, and getStatus() must not return null or binding throws.
        if(!items.get(position).getStatus().equals("due")) {

            holder.payNowButton.setText("Totally Paid");

            // The tint is set on this row's own copy of the background, so due rows keep their
            // "Pay Now" look.
            DrawableCompat.setTint(holder.payNowButton.getBackground().mutate(), ContextCompat.getColor(context, R.color.colorGrayADD));
        }


        holder.payNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The status is read again at tap time from the item at the bound position, so the
                // row acts on what the list holds when tapped.
                if(items.get(position).getStatus().equals("due")) {

                    Intent i = new Intent(context, ActivityTuitionFee.class);
                    i.putExtra("header", "Course Fee");
                    i.putExtra("name", "training");
                    i.putExtra("amount", items.get(position).getDue());
                    // These extras carry the payment context to ActivityTuitionFee: a header, the
                    // "training" source name, the amount to pay and the enrollment being paid.
                    i.putExtra("enrolled_id", items.get(position).getEnrolledId());

                    Bundle animation =
                            ActivityOptions.makeCustomAnimation(context, R.anim.activity_to_left, R.anim.activity_to_right).toBundle();
                    context.startActivity(i, animation);
                }else {

                    Toast.makeText(context, "Already paid!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so a recycled holder is only
        // rebound to the same position and the grey tint of a paid row never reaches another row.
        return position;
    }

    @Override
    public EnrolledTrainingAdapter.EnrolledHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_res1_for_training_enrolled, parent, false);
        return new EnrolledHolder(v);
    }

    public class EnrolledHolder extends RecyclerView.ViewHolder {
        TextView titleText, totalFeeText, dueText;
        TextView payNowButton;

        public EnrolledHolder(View view) {
            super(view);

            titleText = (TextView) view.findViewById(R.id.textView_enrolled_course_title);
            totalFeeText = (TextView) view.findViewById(R.id.textView_enrolled_course_total_fee);
            dueText = (TextView) view.findViewById(R.id.textView_enrolled_course_fee_due);
            payNowButton = (TextView) view.findViewById(R.id.textView_enrolled_course_pay_now);
        }
    }
}
