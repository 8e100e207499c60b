/*
 * Binds the shared product list to the grid and drives paging and cart counts. A null entry
 * renders as a loading footer, and any other entry as a product card. A scroll listener added in
 * the constructor calls the load-more action when the user nears the end, then waits for setLoaded
 * before calling again. Tapping a card opens a quantity dialog; closing it writes the new cart
 * count and stock into MerchantsActivity.products and replaces that product's order in
 * MerchantsActivity.orders.
 */
package com.lanrerio.bd.daffodil.merchant_service.products;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lanrerio.bd.daffodil.MerchantOrder;
import com.lanrerio.bd.daffodil.MerchantsActivity;
import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.callback.Action;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The dialog writes to MerchantsActivity.products by position, so this must be that same list
     * for the positions to match.
     */
    private ArrayList<Product> products;
    private AppCompatActivity activity;

    //for loading more data
    private boolean isLoading;
    /**
     * With visibleThreshold 2, 20 items and item 18 as the last visible, 20 <= 18 + 2 holds and
     * more is requested.
     */
    private int totalItemCount, lastVisibleItem, visibleThreshold = 2;
    /**
     * Holds the working count for the open dialog. It starts from the card's counter when that
     * counter is shown, and it is reset to 0 when the dialog closes.
     */
    private int quantity = 0;
    private Action loadMoreListener;

    public ProductAdapter(RecyclerView recyclerView, AppCompatActivity activity, ArrayList<Product> productArrayList) {
        this.activity = activity;
        this.products = productArrayList;


        // The RecyclerView must already have a GridLayoutManager, because this cast fails
        // otherwise.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.perform();
                    }
                    // The flag is set after perform returns and is cleared only by setLoaded, so
                    // each approach to the end triggers at most one request.
                    isLoading = true;
                }
            }
        });
    }

    /**
     * Lets the user pick a cart quantity between 0 and the item's whole stock, then applies it
     * to the shared product list when the dialog closes.
     */
    private void showQuantityDialog(int position, ProductViewHolder holder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View quantityLayout = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_product_quantity_pop, null);

        ImageButton decrease = quantityLayout.findViewById(R.id.btn_product_quantity_decrease);
        ImageButton increase = quantityLayout.findViewById(R.id.btn_product_quantity_increase);
        TextView counter = quantityLayout.findViewById(R.id.textView_product_counter_on_pop);

        // When the counter card is hidden, the dialog starts from the field's current value, which
        // is 0 after the last dismissal.
        if (holder.counterCard.getVisibility() == View.VISIBLE) {
            counter.setText(holder.counterText.getText());
            quantity = Integer.parseInt(holder.counterText.getText().toString());
        }

        builder.setView(quantityLayout);
        final AlertDialog dialog = builder.create();
        decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quantity > 0) {
                    quantity--;
                    counter.setText(String.valueOf(quantity));
                }
            }
        });

        increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upper bound is stock plus the cart count, because stock already excludes
                // what is in the cart.
                if (quantity < products.get(position).getStock() + products.get(position).getCartQuantity()) {
                    quantity++;
                    counter.setText(String.valueOf(quantity));
                }
            }
        });

        // Tapping the number closes the dialog, and any dismissal applies the count through the
        // listener below.
        counter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The full amount is recomputed from the shared list when the dialog closes,
                // before the cart count changes.
                int totalStock = MerchantsActivity.products.get(position).getStock() + MerchantsActivity.products.get(position).getCartQuantity();
                if (counter.getText().equals("0")) {
                    holder.counterText.setText("0");
                    holder.counterCard.setVisibility(View.GONE);

                    MerchantsActivity.products.get(position).setCartQuantity(0);
                    MerchantsActivity.products.get(position).setStock(totalStock);
                    holder.stockText.setText(String.valueOf(totalStock) + " (Stock)");
                } else {

                    holder.counterText.setText(counter.getText().toString());
                    holder.counterCard.setVisibility(View.VISIBLE);

                    MerchantsActivity.products.get(position).setCartQuantity(Integer.parseInt(counter.getText().toString()));
                    int quantity = Integer.parseInt(counter.getText().toString());

                    Toast.makeText(activity, "" + totalStock, Toast.LENGTH_SHORT).show();
                    // Stock becomes the full amount minus the chosen count, so a full amount of 10
                    // with 3 chosen leaves 7.
                    totalStock = totalStock - quantity;
                    MerchantsActivity.products.get(position).setStock(totalStock);

                    holder.stockText.setText(String.valueOf(totalStock) + " (Stock)");

                }
                // The cart reads MerchantsActivity.orders: one order per product, replaced by each
                // choice (a count of "0" stays out of the cart); the product's photo is its image.
                Product product = MerchantsActivity.products.get(position);
                MerchantsActivity.orders.removeIf(order -> order.getProductId().equals(product.getId()));
                MerchantsActivity.orders.add(new MerchantOrder(product.getId(), product.getName(), product.getPhoto(), String.valueOf(product.getPrice()), "", counter.getText().toString()));
                //resetting quantity to 0 again
                quantity = 0;
            }
        });

        dialog.show();

    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public void setLoadMoreListener(Action loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are the paging footer and get type 1; products get type 0.
        return products.get(position) == null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == 0) {
            View productView = LayoutInflater.from(activity).inflate(R.layout.recyclerview_res_layout_product, parent, false);
            holder = new ProductViewHolder(productView);
        } else if (viewType == 1) {
            View loadingView = LayoutInflater.from(activity).inflate(R.layout.loading_footer, parent, false);
            holder = new FooterViewHolder(loadingView);
        }
        return holder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ProductViewHolder) {
            final ProductViewHolder productViewHolder = (ProductViewHolder) holder;
            productViewHolder.productId = products.get(position).getId();
            productViewHolder.nameText.setText(products.get(position).getName());
            // The price is followed by U+09F3, the Bengali rupee sign.
            productViewHolder.priceText.setText(String.valueOf(products.get(position).getPrice()) + "\u09F3");
            productViewHolder.stockText.setText(String.valueOf(products.get(position).getStock()) + " (Stock)");

            // The counter card shows only for a non-zero cart count, so a product picked earlier
            // stays marked when it is bound again.
            if (products.get(position).getCartQuantity() != 0) {
                productViewHolder.counterText.setText(String.valueOf(products.get(position).getCartQuantity()));
                productViewHolder.counterCard.setVisibility(View.VISIBLE);
            } else {
                productViewHolder.counterText.setText("0");
                productViewHolder.counterCard.setVisibility(View.GONE);
            }

            // Glide loads the product's photo URL as a bitmap into the round image view.
            RequestBuilder<Bitmap> bitmapRequestBuilder = Glide.with(activity).asBitmap();
            bitmapRequestBuilder.load(products.get(position).getPhoto());
            bitmapRequestBuilder.into(productViewHolder.productImage);


            productViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(activity, "holder:" + holder.getAdapterPosition() + " position:" + position, Toast.LENGTH_SHORT).show();
                    // The position is read from the holder at click time, so the dialog works on
                    // the row the holder shows now.
                    showQuantityDialog(holder.getAdapterPosition(), (ProductViewHolder) holder);
                }
            });

        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // The footer spinner runs without a set progress value.
            footerViewHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * The fragment calls this after a page is added, so that the scroll listener can request
     * again.
     */
    public void setLoaded() {
        isLoading = false;
    }

}
