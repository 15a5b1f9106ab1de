/*
 * Turns raw sensor angles into four coarse orientation codes held in DZDazzleApplication's static
 * fields. Whenever the code changes, it posts an "orientation" notification carrying the new code
 * on the main thread. The application creates it in onCreate and turns it on or off through its
 * register and unregister methods.
 */
package com.fennezo.editor.videostar.activity;

import android.content.Context;
import android.view.OrientationEventListener;

import com.fennezo.editor.videostar.notificationcentre.NotificationCenter;

class DeviceOrientationListener extends OrientationEventListener {
    final DZDazzleApplication application;

    DeviceOrientationListener(DZDazzleApplication application, Context context, int rate) {
        super(context, rate);
        this.application = application;
    }

    @Override
    public void onOrientationChanged(int angle) {
        // Angles in the 30-degree gaps between bands, such as 45, 130, 225 or 315, match no
        // branch. Both fields then keep their last values, so the code does not flip back and
        // forth near a boundary.
        if(angle != ORIENTATION_UNKNOWN) {
            // The portrait band wraps past zero: 331..359 and 0..30.
            if (angle > 330 || angle <= 30) {
                // portrait
                DZDazzleApplication.sDeviceAngleInDegree = 0;
                // The degree is written every time, but the notification fires only when the code
                // changes. For example, 20 followed by 350 both stay on code 2, so that pair posts
                // nothing.
                if (DZDazzleApplication.sDeviceAngle != 2) {
                    DZDazzleApplication.sDeviceAngle = 2;
                    NotificationCenter.getInstance().postNotificationOnMainThread("orientation", DZDazzleApplication.sDeviceAngle);
                }

            } else if (angle > 60 && angle <= 120) {
                // landscape
                DZDazzleApplication.sDeviceAngleInDegree = 270;
                if (DZDazzleApplication.sDeviceAngle != 0) {
                    DZDazzleApplication.sDeviceAngle = 0;
                    NotificationCenter.getInstance().postNotificationOnMainThread("orientation", DZDazzleApplication.sDeviceAngle);
                }

            } else if (angle > 150 && angle <= 210) {
                // reverse portrait
                DZDazzleApplication.sDeviceAngleInDegree = 180;
                if (DZDazzleApplication.sDeviceAngle != 3) {
                    DZDazzleApplication.sDeviceAngle = 3;
                    NotificationCenter.getInstance().postNotificationOnMainThread("orientation", DZDazzleApplication.sDeviceAngle);
                }

            } else if (angle > 240 && angle <= 300) {
                //reverse landscape
                DZDazzleApplication.sDeviceAngleInDegree = 90;
                if (DZDazzleApplication.sDeviceAngle != 1) {
                    DZDazzleApplication.sDeviceAngle = 1;
                    NotificationCenter.getInstance().postNotificationOnMainThread("orientation", DZDazzleApplication.sDeviceAngle);
                }

            }
        }
    }
}
