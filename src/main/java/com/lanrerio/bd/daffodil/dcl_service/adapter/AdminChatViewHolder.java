/*
 * Holds one admin-side chat row and reports taps on its two agreement texts to the PairCallback
 * given by the adapter, passing the row's adapter position and 0 for the false text or 1 for the
 * true text.
 */
package com.lanrerio.bd.daffodil.dcl_service.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.callback.PairCallback;

class AdminChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView falseAgreementText;
    TextView trueAgreementText;
    TextView timeAdmin;
    LinearLayout agreementLayout;
    TextView bodyAdmin;
    PairCallback agreementListener;

    public AdminChatViewHolder(@NonNull View itemView, PairCallback listener) {
        super(itemView);
        bodyAdmin = itemView.findViewById(R.id.tv_dcl_chat_body_admin);
        falseAgreementText = itemView.findViewById(R.id.tv_dcl_chat_agreement_false_admin);
        trueAgreementText = itemView.findViewById(R.id.tv_dcl_chat_agreement_true_admin);
        timeAdmin = itemView.findViewById(R.id.tv_dcl_chat_time_client);
        agreementLayout = itemView.findViewById(R.id.ll_dcl_chat_agreement_admin);
        // ChatAdapter passes the same listener to every admin row it creates.
        agreementListener = listener;
        falseAgreementText.setOnClickListener(this);
        trueAgreementText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == falseAgreementText) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is
            // updating; the value is passed to the callback unchanged.
            agreementListener.onChanged(getAdapterPosition(), 0);
        } else if (view == trueAgreementText) {
            agreementListener.onChanged(getAdapterPosition(), 1);
        }
    }
}
