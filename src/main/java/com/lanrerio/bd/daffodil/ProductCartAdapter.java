/*
 * Adapts a list of merchant orders into cart rows for a ListView. Each row shows the product
 * title, the quantity, an image loaded by Glide, and a line total computed from the order's
 * unit-cost and count strings.
 */
package com.lanrerio.bd.daffodil;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;

public class ProductCartAdapter extends BaseAdapter
{
    /**
     * Held by reference, so changes made to the caller's list appear once the ListView is told to
     * refresh.
     */
    private ArrayList<MerchantOrder> products;
    private Context context;
    public ProductCartAdapter(Context context, ArrayList<MerchantOrder> products)
    {
        this.products = products;
        this.context = context;
    }
    @Override
    public int getCount()
    {
        // The row count follows the list size at the moment it is called.
        return products.size();
    }

    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        // A new row is inflated on every call, and the incoming view argument is replaced.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.listview_res_for_product_cart, null);

        TextView productTitle = view.findViewById(R.id.my_cart_list_product_title);
        TextView productQuantity = view.findViewById(R.id.my_cart_list_product_quantity);
        TextView totalCost = view.findViewById(R.id.my_cart_list_product_cost);
        ImageView imgLeft = view.findViewById(R.id.image_left_product_cart);

        productTitle.setText(products.get(i).getProductTitle());
        productQuantity.setText(products.get(i).getProductCount());
        // Glide fetches the image asynchronously and sets it on imgLeft when it arrives. The row
        // is returned before that happens.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap().load(products.get(i).getImageUrl());
        requestBuilder.into(imgLeft);

        // Line total = unit price × quantity rounded to the cent, e.g. "12.5" × "3" gives 37.5 and
        // "0.1" × "3" gives 0.3; a non-numeric value throws NumberFormatException.
        double unitCost = Double.parseDouble(products.get(i).getProductCost());
        // The count must be a whole number. For example, "2.0" throws a NumberFormatException here
        // even though the same text is shown as the quantity above.
        double quantity = Integer.parseInt(products.get(i).getProductCount());
        // Math.round gives a long number of cents, and dividing by 100.0 converts it back to a
        // double. For 19.99 × 3 the product is about 5996.9999, which rounds to 5997 and prints as
        // "59.97". Trailing zeros are dropped, so 37.50 prints as "37.5".
        totalCost.setText(String.valueOf(Math.round(unitCost * quantity * 100) / 100.0));

        return view;
    }
}
