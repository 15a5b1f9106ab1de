/*
 * Supplies the store menu's RecyclerView rows from the fragment's product list, using the
 * fragment's sizes and margins. A product with linked products uses the combo layout (view type
 * 1); the others use the individual layout (type 0). Binding sets the margins and height, the
 * title, the description, the price or status text, and either a thumbnail from ThumbnailManager
 * or a solid fallback colour. When a thumbnail arrives later, the whole list is refreshed so that
 * rows are bound again.
 */
package com.fennezo.editor.videostar.store.menu;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennezo.editor.videostar.InApp.store.StoreProduct;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.gallery.ThumbnailListener;
import com.fennezo.editor.videostar.gallery.ThumbnailManager;

import java.util.Locale;

class StoreMenuAdapter extends RecyclerView.Adapter implements ThumbnailListener {
    final StoreMenuFragment fragment;
    private ThumbnailManager imageLoader = new ThumbnailManager(this);

    public StoreMenuAdapter(StoreMenuFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * viewType comes from getItemViewType: 0 inflates the individual product layout and any other
     * value inflates the list layout used for combos.
     */
    public ProductViewHolder createProductViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_menu_item_individual, parent, false);
            }

        } else {
            {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_list_item, parent, false);
            }
        }
        return new ProductViewHolder(fragment, view);
    }

    public void bindViewHolder(ProductViewHolder holder, int position) {
        StoreProduct product = fragment.products.get(position);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Inner rows get half a margin above and below, so two neighbours add up to one full gap.
        // The first row gets a full top margin and the last row a full bottom margin. With a
        // single product the position-0 branch wins, giving it a full top and a half bottom
        // margin.
        int topMargin = fragment.halfItemMargin;
        int bottomMargin = fragment.halfItemMargin;
        if (position == 0) {
            topMargin = fragment.itemMargin;
            bottomMargin = fragment.halfItemMargin;
        } else if (position == fragment.products.size() - 1) {
            topMargin = fragment.halfItemMargin;
            bottomMargin = fragment.itemMargin;
        }
        params.topMargin = topMargin;
        params.bottomMargin = bottomMargin;
        // Height is the item height plus both margins. For example, a middle individual row with
        // itemMargin 16 (half 8) and height 100 gets 8 + 100 + 8 = 116.
        if (getItemViewType(position) == 0) {
            {
                params.height = topMargin + fragment.individualItemHeight + bottomMargin;
            }

        } else {
            {
                params.height = topMargin + fragment.comboItemHeight + bottomMargin;
            }

        }
        holder.itemView.setLayoutParams(params);
        holder.titleView.setText(product.getProductName());
        // A product with no info text shows a fixed placeholder instead.
        String description = product.getProductInfo() != null ? product.getProductInfo() : "Category Placeholder";
        holder.descriptionView.setText(description);
        // A purchased product shows the purchased text even if it has a price. An unpurchased
        // product with no price shows the no-network text. Otherwise the price is shown after a
        // leading space.
        if (fragment.products.get(position).mIsPurchased || fragment.products.get(position).getPrice() == null) {
            if (fragment.products.get(position).mIsPurchased) {
                holder.priceView.setText(fragment.getResources().getString(R.string.purchase_text));
            } else {
                holder.priceView.setText(fragment.getResources().getString(R.string.purchase_no_net));
            }
        } else {
            holder.priceView.setText(String.format(Locale.getDefault(), " " + product.getPrice()));
        }
        Bitmap bitmap = null;
        if (product.getImageName() != null) {
            // getThumbnail can return null for now; onThumbnailReceived then refreshes the list,
            // which calls this method again.
            bitmap = imageLoader.getThumbnail(AppUtils.getDensityPath(product.getImageName(), fragment.getActivity()));
        }
        if (bitmap != null) {
            holder.productImage.setImageBitmap(bitmap);
            // With an image present, the row background becomes transparent so that no colour from
            // an earlier binding of this recycled holder shows.
            holder.itemHolder.setBackgroundColor(fragment.getResources().getColor(R.color.transparent));
            return;
        }

        String colorCode = fragment.products.get(position).getColorCode();
        if (colorCode == null) {
            // Products without a colour code use this fixed colour. Color.parseColor throws
            // IllegalArgumentException for a code it cannot read.
            colorCode = "#456789";
        }
        // Clearing the bitmap stops a recycled holder from keeping the previous product's image.
        holder.productImage.setImageBitmap(null);
        holder.productImage.setBackgroundColor(Color.parseColor(colorCode));
        holder.itemHolder.setBackgroundColor(Color.parseColor(colorCode));
    }

    public int getItemCount() {
        return fragment.products.size();
    }

    public int getItemViewType(int position) {
        // Any non-null linked-products value marks the product as a combo (type 1).
        return fragment.products.get(position).getLinkedProducts() != null ? 1 : 0;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ProductViewHolder) holder, position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProductViewHolder(parent, viewType);
    }

    @Override
    public void onThumbnailReceived(Bitmap thumbnail, String path) {
        // Rebinds every row instead of the single row for the given path.
        notifyDataSetChanged();
    }
}
