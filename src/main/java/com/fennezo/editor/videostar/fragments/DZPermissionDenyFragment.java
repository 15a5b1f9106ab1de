/*
 * Shows a permission-denied screen whose title and description depend on the boolean CAMERA_MODE
 * argument: camera text when it is true, storage text otherwise. A tap on the turn-on text is
 * forwarded to a listener the host supplies through setOnClickListener. release() drops that
 * listener and removes the fragment through the activity's support fragment manager.
 */
package com.fennezo.editor.videostar.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;

public class DZPermissionDenyFragment extends Fragment {

    public static final String CAMERA_MODE = "CAMERA_MODE";
    static final String TAG = DZPermissionDenyFragment.class.getSimpleName();
    private static final boolean VERBOSE = true;

    /**
     * Stays null until setOnClickListener is called; until then, a tap only logs a warning.
     */
    View.OnClickListener mOnClickListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_permission_deny, container, false);
        TextView title = (TextView) rootView.findViewById(R.id.permission_title);
        TextView description = (TextView) rootView.findViewById(R.id.permission_description);
        TextView turnOn = (TextView) rootView.findViewById(R.id.permission_turn_on);
        turnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                } else {
                    Log.w(TAG, "onClick not possible!");
                }
            }
        });
        title.setTypeface(DZDazzleApplication.getAppTypeface());
        description.setTypeface(DZDazzleApplication.getAppTypeface());
        turnOn.setTypeface(DZDazzleApplication.getAppTypeface());
        // Arguments must be set before the view is created; a missing CAMERA_MODE key reads as
        // false, so the storage text is shown.
        if (getArguments().getBoolean(CAMERA_MODE)) {
            title.setText(R.string.permission_deny_camera_title);
            description.setText(R.string.permission_deny_camera_description);
        } else {
            title.setText(R.string.permission_deny_storage_title);
            description.setText(R.string.permission_deny_storage_description);
        }
        return rootView;
    }

    /**
     * Clears the listener first, so taps arriving before removal only log, then removes the
     * fragment if it is still attached to an activity.
     */
    public void release() {
        mOnClickListener = null;
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }
}
