/*
 * Shows chat messages in two row kinds. Messages whose type is "sender" use the client layout and
 * ClientChatViewHolder; all others use the admin layout and AdminChatViewHolder, which also gets
 * the PairCallback for agreement taps. getItemViewType picks 1 or 0, onCreateViewHolder inflates
 * by that number, and onBindViewHolder fills whichever holder class it receives.
 */
package com.lanrerio.bd.daffodil.dcl_service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.dcl_service.model.ChatMessageModel;
import com.lanrerio.bd.daffodil.callback.PairCallback;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<ChatMessageModel> messages;
    private PairCallback listener;

    public ChatAdapter(Context context, ArrayList<ChatMessageModel> messages, PairCallback listener) {
        this.context = context;
        // The caller's list is kept, not copied, so the caller must notify the adapter after
        // changing it.
        this.messages = messages;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Exact, case-sensitive match: "sender" maps to 1, and anything else, including "Sender",
        // maps to 0.
        if (messages.get(position).getMessageType().equals("sender")) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_res_dcl_chat_type_admin, parent, false);
            return new AdminChatViewHolder(view, listener);

        } else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_res_dcl_chat_type_client, parent, false);
            return new ClientChatViewHolder(view);
        }
        // Reached only for view types other than 0 and 1, which getItemViewType here never
        // returns.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdminChatViewHolder) {
            ChatMessageModel chatModel = messages.get(position);
            AdminChatViewHolder vh = (AdminChatViewHolder) holder;
            vh.bodyAdmin.setText(messages.get(position).getMessage());
            vh.timeAdmin.setText(messages.get(position).getTime());

            boolean visible = chatModel.getAgreement().equals("true");
            // Set on every bind in both directions, so a recycled holder never keeps the previous
            // row's state; INVISIBLE keeps the row's space, unlike GONE. The agreement row shows
            // only when getAgreement is exactly "true".
            vh.agreementLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        } else if (holder instanceof ClientChatViewHolder) {
           ClientChatViewHolder vh = (ClientChatViewHolder) holder;
           vh.bodyClient.setText(messages.get(position).getMessage());
           vh.timeClient.setText(messages.get(position).getTime());
        }
    }
}
