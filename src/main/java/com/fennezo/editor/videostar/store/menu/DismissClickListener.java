/*
 * Closes the store menu by removing its fragment in a new fragment transaction.
 */
package com.fennezo.editor.videostar.store.menu;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final StoreMenuFragment fragment;

    DismissClickListener(StoreMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // After the fragment is detached getActivity() returns null, so the click then does
        // nothing.
        if (fragment.getActivity() != null) {
            fragment.getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }
}
