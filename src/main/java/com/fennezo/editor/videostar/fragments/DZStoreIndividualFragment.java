package com.fennezo.editor.videostar.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import com.fennezo.editor.videostar.InApp.modelstore.StoreCategory;
import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.InApp.store.StoreHelper;
import com.fennezo.editor.videostar.InApp.store.StoreProduct;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.gallery.ThumbnailListener;
import com.fennezo.editor.videostar.gallery.ThumbnailManager;

import java.util.ArrayList;

/**
 * Store page of the single products, one row per store category. A category with one product is
 * bought from its row; one with several expands to a row per product (see
 * DZStoreIndividualFragment$StoreListHolder). It acts as the store helper's UI callback and
 * refreshes its list on purchase and consume events.
 */
public class DZStoreIndividualFragment extends Fragment implements StoreHelper.IUIStoreCallback {

    static final String TAG = DZStoreIndividualFragment.class.getSimpleName();

    ArrayList<StoreCategory> mIndividualStoreProducts = new ArrayList<>();
    StoreProduct mActiveProduct;
    private StoreCategoryAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_list, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.store_list);
        loadCategories();
        mAdapter = new StoreCategoryAdapter(this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        return view;
    }

    private void loadCategories() {
        mIndividualStoreProducts.clear();
        ArrayList<StoreCategory> categories = GateKeepClass.getInstance(getActivity()).getCategory();
        if (categories != null) {
            mIndividualStoreProducts.addAll(categories);
        }
    }

    /**
     * Gives view the height of its content at the screen's width, so an expand or collapse
     * animation knows how far to go.
     */
    void setHeightForWrapContent(Activity activity, View view) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        view.getLayoutParams().height = view.getMeasuredHeight();
        view.requestLayout();
    }

    /**
     * Slides view up from below into its place, as the row closes over it.
     */
    void SlideToAbove(View view) {
        TranslateAnimation slide = new TranslateAnimation(0, 0, view.getHeight(), 0);
        slide.setDuration(300);
        view.startAnimation(slide);
    }

    /**
     * Store callbacks can arrive off the UI thread, so the refresh is posted to it.
     */
    private void refreshAdapter() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        // The store helper reports to the page that is showing.
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        refreshAdapter();
        super.onResume();
    }

    @Override
    public void onStoreInfoFetchComplete(boolean isSuccess) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadCategories();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onError(StoreProduct product) {
    }

    @Override
    public void onPurchase(StoreProduct product) {
        refreshAdapter();
    }

    @Override
    public void onConsumed(StoreProduct product) {
        refreshAdapter();
    }

    /**
     * Only failure code -1005 is tracked, for the product whose purchase was started last.
     */
    @Override
    public void onFailed(StoreProduct product, int code) {
        if (code == -1005 && mActiveProduct != null) {
            AnalyticsManager.getInstance(getActivity()).trackQuintAlt(null, null, null,
                    mActiveProduct.getProductName(), mActiveProduct.getPrice());
            mActiveProduct = null;
        }
    }

    /**
     * One row per category; the holder handles expanding and buying.
     */
    static class StoreCategoryAdapter extends RecyclerView.Adapter<DZStoreIndividualFragment$StoreListHolder>
            implements ThumbnailListener {
        final DZStoreIndividualFragment fragment;
        private final ThumbnailManager mManager;

        StoreCategoryAdapter(DZStoreIndividualFragment fragment) {
            this.fragment = fragment;
            mManager = new ThumbnailManager(this);
        }

        @Override
        public int getItemCount() {
            return fragment.mIndividualStoreProducts.size();
        }

        @Override
        public DZStoreIndividualFragment$StoreListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.store_individual_category_item, parent, false);
            return new DZStoreIndividualFragment$StoreListHolder(fragment, view, inflater);
        }

        @Override
        public void onBindViewHolder(DZStoreIndividualFragment$StoreListHolder holder, int position) {
            // The holder's click handler finds its row through these tags.
            holder.mRootLayout.setTag(holder);
            holder.mPriceButton.setTag(holder);

            StoreCategory category = fragment.mIndividualStoreProducts.get(position);
            // A recycled row starts collapsed; a row rebound to its own category keeps its state.
            if (holder.mExpandedView.getTag() != category || category.getState() == 0) {
                category.setState(0);
                holder.mExpandedView.removeAllViews();
                holder.mArrow.setSelected(false);
                holder.mDescription.setVisibility(View.VISIBLE);
            }
            holder.mExpandedView.setTag(category);

            holder.mTitle.setText(category.getCategoryName());
            holder.mDescription.setText(category.getDescription() != null ? category.getDescription() : "");

            ArrayList<StoreProduct> products = category.getChildList();
            StoreProduct first = (products != null && !products.isEmpty()) ? products.get(0) : null;
            // Same label rules as the product rows: price, else purchased, else no net.
            if (first != null && !first.mIsPurchased && first.getPrice() != null) {
                holder.mPriceButton.setText(first.getPrice());
            } else if (first != null && first.mIsPurchased) {
                holder.mPriceButton.setText(fragment.getResources().getString(R.string.purchase_text));
            } else {
                holder.mPriceButton.setText(fragment.getResources().getString(R.string.purchase_no_net));
            }
            holder.mArrow.setVisibility(products != null && products.size() > 1 ? View.VISIBLE : View.GONE);

            Bitmap bitmap = null;
            if (category.getImageKey() != null) {
                bitmap = mManager.getThumbnail(AppUtils.getDensityPath(category.getImageKey(), fragment.getActivity()));
            }
            if (bitmap != null) {
                holder.mStoreImage.setImageBitmap(bitmap);
            } else {
                String colorCode = category.getColorCode() != null ? category.getColorCode() : "#456789";
                holder.mStoreImage.setImageBitmap(null);
                holder.mStoreImage.setBackgroundColor(Color.parseColor(colorCode));
            }
        }

        @Override
        public void onThumbnailReceived(Bitmap bmp, String imagepath) {
            notifyDataSetChanged();
        }
    }
}
