/*
 * Binds each ComplainModel in a shared list to a row showing device type, complaint number, last
 * update and a status badge, plus a role-dependent line chosen from the stored user type. Tapping
 * a row copies that complaint's id, student id and status into static fields of DclServiceActivity
 * and then opens DclChatFragment through it. Each position has its own view type, so holders are
 * never swapped between positions.
 */
package com.lanrerio.bd.daffodil.dcl_service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.dcl_service.DclChatFragment;
import com.lanrerio.bd.daffodil.dcl_service.DclServiceActivity;
import com.lanrerio.bd.daffodil.dcl_service.model.ComplainModel;
import com.lanrerio.bd.daffodil.network.UserDataStore;

import java.util.ArrayList;

public class QueryAdapter extends RecyclerView.Adapter<QueryAdapter.QueryViewHolder> {
    private ArrayList<ComplainModel> complains;
    private Context context;

    public QueryAdapter(Context context, ArrayList<ComplainModel> complainList) {
        this.context = context;
        // Stored as given, so the fragment's clear and add calls change what this adapter reports.
        complains = complainList;
    }

    @Override
    public int getItemCount() {
        return complains.size();
    }

    @Override
    public void onBindViewHolder(@NonNull QueryViewHolder holder, int position) {
        holder.deviceType.setText("Device type: " + complains.get(position).getDeviceType());
        holder.complainNumber.setText("Complain No: " + complains.get(position).getNumber());
        holder.updatedOn.setText("  " + complains.get(position).getUpdatedAt());
        String status = complains.get(position).getStatus();
        holder.status.setText("" + status);
        // Status picks the badge: complete is red, processing green and pending yellow; any other
        // value leaves the background unchanged.
        if (status.equals("complete")) {
            holder.status.setBackgroundResource(R.drawable.shape_rectangle_round_corner_red);
        } else if(status.equals("processing")) {
            holder.status.setBackgroundResource(R.drawable.shape_rectangle_round_corner_green);
        } else if (status.equals("pending")) {
            holder.status.setBackgroundResource(R.drawable.shape_rectangle_round_corner_yellow);
        }

        // Read from storage on each bind. For "dcl" users the line shows the student ID and the
        // row gets the clicked stroke when admin_read is "1"; others see the start date, keyed on
        // student_read instead.
        String userType = new UserDataStore(context, "GET").getType();
        if (userType.equals("dcl")) {
            holder.studentOrDate.setText("Student ID: " + complains.get(position).getStudentId());
            if (complains.get(position).getAdminRead().equals("1")) {
                holder.parentLayout.setBackgroundResource(R.drawable.shape_rectangle_corner_round_deep_blue_stroke_clicked);
            }
        } else {
            holder.studentOrDate.setText("Started On: " + complains.get(position).getCreatedAt());
            if (complains.get(position).getStudentRead().equals("1")) {
                holder.parentLayout.setBackgroundResource(R.drawable.shape_rectangle_corner_round_deep_blue_stroke_clicked);
            }
        }

        // Opens the chat for the selected complaint
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is read at click time at the position captured when the row was bound,
                // while status is the value captured then; the three fields are set before
                // showFragment runs.
                DclServiceActivity.selectedComplainId = complains.get(position).getId();
                DclServiceActivity.selectedStudentId = complains.get(position).getStudentId();
                DclServiceActivity.selectedStatus = status;
                DclServiceActivity.showFragment(new DclChatFragment());
            }
        });
    }


    // Every position gets its own view type
    @Override
    public int getItemViewType(int position) {
        // RecyclerView pools holders by view type, so with types 0, 1, 2 for three rows a holder
        // is only ever rebound at the position it was made for; onCreateViewHolder ignores the
        // type and inflates one layout for all.
        return position;
    }

    @NonNull
    @Override
    public QueryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_res_for_previous_queries, parent, false);
        return new QueryViewHolder(view);
    }

    /**
     * Plain view lookups from recyclerview_res_for_previous_queries; the adapter writes to these
     * fields directly.
     */
    public class QueryViewHolder extends RecyclerView.ViewHolder {
        TextView deviceType;
        TextView complainNumber;
        TextView studentOrDate;
        TextView status;
        TextView updatedOn;
        LinearLayout parentLayout;

        public QueryViewHolder(@NonNull View itemView) {
            super(itemView);
            deviceType = itemView.findViewById(R.id.textView_query_device_type);
            complainNumber = itemView.findViewById(R.id.textView_query_device_serial);
            studentOrDate = itemView.findViewById(R.id.textView_query_student_idOr_complain_date);
            status = itemView.findViewById(R.id.textView_query_status);
            updatedOn = itemView.findViewById(R.id.textView_query_update_on);
            parentLayout = itemView.findViewById(R.id.parent_previous_query_list_res);
        }
    }
}
