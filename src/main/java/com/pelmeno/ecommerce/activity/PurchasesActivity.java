/*
 * Tab screen that places the purchases layout inside the TitlebarActivity frame, with a fixed
 * title drawn in black; onResume only logs under the inherited TAG before resuming normally.
 */
package com.pelmeno.ecommerce.activity;

import android.os.Bundle;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;

public class PurchasesActivity extends TabMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomm_purchases_activity);
        
        setPrimaryTitle(getString(R.string.ec_purchases_title));

        setTitlebarTextColorFromId(R.color.black);
    }

	@Override protected void onResume() {
		Log.d(TAG, "onResume");
        super.onResume();
    }
}
