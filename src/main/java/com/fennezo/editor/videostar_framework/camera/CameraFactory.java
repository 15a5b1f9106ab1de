/*
 * Chooses the controller implementation. On API 21 or later it asks CameraManager for each
 * camera's hardware level and returns Camera2Controller if any camera reports FULL; otherwise it
 * returns Camera1Controller. The result is cached in static fields, so detection runs at most once
 * per process.
 */
package com.fennezo.editor.videostar_framework.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

public class CameraFactory {
    private final static String TAG = CameraFactory.class.getSimpleName();
    /**
     * Becomes true when at least one camera reports FULL hardware level.
     */
    private static boolean hasCamera2 = false;
    private static boolean cameraChecked = false;

    public static CameraController create(Context context) {
        checkCamera2(context);
        if (hasCamera2) {
            return new Camera2Controller(context);
        } else {
            return new Camera1Controller(context);
        }
    }

    private static void checkCamera2(Context context) {
        // Before API 21 cameraChecked is never set, and create always returns Camera1Controller.
        if (!cameraChecked && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            detectCamera2(context);
        }
    }

    @TargetApi(21)
    private static void detectCamera2(Context context) {
        // Marked as checked before querying, so a CameraAccessException is not retried, though
        // cameras read before it still count.
        cameraChecked = true;
        try {
            CameraManager cameraManager = (CameraManager) context
                    .getSystemService(Context.CAMERA_SERVICE);
            String[] ids = cameraManager.getCameraIdList();
            for (String id : ids) {
                CameraCharacteristics c = cameraManager.getCameraCharacteristics(id);
                Integer informationLevel = c
                        .get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                if (informationLevel.intValue() == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                    hasCamera2 = true;
                }
            }
        } catch (CameraAccessException e) {
        }
    }
}
