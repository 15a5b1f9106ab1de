/*
 * Click handler for the purchase prompt, mPurchaseCTA, driven by the HashMap stored in its tag.
 * Flavour 405 opens a Facebook Open Graph share dialog after a network check. Every other tag
 * opens the store menu fragment in mStoreHolder with a purchase id and category, and logs the
 * choice to analytics.
 */
package com.fennezo.editor.videostar.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.DialogUtils;

import java.util.HashMap;

class DZVideoEditingActivity$21 implements OnClickListener {
   final DZVideoEditingActivity this$0;

   DZVideoEditingActivity$21(DZVideoEditingActivity activity) {
      this.this$0 = activity;
   }

   public void onClick(View view) {
      // With no tag the click does nothing. Later lookups unbox and call toString on map values,
      // so a missing required key throws NullPointerException.
      if(this.this$0.mPurchaseCTA.getTag() != null) {
         HashMap tag = (HashMap)this.this$0.mPurchaseCTA.getTag();
         // Only flavour 405 takes the share path; every other tag falls to the store branch.
         if(tag.containsKey("FLAVOUR_ID") && ((Integer)tag.get("FLAVOUR_ID")).intValue() == 405) {
            // Offline, only a message dialog is shown and no share is attempted.
            if(!AppUtils.isNetworkAvailable(this.this$0.getBaseContext())) {
               DialogUtils.showMessageDialog(this.this$0, this.this$0.getResources().getString(R.string.no_internet_connection), this.this$0.getResources().getString(R.string.no_internet_connection_des));
            } else if(ShareDialog.canShow(ShareLinkContent.class)) {
               ShareOpenGraphObject object = (new ShareOpenGraphObject.Builder()).putString("og:type", "books.book").putString("og:url", "https://link.example/PAGE_ID").putString("og:title", "VideoStar").putString("og:description", "Create & Watch Cool Videos!").putString("og:image", "http://cdn.example/explore/facebookimage_promotion.jpg").putString("books:isbn", "books:isbn").build();
               ShareOpenGraphAction action = (new ShareOpenGraphAction.Builder()).setActionType("books.reads").putObject("book", object).build();
               ShareOpenGraphContent content = (new ShareOpenGraphContent.Builder()).setPreviewPropertyName("book").setContentUrl(Uri.parse("https://links.example/PAGE_ID")).setAction(action).build();
               // The dialog's result comes back through the activity's mCallbackManager.
               ShareDialog dialog = new ShareDialog(this.this$0);
               // The registered $3 callback only logs a cancel and ignores success and errors.
               dialog.registerCallback(this.this$0.mCallbackManager, new DZVideoEditingActivity$3(this.this$0));
               dialog.show(content);
            }
         } else {
            Bundle bundle = new Bundle();
            int purchaseId;
            // Example: a tag of {FLAVOUR_ID: 400, FILTER_VIDEO_EFFECT: 12, FLAVOUR_NAME: "X"}
            // gives PURCHASE_ID 12, CATEGORY_NAME "X" and CATEGORY_TYPE "theme".
            if(tag.containsKey("FLAVOUR_ID")) {
               // Flavour 400 buys the video effect named in FILTER_VIDEO_EFFECT; any other flavour
               // buys itself.
               if(((Integer)tag.get("FLAVOUR_ID")).intValue() == 400) {
                  purchaseId = ((Integer)tag.get("FILTER_VIDEO_EFFECT")).intValue();
               } else {
                  purchaseId = ((Integer)tag.get("FLAVOUR_ID")).intValue();
               }

               bundle.putString("CATEGORY_NAME", tag.get("FLAVOUR_NAME").toString());
               bundle.putString("CATEGORY_TYPE", "theme");
               AnalyticsManager.getInstance(this.this$0).trackTriple(tag.get("FLAVOUR_NAME").toString(), (String)null, (String)null);
            } else {
               bundle.putString("CATEGORY_NAME", tag.get("FILTER_NAME").toString());
               bundle.putString("CATEGORY_TYPE", "Effect");
               purchaseId = ((Integer)tag.get("FILTER_ID")).intValue();
               AnalyticsManager.getInstance(this.this$0).trackTriple((String)null, tag.get("FILTER_NAME").toString(), (String)null);
            }

            // The holder must be visible and the fragment must get its arguments and callback
            // before the replace commits.
            this.this$0.mStoreHolder.setVisibility(View.VISIBLE);
            bundle.putInt("PURCHASE_ID", purchaseId);
            this.this$0.mStoreMenuFragment.setArguments(bundle);
            this.this$0.mStoreMenuFragment.setCallback(this.this$0);
            FragmentTransaction transaction = this.this$0.getSupportFragmentManager().beginTransaction();
            transaction.replace(this.this$0.mStoreHolder.getId(), this.this$0.mStoreMenuFragment);
            transaction.commit();
         }
      }

   }
}
