/*
 * Shows a long toast each time the system download manager broadcasts that a download has
 * finished, through one shared instance. getInstance builds it from the first context passed and
 * keeps that context's application context, so later arguments are ignored. registerReceiver and
 * unregisterReceiver attach and detach one receiver on that context and have to be called in
 * pairs.
 */
package com.brirovio.brotv.pebble;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.brirovio.brotv.R;

public class DownloadCompleteNotifier {

    private static DownloadCompleteNotifier instance;

    private Context context;

    private DownloadManager downloadManager;

    private BroadcastReceiver receiver = new DownloadCompleteReceiver(this);

    public static DownloadCompleteNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadCompleteNotifier(context);
        }

        return instance;
    }

    private DownloadCompleteNotifier(Context context) {
        this.context = context.getApplicationContext();
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void registerReceiver() {
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }


    public void unregisterReceiver() {
        // Throws IllegalArgumentException if the receiver is not registered at that moment.
        context.unregisterReceiver(receiver);
    }


    class DownloadCompleteReceiver extends BroadcastReceiver {

        final DownloadCompleteNotifier owner;

        DownloadCompleteReceiver(DownloadCompleteNotifier downloadCompleteNotifier) {
            this.owner = downloadCompleteNotifier;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles every completion broadcast the same way, without checking which download
            // ended.
            Toast.makeText(context, R.string.message_download_complete, Toast.LENGTH_LONG).show();
        }

    }


}
