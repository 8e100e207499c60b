/*
 * Turns each product in a list into a row of the merchant stock list. A row shows the product
 * image, a title with its id, and the current and update values for stock and price. The list is
 * held by reference, so changes the caller makes appear the next time rows are drawn.
 */
package com.lanrerio.bd.daffodil.merchant;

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
import com.lanrerio.bd.daffodil.R;

import java.util.ArrayList;

public class ProductAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Product> products;

    public ProductAdapter(Context context, ArrayList<Product> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getCount() {
        // The row count follows the held list's size, so an empty list gives an empty view.
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.listview_res_for_product_admin, null);

        ImageView imageLeft = view.findViewById(R.id.imageView_product_admin_image_left);
        TextView productTitle = view.findViewById(R.id.editText_product_admin_product_title);

        TextView stock = view.findViewById(R.id.editText_product_admin_stock);
        TextView stockUpdate = view.findViewById(R.id.editText_product_admin_stock_update);

        TextView price = view.findViewById(R.id.editText_product_admin_price);
        TextView priceUpdate = view.findViewById(R.id.editText_product_admin_price_update);

        // load image
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
        // Glide fetches the image asynchronously and fills imageLeft when it arrives.
        requestBuilder.load(products.get(i).getImageUrl());
        requestBuilder.into(imageLeft);

        // For a product named Soap with id 12, the title reads "Soap (id: 12)".
        productTitle.setText(products.get(i).getName() + " (id: " + products.get(i).getId() + ")");
        stock.setText(products.get(i).getStock());
        stockUpdate.setText(products.get(i).getStockUpdate());
        price.setText(products.get(i).getPrice());
        priceUpdate.setText(products.get(i).getPriceUpdate());

        // set the tag of every view
        view.setTag(products.get(i).getId());

        // The returned row carries the product id as its tag, so code that holds the row can tell
        // which product it shows.
        return view;
    }
}
