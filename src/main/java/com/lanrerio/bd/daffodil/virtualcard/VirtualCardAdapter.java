/*
 * Feeds virtual cards to a RecyclerView. Each row is an image view from a fixed layout, and
 * binding a position loads that card's image URL into it with Glide. The card list is held by
 * reference, so changes its owner makes appear after the owner notifies the adapter.
 */
package com.lanrerio.bd.daffodil.virtualcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lanrerio.bd.daffodil.R;

import java.util.ArrayList;

public class VirtualCardAdapter extends RecyclerView.Adapter<VirtualCardAdapter.ViewHolder> {
    private ArrayList<VirtualCard> cards = new ArrayList<>();

    private Context context;

    public VirtualCardAdapter(Context context, ArrayList<VirtualCard> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // load image
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
        // Glide replaces any earlier load on the same view, so a recycled holder shows the new
        // card's image.
        requestBuilder.load(cards.get(position).getImageUrl());
        requestBuilder.into(holder.image);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_res_layout, parent, false);

        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imageViewPerLayout);
        }
    }
}
