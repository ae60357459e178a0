/*
 * Shows the terms text from a string resource in a TextView under the TitlebarActivity frame, and
 * closes itself through onDismiss.
 */
package com.pelmeno.ecommerce.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;

public class TermsAndConditionsActivity extends TitlebarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecomm_terms_and_conditions);
       
		setPrimaryTitle(getString(R.string.ec_terms_title));
		
		TextView terms = (TextView)findViewById(R.id.terms);
		String termsStr = getString(R.string.ec_terms);
		terms.setText(termsStr);
	}
	
    /**
     * Public with a single View parameter, the signature an XML onClick attribute needs; it simply
     * finishes the activity.
     */
    public void onDismiss(View v) {
        finish();
    }


}
