/*
 * Sorts ResolveInfo share targets, made from bare labels, with ShareTargetComparator and the app's
 * PackageManager, and compares the resulting label order. Labels the comparator ranks come first
 * in their rank; the rest follow.
 */
package com.fennezo.editor.videostar.effects;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareTargetComparatorTest {

    /**
     * The package name is built from the label with spaces turned to underscores, so "Save to
     * Gallery" gives "pkg.Save_to_Gallery". Every target shares the activity name "Share".
     */
    private static ResolveInfo target(String label) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "pkg." + label.replace(' ', '_');
        info.activityInfo.name = "Share";
        return info;
    }

    private static List<String> sorted(String... labels) {
        List<ResolveInfo> infos = new ArrayList<>();
        for (String label : labels) infos.add(target(label));
        // Collections.sort is stable, so targets the comparator judges equal keep the input order.
        Collections.sort(infos, new ShareTargetComparator(RuntimeEnvironment.getApplication().getPackageManager()));
        List<String> out = new ArrayList<>();
        for (ResolveInfo info : infos) out.add(info.nonLocalizedLabel.toString());
        return out;
    }

    @Test
    public void listedLabelsComeFirstInRankThenOthersByName() {
        // The lower-case "whatsapp" is not ranked with "WhatsApp" and sorts after "Drive" among
        // the unranked labels.
        assertEquals(Arrays.asList("Save to Gallery", "WhatsApp", "Gmail", "Bluetooth", "Drive", "whatsapp"),
                sorted("Drive", "Gmail", "whatsapp", "Bluetooth", "WhatsApp", "Save to Gallery"));
    }
}
