/*
 * Holds the views of one product card: the round image, name, price, stock, and the counter card
 * that shows the cart count. ProductAdapter fills these views on bind and stores the product id in
 * productId.
 */
package com.lanrerio.bd.daffodil.merchant_service.products;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrerio.bd.daffodil.R;

import de.hdodenhof.circleimageview.CircleImageView;

class ProductViewHolder extends RecyclerView.ViewHolder{
    CircleImageView productImage;
    TextView nameText, priceText, counterText, stockText;
    String productId;
    CardView counterCard;
    ViewGroup container;

    public ProductViewHolder(View itemView) {
        super(itemView);
        productImage = itemView.findViewById(R.id.imageViewPerProduct);
        nameText = itemView.findViewById(R.id.textView_product_name);
        priceText = itemView.findViewById(R.id.textView_product_price);
        counterCard = itemView.findViewById(R.id.cardView_product_counter);
        counterText = itemView.findViewById(R.id.textView_product_counter);
        stockText = itemView.findViewById(R.id.textView_product_stock);

        // Marked not recyclable, so RecyclerView does not reuse this holder for another position.
        setIsRecyclable(false);
    }
}
