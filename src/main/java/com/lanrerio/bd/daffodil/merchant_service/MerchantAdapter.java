/*
 * Fills a RecyclerView grid from four parallel lists held by reference from the caller, where
 * index i in each list describes the same merchant. onCreateViewHolder inflates a cell, and
 * ViewHolder keeps its image and name views. onBindViewHolder fills those views for a position and
 * adds a tap handler that starts MerchantsActivity with that merchant's name and id. The caller
 * must keep names and photos at least as long as ids.
 */
package com.lanrerio.bd.daffodil.merchant_service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lanrerio.bd.daffodil.MerchantsActivity;
import com.lanrerio.bd.daffodil.R;

import java.util.ArrayList;

/**
 * One grid cell per merchant, read at the same index from the caller's lists; tapping a cell
 * opens that merchant's shop.
 */
public class MerchantAdapter extends RecyclerView.Adapter<MerchantAdapter.ViewHolder> {
    private Context context;
    private ArrayList<String> ids;
    private ArrayList<String> names;
    private ArrayList<String> vats;
    private ArrayList<String> photos;

    public MerchantAdapter(Context context, ArrayList<String> ids, ArrayList<String> names,
                           ArrayList<String> vats, ArrayList<String> photos) {
        this.context = context;
        this.ids = ids;
        this.names = names;
        this.vats = vats;
        this.photos = photos;
    }

    @Override
    public int getItemCount() {
        // Only ids sets the row count, so if names or photos is shorter, binding the last rows
        // throws IndexOutOfBoundsException.
        return ids.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.name.setText(names.get(position));

        // Glide loads the photo address as a bitmap in the background. A later load into the same
        // recycled ImageView replaces the earlier one.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
        requestBuilder.load(photos.get(position));
        requestBuilder.into(holder.image);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap passes the name and id of the row at the position that was bound.
                Intent intent = new Intent(context, MerchantsActivity.class);
                intent.putExtra("merchantName", names.get(position));
                intent.putExtra("merchantId", ids.get(position));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_res_layout_merchant, parent, false);

        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imageView_merchant_photo);
            name = itemView.findViewById(R.id.textView_merchant_name);
        }
    }
}
