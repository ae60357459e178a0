/*
 * Copies the app's database file rnDb from its private databases directory to ralnevan_data.db in
 * the app-specific external files directory, then reports the outcome in a toast. doInBackground
 * does the copy through copyFile on a worker thread and turns any IOException into false.
 * onPostExecute runs afterwards on the UI thread and reads outFile, which doInBackground sets
 * before copying. Any arguments passed to execute are ignored.
 */
package com.dalnetix.pelmeno.android.notifications.ralnevan;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.pelvivio.rtp.livepasslibrary.application.MainApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * AsyncTask to backup the application Ralnevan database file.
 */
public class ExportDatabaseFileTask extends AsyncTask<String, Void, Boolean> {
   private final String TAG = "ExportDatabaseFileTask";
   private Context context;
   /**
    * Written on the worker thread before the copy starts, so it holds the target path whenever the
    * result is true.
    */
   private File outFile;

   public ExportDatabaseFileTask(Context context) {
      this.context = context;
   }

   @Override
   protected void onPreExecute() {
   }

   @Override
   protected Boolean doInBackground(final String... args) {
      // -- get the db file
      String dbFileName = "/data/data/" + MainApp.PACKAGE_NAME + "/databases/rnDb";
      File dbFile = new File(dbFileName);

      Log.d(TAG, "dbFile path=" + dbFileName);
      Log.d(TAG, "dbFile.getName()=" + dbFile.getName());
      
      try {
         // FileOutputStream truncates an existing file, so each export replaces the previous one.
         outFile = new File(context.getExternalFilesDir(null), "ralnevan_data.db");
         copyFile(dbFile, outFile);

         return true;

      } catch (IOException e) {
         // A missing source database also lands here, because FileInputStream throws
         // FileNotFoundException.
         Log.e(TAG, e.getMessage(), e);

         return false;
      }
   }

   @Override
   protected void onPostExecute(final Boolean success) {      
      if (success) {
         Toast.makeText(context, "Export successful: " + outFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
      } else {
         Toast.makeText(context, "Export failed", Toast.LENGTH_SHORT).show();
      }
   }

   void copyFile(File src, File dst) throws IOException {
      FileChannel inChannel = new FileInputStream(src).getChannel();
      FileChannel outChannel = new FileOutputStream(dst).getChannel();
      try {
         // Copies from position 0 for the source's size at the time of the call.
         inChannel.transferTo(0, inChannel.size(), outChannel);
      } finally {
         if (inChannel != null)
            inChannel.close();
         if (outChannel != null)
            outChannel.close();
      }
   }
}
