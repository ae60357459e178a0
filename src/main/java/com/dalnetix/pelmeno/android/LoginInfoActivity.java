/*
 * Full-screen, untitled login information screen: it shows or hides the sign-up link based on the
 * cached app settings, opens account registration for a result, and passes that result straight
 * back to its own caller before closing.
 */
package com.dalnetix.pelmeno.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.settings.UserAuthentication;

public class LoginInfoActivity extends RootFragmentActivity{
	private final static String TAG = "LoginInfoActivity";
	private static final int REQUEST_CODE = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_login_info_screen); 

		TextView textView = (TextView) this.findViewById(R.id.signuplink);
		// With account creation off, the link is hidden; otherwise a non-empty login description
		// replaces the layout's own text.
		if(!PelmeNoCache.sharedCache().getAppSettings().getCreateAccount().isOn()) {
			textView.setVisibility(View.GONE);
		} else {
			UserAuthentication contentOfUser = PelmeNoCache.sharedCache().getAppSettings().getContent().getUserAuthentication();

			if(contentOfUser != null) {

				String text = contentOfUser.getLoginDescription();
				if(text != null && !text.equals("")) {
					textView.setText(text);
				}
			}

		}

		View closeboxButton = findViewById(R.id.closeboxButton);	//close window button
		closeboxButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						closeboxAction(view);
					}
				}
				);


		// Setting the window attributes to MATCH_PARENT in both directions fills the screen; the
		// cast back is needed because the variable is typed as ViewGroup.LayoutParams.
		ViewGroup.LayoutParams params = getWindow().getAttributes();
		
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		
	    getWindow().setAttributes( (WindowManager.LayoutParams) params);

	}



	public void onCreateAccountClick(View view) {
		Intent intent = new Intent(this, RegisterAccountActivity.class);
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult:requestCode="+requestCode+",resultCode="+resultCode+",data="+data);
		// Forwards every result whatever the request code, so finishing registration also ends
		// this screen.
		setResult(resultCode, data);
		finish();
	}

	public void closeboxAction(View view) {
		this.finish();
	}
}
