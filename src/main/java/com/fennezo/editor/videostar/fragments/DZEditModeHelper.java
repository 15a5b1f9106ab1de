package com.fennezo.editor.videostar.fragments;

import android.animation.Animator;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * The calls an edit activity makes on its current mode fragment (player, clip, text or export),
 * whichever mode is showing.
 */
public interface DZEditModeHelper {

    void setPlayerCallback(DZPlayerCallback callback);

    boolean onTouchPreview(MotionEvent event);

    void onPermissionsGranted();

    void onBackPressed();

    void showCloseDialog();

    void onEffectConflict();

    void onEosReached();

    void onSizeUpdated(int width, int height);

    void setPausing(boolean pausing);

    void setPlaying(boolean playing);

    void release();

    ArrayList<Animator> getStartAnimators();

    ArrayList<Animator> getEndAnimators();
}
