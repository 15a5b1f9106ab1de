/*
 * Binds one store product row and starts its purchase when tapped. The constructor finds the row's
 * views, sets the shared library typeface and a border drawable, and registers itself as the row's
 * click handler. A click reads the product at the holder's adapter position from the fragment's
 * list and checks the network. It then logs an analytics event keyed on the fragment's category
 * type, records the product as the fragment's selected product and asks the GateKeepClass
 * singleton to buy it.
 */
package com.fennezo.editor.videostar.store.menu;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.InApp.store.StoreProduct;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.DialogUtils;

class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final StoreMenuFragment fragment;
    ImageView productImage;
    TextView titleView;
    TextView descriptionView;
    TextView priceView;
    View itemHolder;

    ProductViewHolder(StoreMenuFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        productImage = (ImageView) itemView.findViewById(R.id.store_image);
        titleView = (TextView) itemView.findViewById(R.id.store_item_title);
        ImageView borderView = (ImageView) itemView.findViewById(R.id.frame_image);
        // The fragment must be attached when the holder is built, because both the drawable and
        // its resources come from getActivity().
        Drawable rectDrawable = AppUtils.loadDrawable(fragment.getActivity(), R.drawable.store_menu_fragment_drawable, fragment.getActivity().getResources());
        borderView.setImageDrawable(rectDrawable);
        titleView.setTypeface(DZDazzleApplication.getLibraryTypeface());
        descriptionView = (TextView) itemView.findViewById(R.id.store_item_description);
        descriptionView.setTypeface(DZDazzleApplication.getLibraryTypeface());
        priceView = (TextView) itemView.findViewById(R.id.store_item_price);
        priceView.setTypeface(DZDazzleApplication.getLibraryTypeface());
        itemHolder = itemView.findViewById(R.id.store_item_holder);
        itemHolder.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        StoreProduct product = fragment.products.get(getAdapterPosition());
        Log.v(StoreMenuFragment.TAG, "onClick:" + product);
        // With no network, only a message dialog is shown: no analytics event is sent and no
        // purchase starts.
        if (!AppUtils.isNetworkAvailable(fragment.getActivity())) {
            DialogUtils.showMessageDialog(fragment.getActivity(), fragment.getResources().getString(R.string.no_internet_connection), fragment.getResources().getString(R.string.no_internet_connection_des));
        } else {

            // The category name goes in a different argument slot for each type: first for theme,
            // second for Effect, third for music, and none for water_mark. Any other type skips
            // tracking but still buys the product.
            switch (fragment.categoryType) {
                case "Effect":
                    AnalyticsManager.getInstance(fragment.getContext()).trackQuint(null, fragment.categoryName, null, product.getProductName(), product.getPrice());
                    break;
                case "music":
                    AnalyticsManager.getInstance(fragment.getContext()).trackQuint(null, null, fragment.categoryName, product.getProductName(), product.getPrice());
                    break;
                case "theme":
                    AnalyticsManager.getInstance(fragment.getContext()).trackQuint(fragment.categoryName, null, null, product.getProductName(), product.getPrice());
                    break;
                case "water_mark":
                    AnalyticsManager.getInstance(fragment.getContext()).trackQuint(null, null, null, product.getProductName(), product.getPrice());
                    break;
            }
            // Set before the purchase starts so that StoreMenuFragment.onFailed can read the
            // product if the purchase fails.
            fragment.selectedProduct = product;
            GateKeepClass.getInstance(fragment.getActivity()).purchaseProduct(product);
        }
    }
}
