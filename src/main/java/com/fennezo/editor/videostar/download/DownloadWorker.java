package com.fennezo.editor.videostar.download;

import android.os.AsyncTask;

import java.io.File;

class DownloadWorker extends AsyncTask<String, Integer, String> {
    final DownloadJob owner;
    private File outputFile;
    private boolean cancelled = false;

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

        return null;
    }

    private void prepareArguments(String... args) {
        String sourceUrl = args[0];
        String alternateUrl = args[1];
        outputFile = new File(args[2]);

        DownloadJob job = this.owner;
        DownloadJob sameJob = this.owner;
    }

    private void reportProgress(String text) {
    }
}
