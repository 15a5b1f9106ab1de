/*
 * Checks and requests runtime permissions through the support library. Both methods treat every
 * permission as granted below API 21, and otherwise collect the ones whose check is not
 * PERMISSION_GRANTED.
 */
package com.fennezo.editor.videostar.effects;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    public static boolean hasPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<String> permissionWaitingList = new ArrayList<>();
            for (int k = 0; k < permissions.length; k++) {
                if (ContextCompat.checkSelfPermission(context, permissions[k]) != PackageManager.PERMISSION_GRANTED) {
                    permissionWaitingList.add(permissions[k]);
                }
            }

            // One missing permission is enough for false; an empty array yields true.
            if (permissionWaitingList.size() > 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true when nothing needs asking, and false when a request has just been issued.
     */
    public static boolean requestPermissions(Context context, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<String> permissionWaitingList = new ArrayList<>();
            for (int k = 0; k < permissions.length; k++) {
                if (ContextCompat.checkSelfPermission(context, permissions[k]) != PackageManager.PERMISSION_GRANTED) {
                    permissionWaitingList.add(permissions[k]);
                }
            }

            if (permissionWaitingList.size() > 0) {
                String[] permissionsArray = new String[permissionWaitingList.size()];
                permissionWaitingList.toArray(permissionsArray);
                // context must be an Activity, or the cast throws ClassCastException; only the
                // missing permissions are requested, and the answer arrives later in the
                // activity's permission callback with requestCode.
                ActivityCompat.requestPermissions((Activity) context,
                        permissionsArray, requestCode);
            } else {
                return true;
            }
        } else {
            return true;
        }

        // false means a request is pending, not that it was denied.
        return false;
    }

}
