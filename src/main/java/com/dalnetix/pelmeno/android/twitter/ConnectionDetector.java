package com.dalnetix.pelmeno.android.twitter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector
{
   private Context context;

   public ConnectionDetector(Context context)
   {
      this.context = context;
   }

   /**
    * True when the active network is connected or connecting.
    */
   public boolean isConnectingToInternet()
   {
      ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivity == null)
         return false;
      NetworkInfo info = connectivity.getActiveNetworkInfo();
      return info != null && info.isConnectedOrConnecting();
   }
}
