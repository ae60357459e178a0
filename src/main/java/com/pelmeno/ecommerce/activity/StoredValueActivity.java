/*
 * Tab screen that places the stored value layout inside the TitlebarActivity frame, titled with a
 * description read from the shared RTPConfigSettings instance.
 */
package com.pelmeno.ecommerce.activity;

import android.os.Bundle;

import com.pelvivio.rtp.livepasslibrary.R;
import com.dalnetix.pelmeno.android.settings.RTPConfigSettings;

public class StoredValueActivity extends TabMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.ecomm_add_stored_value_activity);

        setTitlebarTextColorFromId(R.color.black);
        // The title comes from configuration rather than a string resource, so it can differ
        // between setups.
        setPrimaryTitle(RTPConfigSettings.getInstance().getStoredValueConsumerDescription());
    }

    
}
