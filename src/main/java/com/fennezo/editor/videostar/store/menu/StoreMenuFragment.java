/*
 * Shows the in-app products for one purchase id as a scrollable list that can be dismissed.
 * onCreateView reads sizes and arguments, then registers this fragment as the GateKeepClass store
 * callback and starts a product info fetch. When the fetch completes, the product list and adapter
 * are built and the progress bar is hidden. Purchase and consume events refresh the list and are
 * passed on to an optional outer callback. A failed purchase with one specific error code is sent
 * to analytics using the product stored by ProductViewHolder. The store helper is disposed when
 * the view is destroyed.
 */
package com.fennezo.editor.videostar.store.menu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.InApp.store.GateKeeper;
import com.fennezo.editor.videostar.InApp.store.StoreHelper;
import com.fennezo.editor.videostar.InApp.store.StoreProduct;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;

import java.util.ArrayList;

public class StoreMenuFragment extends Fragment implements StoreHelper.IUIStoreCallback {

    static final String TAG = StoreMenuFragment.class.getSimpleName();
    RecyclerView productList;
    /**
     * Set by ProductViewHolder just before a purchase starts, and read and cleared in onFailed.
     */
    StoreProduct selectedProduct;
    /**
     * One of "Effect", "music", "theme" or "water_mark" selects an analytics slot; other values
     * skip tracking.
     */
    String categoryType;
    String categoryName;
    /**
     * Read directly by the adapter and view holder; populateProducts replaces the whole list
     * instead of filling it in place.
     */
    ArrayList<StoreProduct> products = new ArrayList<>();
    /**
     * Margins and row heights in pixels, set in onCreateView and read by StoreMenuAdapter when
     * rows are bound.
     */
    int halfItemMargin;
    int itemMargin;
    int individualItemHeight;
    int comboItemHeight;
    private ProgressBar progressBar;
    private int purchaseId;
    private StoreMenuAdapter adapter;
    /**
     * Optional outer listener that receives purchase and consume events after this fragment
     * handles them.
     */
    private StoreHelper.IUIStoreCallback callback;

    public void dismiss() {
        // Unlike DismissClickListener, this does not check for a null activity, so it must be
        // called while the fragment is attached.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    private void populateProducts() {
        // Registers this fragment as the helper callback again before reading products for
        // purchaseId. A new adapter and layout manager are then attached on each call.
        GateKeeper gateKeeper = GateKeepClass.getInstance(getActivity());
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        products = gateKeeper.getProductsForIdentifier(purchaseId);
        productList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new StoreMenuAdapter(this);
        productList.setAdapter(adapter);
    }

    public void setCallback(StoreHelper.IUIStoreCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onConsumed(StoreProduct product) {
        // Expects populateProducts to have run, because the adapter is only created there.
        adapter.notifyDataSetChanged();
        if (callback != null) {
            callback.onConsumed(product);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        View root = inflater.inflate(R.layout.fragment_store_menu, container, false);
        // Pixel sizes are truncated to ints; for a 15.0 margin, itemMargin is 15 and
        // halfItemMargin is 7.
        float margin = getResources().getDimension(R.dimen.store_menu_item_margin);
        individualItemHeight = (int) getResources().getDimension(R.dimen.store_menu_item_individual_height);
        comboItemHeight = (int) getResources().getDimension(R.dimen.store_menu_item_combo_height);
        itemMargin = (int) margin;
        halfItemMargin = ((int) (margin / 2.0f));
        progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
        // Expects arguments holding PURCHASE_ID, CATEGORY_TYPE and CATEGORY_NAME; getArguments()
        // returning null would throw here.
        purchaseId = this.getArguments().getInt("PURCHASE_ID");
        Log.v(TAG, "onCreateView:" + purchaseId);
        readArguments();
        // productList is assigned before initStoreHelper starts the fetch, because the completion
        // callback calls populateProducts, which uses it.
        productList = (RecyclerView) root.findViewById(R.id.store_menu_list);
        initStoreHelper();
        Button cancel = (Button) root.findViewById(R.id.store_menu_cancel);
        cancel.setTypeface(DZDazzleApplication.getLibraryTypeface());
        DismissClickListener listener = new DismissClickListener(this);
        cancel.setOnClickListener(listener);
        // Clicks on the cancel button and on the root view both remove the fragment.
        root.setOnClickListener(listener);
        return root;
    }

    private void readArguments() {
        Bundle arguments = this.getArguments();
        categoryType = arguments.getString("CATEGORY_TYPE");
        Log.e(TAG, "validateArguments: " + categoryType);
        categoryName = arguments.getString("CATEGORY_NAME");
        Log.e(TAG, "validateArguments: " + categoryName);
    }

    private void initStoreHelper() {
        // The callback must be set before fetchProductInfo so that this fragment receives
        // onStoreInfoFetchComplete.
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        GateKeepClass.getInstance(getActivity()).setUpStoreHelper(getActivity());
        GateKeepClass.getInstance(getActivity()).fetchProductInfo();
    }

    @Override
    public void onDestroyView() {
        // Releases the store helper set up in initStoreHelper when the view goes away.
        GateKeepClass.getInstance(getActivity()).disposeHelper();
        super.onDestroyView();
    }

    @Override
    public void onError(StoreProduct product) {
    }

    @Override
    public void onFailed(StoreProduct product, int errorCode) {
        Log.e(TAG, "product purchase failed");
        // Only error code -1005 is sent to analytics, using trackQuintAlt with the same category
        // slots as ProductViewHolder. The selected product is cleared only in that case.
        if (errorCode == -1005) {
            switch (categoryType) {
                case "Effect":
                    AnalyticsManager.getInstance(getContext()).trackQuintAlt(null, categoryName, null, selectedProduct.getProductName(), selectedProduct.getPrice());
                    break;
                case "music":
                    AnalyticsManager.getInstance(getContext()).trackQuintAlt(null, null, categoryName, selectedProduct.getProductName(), selectedProduct.getPrice());
                    break;
                case "theme":
                    AnalyticsManager.getInstance(getContext()).trackQuintAlt(categoryName, null, null, selectedProduct.getProductName(), selectedProduct.getPrice());
                    break;
                case "water_mark":
                    AnalyticsManager.getInstance(getContext()).trackQuintAlt(null, null, null, selectedProduct.getProductName(), selectedProduct.getPrice());
                    break;
            }
            selectedProduct = null;
        }
    }

    @Override
    public void onPurchase(StoreProduct product) {
        Log.e(TAG, "on product purchase complete ");

        Log.e(TAG, "on product purchase complete ");
        // The adapter is null until the product fetch has completed, so it is checked before
        // refreshing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (callback != null) {
            callback.onPurchase(product);
        }
    }

    @Override
    public void onStoreInfoFetchComplete(boolean status) {
        Log.w(TAG, "onStoreInfoFetchComplete: " + status);
        // Both outcomes build the list, so products for purchaseId are shown even when the fetch
        // fails. The progress bar is hidden either way.
        if (status) {
            populateProducts();
        } else {
            populateProducts();
        }
        progressBar.setVisibility(View.GONE);
    }

}
