package com.fennezo.editor.videostar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.fragments.DZStoreComboFragment;
import com.fennezo.editor.videostar.fragments.DZStoreIndividualFragment;

/**
 * The in-app store: the packs (DZStoreComboFragment) and the single items
 * (DZStoreIndividualFragment) in two tabs. It sets up the store helper while it is in front, asks
 * for the catalogue's prices and purchases, and hands purchase results to GateKeepClass.
 */
public class DZStoreActivity extends AppCompatActivity implements DZStoreComboFragment.IOnRestorePurchaseComplete {

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        mViewPager = (ViewPager) findViewById(R.id.store_pager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new DZStoreComboFragment() : new DZStoreIndividualFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        findViewById(R.id.store_tab_packs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
            }
        });
        findViewById(R.id.store_tab_single).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
            }
        });
        findViewById(R.id.store_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onPostResume() {
        // The fragments register as the helper's callback when they resume, in super.
        super.onPostResume();
        // The helper is bound to the screen in front: the expanded product screen takes it while it
        // shows, so it is set up again here.
        GateKeepClass.getInstance(this).disposeHelper();
        GateKeepClass.getInstance(this).setUpStoreHelper(this);
        GateKeepClass.getInstance(this).fetchProductInfo();
    }

    @Override
    protected void onPause() {
        GateKeepClass.getInstance(this).disposeHelper();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The store has answered with its prices and purchases. Only one page hears the store helper,
     * so the packs page passes the answer on to the single items.
     */
    @Override
    public void onRestore() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DZStoreIndividualFragment) {
                ((DZStoreIndividualFragment) fragment).onStoreInfoFetchComplete(true);
            }
        }
    }
}
