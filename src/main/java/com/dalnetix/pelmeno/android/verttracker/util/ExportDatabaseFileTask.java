/*
 * Copies the app's database file from its private data directory into a folder on external storage
 * on a worker thread, then offers the copy through a share chooser and shows a toast for the
 * outcome. doInBackground runs directCopy, whose boolean reaches onPostExecute, and copyFile moves
 * the bytes with file channels.
 */
package com.dalnetix.pelmeno.android.verttracker.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ExportDatabaseFileTask extends AsyncTask<String, Void, Boolean> {
    private final static String TAG = "ExportDatabaseFileTask";

    // can use UI thread here
    protected void onPreExecute() {
    }

    /**
     * Used both to start the chooser activity and to show the result toasts.
     */
    private Context context;

    public ExportDatabaseFileTask(Context context) {
        this.context = context;
    }

    // automatically done on worker thread (separate from UI thread)
    protected Boolean doInBackground(final String... args) {

        // The string arguments are ignored; the source and destination paths are fixed inside
        // directCopy.
        return directCopy();
    }

    // can use UI thread here
    protected void onPostExecute(final Boolean success) {
        if (success) {
            Toast.makeText(context, MainApp.getUniqueInstance().getString(R.string.runtracker_export_successful), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, MainApp.getUniqueInstance().getString(R.string.runtracker_export_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when the copy and the chooser launch throw no IOException; other exception
     * types are not caught here.
     */
    public boolean directCopy() {

        File dbFile =
                new File(Environment.getDataDirectory() + "/data/" + MainApp.PACKAGE_NAME + "/databases/verttracker.db"); // hardcoded .db file name
        File exportDir = new File(Environment.getExternalStorageDirectory(), "livepassdata");

        boolean result;

        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        File file = new File(exportDir, dbFile.getName());
        try {
            Log.d(TAG, "Copy from:" + dbFile.getAbsolutePath() + " to:" + file.getAbsolutePath());
            // If the export already exists this returns false without error, and the
            // FileOutputStream in copyFile then overwrites it.
            file.createNewFile();
            this.copyFile(dbFile, file);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);

            String url = Uri.fromFile(file).toString();
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "PelmeNo Export Data");
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
            context.startActivity(Intent.createChooser(sendIntent, "Send via..."));
            result = true;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            result = false;
        }
        return result;
    }

    /**
     * Copies the whole source with one transferTo call from position 0; the finally block closes
     * both channels even when opening the output or the transfer throws.
     */
    void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

}
