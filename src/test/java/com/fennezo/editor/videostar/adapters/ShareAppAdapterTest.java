/*
 * Builds six share targets, passes them to ShareAppAdapter, and checks that the list handed in is
 * cut down in place to the two apps that are not editors, with the adapter's count matching. The
 * dropped entries cover two editor packages next to each other at the front, one further on, and
 * one known only by its label.
 */
package com.fennezo.editor.videostar.adapters;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The share list (ShareAppAdapter) leaves out the video editor apps.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAppAdapterTest {

    /**
     * The label goes in nonLocalizedLabel so no resources are needed. Every target gets the same
     * activity name, so only the package and the label set the targets apart.
     */
    private static ResolveInfo target(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = "Share";
        return info;
    }

    @Test
    public void editorAppsAreDroppedFromTheShareList() {
        // Two editor packages first and side by side, an editor known only by its label, and the
        // apps that stay.
        List<ResolveInfo> targets = new ArrayList<>(Arrays.asList(
                target("com.videoshop.app", "Clipshop"),
                target("com.wevideo.mobile", "Moviemaker"),
                target("com.whatsapp", "WhatsApp"),
                target("com.example.cutter", "Quick Video Cutter"),
                target("com.camerasideas.trimmer", "InShot"),
                target("com.google.android.gm", "Gmail")));

        ShareAppAdapter adapter = new ShareAppAdapter(RuntimeEnvironment.getApplication().getPackageManager(),
                targets, "Made with the editor", null);

        // The labels are read from the list passed to the constructor, not from the adapter, so
        // the test expects the adapter to remove entries from the caller's list itself.
        List<String> labels = new ArrayList<>();
        for (ResolveInfo info : targets) {
            labels.add(info.nonLocalizedLabel.toString());
        }
        // Six targets in, four dropped; WhatsApp and Gmail keep their original order.
        assertEquals(Arrays.asList("WhatsApp", "Gmail"), labels);
        assertEquals(2, adapter.getItemCount());
    }
}
