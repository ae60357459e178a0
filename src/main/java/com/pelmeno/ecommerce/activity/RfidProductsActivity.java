/*
 * Tab screen that places the RFID products layout inside the TitlebarActivity frame under a fixed
 * title drawn in black.
 */
package com.pelmeno.ecommerce.activity;

import android.os.Bundle;

import com.pelvivio.rtp.livepasslibrary.R;

public class RfidProductsActivity extends TabMainActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomm_rfid_products_activity);
        
        setPrimaryTitle(getString(R.string.ec_rfid_products_title));

        setTitlebarTextColorFromId(R.color.black);
    }
}
