/*
 * Hosts a web page in a single fragment under a toolbar. onCreate reads the page address and an
 * action-bar flag from the launching intent, hands both to a new WebViewFragment and swaps it into
 * the holder view. Key presses go to that fragment first and reach the activity's default handling
 * only when the fragment does not consume them.
 */
package com.fennezo.editor.videostar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.fragments.WebViewFragment;

public class CommunityActivity extends AppCompatActivity {
    public static final String KEY_URL = "key_url";
    public static final String KEY_ACTION_BAR = "key_action_bar";
    private WebViewFragment mWebViewFragment;
    private String mUrl;

    /**
     * Leaves mUrl null when the intent has no extras or no KEY_URL string, and the fragment then
     * receives null.
     */
    private void validateIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mUrl = bundle.getString(KEY_URL);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        validateIntent();
        setContentView(R.layout.activity_whatsnew);

        /*set toolbar*/
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        /*create webfragment*/
        mWebViewFragment = new WebViewFragment();
        mWebViewFragment.setUrl(mUrl);
        // A missing KEY_ACTION_BAR extra counts as false.
        mWebViewFragment.enableActionBar(getIntent().getBooleanExtra(KEY_ACTION_BAR, false));

        /*replace fragment*/
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Each onCreate, including a recreation, builds a new fragment and replaces whatever the
        // holder showed before.
        transaction.replace(R.id.webview_holder, mWebViewFragment);
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // mWebViewFragment is assigned in onCreate, which runs before any key event reaches the
        // activity.
        if (mWebViewFragment.onKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
