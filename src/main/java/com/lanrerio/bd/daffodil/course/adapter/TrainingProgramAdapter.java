/*
 * Lists training programs as cards with a banner loaded by Glide, dates, hours and fee, and shows
 * a struck-through original fee beside the net fee when the two differ. Tapping a card drives
 * shared static fields of TrainingProgramActivity: it expands the sliding panel, loads the
 * course's HTML details into the web view and records the course as selected. Every position gets
 * its own view type, so holders are not reused across courses.
 */
package com.lanrerio.bd.daffodil.course.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.course.model.CourseItem;
import com.lanrerio.bd.daffodil.skill_jobs.TrainingProgram.TrainingProgramActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

public class TrainingProgramAdapter extends RecyclerView.Adapter<TrainingProgramAdapter.TrainingProgramHolder> {

    /**
     * Replaced by the caller's list in the constructor, which is held as is and not copied.
     */
    private ArrayList<CourseItem> items = new ArrayList<>();
    private Context context;

    public TrainingProgramAdapter(Context context, ArrayList<CourseItem> items) {

        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TrainingProgramAdapter.TrainingProgramHolder holder, final int position) {

        // Clearing the bitmap first keeps an earlier image off the card until Glide's load for
        // this course completes.
        holder.imageView.setImageBitmap(null);
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
        requestBuilder.load(items.get(position).getBannerUrl());
        requestBuilder.into(holder.imageView);

        holder.titleText.setText(items.get(position).getName());
        holder.regLastDateText.setText("Reg. last date: " + items.get(position).getLastDate());
        holder.startDateText.setText("Class start date: " + items.get(position).getStartDate());
        holder.totalHoursText.setText("Total Hours: " + items.get(position).getTotalHour());

        // Fees are compared as strings, so "1000" and "1000.00" count as different and get the
        // strike-through layout; getFees() must not be null.
        if(items.get(position).getFees().equals(items.get(position).getNetFees())) {

            holder.feeText.setText(items.get(position).getFees());
        }
        else {
            holder.strikeFeeText.setText(items.get(position).getFees());
            // The flags come from feeText with strike-through added, then are set on
            // strikeFeeText; the plain fee text keeps its own flags.
            holder.strikeFeeText.setPaintFlags(holder.feeText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            holder.feeText.setText(items.get(position).getNetFees());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These static fields belong to TrainingProgramActivity and must already be set
                // when a card is tapped.
                TrainingProgramActivity.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

                // The HTML is loaded with empty base and history URLs, as text/html in UTF-8.
                TrainingProgramActivity.detailsWebView.loadDataWithBaseURL("", items.get(position).getDetailHtml(), "text/html", "UTF-8", "");

                TrainingProgramActivity.selectedCourse = items.get(position);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // A view type per position means the strike layout set in the discount branch only ever
        // stays on that same course's row.
        return position;
    }

    @Override
    public TrainingProgramHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_res1_for_training_program, parent, false);
        return new TrainingProgramHolder(v);
    }

    public class TrainingProgramHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleText, regLastDateText, startDateText, totalHoursText, feeText, strikeFeeText;

        public TrainingProgramHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.imageView_training_program_res);
            titleText = (TextView) view.findViewById(R.id.textView_title_training_program_res);
            regLastDateText = (TextView) view.findViewById(R.id.textView_reg_last_date_training_program_res);
            startDateText = (TextView) view.findViewById(R.id.textView_start_date_training_program_res);
            totalHoursText = (TextView) view.findViewById(R.id.textView_total_hours_training_program_res);
            feeText = (TextView) view.findViewById(R.id.textView_course_fee_training_program_res);
            strikeFeeText = (TextView) view.findViewById(R.id.textView_course_fee_training_program_res_strike);
        }
    }
}
