/*
 * Sorts share targets so that activities whose label is in a fixed table of nine come first, in
 * table order, and all others follow, ordered by their display name. Targets with equal rank are
 * also ordered by display name through the platform's DisplayNameComparator.
 */
package com.fennezo.editor.videostar.effects;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;
import java.util.HashMap;

public class ShareTargetComparator implements Comparator {
    private final HashMap<String, Integer> priorities = new HashMap<String, Integer>();

    private ResolveInfo.DisplayNameComparator labelComparator;
    private PackageManager packageManager;

    public ShareTargetComparator(PackageManager packageManager) {
        priorities.put("Save to Gallery", 1);
        priorities.put("Share on Vizmato", 2);
        priorities.put("WhatsApp", 3);
        priorities.put("YouTube", 4);
        priorities.put("Facebook", 5);
        priorities.put("Instagram", 6);
        priorities.put("Gmail", 7);
        priorities.put("Messenger", 8);
        priorities.put("WeChat", 9);
        // Computed after the nine entries are added, so unlisted labels get rank 10, after every
        // listed one.
        defaultPriority = priorities.size() + 1;

        this.packageManager = packageManager;
        labelComparator = new ResolveInfo.DisplayNameComparator(packageManager);

    }

    private final int defaultPriority;

    private int getPriority(ResolveInfo info) {
        int result;
        if (info == null) {
            // A null entry is ranked 1, together with the first label in the table.
            result = 1;
        } else {
            try {
                String label = (String) info.loadLabel(packageManager);
                Integer priority = priorities.get(label);
                result = (priority == null) ? defaultPriority : priority;
            } catch (NullPointerException e) {
                result = defaultPriority;
            }
        }
        return result;
    }

    public final int compareInfos(ResolveInfo lhs, ResolveInfo rhs) {
        int priorityLhs = getPriority(lhs);
        int priorityRhs = getPriority(rhs);

        // Ranks run from 1 to 10, so subtraction cannot overflow. For example, ranks 3 and 10 give
        // -7, and the ranked app sorts first.
        if (priorityLhs == priorityRhs)
            return labelComparator.compare(lhs, rhs);
        else
            return priorityLhs - priorityRhs;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareInfos((ResolveInfo) lhs, (ResolveInfo) rhs);
    }
}
