/*
 * Binds payable rows, showing each row's head name, payable month and amount as given, with no
 * click handling.
 */
package com.lanrerio.bd.daffodil.tuition_fees.payable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrerio.bd.daffodil.R;

import java.util.ArrayList;

public class PayableAdapter extends RecyclerView.Adapter<PayableAdapter.PayableHolder> {

    /**
     * Holds the caller's list itself, so SelectPayableFragment can clear and refill that list and
     * then call notifyDataSetChanged without making a new adapter.
     */
    private ArrayList<PayableItem> items = new ArrayList<>();

    public PayableAdapter(Context context, ArrayList<PayableItem> items) {

        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PayableAdapter.PayableHolder holder, final int position) {

        holder.nameText.setText(items.get(position).getHeadName());
        holder.dateText.setText(items.get(position).getPayableMonth());
        // The amount string is shown as received, with no formatting or currency added; it is the
        // raw dueAmount string from the response.
        holder.amountText.setText(items.get(position).getAmount());
    }

    @Override
    public PayableAdapter.PayableHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_res_for_tution_fee_payable, parent, false);
        return new PayableHolder(v);
    }

    public class PayableHolder extends RecyclerView.ViewHolder {
        /**
         * Unlike the other adapters here, view types are not overridden, so holders are recycled
         * across rows and every field is rebound each time.
         */
        TextView nameText, dateText, amountText;

        public PayableHolder(View view) {
            super(view);

            nameText = (TextView) view.findViewById(R.id.tv_iv_payable_name);
            dateText = (TextView) view.findViewById(R.id.tv_iv_payable_date);
            amountText = (TextView) view.findViewById(R.id.tv_iv_payable_amount);
        }
    }
}
