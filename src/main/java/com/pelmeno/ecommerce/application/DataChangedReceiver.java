/*
 * Base receiver for the ProductData change broadcast; subclasses handle onReceive, and each
 * register call needs an unregister on the same Context.
 */
package com.pelmeno.ecommerce.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public abstract class DataChangedReceiver extends BroadcastReceiver {
    public void register(Context ctx) {
        ctx.registerReceiver(this, new IntentFilter(ProductData.ACTION_DATA_CHANGED));
    }

    public void unregister(Context ctx) {
        ctx.unregisterReceiver(this);
    }
}
