package com.dalnetix.pelmeno.android.twitter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogManager
{
   /**
    * Shows a simple message dialog with an OK button that only closes it. context must be an
    * Activity.
    */
   public void showAlertDialog(Context context, String title, String message)
   {
      new AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
               public void onClick(DialogInterface dialog, int which)
               {
                  dialog.dismiss();
               }
            })
            .show();
   }
}
