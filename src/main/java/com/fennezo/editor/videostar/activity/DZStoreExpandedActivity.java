/*
 * Builds the pack's screen in onCreate from the intent's product, swapped for the catalogue's own
 * instance when one exists. The buy button starts a purchase through GateKeepClass. The store
 * helper is set up on every resume with this screen as its callback, and disposed again on pause.
 * Store events come back through the IUIStoreCallback methods, which redraw the buy button on the
 * UI thread. Purchase screen results are offered to GateKeepClass first.
 */
package com.fennezo.editor.videostar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.InApp.store.StoreHelper;
import com.fennezo.editor.videostar.InApp.store.StoreProduct;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.DialogUtils;
import com.fennezo.editor.videostar.gallery.ThumbnailListener;
import com.fennezo.editor.videostar.gallery.ThumbnailManager;

/**
 * One store pack in full: its picture (the hero view the packs list opens it from, shared element
 * "TemporaryTest"), name, description, the items it holds and its price, with a buy button. It
 * holds the store helper and its callback while it is in front.
 * Extras: "Bitmap" (image name), "Color" (colour code) and "EXPAND_PRODUCT" (the StoreProduct).
 */
public class DZStoreExpandedActivity extends AppCompatActivity implements StoreHelper.IUIStoreCallback, ThumbnailListener {

    private StoreProduct mProduct;
    private Button mBuyButton;
    private ImageView mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_expanded);
        // The EXPAND_PRODUCT extra is required, because its id is read on the next line.
        mProduct = (StoreProduct) getIntent().getSerializableExtra("EXPAND_PRODUCT");
        // The extra is a copy; purchases change the catalogue's own product.
        StoreProduct shared = GateKeepClass.getInstance(this).getProductForID(mProduct.getProductId());
        // When the catalogue has no product with that id, the intent's copy stays, and the button
        // reflects only the copy's state.
        if (shared != null) {
            mProduct = shared;
        }

        View hero = findViewById(R.id.expanded_hero);
        String colorCode = getIntent().getStringExtra("Color");
        // Falls back to a fixed colour when no extra is given. Color.parseColor throws on a
        // malformed code.
        hero.setBackgroundColor(Color.parseColor(colorCode != null ? colorCode : "#456789"));
        mImage = (ImageView) findViewById(R.id.expanded_image);
        String imageName = getIntent().getStringExtra("Bitmap");
        if (imageName != null) {
            // A null bitmap leaves the layout's own image in place.
            Bitmap bitmap = new ThumbnailManager(this).getThumbnail(AppUtils.getDensityPath(imageName, this));
            if (bitmap != null) {
                mImage.setImageBitmap(bitmap);
            }
        }

        ((TextView) findViewById(R.id.expanded_title)).setText(mProduct.getProductName());
        ((TextView) findViewById(R.id.expanded_description)).setText(mProduct.getProductInfo() != null ? mProduct.getProductInfo() : "");
        StringBuilder contents = new StringBuilder();
        // Each linked product becomes a bullet line. Trimming drops the last newline, and a pack
        // with no linked products shows empty text.
        if (mProduct.getLinkedProducts() != null) {
            for (StoreProduct item : GateKeepClass.getInstance(this).getStoreProductList(mProduct.getLinkedProducts())) {
                contents.append("\u2022 ").append(item.getProductName()).append('\n');
            }
        }
        ((TextView) findViewById(R.id.expanded_contents)).setText(contents.toString().trim());

        mBuyButton = (Button) findViewById(R.id.expanded_buy);
        mBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network only a dialog shows, and no purchase is started.
                if (!AppUtils.isNetworkAvailable(DZStoreExpandedActivity.this)) {
                    DialogUtils.showMessageDialog(DZStoreExpandedActivity.this,
                            getString(R.string.no_internet_connection), getString(R.string.no_internet_connection_des));
                } else {
                    GateKeepClass.getInstance(DZStoreExpandedActivity.this).purchaseProduct(mProduct);
                }
            }
        });
        findViewById(R.id.expanded_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        updateBuyButton();
    }

    /**
     * Owned packs can't be bought again; others show their price once the store has given it.
     */
    final void updateBuyButton() {
        // Ownership is checked first, so an owned pack stays disabled even when a price is known.
        if (mProduct.mIsPurchased) {
            mBuyButton.setText(R.string.purchase_text);
            mBuyButton.setEnabled(false);
        } else {
            // Shows the store_buy text, two spaces, then the price. Before the store has answered,
            // the price is null and only store_buy shows.
            mBuyButton.setText(mProduct.getPrice() != null ? getString(R.string.store_buy) + "  " + mProduct.getPrice() : getString(R.string.store_buy));
            mBuyButton.setEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set up again on every resume, because onPause disposes the helper.
        GateKeepClass.getInstance(this).setUpStoreHelper(this);
        GateKeepClass.getInstance(this).setHelperCallback(this);
    }

    @Override
    protected void onPause() {
        // Handed back before the packs list resumes and takes the helper again.
        GateKeepClass.getInstance(this).disposeHelper();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // False means the result was not the store's, so it gets the default handling.
        if (!GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void refresh() {
        // runOnUiThread keeps the button update on the UI thread whatever thread the store calls
        // back on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateBuyButton();
            }
        });
    }

    @Override
    public void onStoreInfoFetchComplete(boolean isSuccess) {
        refresh();
    }

    /**
     * Unlike the other callbacks, an error leaves the button as it is.
     */
    @Override
    public void onError(StoreProduct product) {
    }

    @Override
    public void onPurchase(StoreProduct product) {
        refresh();
    }

    @Override
    public void onFailed(StoreProduct product, int code) {
        refresh();
    }

    @Override
    public void onConsumed(StoreProduct product) {
        refresh();
    }

    @Override
    public void onThumbnailReceived(Bitmap bitmap, String path) {
        // A null bitmap keeps the current image.
        if (bitmap != null) {
            mImage.setImageBitmap(bitmap);
        }
    }
}
