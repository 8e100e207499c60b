/*
 * Holds the message and time text views of one client-side chat row, which ChatAdapter creates for
 * "sender" messages and fills in onBindViewHolder.
 */
package com.lanrerio.bd.daffodil.dcl_service.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrerio.bd.daffodil.R;

class ClientChatViewHolder extends RecyclerView.ViewHolder{

    TextView bodyClient;
    TextView timeClient;

    public ClientChatViewHolder(@NonNull View itemView) {
        super(itemView);
        bodyClient = itemView.findViewById(R.id.tv_dcl_chat_body_client);
        timeClient = itemView.findViewById(R.id.tv_dcl_chat_time_client);
    }
}
