/*
 * Shows products from the shared MerchantsActivity.products list in a three-column grid and pages
 * more in from the server. The first page is fetched only when that list is empty. Each response
 * sets nextPageUrl, and a JSON null there ends paging. When ProductAdapter's scroll listener asks
 * for more, a null footer entry is appended and the next page requested; on reply the footer is
 * removed, new products are appended and the adapter is allowed to load again. A filter button
 * switches between a popup menu and a name search bar, tracked in filterMode.
 */
package com.lanrerio.bd.daffodil.merchant_service.products;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrerio.bd.daffodil.MerchantsActivity;
import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.callback.Action;
import com.lanrerio.bd.daffodil.network.UiUtils;
import com.lanrerio.bd.daffodil.network.VolleyManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantProductFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private RelativeLayout loadingBody;
    private LinearLayout mainBody, searchBar;
    private ImageView filterButton;
    private EditText searchInput;
    /**
     * "1" means the button opens the filter menu, and "2" means the name search bar is open and
     * the next tap closes it. resetSearch sets "1" before any click can read it.
     */
    private String filterMode;
    private RecyclerView productList;
    /**
     * Holds the URL of the next page, or null when no pages remain. It is kept across recreation
     * through the saved state.
     */
    private String nextPageUrl=null;


    /**
     * This field is static, so it holds the adapter most recently built by setupRecycler in any
     * instance, and each call replaces it.
     */
    public static ProductAdapter adapter;

    private ArrayList<String> ids=new ArrayList<>();
    private ArrayList<String> names=new ArrayList<>();
    private ArrayList<String> amounts=new ArrayList<>();
    private ArrayList<String> categories=new ArrayList<>();
    private ArrayList<String> photos=new ArrayList<>();

    public MerchantProductFragment() {
    }

    private void bindViews(View mainView) {
        loadingBody = mainView.findViewById(R.id.merchant_product_loading_body);
        mainBody = mainView.findViewById(R.id.merchant_main_body);
        searchBar = mainView.findViewById(R.id.linerLayout_search_bar);
        filterButton = mainView.findViewById(R.id.imageView_search_options);
        searchInput = mainView.findViewById(R.id.editText_product_name);
        productList = mainView.findViewById(R.id.recyclerView_merchant_products);

        RelativeLayout searchOptionMenuBar = mainView.findViewById(R.id.relativeLayout_search_option_menu_bar);
    }

    private void setupListeners() {
        filterButton.setOnClickListener(this);
    }

    private void setupRecycler() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        // The layout manager must be set before the adapter is built, because the ProductAdapter
        // constructor reads it from the RecyclerView as a GridLayoutManager.
        productList.setLayoutManager(gridLayoutManager);
        // The adapter works on the shared static list, so loaded products and the cart counts set
        // in the dialog outlast a new adapter or a new fragment.
        adapter = new ProductAdapter(productList, activity,MerchantsActivity.products);
        productList.setAdapter(adapter);

        // A fetch starts only when the shared list is empty, so returning to the fragment shows
        // the products already held.
        if (productList.getAdapter().getItemCount() <= 0) {
            loadProducts();
        }
    }

    private void setupLoadMore() {
        // The adapter calls this when the user scrolls to within two items of the end and is not
        // already loading.
        adapter.setLoadMoreListener(new Action() {
            @Override
            public void perform() {
                if(nextPageUrl!=null){
                    // A null entry is the footer. ProductAdapter gives it view type 1 and shows a
                    // spinner, and both reply handlers remove it as the last element.
                    MerchantsActivity.products.add(null);
                    adapter.notifyItemInserted(MerchantsActivity.products.size() - 1);

                    try {
                        JsonObjectRequest pageRequest = new JsonObjectRequest(Request.Method.GET, nextPageUrl, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // A shop left meanwhile has emptied the shared list, footer
                                // included: nothing is left to update.
                                if (MerchantsActivity.products.isEmpty()) {
                                    return;
                                }
                                // The footer is taken to be the last entry. With ten products plus
                                // the footer the size is 11; removing index 10 leaves a size of
                                // 10, and that is the position passed to notifyItemRemoved.
                                MerchantsActivity.products.remove(MerchantsActivity.products.size() - 1);
                                adapter.notifyItemRemoved(MerchantsActivity.products.size());

                                try {
                                    JSONArray array=response.getJSONArray("data");
                                    // org.json returns JSONObject.NULL for a JSON null, and
                                    // JSONObject.NULL.equals(null) is true, so a null
                                    // next_page_url ends paging. A missing key throws into the
                                    // outer catch and leaves nextPageUrl as it was.
                                    if(!response.get("next_page_url").equals(null)){
                                        nextPageUrl=response.getString("next_page_url");
                                    }else{
                                        nextPageUrl=null;
                                    }

                                    Product product;
                                    for (int i = 0; i < array.length(); i++) {
                                        try {
                                            JSONObject obj = array.getJSONObject(i);

                                            // Prices and quantities arrive as strings and are cut
                                            // to whole numbers, so "12.75" becomes 12. Each new
                                            // product starts with a cart quantity of 0.
                                            product= new Product(obj.getString("name"),
                                                    obj.getString("id"),
                                                    (int) Double.parseDouble(obj.getString("sell_price")),
                                                    "ps",
                                                    (int) Double.parseDouble(obj.getString("quantity")),
                                                    obj.getString("photo"),
                                                    "blaaa blaa blaaa blaaa",0);
                                            MerchantsActivity.products.add(product);

                                        } catch (JSONException | NumberFormatException e) {
                                            // A bad entry, such as one with a non-numeric price,
                                            // is skipped with a toast, and the rest of the page is
                                            // still added.
                                            e.printStackTrace();
                                            if (getActivity() != null) {
                                                Toast.makeText(getActivity(), "" + e, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // setLoaded clears the adapter's loading flag, so the next scroll
                                // near the end can request the following page.
                                adapter.notifyDataSetChanged();
                                adapter.setLoaded();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A shop left meanwhile has emptied the shared list, footer
                                // included: nothing is left to update.
                                if (MerchantsActivity.products.isEmpty()) {
                                    return;
                                }
                                // On failure the footer is removed in the same way, and no
                                // products are added.
                                MerchantsActivity.products.remove(MerchantsActivity.products.size() - 1);
                                adapter.notifyItemRemoved(MerchantsActivity.products.size());
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), "" + UiUtils.getErrorMessage(error), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        // The request is queued with the activity as its context. Any exception
                        // while building or queueing it is caught below and shown as a toast.
                        VolleyManager.getInstance(getActivity()).addToRequestQueue(pageRequest);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Unexpected Error", Toast.LENGTH_LONG).show();
                    }
                }else{
                    // setLoaded is not called on this path, so the adapter stays marked as loading
                    // and later scrolls do not call back until a new adapter is built.
                    Toast.makeText(getActivity(), "Load Complete", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * First-page load; as in paging, a JSON null next_page_url is the end marker.
     */
    private void loadProducts() {
        // The loading body is switched in before the request, and both reply paths switch back
        // with showSecondView.
        UiUtils.showFirstView(loadingBody, mainBody);

        JsonObjectRequest productsRequest = new JsonObjectRequest(Request.Method.GET, "https://api.myjson.com/bins/1db0ck", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A shop left meanwhile (or made anew, which loads its own first page) wants this
                // page no longer; the shared list stays as leaving left it.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                try {
                    JSONArray array = response.getJSONArray("data");
                    if(!response.get("next_page_url").equals(null)){
                        nextPageUrl=response.getString("next_page_url");
                    }else{
                        nextPageUrl=null;
                    }

                    Product product;
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject obj = array.getJSONObject(i);

                            product= new Product(obj.getString("name"),
                                    obj.getString("id"),
                                    (int) Double.parseDouble(obj.getString("sell_price")),
                                    "ps",
                                    (int) Double.parseDouble(obj.getString("quantity")),
                                    obj.getString("photo"),
                                    "blaaa blaa blaaa blaaa",0);
                            MerchantsActivity.products.add(product);

                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            // getActivity() is non-null here, because the check at the top of this
                            // handler returns otherwise.
                            Toast.makeText(getActivity().getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The first page is appended to whatever the shared list already holds. The
                // adapter is then refreshed and allowed to page again.
                adapter.notifyDataSetChanged();
                adapter.setLoaded();

                UiUtils.showSecondView(loadingBody, mainBody);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The view switch runs before the attachment check, so it happens even if the
                // fragment has left.
                UiUtils.showSecondView(loadingBody, mainBody);
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), "" + UiUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // This is reached from onCreateView or Reload while the fragment is attached, which
        // getActivity() here relies on.
        VolleyManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(productsRequest);

    }

    private void resetSearch() {
        // Returns the search UI to its closed state: menu icon, empty text and mode "1".
        filterButton.setImageResource(R.drawable.ic_transaction_filter_menu);
        searchInput.setText("");
        filterMode = "1";
    }

    private void showFilterMenu() {
        // In mode "1" a tap opens the filter popup, and in any other mode it closes the name
        // search.
        if (filterMode.equals("1")) {
            filterButton.setImageResource(R.drawable.ic_transaction_filter_menu);
            ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), R.style.YOURSTYLE);
            PopupMenu popupMenu = new PopupMenu(wrapper, filterButton);
            popupMenu.getMenuInflater().inflate(R.menu.menu_merchant_filter, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Menu items are matched by their shown titles, so these strings must match
                    // the titles in the menu resource.
                    if (item.getTitle().equals("Name Wise")) {
                        searchBar.setVisibility(View.VISIBLE);
                        filterButton.setImageResource(R.drawable.ic_transaction_filterclear);
                        // The clear icon and mode "2" make the next tap on the button close the
                        // search.
                        filterMode = "2";
                    } else if (item.getTitle().equals("Category Wise")) {
                        Toast.makeText(getActivity(), "No Category Available Right Now!", Toast.LENGTH_SHORT).show();
                    } else if (item.getTitle().equals("Reload")) {
                        searchBar.setVisibility(View.GONE);

                        // Reload detaches the adapter and sets it up again, paging included; a
                        // fetch runs only if the shared list is empty, so this does not refetch
                        // when products are already loaded.
                        productList.setAdapter(null);
                        setupRecycler();
                        setupLoadMore();
                    }
                    return true;
                }
            });
            popupMenu.show();

        } else {
            // The soft keyboard is hidden from the search field before the bar is cleared and
            // hidden.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

            searchInput.setText("");
            filterButton.setImageResource(R.drawable.ic_transaction_filter_menu);
            filterMode = "1";
            searchBar.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_merchant_product, container, false);

        // Views are bound first, because the listeners, resetSearch and the recycler all use them.
        bindViews(rootView);
        setupListeners();
        resetSearch();
        // A recreated fragment takes back the next page of the products the shared list still holds.
        if (savedInstanceState != null && !MerchantsActivity.products.isEmpty()) {
            nextPageUrl = savedInstanceState.getString("nextPageUrl");
        }
        setupRecycler();
        // setupLoadMore needs the adapter that setupRecycler has just built.
        setupLoadMore();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null URL is saved as it is. onCreateView reads it back only when the shared list still
        // holds products.
        outState.putString("nextPageUrl", nextPageUrl);
    }

    @Override
    public void onClick(View v) {
        // Only the filter button is registered with this listener.
        if (v.getId() == R.id.imageView_search_options) {
            showFilterMenu();
        }
    }
}
