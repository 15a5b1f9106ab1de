/*
 * Runs one signed download on a background thread and relays the outcome to the owning job's
 * listener. The request carries a Date header and an HMAC-SHA1 signature over the method, date and
 * resource, made with the cached credentials. Bytes stream into a temp file that is renamed onto
 * the target only after a full copy, so a partial file never takes the target's name. A null
 * result means success; any other string is an error.
 */
package com.fennezo.editor.videostar.download;

import com.fennezo.editor.videostar.effects.AppUtils;
import android.os.AsyncTask;
import android.util.Base64;

import com.fennezo.editor.videostar_framework.util.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Fetches one track, the object key of a bucket in the cloud store, with a request signed by the
 * cloud credentials, into the job's file; progress, then the end or the failure, go to the job's
 * listener on the main thread. A finished track is marked under the job's file name.
 */
class DownloadWorker extends AsyncTask<String, Integer, String> {
    static String CLOUD_ENDPOINT = "https://s3.amazonaws.com";

    final DownloadJob owner;
    private File outputFile;
    private boolean cancelled = false;
    private String bucket;
    private String objectKey;
    private ProgressCallback progress = new ProgressCallback(this);

    DownloadWorker(DownloadJob owner) {
        this.owner = owner;
    }

    @Override
    protected void onPreExecute() {
        if(this.owner.progressListener != null)
            this.owner.progressListener.onStarted(this.owner.itemId);
    }

    @Override
    protected String doInBackground(String... params) {
        return download(params);
    }

    protected String download(String... params) {
        prepareArguments(params);

        CachedCredentials credentials = new CachedCredentials();
        String accessKey = credentials.getAWSAccessKeyId();
        String secretKey = credentials.getAWSSecretKey();
        // If either key is missing, the task ends before any network use, and onPostExecute
        // reports a failure.
        if (accessKey == null || secretKey == null) {
            return "No cloud credentials";
        }
        File tempFile = new File(outputFile.getPath() + ".temp");
        HttpURLConnection connection = null;
        try {
            String resource = "/" + bucket + "/" + objectKey;
            // The date is written in US English and GMT, so the Date header and the signed string
            // carry exactly the same text.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = format.format(new Date());
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA1"));
            // The string to sign is the verb, blank Content-MD5 and Content-Type lines, the date
            // and the resource. For example, bucket b and key k give GET, two empty lines, the
            // date, then /b/k.
            String signature = Base64.encodeToString(mac.doFinal(("GET\n\n\n" + date + "\n" + resource).getBytes("UTF-8")), Base64.NO_WRAP);

            connection = (HttpURLConnection) new URL(AppUtils.serverUrl(CLOUD_ENDPOINT + resource)).openConnection();
            connection.setRequestProperty("Date", date);
            connection.setRequestProperty("Authorization", "AWS " + accessKey + ":" + signature);
            int total = connection.getContentLength();
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(tempFile);
            byte[] buffer = new byte[4096];
            int done = 0;
            int count;
            // Cancellation is checked between 4096-byte reads, so it takes effect only after the
            // current read returns.
            while ((count = input.read(buffer)) != -1) {
                if (isCancelled()) {
                    cancelled = true;
                    break;
                }
                output.write(buffer, 0, count);
                done += count;
                // Each chunk publishes the running byte count and the total; ProgressCallback
                // turns these into a percent on the main thread.
                publishProgress(done, total);
            }
            output.close();
            input.close();
            // A failed rename is handled like a cancellation: the temp file is deleted and the
            // task ends with an error string.
            if (cancelled || !tempFile.renameTo(outputFile)) {
                tempFile.delete();
                return "Cancelled";
            }
            return null;
        } catch (Exception e) {
            // onError only prints the stack trace; the returned exception text is what marks the
            // failure.
            progress.onError(owner.itemId, e);
            tempFile.delete();
            return e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the bytes done and values[1] the content length, in the order
        // publishProgress sent them.
        progress.onProgressChanged(owner.itemId, values[0], values[1]);
    }

    /**
     * A finished track is marked downloaded before the listener hears of it; a failure is reported
     * with status -1.
     */
    @Override
    protected void onPostExecute(String error) {
        if (error == null) {
            PrefsHelper.saveBoolean(owner.fileName, true);
            if (owner.progressListener != null)
                owner.progressListener.onFinished(owner.itemId);
        } else if (owner.progressListener != null) {
            owner.progressListener.onMoved(-1, owner.itemId);
        }
    }

    private void prepareArguments(String... args) {
        // Arguments are positional: bucket, object key, then target file path, as
        // DownloadJob.start passes them.
        bucket = args[0];
        objectKey = args[1];
        outputFile = new File(args[2]);

        DownloadJob job = this.owner;
        DownloadJob sameJob = this.owner;
    }

    private void reportProgress(String text) {
    }
}
