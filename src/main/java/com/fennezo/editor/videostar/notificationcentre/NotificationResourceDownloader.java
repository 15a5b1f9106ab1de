/*
 * Fetches a notification's banner image, saves it as a PNG in the cache directory under a name
 * built from the notification id, then broadcasts the payload with that file path and id.
 * doInBackground decodes the stream while a helper thread waits ten seconds, then sets a flag and
 * closes the stream. If the flag is set once decoding returns, the image is dropped and the task
 * returns false. onPostExecute broadcasts whether or not the download worked, with the banner path
 * set either way.
 */
package com.fennezo.editor.videostar.notificationcentre;

import com.fennezo.editor.videostar.effects.AppUtils;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the banner image of a notification.
 */
public class NotificationResourceDownloader extends AsyncTask<String, Void, Boolean> {

    private static final String BANNER_FILE_NAME_PREFIX = "/banner"; // Banner downloaded from Url in Notification extra
    private static final String BANNER_FILE_NAME_SUFIX = ".png";
    private final static String TAG = NotificationResourceDownloader.class.getSimpleName();
    private final static boolean VERBOSE = false;

    /**
     * Written by the timeout thread and read by doInBackground, hence volatile.
     */
    volatile boolean mIsTimeout;
    /**
     * Kept in a field so the timeout thread can close it and make a blocked decode return.
     */
    InputStream mInputStream;
    private Bundle mExtras;
    private Context mContext;
    private String mBannerFilePath;
    private int mNotificationId;

    public NotificationResourceDownloader(int id, Context context, Bundle extras) {
        this.mExtras = extras;
        this.mContext = context;
        this.mNotificationId = id;
        // Example: id 7 gives <cache dir>/banner7.png, and a later notification with the same id
        // writes to the same file.
        mBannerFilePath = context.getCacheDir() + BANNER_FILE_NAME_PREFIX + id + BANNER_FILE_NAME_SUFIX;
    }


    /**
     * Start the Notification broadcaster after downloading image file
     */
    private void invokeNotificationTransmitter() {
        Intent notificationTransmitter = new Intent();
        notificationTransmitter.setAction("com.fennezo.editor.videostar.notificationtransmitter");
        // The payload bundle passed in goes along as is, with the banner path and id under their
        // own extra names.
        notificationTransmitter.putExtra("key_notification_data_bundle", mExtras);
        notificationTransmitter.putExtra("key_notification_banner", mBannerFilePath);
        notificationTransmitter.putExtra("key_notification_id", mNotificationId);
        mContext.sendBroadcast(notificationTransmitter);
    }

    /**
     * A null bitmap writes nothing. PNG ignores the quality value of 100. Write errors are printed
     * rather than returned, so doInBackground still returns true.
     */
    private void writeBitmap(final Bitmap bmBg, final String filename) {
        if (bmBg != null) {
            BufferedOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new BufferedOutputStream(new FileOutputStream(filename));
                bmBg.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            } catch (final FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    assert fileOutputStream != null;
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Boolean doInBackground(final String... params) {
        InputStream is = null;
        try {
            // Only the first parameter is used. A null URL returns false, and an empty call fails
            // into the general catch below and also returns false.
            String url = params[0];

            if (url == null) {
                return false;
            }
            // The given string goes through AppUtils.serverUrl before use. Content that is not an
            // InputStream throws ClassCastException, which the general catch turns into false.
            URL imageUrl = new URL(AppUtils.serverUrl(url));
            is = (InputStream) imageUrl.getContent();
            mInputStream = is;

            //setting time out handler for Hanging image download
            mIsTimeout = false;
            (new TimeOutHandler()).start();
            final Bitmap bmBg = BitmapFactory.decodeStream(is);

            // Timed out: the partly read image is discarded and nothing is saved.
            if (mIsTimeout) {
                bmBg.recycle();
                return false;
            }
            writeBitmap(bmBg, mBannerFilePath);
            bmBg.recycle();

            return true;
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(final Boolean downloadStatus) {
        invokeNotificationTransmitter();
    }

    /**
     * Timeout Handler timer
     */
    private class TimeOutHandler extends Thread {

        @Override
        public void run() {

            try {
                // 10 * 1000 ms is ten seconds. An interrupt ends the thread without touching the
                // flag or the stream.
                Thread.sleep(10 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }

            try {
                // The flag is set before the close, so doInBackground sees it when the close makes
                // decodeStream return. This also runs when decoding finished earlier; the stream
                // is then closed a second time, with any error printed.
                mIsTimeout = true;

                mInputStream.close();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }
}
