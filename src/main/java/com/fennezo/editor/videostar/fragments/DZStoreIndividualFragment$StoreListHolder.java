/*
 * Drives one row of a store list: each row shows a category that can expand into per-product rows,
 * and its buttons start purchases. A click on the row's root layout looks up the category at the
 * holder's adapter position in the fragment's list. If that category has more than one product,
 * the click either inflates a row for each product into the expanded container or collapses the
 * container, and records the new state on the category. A click on a price button checks the
 * network, then sets the fragment's active product and passes the product to GateKeepClass to buy.
 * With no network it shows a message dialog instead.
 */
package com.fennezo.editor.videostar.fragments;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennezo.editor.videostar.InApp.modelstore.StoreCategory;
import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.InApp.store.StoreProduct;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.customui.ExpandCollapseAnimation;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.DialogUtils;
import com.fennezo.editor.videostar.effects.StateDrawables;

import java.util.ArrayList;

class DZStoreIndividualFragment$StoreListHolder extends RecyclerView.ViewHolder implements OnClickListener {
    /**
     * The two state values are stored on StoreCategory. They also serve as the plain numbers 0 and
     * 1 in the product loop and in the size check in onClick.
     */
    private static final int COLLAPSED_VIEW = 0;
    private static final int EXANDED_VIEW = 1;
    private Animation mAnimZoomIn;
    private Animation mAnimZoomOut;
    private LayoutInflater mInflator;
    ImageView mStoreImage;
    View mLine;
    TextView mTitle;
    ImageView mArrow;
    LinearLayout mExpandedView;
    TextView mDescription;
    TextView mPriceButton;
    FrameLayout mRootLayout;
    RelativeLayout mOuterLayout;
    /**
     * The fragment that owns the category list, the active product, the resources and the helpers
     * used for animation.
     */
    final DZStoreIndividualFragment fragment;

    /**
     * Loads both zoom animations once per holder so every toggle reuses them, and applies the
     * library typeface to the three text views.
     */
    DZStoreIndividualFragment$StoreListHolder(DZStoreIndividualFragment fragment, View view, LayoutInflater inflator) {
        super(view);
        this.fragment = fragment;
        mInflator = inflator;
        Typeface tf = DZDazzleApplication.getLibraryTypeface();
        mTitle = view.findViewById(R.id.category);
        mAnimZoomIn = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.zoom_in);
        mAnimZoomOut = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.zoom_out);
        mDescription = view.findViewById(R.id.product_name);
        mPriceButton = view.findViewById(R.id.store_item_price);
        // This holder handles clicks on the category price button and the root layout, and onClick
        // tells them apart by view id.
        mPriceButton.setOnClickListener(this);
        mArrow = view.findViewById(R.id.arrow_expand_imageview);

        mTitle.setTypeface(tf);
        mRootLayout = view.findViewById(R.id.root_layout);
        mStoreImage = view.findViewById(R.id.store_image);
        mDescription.setTypeface(tf);
        mPriceButton.setTypeface(tf);
        mOuterLayout = view.findViewById(R.id.outer_layout);
        mRootLayout.setOnClickListener(this);

        // The arrow uses a state drawable with the up icon as its last state; collapsing calls
        // setSelected(false) on it.
        mArrow.setImageDrawable(StateDrawables.createTriStateDrawable(fragment.getActivity(),
                R.drawable.icon_arrowdown, R.drawable.icon_arrowdown, R.drawable.icon_arrowup));
        mLine = view.findViewById(R.id.line);
        mExpandedView = view.findViewById(R.id.exanded_view);
    }

    /**
     * Toggles the category at the holder's position, using the state saved on the category rather
     * than any view state. Because that state lives on the model, it stays with the category when
     * the holder is rebound.
     */
    private void performViewExpandCollpseOperation(DZStoreIndividualFragment$StoreListHolder holder) {
        StoreCategory category = this.fragment.mIndividualStoreProducts
                .get(holder.getAdapterPosition());
        View internalViews;
        TextView productTitle;
        TextView productPrice;
        if (category.getState() == COLLAPSED_VIEW) {
            ArrayList<StoreProduct> products = category.getChildList();
            // Runs i from 0 up to products.size() - 1, one step at a time, so each child product
            // gets one inflated row.
            for (int i = COLLAPSED_VIEW; i < products.size(); i += EXANDED_VIEW) {
                internalViews = mInflator.inflate(R.layout.store_individual_item, null, false);
                productTitle = internalViews.findViewById(R.id.product_name);
                productPrice = internalViews.findViewById(R.id.store_item_price_individual);
                // Per-product price buttons also route to this holder, under the
                // store_item_price_individual id.
                productPrice.setOnClickListener(this);
                // Both views carry the StoreProduct as their tag, and purchaseItem later reads it
                // back through getTag.
                productTitle.setTag(products.get(i));
                productPrice.setTag(products.get(i));
                productTitle.setTypeface(DZDazzleApplication.getLibraryTypeface());
                productPrice.setTypeface(DZDazzleApplication.getLibraryTypeface());
                if (products.get(i) != null) {
                    productTitle.setText(products.get(i).getProductName());
                }
                // The label is chosen in order: a purchased product shows purchase_text; an
                // unpurchased product with a null price shows purchase_no_net; otherwise the price
                // string itself is shown.
                if (products.get(i).mIsPurchased || products.get(i).getPrice() == null) {
                    if (products.get(i).mIsPurchased) {
                        productPrice.setText(this.fragment.getResources().getString(R.string.purchase_text));
                    } else {
                        productPrice.setText(this.fragment.getResources().getString(R.string.purchase_no_net));
                    }
                } else {
                    productPrice.setText(products.get(i).getPrice());
                }
                // Adding at index i keeps the rows in the same order as getChildList().
                holder.mExpandedView.addView(internalViews, i);
            }
            // The state flips before the delayed and animated work starts, so a second click
            // during the animation goes to the collapse branch.
            category.setState(EXANDED_VIEW);
            // Defers the holder's expand work by 5 ms on the main looper, after the new rows have
            // been added.
            new Handler(Looper.getMainLooper()).postDelayed(new DZStoreIndividualFragment$StoreListHolder$1(this, holder), 5);
            this.mAnimZoomOut.setAnimationListener(new DZStoreIndividualFragment$StoreListHolder$2(this));
            holder.mTitle.startAnimation(this.mAnimZoomOut);
            // The description is hidden while the category is expanded and shown again in the
            // collapse branch.
            holder.mDescription.setVisibility(View.GONE);
        } else if (category.getState() == EXANDED_VIEW) {
            category.setState(COLLAPSED_VIEW);
            // The collapse runs for 300 ms, the same delay given to the follow-up runnable below.
            ExpandCollapseAnimation ani = new ExpandCollapseAnimation(holder.mExpandedView, 300, ExpandCollapseAnimation.COLLAPSE);
            // The fragment sets the height on the expanded view before the collapse animation
            // starts.
            this.fragment.setHeightForWrapContent(this.fragment.getActivity(), holder.mExpandedView);
            holder.mExpandedView.startAnimation(ani);
            final Handler handler = new Handler(Looper.getMainLooper());
            this.fragment.SlideToAbove(holder.mStoreImage);
            // Runs 300 ms later, matching the collapse animation's length, so it acts once the
            // collapse has finished.
            handler.postDelayed(new DZStoreIndividualFragment$StoreListHolder$3(this, holder), 300);
            holder.mArrow.setSelected(false);
            holder.mTitle.startAnimation(this.mAnimZoomIn);
            holder.mDescription.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Buys the product stored as the clicked view's tag; if the product is already purchased,
     * nothing happens.
     */
    private void purchaseItem(View view) {
        StoreProduct product = (StoreProduct) view.getTag();
        Log.e(DZStoreIndividualFragment.TAG, "purchase Item " + product.getProductId());
        if (!product.mIsPurchased) {
            Log.e(DZStoreIndividualFragment.TAG, "purchaseItem: " + product);
            // The product is stored on the fragment as the active product before the purchase
            // request is made.
            this.fragment.mActiveProduct = product;
            GateKeepClass.getInstance(this.fragment.getActivity()).purchaseProduct(product);
        }
    }

    @Override
    public void onClick(View v) {
        Log.e(DZStoreIndividualFragment.TAG, " onclick listener");
        DZStoreIndividualFragment$StoreListHolder holder;
        switch (v.getId()) {
            case R.id.root_layout:
                // This branch expects the root layout's tag to be the holder.
                holder = (DZStoreIndividualFragment$StoreListHolder) v.getTag();
                ArrayList<StoreProduct> products = this.fragment.mIndividualStoreProducts
                        .get(holder.getAdapterPosition()).getChildList();
                // Only categories with two or more products toggle, since the size must be greater
                // than 1. A category with one product, or a null list, ignores the click.
                if (products != null && products.size() > EXANDED_VIEW) {
                    performViewExpandCollpseOperation(holder);
                    return;
                }
                return;
            case R.id.store_item_price:
                holder = (DZStoreIndividualFragment$StoreListHolder) v.getTag();
                if (this.fragment.mIndividualStoreProducts
                        .get(holder.getAdapterPosition()).getChildList() != null) {
                    // The category-level price button always buys the first child product.
                    StoreProduct product = this.fragment.mIndividualStoreProducts
                            .get(holder.getAdapterPosition()).getChildList().get(0);
                    if (AppUtils.isNetworkAvailable(this.fragment.getActivity())) {
                        if (!product.mIsPurchased) {
                            Log.e(DZStoreIndividualFragment.TAG, "onClick: purchase product" + product);
                            this.fragment.mActiveProduct = product;
                            GateKeepClass.getInstance(this.fragment.getActivity()).purchaseProduct(product);
                            return;
                        }
                        // An already-purchased product does nothing here, not even a message.
                        return;
                    }
                    DialogUtils.showMessageDialog(this.fragment.getActivity(),
                            this.fragment.getResources().getString(R.string.no_internet_connection),
                            this.fragment.getResources().getString(R.string.no_internet_connection_des));
                    return;
                }
                return;
            // The product-row buttons were inflated in performViewExpandCollpseOperation, and they
            // check the network before calling purchaseItem.
            case R.id.store_item_price_individual:
                if (AppUtils.isNetworkAvailable(this.fragment.getActivity())) {
                    purchaseItem(v);
                    return;
                } else {
                    DialogUtils.showMessageDialog(this.fragment.getActivity(),
                            this.fragment.getResources().getString(R.string.no_internet_connection),
                            this.fragment.getResources().getString(R.string.no_internet_connection_des));
                    return;
                }
            default:
                return;
        }
    }
}
