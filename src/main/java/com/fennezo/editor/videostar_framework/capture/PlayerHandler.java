/*
 * Runs renderer work on the handler's own thread. Each message code in what maps to one
 * VideoCaptureRenderer method, and obj, arg1 and arg2 carry its arguments. The renderer is held
 * weakly, so messages that arrive after it is collected, or after message 5 clears the reference,
 * are dropped. Codes without a case are ignored.
 */
package com.fennezo.editor.videostar_framework.capture;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;
import java.util.HashMap;

class PlayerHandler extends Handler {
    private WeakReference<VideoCaptureRenderer> renderer;

    /**
     * The no-argument Handler constructor binds to the creating thread's Looper, so this must be
     * built on a thread that has one.
     */
    PlayerHandler(VideoCaptureRenderer parent) {
        renderer = new WeakReference<>(parent);
    }

    @Override
    public void handleMessage(Message msg) {
        VideoCaptureRenderer parent = renderer.get();
        if (parent != null) {
            switch (msg.what) {
                case 4:
                    parent.startCameraSession();
                    break;

                case 5:
                    // Shutdown: after the texture is released and the reference cleared, this
                    // thread's looper quits, so no later message is processed.
                    parent.releaseSurfaceTexture();
                    renderer.clear();
                    Looper.myLooper().quit();
                    break;

                case 6:
                    // obj must be a SurfaceHolder for codes 6 and 7, a HashMap for 8 and a Boolean
                    // for 17; a wrong type throws ClassCastException, and a null Boolean fails on
                    // unboxing.
                    parent.createPreviewSurface((SurfaceHolder)msg.obj);
                    break;

                case 7:
                    parent.destroyPreviewSurface((SurfaceHolder) msg.obj);
                    break;

                case 8:
                    parent.applyFlavour((HashMap<String, Object>)msg.obj);
                    break;

                case 10:
                    parent.notifyEglContext();
                    break;

                case 11:
                    parent.notifyPreviewMatrix();
                    break;

                case 12:
                    parent.notifyCameraTexture();
                    break;

                case 13:
                    parent.releaseResources();
                    break;

                case 14:
                    parent.setCameraSize(msg.arg1, msg.arg2);
                    break;

                case 15:
                    parent.switchCamera();
                    break;

                case 16:
                    parent.toggleFlash();
                    break;

                case 17:
                    parent.onPauseChanged((Boolean)(msg.obj));
                    break;

                case 18:
                    parent.onSizeChanged(msg.arg1, msg.arg2);
                    break;

                default:
                    break;
            }
        }
    }
}
