/*
 * Holds the progress bar of the loading footer that ProductAdapter shows for a null entry in its
 * product list.
 */
package com.lanrerio.bd.daffodil.merchant_service.products;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrerio.bd.daffodil.R;

class FooterViewHolder extends RecyclerView.ViewHolder{
    public ProgressBar progressBar;

    public FooterViewHolder(View itemView) {
        super(itemView);
        progressBar = itemView.findViewById(R.id.footer_progress);
    }
}
