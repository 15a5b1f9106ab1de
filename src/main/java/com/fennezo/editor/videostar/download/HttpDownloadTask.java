/*
 * Downloads one URL on a background thread, either to the file named by the second argument or
 * into memory as text. The outcome goes to an optional listener. The listener, expected content
 * type and memory mode are read by doInBackground, so they are set before execute. A null result
 * from downloadUrl means success and any string means an error. On success the listener gets the
 * in-memory text, or null when the body went to a file.
 */
package com.fennezo.editor.videostar.download;

import com.fennezo.editor.videostar.effects.AppUtils;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloadTask extends AsyncTask<String, Void, String> {
    private static final String logTag = HttpDownloadTask.class.getSimpleName();

    private DownloadListener listener;
    private String expectedContentType = null;
    private boolean storeInMemory = false;
    private String resultText = null;

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... params) {
        return downloadUrl(params);
    }

    protected String downloadUrl(String... params) {
        InputStream is = null;
        OutputStream os = null;
        HttpURLConnection conn = null;
        try {
            String in = params[0];
            URL url = new URL(AppUtils.serverUrl(in));
            conn = (HttpURLConnection) url
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();

            String contentType = conn.getContentType();
            // An expected type must equal the header exactly, so text/plain; charset=utf-8 fails
            // against text/plain.
            if (expectedContentType != null && !contentType.equals(expectedContentType)) {
                return "Invalid Content Type";
            }

            // Any status other than 200 ends the task before the body is read, with the code and
            // message as the error text.
            int responseCode = conn.getResponseCode();
            if (responseCode !=  HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP "
                        + conn.getResponseCode() + " "
                        + conn.getResponseMessage();
            }

            int dataLen = conn.getContentLength();
            is = conn.getInputStream();

            if(storeInMemory) {
                os = new ByteArrayOutputStream();
            } else {
                File file = new File(params[1]);
                // The target's folders are created first, and an existing file is overwritten
                // rather than appended to.
                file.getParentFile().mkdirs();
                os = new FileOutputStream(file, false);
            }

            byte[] data = new byte[4096];
            long totalSize = 0;
            int count;
            while ((count = is.read(data)) != -1) {
                // stop when the task has been cancelled
                if (isCancelled()) {
                    // Stops at the next chunk; bytes already written stay in the target.
                    is.close();
                    return "Cancelled!";
                }
                totalSize += count;
                os.write(data, 0, count);
            }

            if(storeInMemory) {
                // ByteArrayOutputStream.toString decodes the bytes with the platform's default
                // charset.
                resultText = os.toString();
            }

        } catch (Exception e) {
            return e.toString();
        } finally {
            // Close errors are swallowed so they cannot replace the result already chosen.
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException ignored) {
            }

            if (conn != null)
                conn.disconnect();
        }
        return null;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setExpectedContentType(String type) {
        this.expectedContentType = type;
    }

    public void setStoreInMemory(boolean val) {
        this.storeInMemory = val;
    }

    @Override
    protected void onPostExecute(String result) {
        onResult(result);
    }

    protected void onResult(String result) {
        if(result == null) {
            if(listener != null) {
                listener.onDownloadComplete(resultText);
            }
        } else {
            if(listener != null) {
                listener.onDownloadFailed();
            }
        }
    }



}
