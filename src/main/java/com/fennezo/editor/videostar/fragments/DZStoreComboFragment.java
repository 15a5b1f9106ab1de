/*
 * Shows the store's products of type "combined" as a vertical list and sends taps either to a
 * purchase or to an expanded product screen. onCreateView filters the shared product list into
 * mComboStoreProducts. The nested adapter and holders read that list through their fragment
 * reference, so it must exist before any row is bound. A tap on a row without linked products
 * starts a purchase through purchaseItem, which remembers the product for onFailed; a tap on a row
 * with linked products fades the row out and then launches DZStoreExpandedActivity. Store
 * callbacks, registered in onResume, and thumbnail arrivals refresh the list on the UI thread.
 */
package com.fennezo.editor.videostar.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.InApp.store.StoreHelper;
import com.fennezo.editor.videostar.InApp.store.StoreProduct;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.activity.DZStoreExpandedActivity;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.DialogUtils;
import com.fennezo.editor.videostar.gallery.ThumbnailListener;
import com.fennezo.editor.videostar.gallery.ThumbnailManager;

import java.util.ArrayList;

public class DZStoreComboFragment extends Fragment implements StoreHelper.IUIStoreCallback {


    private static final String TAG = DZStoreComboFragment.class.getSimpleName();
    private static final boolean VERBOSE = true;
    /**
     * Set only in onCreateView, which is why refreshAdapter checks it for null.
     */
    StoreListAdapter mAdapter;
    /**
     * Every adapter method indexes into this list, so its order is the row order and its size is
     * the row count.
     */
    ArrayList<StoreProduct> mComboStoreProducts;
    /**
     * Assigned by casting the host context in onAttach; a host that does not implement
     * IOnRestorePurchaseComplete makes that cast throw ClassCastException.
     */
    private IOnRestorePurchaseComplete mOnRestoreCompleteCallback;

    /**
     * Plays the fade_out animation on the row's inner view. Only when the animation ends is that
     * view hidden and startExpandActivity called, so the launch waits for the fade to finish.
     */
    final void applyFadeInTransition(final StoreListHolder holder) {
        Animation animationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The row stays hidden after the fade; onBindViewHolder sets it visible again on
                // the next bind.
                holder.mHolder.setVisibility(View.GONE);
                startExpandActivity(holder);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        holder.mHolder.startAnimation(animationFadeOut);
    }


    /**
     * The product from the latest purchaseItem call; onFailed reads its name and price and then
     * clears it.
     */
    private StoreProduct mActiveProduct;

    /**
     * Remembers the product first so that a failure callback can report it, then asks the shared
     * GateKeepClass instance to buy it.
     */
    final void purchaseItem(StoreProduct product) {
        mActiveProduct = product;
        GateKeepClass.getInstance(getActivity()).purchaseProduct(product);
    }

    public DZStoreComboFragment() {
    }


    @Override
    public void onAttach(Context context) {
        mOnRestoreCompleteCallback = (IOnRestorePurchaseComplete) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.fragment_store_list, container, false);
        RecyclerView recyclerView = (RecyclerView) myFragmentView.findViewById(R.id.store_list);


        // When getProductList returns null the filtered list stays empty and the adapter shows no
        // rows.
        ArrayList<StoreProduct> productList = GateKeepClass.getInstance(getActivity()).getProductList();
        mComboStoreProducts = new ArrayList<>();
        if (productList != null) {
            for (StoreProduct storeProduct : productList) {
                // Products with no type are skipped; the comparison is exact and case-sensitive.
                if (storeProduct.getProductType() != null && storeProduct.getProductType()
                        .equals("combined")) {

                    mComboStoreProducts.add(storeProduct);
                }
            }
        }
        // Created after filtering, because the adapter reads mComboStoreProducts from the start.
        mAdapter = new StoreListAdapter(this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        return myFragmentView;
    }

    /**
     * Posts notifyDataSetChanged to the UI thread, so it can be called from whatever thread a
     * store callback runs on. It does nothing once getActivity is null, that is, when the fragment
     * is detached.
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
    public void onError(StoreProduct productId) {

    }

    @Override
    public void onPurchase(StoreProduct storeProduct) {
        refreshAdapter();
    }

    @Override
    public void onConsumed(StoreProduct storeProduct) {
        refreshAdapter();
    }

    @Override
    public void onFailed(StoreProduct storeProduct, int i) {
        // Only failure code -1005 is sent to analytics, with the remembered product's name and
        // price; every other code is ignored. This relies on purchaseItem having set
        // mActiveProduct.
        if (i == -1005) {
            AnalyticsManager.getInstance(getActivity()).trackQuintAlt(null, null, null
                    , mActiveProduct.getProductName(), mActiveProduct.getPrice());
            mActiveProduct = null;
        }
    }

    @Override
    public void onStoreInfoFetchComplete(boolean b) {
        // The host is notified and the list refreshed only when a host callback is attached; the
        // boolean argument is not read.
        if (mOnRestoreCompleteCallback != null) {
            mOnRestoreCompleteCallback.onRestore();
            refreshAdapter();
        }
    }

    @Override
    public void onResume() {
        Log.w(TAG, "onResume: ");
        // Registers this fragment as the store's UI callback on every resume, then refreshes so
        // that purchase state changed while it was paused appears in the list.
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        refreshAdapter();

        super.onResume();
    }


    final void startExpandActivity(StoreListHolder holder) {
        // Disposes the store helper before leaving for the expanded screen; onResume sets the
        // helper callback again when this fragment comes back.
        GateKeepClass.getInstance(getActivity()).disposeHelper();
        Intent intent = new Intent(getContext(), DZStoreExpandedActivity.class);
        // The image name, color code and product extras are all looked up by the holder's current
        // adapter position.
        intent.putExtra("Bitmap",mComboStoreProducts.get(holder.getAdapterPosition()).getImageName());
        intent.putExtra("Color",mComboStoreProducts.get(holder.getAdapterPosition()).getColorCode());
        intent.putExtra("EXPAND_PRODUCT",
                mComboStoreProducts.get(holder.getAdapterPosition()));

        // Shared-element transitions need API 21. The root layout gets a transition name and is
        // passed as the shared element; older versions start the activity without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            holder.mRootLayout.setTransitionName("TemporaryTest");
            Pair<View, String> p1 = Pair.create((View) holder.mRootLayout, "TemporaryTest");
            ActivityOptionsCompat compat =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), p1);
            startActivity(intent, compat.toBundle());
        }else {
            startActivity(intent);
        }
    }


    @Override
    public void onStart() {

        Log.e(TAG, "on start is called");
        super.onStart();

    }

    /**
     * Implemented by the host activity and called from onStoreInfoFetchComplete.
     */
    public interface IOnRestorePurchaseComplete {
        void onRestore();
    }

    /**
     * Builds rows from the fragment's filtered list, choosing a layout by whether a product has
     * linked products, and fetches thumbnails through a ThumbnailManager that reports back to this
     * adapter.
     */
    static class StoreListAdapter extends RecyclerView.Adapter<StoreSingleItemHolder> implements
       ThumbnailListener {

        final DZStoreComboFragment fragment;
        private static final int VIEW_TYPE_INDIVIDUAL = 0;
        private static final int VIEW_TYPE_COMBO = 1;
        ThumbnailManager mManager;
        /**
         * Loaded from the fade_in resource in the constructor.
         */
        Animation animationFadeOut;

        public StoreListAdapter(DZStoreComboFragment fragment) {
            this.fragment = fragment;
            animationFadeOut = AnimationUtils
                    .loadAnimation(fragment.getActivity(), R.anim.fade_in);
            mManager = new ThumbnailManager(this);
        }

        @Override
        public int getItemCount() {
            // Row count follows the filtered list, which stays empty when the store returned no
            // products.
            return fragment.mComboStoreProducts.size();

        }

        @Override
        public int getItemViewType(int position) {
            // Returns VIEW_TYPE_COMBO or VIEW_TYPE_INDIVIDUAL. This
            // must stay in step with onCreateViewHolder.
            return (fragment.mComboStoreProducts.get(position).getLinkedProducts() != null) ? VIEW_TYPE_COMBO : VIEW_TYPE_INDIVIDUAL;
        }


        @Override
        public void onBindViewHolder(StoreSingleItemHolder holder, int position) {
            // Needed because applyFadeInTransition hides mHolder and a recycled holder can still
            // carry that state.
            holder.mHolder.setVisibility(View.VISIBLE);

            // Stores the holder on the root layout so onClick can recover it from the clicked
            // view.
            holder.mRootLayout.setTag(holder);

            StoreProduct product = fragment.mComboStoreProducts.get(position);
            // Linked products mean onCreateViewHolder built a StoreListHolder for this position,
            // so the cast holds.
            if (fragment.mComboStoreProducts.get(position).getLinkedProducts() != null) {

                StoreListHolder listHolder = (StoreListHolder) holder;
                // The calendar badge is shown only for purchased trial packs; for example, a
                // purchased trial with 5 days left shows "5".
                if (product.isTrialPack() && product.mIsPurchased) {
                    listHolder.mCalander.setVisibility(View.VISIBLE);
                    listHolder.mDaysLeft.setText("" + product.getDaysLeft());
                } else {
                    listHolder.mCalander.setVisibility(View.GONE);
                }
            }
            holder.mTitle.setText(product.getProductName());

            String descriptionText = null;
            if (product.getProductInfo() != null) {
                descriptionText = product.getProductInfo();
            } else {
                descriptionText = "";
            }
            holder.mDescription.setText(descriptionText);


            // Three cases: an unpurchased product with a price shows that price, a purchased one
            // shows purchase_text, and an unpurchased one without a price shows purchase_no_net.
            if (!product.mIsPurchased && fragment.mComboStoreProducts.get(position).getPrice() != null) {
                holder.mPrice.setText(fragment.mComboStoreProducts.get(position).getPrice());
            } else if (product.mIsPurchased) {
                holder.mPrice.setText(fragment.getResources().getString(R.string.purchase_text));
            } else {
                holder.mPrice.setText(fragment.getResources().getString(R.string.purchase_no_net));
            }

            Bitmap bitmap = null;
            // A product with no image name goes straight to the color fallback below.
            if (fragment.mComboStoreProducts.get(position).getImageName() != null) {
                bitmap = mManager.getThumbnail(
                        AppUtils.getDensityPath(fragment.mComboStoreProducts.get(position).getImageName(),fragment.getActivity()));
            }

            // With a bitmap, the root background is made transparent so the image shows through.
            if (bitmap != null) {
                holder.mImage.setImageBitmap(bitmap);
                holder.mRootLayout.setBackgroundColor(
                        AppUtils.resolveColor(fragment.getActivity(),R.color.transparent));
            } else {
                // Falls back to the product's color, or to #456789 when it has none.
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
                String colorCode = fragment.mComboStoreProducts.get(position).getColorCode();
                if (colorCode == null) {
                    colorCode = "#456789";
                }
                // Clears any bitmap left from a recycled row before the color is applied.
                holder.mImage.setImageBitmap(null);
                holder.mImage.setBackgroundColor(Color.parseColor(colorCode));
                holder.mRootLayout.setBackgroundColor(Color.parseColor(colorCode));
            }

            // The description is shown only on rows with linked products.
            if ((fragment.mComboStoreProducts.get(position).getLinkedProducts() == null)) {
                holder.mDescription.setVisibility(View.GONE);
            } else {
                holder.mDescription.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public StoreSingleItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            StoreSingleItemHolder holder = null;

            //Using dynamic view holder
            if (viewType == VIEW_TYPE_INDIVIDUAL) {
                View view =
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.store_menu_item_individual, parent, false);
                holder = new StoreSingleItemHolder(fragment, view);
            } else {
                View view =
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.store_list_item, parent, false);
                holder = new StoreListHolder(fragment, view);
            }
            return holder;

        }

        @Override
        public void onThumbnailReceived(Bitmap bmp, String imagepath) {
            // Rebinds every row whenever a thumbnail arrives, so rows that had no bitmap get
            // another chance to find it.
            notifyDataSetChanged();

        }

        @Override
        public void onViewDetachedFromWindow(StoreSingleItemHolder holder) {
            // Stops any fade still running on a row that leaves the window.
            holder.mHolder.clearAnimation();
        }

    }

    /**
     * Holder for rows with linked products. It adds the trial calendar badge and days-left text,
     * which onBindViewHolder fills only for this type.
     */
    static class StoreListHolder extends StoreSingleItemHolder {

        StoreListHolder(DZStoreComboFragment fragment, View itemView) {
            super(fragment, itemView);
            mCalander = (FrameLayout) itemView.findViewById(R.id.calender_layout);
            mDaysLeft = (TextView) itemView.findViewById(R.id.days_left);
        }
        FrameLayout mCalander;
        TextView mDaysLeft;

    }

    /**
     * Holds the views that both row layouts share, applies the library typeface to the text views,
     * and handles taps on the root layout.
     */
    static class StoreSingleItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTitle;
        public TextView mPrice;
        public ImageView mImage;
        public FrameLayout mRootLayout;
        public View mHolder;
        public TextView mDescription;

        StoreSingleItemHolder(DZStoreComboFragment fragment, View itemView) {
            super(itemView);
            this.fragment = fragment;
            mTitle = (TextView) itemView.findViewById(R.id.store_item_title);
            // Fetched once per holder and applied below to title, price and description.
            Typeface typeface = DZDazzleApplication.getLibraryTypeface();
            mPrice = (TextView) itemView.findViewById(R.id.store_item_price);
            mHolder = itemView.findViewById(R.id.store_item_holder);
            mRootLayout = (FrameLayout) itemView.findViewById(R.id.root_layout);
            mImage = (ImageView) itemView.findViewById(R.id.store_image);
            mDescription = (TextView) itemView.findViewById(R.id.store_item_description);
            mRootLayout.setOnClickListener(this);
            mTitle.setTypeface(typeface);
            mPrice.setTypeface(typeface);
            mDescription.setTypeface(typeface);
        }

        final DZStoreComboFragment fragment;

        @Override
        public void onClick(View v) {
            // Reads the holder from the tag that onBindViewHolder set, then uses its current
            // adapter position to find the product.
            StoreSingleItemHolder holder = (StoreSingleItemHolder) v.getTag();

            // A row without linked products is bought directly, but only after a network check
            // that shows a dialog instead when offline. A row with linked products opens the
            // expanded screen after the fade.
            if (fragment.mComboStoreProducts.get(holder.getAdapterPosition())
                    .getLinkedProducts() == null) {
                if (!AppUtils.isNetworkAvailable(fragment.getActivity())) {
                    DialogUtils.showMessageDialog(fragment.getActivity(),
                            fragment.getResources().getString(R.string.no_internet_connection),
                            fragment.getResources().getString(R.string.no_internet_connection_des));
                }else {
                    fragment.purchaseItem(
                            fragment.mComboStoreProducts.get(holder.getAdapterPosition()));
                }
            } else {
                fragment.applyFadeInTransition((StoreListHolder) holder);
            }
        }
    }
}
