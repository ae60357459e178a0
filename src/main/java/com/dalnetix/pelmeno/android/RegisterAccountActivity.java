/*
 * Shows a registration page in a WebView and turns the page's final redirect into an activity
 * result. onCreate builds the start URL from the cached create-account settings and loads it with
 * JavaScript enabled; if there are no settings or no start URL, no layout is set and nothing
 * loads. RegisterWebViewClient checks each navigation. A URL whose query holds a "result"
 * parameter with parseable JSON becomes a RegistrationResult on the returned Intent: RESULT_OK
 * when its Result is "Success", RESULT_CANCELED otherwise, and the activity then finishes. With
 * the ForgetPasswordFlow extra, the first finished page load triggers a click on the page's
 * password-reminder element.
 */
package com.dalnetix.pelmeno.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.settings.CreateAccount;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAccountActivity extends RootFragmentActivity {

	private static final String TAG = "RegisterAccountActivity";
	WebView mWebView;
	/**
	 * Set from the ForgetPasswordFlow extra; isInForgetPassword then makes onPageFinished inject
	 * the reminder click once only, not again on later page loads.
	 */
	private boolean isForgetPassword = false;
	private boolean isInForgetPassword = false;

	/**
	 * Result of a registration, parsed from the JSON returned by the registration page
	 */
	public static class RegistrationResult implements Serializable {

		public static final String TAG = "RegistrationResult";
		private static final long serialVersionUID = 554108704765465454L;
		private static final String USER_NAME = "Username";
		private static final String PASSWORD = "Password";
		private static final String RESULT = "Result";
		private static final String IP_CODE = "IpCode";
		private static final String MESSAGE = "Message";

		String username;
		String password;
		String result;
		String ipCode;
		String message;

		/**
		 * True only after all five keys were read; a missing key or malformed JSON leaves it
		 * false, with the fields before the failing key already filled.
		 */
		boolean isLoaded = false;

		public boolean isLoaded() {
			return isLoaded;
		}

		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}

		public String getResult() {
			return result;
		}

		public String getIpCode() {
			return ipCode;
		}

		public String getMessage() {
			return message;
		}

		@Override
		public String toString() {
			String rval = getClass().getSimpleName() + "{";
			rval += "\nusername =" + username;
			rval += "\npassword =" + password;
			rval += "\nresult =" + result;
			rval += "\nipCode =" + ipCode;
			rval += "\nmessage =" + message;

			rval += "\nisLoaded =" + isLoaded;

			rval += "\n}";
			return rval;
		}

		/**
		 * Returns null only for null input, otherwise a new object, so callers test isLoaded. E.g.
		 * '{"Result":"Success"}' alone throws at the Username key and gives isLoaded false.
		 */
		public static RegistrationResult parse(String resultTxt) {
			RegistrationResult registration = null;
			if (resultTxt != null) {
				registration = new RegistrationResult();
				try {
					JSONObject jObject = new JSONObject(resultTxt);
					registration.username = jObject.getString(USER_NAME);
					registration.password = jObject.getString(PASSWORD);
					registration.result = jObject.getString(RESULT);
					registration.ipCode = jObject.getString(IP_CODE);
					registration.message = jObject.getString(MESSAGE);
					registration.isLoaded = true;
				} catch (JSONException e) {
					Log.d(TAG, "JSONException:" + e.getLocalizedMessage(), e);
				}
			}
			return registration;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		isForgetPassword = intent.getBooleanExtra("ForgetPasswordFlow", false);
		CreateAccount createAccount = PelmeNoCache.sharedCache().getAppSettings().getCreateAccount();
		if (createAccount != null) {
			String url = createAccount.getStartURL();
			if (url != null) {
				// Each "%@" in the start URL becomes the session culture; a URL without the
				// placeholder is used unchanged.
				url = url.replace("%@",
						com.pelvivio.rtp.livepasslibrary.application.MainApp.getUniqueInstance().getSessionCulture());
				Log.d(TAG, "url:'" + url + "'");
				setContentView(R.layout.common_registeraccount);
				mWebView = (WebView) findViewById(R.id.webview);
				mWebView.requestFocus(View.FOCUS_DOWN);
				// On touch down or up the view requests focus if it lacks it; returning false
				// leaves the event to the WebView's own handling.
				mWebView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
							case MotionEvent.ACTION_UP:
								if (!v.hasFocus()) {
									v.requestFocus();
								}
								break;
						}
						return false;
					}
				});
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.getSettings().setSavePassword(false);
				mWebView.setWebViewClient(new RegisterWebViewClient());
				mWebView.loadUrl(url);
			}
		}
	}

	/**
	 * A WebView Client for the app
	 */
	private class RegisterWebViewClient extends WebViewClient {

		private static final String TAG = "ActivityRegisterWebViewClient";
		private static final String SUCCESS = "Success";
		private static final String FAILUER = "Failure";

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// The query may carry the credentials, so it is left out of the log
			Log.d(TAG, "url:" + Uri.parse(url).buildUpon().clearQuery().build());

			// Uri decodes the query value. A navigation without it, or whose JSON does not parse,
			// falls through and loads in this same WebView.
			String result = Uri.parse(url).getQueryParameter("result");
			Log.d(TAG, "result present:" + (result != null));
			if (result != null) {
				RegistrationResult regResult = RegistrationResult.parse(result);
				if (regResult.isLoaded()) {
					Log.d(TAG, "isLoaded");
					// Compared case-insensitively, so "SUCCESS" also counts; any other value gives
					// RESULT_CANCELED, but the parsed result is attached either way.
					if (SUCCESS.equalsIgnoreCase(regResult.getResult())) {
						Intent returnIntent = new Intent();
						returnIntent.putExtra("RegistrationResult", regResult);
						RegisterAccountActivity.this.setResult(RESULT_OK, returnIntent);
					} else {
						Intent returnIntent = new Intent();
						returnIntent.putExtra("RegistrationResult", regResult);
						RegisterAccountActivity.this.setResult(RESULT_CANCELED, returnIntent);
					}
					RegisterAccountActivity.this.finish();
					return true;
				}
			}

			// Loading the URL here and returning true keeps every other navigation inside this
			// WebView.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (isForgetPassword && !isInForgetPassword) {
				// The script clicks the element with id pwreminder through $, so it depends on the
				// loaded page defining $.
				view.loadUrl("javascript:$('#pwreminder').click();");
				isInForgetPassword = true;
			}
		}
	}
}
