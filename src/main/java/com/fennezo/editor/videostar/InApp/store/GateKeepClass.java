/*
 * Keeps the app's catalogue of in-app products and categories and answers whether content is
 * unlocked. Product and category JSON comes from saved preferences or, failing that, from encoded
 * raw resources; products go into mStoreProduct keyed by product id, and categories resolve their
 * member ids against that map, so products must load before categories. Store callbacks then set
 * prices and purchase flags on those same product objects, and the ownership checks read the flags
 * through the category lists. Purchasing a product marks its linked products purchased, and
 * consuming it clears them again.
 */
package com.fennezo.editor.videostar.InApp.store;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.obnevex.multimedia.utils.DataDecoder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennezo.editor.videostar.InApp.billing.BillingResult;
import com.fennezo.editor.videostar.InApp.billing.Inventory;
import com.fennezo.editor.videostar.InApp.billing.Purchase;
import com.fennezo.editor.videostar.InApp.billing.SkuDetails;
import com.fennezo.editor.videostar.InApp.modelstore.StoreCategory;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.effects.AppPreferences;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.FeatureFlags;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * getInstance keeps one shared instance, but the public constructor can build more, each with its
 * own Store.
 */
public class GateKeepClass implements GateKeeper, StoreHelper.StoreCallback {
    Context mContext;
    /**
     * Maps product id to product; stays null until the first load, and every load in
     * createHashMapOfProducts swaps in a new map.
     */
    HashMap<String, StoreProduct> mStoreProduct;

    private static final String TAG = "GateKeepClass";

    private static final int RESULT_FAILED = 1;
    private static final int RESULE_SUCCESSFULL = 0;
    /**
     * Set to 0 in onProductInfoAvailable and to 1 in onFetchInfoFailed.
     */
    private int mState = RESULT_FAILED;
    private boolean mDataRefreshedFromStore = false;


    /**
     * Null until the first load, which getCategory triggers on demand; child lists built by
     * createCatogoryList point at objects in mStoreProduct.
     */
    ArrayList<StoreCategory> mCategory;

    /**
     * consumeProducts sets this to the number of products it sends to the store for consumption.
     */
    static int consumeCOunt;

    Store mStore;

    /**
     * While true, fetchStoreInfo reloads products and categories even when they are already
     * loaded, and createHashMapOfProducts does not fall back to fetchStoreInfo on a null list;
     * fetchStoreInfo clears it at the end.
     */
    boolean mIsServerUpdate = false;

    private StoreHelper.IUIStoreCallback mHelper;

    private static final boolean VERBOSE = false;

    private static GateKeepClass sFakeGateKeeper = null;

    /**
     * Creates the shared instance lazily with the first context passed; later calls ignore their
     * context.
     */
    public static GateKeepClass getInstance(Context context) {
        if (sFakeGateKeeper == null) {
            sFakeGateKeeper = new GateKeepClass(context);
        }
        return sFakeGateKeeper;
    }

    public GateKeepClass(Context context) {
        this.mContext = context;
        // The Store reports results back through this object's StoreCallback methods.
        mStore = new Store(mContext,this);
    }

    /**
     * Parse errors are printed and swallowed, leaving mCategory as it was; a null parse result
     * makes createCatogoryList keep the categories it has, or none.
     */
    private void createCategory(String data) {
        try {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<StoreCategory>>() {
            }.getType();
            ArrayList<StoreCategory> categories = gson.fromJson(data, listType);
            createCatogoryList(categories);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Parse errors are printed and swallowed, leaving the old map; a null parse result makes
     * createHashMapOfProducts call fetchStoreInfo, except during a server update.
     */
    private void createStoreObjects(String productInfor) {
        try {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<StoreProduct>>() {
            }.getType();
            ArrayList<StoreProduct> products = gson.fromJson(productInfor, listType);
            createHashMapOfProducts(products);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Depth-first walk over the products linked below this one. It returns whether this product
     * itself has the identifier, and it inserts this product at the front of productList once for
     * each directly linked product that matches. Example: A links to B and only B matches, so the
     * call on A inserts A and returns false, and B is added only when the caller visits B itself.
     * Grandparents are not added, because a non-matching child returns false. Linked ids missing
     * from mStoreProduct are skipped.
     */
    private boolean fillProducts(StoreProduct product, int identifier, ArrayList<StoreProduct> productList) {
        boolean isSelected = false;
        if (product.getInternalIdentifier() == identifier) {
            isSelected = true;
        }

        String[] productIdList = product.getLinkedProducts();
        if (productIdList != null) {
            for (String productId : productIdList) {
                StoreProduct subProduct = mStoreProduct.get(productId);
                if (subProduct != null) {
                    if (fillProducts(subProduct, identifier, productList)) {
                        productList.add(0, product);
                    }
                }
            }
        }
        return isSelected;
    }

    private void checkForExpiry(StoreProduct product) {
        long purchaseDate = product.getPurchaseDate();
        // Counts whole days since purchase, with truncation and 86,400,000 ms per day. Example: 30
        // days 23 hours gives 30 and keeps the pack, while 31 days gives 31 and consumes it; a
        // purchase date of -2 gives a very large count.
        int noOfDays = (int) ((System.currentTimeMillis() - purchaseDate) / (1000 * 60 * 60 * 24));
        if (noOfDays > 30) {
            consumeProduct(product);
        }
    }

    /**
     * Unlike the overload above, this consumes every purchased trial pack whatever its purchase
     * date; getProductList loads the catalogue first if needed.
     */
    public void checkForExpiry() {
        ArrayList<StoreProduct> mStoreProducts = getProductList();
        for (StoreProduct product : mStoreProducts) {
            if (product.isTrialPack()) {
                if (product.mIsPurchased) {
                    consumeProduct(product);
                }
            }
        }
    }
    private void checkForPurchasedItem(){
        mStore.checkForPurchasedItem();
    }


    /**
     * Clears the purchase state locally (flag off, date -2, direct links locked) before handing
     * the product to the store's test consume path; consumeProduct does the same through the
     * regular path.
     */
    public void consumeProductTest(StoreProduct product) {
        product.mIsPurchased = false;
        product.setPurchaseDate(-2);
        lockLinkedProducts(product);
        mStore.consumeProductTest(product);
    }

    /**
     * Consumes the listed products, by product id, through the store's test consume; ids the store
     * does not hold are skipped.
     */
    public void consumePurchaseItems(List<String> productIds) {
        for (String productId : productIds) {
            StoreProduct product = mStoreProduct.get(productId);
            if (product != null) {
                consumeProductTest(product);
            }
        }
    }

    /**
     * The purchases still pending consumption: the products marked purchased.
     */
    public int fetchPurchaseItems() {
        // Counts over the whole product map, so products flagged by unlockLinkedProduct as linked
        // items count too; mStoreProduct must already be loaded.
        int count = 0;
        for (StoreProduct product : mStoreProduct.values()) {
            if (product.mIsPurchased) {
                count++;
            }
        }
        return count;
    }

    /**
     * The local reset happens before the store call, so the product reads as unowned as soon as
     * this runs; onConsumed resets it again when the store confirms.
     */
    private void consumeProduct(StoreProduct product) {
        product.mIsPurchased = false;
        product.setPurchaseDate(-2);
        lockLinkedProducts(product);
        mStore.consumeProduct(product);
    }

    /**
     * Sends every known product to the store, purchased or not, iterating over a snapshot of the
     * map's values, and leaves local flags untouched.
     */
    public void consumeProducts() {
        ArrayList<StoreProduct> mStoreProducts = new ArrayList<>(mStoreProduct.values());
        consumeCOunt = mStoreProducts.size();
        for (StoreProduct product : mStoreProducts) {
            mStore.consumeProduct(product);

        }
    }

    /**
     * Clears only direct links; products linked from those keep their flags, and ids missing from
     * the map are ignored.
     */
    private void lockLinkedProducts(StoreProduct storeProduct) {
        String[] products = storeProduct.getLinkedProducts();

        if (products != null) {
            for (String productId : products) {
                StoreProduct subProduct = mStoreProduct.get(productId);
                if (subProduct != null) {
                    subProduct.mIsPurchased = false;
                }
            }
        }
    }

    /**
     * Looks the product up by the decimal string of the id; an unknown id hands null to the store.
     */
    private void purchaseProduct(int productId) {
        mStore.purchaseProduct(mStoreProduct.get(String.valueOf(productId)));
    }

    /**
     * Same reset as consumeProduct, but without touching linked products or the store; onConsumed
     * runs it after the store confirms a consume.
     */
    private void updateStoreProduct(StoreProduct product) {
        product.mIsPurchased = false;
        product.setPurchaseDate(-2);
    }
    /**
     * Resolves each category's product_list ids to product objects from mStoreProduct, so products
     * must be loaded first. Example: ids ["a","b","x"] with no product for x give the child list
     * [a, b]. Categories that already have a child list keep it. A null input keeps the current
     * categories, or installs an empty list when there are none yet.
     */
    public void  createCatogoryList(ArrayList<StoreCategory> categories)
    {
        StoreProduct product;
        String[] productId;
        if(categories != null)
        {
            for(StoreCategory category:categories)
            {
                if(category.getChildList() == null)
                {
                    ArrayList<StoreProduct> productList = new ArrayList<>();
                    productId = category.getChildID();
                    for(String id:productId)
                    {
                        product = mStoreProduct.get(id);
                        if(product != null)
                        {
                            productList.add(product);
                        }
                    }
                    category.setChildList(productList);

                }
            }
            mCategory = categories;
        }
        else if (mCategory == null) {
            mCategory = new ArrayList<>();
        }
    }

    /**
     * Always installs a fresh map, which stays empty when list is null; when two products share an
     * id, the last one wins. By the time the fallback fetchStoreInfo runs, the map is already
     * non-null, so that call reloads only categories that are still missing.
     */
    public void createHashMapOfProducts(ArrayList<StoreProduct> list)
    {
        mStoreProduct = new HashMap<String, StoreProduct>();
        if(list != null) {
            mStoreProduct.clear();
            for (StoreProduct product : list) {
                mStoreProduct.put(product.getProductId(), product);
            }
        }
        else if (!mIsServerUpdate) {
            fetchStoreInfo();
        }
    }

    /**
     * Loads both lists straight from the raw resources, with products first so category ids can
     * resolve.
     */
    private  void readStoreProductFromJson() {
        String products =  storeInfoFetch(R.raw.store_file);
        createStoreObjects(products);
        String categories = storeInfoFetch(R.raw.store_category);
        createCategory(categories);

    }
    /**
     * Reads the raw resource byte by byte, Base64-decodes the collected text, and passes the bytes
     * to DataDecoder to get the JSON string. After a read error is printed, whatever bytes were
     * read are still decoded.
     */
    private String storeInfoFetch(int fileId)
    {
        InputStream inputSt = mContext.getResources().openRawResource(fileId);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            int i = inputSt.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputSt.read();
            }
            inputSt.close();
        } catch (IOException exp) {
            exp.printStackTrace();
        }

        byte[] decoded = Base64.decode(byteArrayOutputStream.toString(), Base64.DEFAULT);
        String json = DataDecoder.getInstance().decode(decoded);
        try {
            byteArrayOutputStream.close();
        } catch (IOException exp) {
            exp.printStackTrace();
        }

        return json;

    }
    /**
     * Marks each directly linked product purchased; removing and re-putting the entry leaves the
     * same object under the same key. Linked ids not in the map are skipped.
     */
    private void unlockLinkedProduct(StoreProduct storeProduct) {
        String[] products = storeProduct.getLinkedProducts();
        if (products != null) {
            for (String productId : products) {
                StoreProduct subProduct = mStoreProduct.remove(productId);
                if (subProduct != null) {
                    subProduct.mIsPurchased = true;
                    mStoreProduct.put(productId,subProduct);
                }
            }
        }
    }

    public void disposeHelper() {
        mStore.disposeStoreHelper();
    }

    /**
     * Loads the local catalogue in both branches. Online, it also asks the store for product info
     * through updateStoreInfor, and the outcome comes back through the StoreCallback methods.
     * Offline, it reports a failed fetch to the UI immediately.
     */
    public void fetchProductInfo() {
        if (AppUtils.isNetworkAvailable(mContext)) {
            Log.e(TAG, "fetchProductInfo: " );

            fetchStoreInfo();
            updateStoreInfor();
        } else {
            fetchStoreInfo();
            if (mHelper != null) {
                mHelper.onStoreInfoFetchComplete(false);
            }

        }
    }

    /**
     * Reloads products when none are loaded or a server update is pending, preferring the copy
     * saved in preferences and falling back to the bundled resource. Categories follow the same
     * rule afterwards, so they resolve against the new products. Clearing mIsServerUpdate at the
     * end makes a server update apply to one load only.
     */
    public void fetchStoreInfo() {
        String products;
        String categories;

        if(mStoreProduct == null || mIsServerUpdate)
        {
            products = AppPreferences.getInstance(mContext).getStoreProduct();
            if(products == null)
            {
                products = storeInfoFetch(R.raw.store_file);
            }
            createStoreObjects(products);
        }

        if(mCategory == null || mIsServerUpdate)
        {
            categories = AppPreferences.getInstance(mContext).getStoreCategory();
            Log.e(TAG, "fetchStoreInfo: "+categories );
            if(categories == null)
            {
                categories = storeInfoFetch(R.raw.store_category);
            }
            createCategory(categories);
        }
        mIsServerUpdate = false;
    }
    /**
     * Only sets the flag; the next fetchStoreInfo call performs the reload.
     */
    public void getServerUpdate()
    {
        mIsServerUpdate = true;
    }

    /**
     * Can still return null if parsing the category JSON throws, because createCategory leaves
     * mCategory untouched in that case.
     */
    public ArrayList<StoreCategory> getCategory() {
        if(mCategory == null )
        {
            fetchStoreInfo();
        }
        return mCategory;
    }

    /**
     * Returns null for an unknown id; products must already be loaded.
     */
    public StoreProduct getProductForID(String productId) {
        return mStoreProduct.get(productId);
    }

    /**
     * Returns a new list sorted by getID in ascending order, so changing it does not change the
     * map. With no map yet, it loads the catalogue and calls itself again, which relies on
     * fetchStoreInfo leaving a map in place.
     */
    public ArrayList<StoreProduct> getProductList() {
        ArrayList<StoreProduct> products = null;

        if (mStoreProduct != null) {
            products = new ArrayList<>(mStoreProduct.values());

            Collections.sort(products, new Comparator<StoreProduct>() {
                @Override
                public int compare(StoreProduct o1, StoreProduct o2) {
                    return Integer.compare(o1.getID(), o2.getID());
                }
            });
        } else {
            fetchStoreInfo();
            products = getProductList();
        }
        return products;
    }

    /**
     * Unsorted copy in HashMap order; unlike getProductList, it does not load the catalogue first.
     */
    public ArrayList<StoreProduct> getProducts() {
        ArrayList<StoreProduct> products = new ArrayList<>(mStoreProduct.values());
        return products;
    }

    public int getProductsCount() {
        int size = mStoreProduct.size();
        return size;
    }

    @Override
    public ArrayList<StoreProduct> getProductsForIdentifier(int identifier) {
        ArrayList<StoreProduct> productList = new ArrayList<>();
        ArrayList<StoreProduct> mStoreProductList = new ArrayList<>(mStoreProduct.values());
        for (StoreProduct product : mStoreProductList) {
            if (fillProducts(product, identifier, productList)) {
                productList.add(0, product);
            }
        }
        return productList;
    }

    /**
     * Keeps the order of the given ids and drops ids not in the map; a repeated id yields the same
     * product twice.
     */
    public ArrayList<StoreProduct> getStoreProductList(String[] productList) {
        ArrayList<StoreProduct> products = new ArrayList<>();
        for (String product : productList) {
            if (mStoreProduct.get(product) != null) {
                products.add(mStoreProduct.get(product));
            }
        }
        return products;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mStore.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * With in-app purchases disabled, everything counts as owned. Otherwise only a product in the
     * category named AppUtils.SOUND_FX_GROUP that has this identifier and is not purchased makes
     * the content unowned; an identifier outside that category, or a missing category, counts as
     * owned. If several categories share the name, the last one wins.
     */
    @Override
    public boolean isAudioIAOwned(int identifier) {
        if (!FeatureFlags.inAppEnabled) {
            return true;
        }
        ArrayList<StoreCategory> categories = getCategory();
        ArrayList<StoreProduct> products = null;
        for(StoreCategory category : categories)
        {
            if(category.getCategoryName().equals(AppUtils.SOUND_FX_GROUP)) {
                products = category.getChildList();
            }
        }
        if (products == null) {
            return true;
        }
        for (StoreProduct product : products) {
            if (product.getInternalIdentifier() == identifier) {
                if (!product.mIsPurchased) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same rule as isAudioIAOwned, applied to the category named AppUtils.FILTERS_GROUP.
     */
    @Override
    public boolean isFilterOwned(int identifier) {
        if (!FeatureFlags.inAppEnabled) {
            return true;
        }
        ArrayList<StoreCategory> categories = getCategory();
        ArrayList<StoreProduct> products = null;
        for(StoreCategory category : categories)
        {
            if(category.getCategoryName().equals(AppUtils.FILTERS_GROUP)) {
                products = category.getChildList();
            }
        }
        if (products == null) {
            return true;
        }
        for (StoreProduct product : products) {
            if (product.getInternalIdentifier() == identifier) {
                if (!product.mIsPurchased) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Answers false for every product without looking at it.
     */
    @Override
    public boolean isPurchased(StoreProduct product) {
        return false;
    }

    /**
     * Same rule as isAudioIAOwned for the category named AppUtils.THEMES_GROUP, written as a null
     * check instead of an early return.
     */
    @Override
    public boolean isThemeOwned(int identifier) {
        if (!FeatureFlags.inAppEnabled) {
            return true;
        }
        ArrayList<StoreCategory> categories = getCategory();
        ArrayList<StoreProduct> products = null;
        for(StoreCategory category : categories)
        {
            if(category.getCategoryName().equals(AppUtils.THEMES_GROUP)) {
                products = category.getChildList();
            }
        }

        if (products != null) {
            for (StoreProduct product : products) {
                if (product.getInternalIdentifier() == identifier) {
                    if (!product.mIsPurchased) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Same rule as isAudioIAOwned, applied to the category named AppUtils.VISUAL_FX_GROUP.
     */
    @Override
    public boolean isVideoIAOwned(int identifier) {
        if (!FeatureFlags.inAppEnabled) {
            return true;
        }
        ArrayList<StoreCategory> categories = getCategory();
        ArrayList<StoreProduct> products = null;
        for(StoreCategory category : categories)
        {
            if(category.getCategoryName().equals(AppUtils.VISUAL_FX_GROUP)) {
                products = category.getChildList();
            }
        }
        if (products == null) {
            return true;
        }
        for (StoreProduct product : products) {
            if (product.getInternalIdentifier() == identifier) {
                if (!product.mIsPurchased) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Same rule as isAudioIAOwned for the category named AppUtils.MUSIC_GROUP; null entries in the
     * child list are skipped.
     */
    @Override
    public boolean isViztuneOwned(int identifier) {
        if (!FeatureFlags.inAppEnabled) {
            return true;
        }
        ArrayList<StoreCategory> categories = getCategory();
        ArrayList<StoreProduct> products = null;
        for(StoreCategory category : categories)
        {
            if(category.getCategoryName().equals(AppUtils.MUSIC_GROUP)) {
                products = category.getChildList();
            }
        }
        if (products == null) {
            return true;
        }
        for (StoreProduct product : products) {
            if(product != null) {
                if (product.getInternalIdentifier() == identifier) {
                    if (!product.mIsPurchased) {
                        return false;
                    }
                }
            }
        }
        return true;
    }


    /**
     * True when any product in the category named AppUtils.WATER_MARK_GROUP is purchased. Unlike
     * the other checks, a missing category ends in a caught NullPointerException and yields false.
     */
    public boolean isWaterMarkPurchased() {
        if (!FeatureFlags.inAppEnabled) {
            return true;
        }
        try {
            ArrayList<StoreCategory> categories = getCategory();
            ArrayList<StoreProduct> products = null;

            for(StoreCategory category : categories)
            {
                if(category.getCategoryName().equals(AppUtils.WATER_MARK_GROUP)) {
                    products = category.getChildList();
                }
            }
            for (StoreProduct product : products) {
                if (product.mIsPurchased) {
                    return true;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Passes the cancel to the UI through onFailed, with response code 0.
     */
    @Override
    public void onCancelled(StoreProduct product) {
        if (mHelper != null) {
            mHelper.onFailed(product, RESULE_SUCCESSFULL);
        }
    }

    /**
     * The UI is told, with a null product, before the local entry for the purchase's SKU is reset.
     */
    @Override
    public void onConsumed(Purchase purchase) {
        if (mHelper != null) {
            mHelper.onConsumed(null);
        }
        updateStoreProduct(mStoreProduct.get(purchase.getSku()));
    }

    /**
     * Only the billing response code reaches the UI; the purchase itself is not passed on.
     */
    @Override
    public void onFailed(Purchase purchase, BillingResult billingResult) {
        if (mHelper != null) {
            mHelper.onFailed(null, billingResult.getResponseCode());
        }
    }

    /**
     * Marks the data as refreshed even though the fetch failed, then reports failure to the UI.
     */
    @Override
    public void onFetchInfoFailed() {
        mDataRefreshedFromStore = true;
        mState = RESULT_FAILED;
        if (mHelper != null) {
            mHelper.onStoreInfoFetchComplete(false);
        }
    }

    /**
     * For each SKU with details that the catalogue knows, this copies the price and, when the
     * inventory holds a purchase, marks the product purchased with the store's purchase time. It
     * then unlocks the product's links and consumes a purchased trial pack older than 30 days. A
     * product already flagged purchased locally stays purchased and still unlocks its links. The
     * UI hears of success before mState changes.
     */
    @Override
    public void onProductInfoAvailable(Inventory inventory) {
        Map<String, SkuDetails> products = inventory.getSkuDetailsMap();
        Set<String> skuKeys = products.keySet();

        StoreProduct storeProduct;
        SkuDetails skuDetails;
        // Only SKUs that have details are visited, so a purchase without matching details leaves
        // its product untouched.
        for (String sku : skuKeys) {
            storeProduct = mStoreProduct.get(sku);
            skuDetails = products.get(sku);
            if (storeProduct != null) {
                storeProduct.setPrice(skuDetails.getPrice());
                if(inventory.hasPurchase(storeProduct.getProductId().toString()))
                {
                    storeProduct.mIsPurchased = true;
                    storeProduct.setPurchaseDate(inventory.getPurchase(storeProduct.getProductId().toString()).getPurchaseTime());
                }
                if (storeProduct.mIsPurchased) {
                    unlockLinkedProduct(storeProduct);
                }
                if (storeProduct.isTrialPack()) {
                    if (storeProduct.mIsPurchased) {
                        checkForExpiry(storeProduct);
                    }
                }

            }
        }
        if (mHelper != null) {
            mHelper.onStoreInfoFetchComplete(true);
        }
        mState = RESULE_SUCCESSFULL;
    }

    @Override
    public void onProductUpdateCompletion() {

    }

    /**
     * Stamps the current device time, not the purchase's own time, as the purchase date; the
     * purchased SKU must be in the map.
     */
    @Override
    public void onPurchased(Purchase purchase) {
        StoreProduct product = mStoreProduct.get(purchase.getSku());
        Long purchaseDate = Calendar.getInstance().getTimeInMillis();
        product.mIsPurchased = true;
        unlockLinkedProduct(product);
        product.setPurchaseDate(purchaseDate);
        if (mHelper != null) {
            mHelper.onPurchase(product);
        }

    }

    public void purchaseProduct(StoreProduct product) {
        mStore.purchaseProduct(product);
    }

    /**
     * Holds one UI callback; setting another replaces it, and null silences notifications because
     * every use checks for null.
     */
    public void setHelperCallback(StoreHelper.IUIStoreCallback helper) {
        mHelper = helper;
    }

    public void setUpStoreHelper(Context context) {
        mStore.setupStoreHelper(context);
    }

    /**
     * Sends the ids of all known products to the store, in getID order; getProductList loads the
     * catalogue first if needed.
     */
    public void updateStoreInfor() {
        List<String> productIDs = new ArrayList<>();
        ArrayList<StoreProduct> products = getProductList();
        if(products != null) {
            for (int i = 0; i < products.size(); i++) {
                productIDs.add(products.get(i).getProductId());
            }
            mStore.getProductInfo(productIDs);
        }
    }

    /**
     * Prices come from the same store query, so this reruns updateStoreInfor.
     */
    public void updateStoreProductPrice() {
        updateStoreInfor();
    }

    public void validationStatus(int identifier) {

    }
    /**
     * Saves products and categories as JSON to preferences, where fetchStoreInfo looks first on
     * later loads; either part is skipped while it is not loaded.
     */
    public void writeStoreObjects()
    {
        Gson gson  = new Gson();
        String products,categories;
        if(mStoreProduct != null) {
            ArrayList<StoreProduct> productList = new ArrayList<>(mStoreProduct.values());
             products = gson.toJson(productList);
            AppPreferences.getInstance(mContext).setStoreProduct(products);
        }
        if(mCategory != null)
        {
            categories  = gson.toJson(mCategory);
            AppPreferences.getInstance(mContext).setStoreCategory(categories);
        }

    }

}
