/*
 * Downloads one file in the background into AppUtils.RECOMMENDED_VIDEOS_DIR and reports progress
 * and outcome to a DownloadListener on the UI thread. doInBackground runs downloadFile,
 * onProgressUpdate forwards percentages through reportProgress, and onPostExecute hands the
 * boolean to deliverResult. Bytes go to a name with a temp suffix that is renamed only after the
 * stream ends, so an interrupted download leaves nothing under the final name. detachListener
 * drops the listener and cancels the task.
 */
package com.fennezo.editor.videostar.effects;

import android.os.AsyncTask;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadTask extends AsyncTask<String, Integer, Boolean> {

    private boolean succeeded;
    private DownloadListener listener;

    public FileDownloadTask(DownloadListener listener) {
        this.succeeded = false;
        this.listener = listener;
    }

    protected Boolean downloadFile(String... urls) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        File tempFile = null;

        try {

            // Only urls[0] is used; it is passed through AppUtils.getLocalFilePath before being
            // opened as a URL.
            URL url = new URL(AppUtils.getLocalFilePath(DZDazzleApplication.getAppContext(), urls[0]));
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // error statuses (4xx/5xx) make getInputStream() throw below
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            File directory = new File(AppUtils.RECOMMENDED_VIDEOS_DIR);

            if (!directory.exists()) {
                directory.mkdirs();
            }

            // Example: for a path ending in /clips/intro.mp4 the final file is intro.mp4 and the
            // temp file intro.mp4temp.
            String videoName = urls[0].substring(urls[0].lastIndexOf("/") + 1);
            File existingFile = new File(directory.getPath() + File.separator + videoName);

            tempFile = new File(directory.getPath() + File.separator + videoName + "temp");
            // An existing final file counts as success without reading the stream; the connection
            // opened above is still closed in finally.
            if (existingFile.exists()) {
                return true;
            }

            // A temp file left by an earlier interrupted run is removed before writing.
            if (tempFile.exists()) {
                tempFile.delete();
            }

            output = new FileOutputStream(tempFile, false);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // Cancellation is checked after each read of up to 4096 bytes; the partial temp
                // file is deleted and false returned, and finally still closes everything.
                if (isCancelled()) {
                    input.close();

                    if (tempFile != null && tempFile.exists()) {
                        tempFile.delete();
                    }

                    return false;
                }

                total += count;
                // publishing the progress....
                if (fileLength > 0) { // only if total length is known
                    // Example: 2048 of 8192 bytes gives 2048 * 100 / 8192 = 25; total is a long,
                    // so the product does not overflow an int.
                    publishProgress((int) (total * 100 / fileLength));
                }
                output.write(data, 0, count);
            }

            // Only a fully read stream reaches this rename to the final name.
            tempFile.renameTo(existingFile);
        } catch (Exception e) {
            // Any failure, such as a network error or an unwritable directory, deletes the temp
            // file and reports false.
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }

            e.printStackTrace();
            return false;
        } finally {
            // Runs on every path, including the early returns for an existing file and for
            // cancellation.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

        return true;
    }

    public void detachListener() {
        this.listener = null;
        // cancel(true) also requests interruption of the background thread; the read loop stops at
        // its next isCancelled check.
        this.cancel(true);
    }

    protected void deliverResult(Boolean result) {

        if (listener != null) {
            if (result) {
                listener.onVideoDownlaodComplete();
            } else {
                // Every failure reaches the listener as the same fixed message.
                listener.downloadError("Error");
            }
        }
    }

    protected void reportProgress(Integer... progress) {
        if (listener != null) {
            listener.onProgressUpdate(progress[0]);
        }
    }

    @Override
    protected Boolean doInBackground(String... url) {
        Boolean result = downloadFile(url);
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        deliverResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        reportProgress(progress);
    }
}
