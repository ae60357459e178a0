package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.network.NetworkChangeReceiver;
import com.pelvivio.rtp.livepasslibrary.settings.FacebookController;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

/**
 * Compose screen for a Facebook status update. The text field starts with the "content" argument;
 * a "photo" argument (PNG bytes) is posted with the text to "me/photos", otherwise the text goes
 * to "me/feed". Success goes back to the previous screen.
 */
public class FacebookStatusUpdateFragment extends ActionBarFragment {

	private final static String TAG = "FacebookStatusUpdateFragment";

	public static final String ARGUMENT_CONTENT = "content";
	public static final String ARGUMENT_PHOTO = "photo";

	private EditText statusText;
	private Button shareStatusButton;
	ProgressDialog mSpinner;
	private byte[] photo;

	public FacebookStatusUpdateFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.social_status_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mSpinner = new ProgressDialog(getActivity());
		mSpinner.setMessage("Loading...");
		// Not cancelable, so the spinner stays until the Graph request answers.
		mSpinner.setCancelable(false);

		statusText = (EditText) getView().findViewById(R.id.statusMessage);
		// Facebook has no 140 character limit, so the Twitter counter of the shared layout is hidden.
		View remain = getView().findViewById(R.id.textViewRemainCharacter);
		if (remain != null) {
			remain.setVisibility(View.GONE);
		}

		Bundle arguments = getArguments();
		if (arguments != null) {
			photo = arguments.getByteArray(ARGUMENT_PHOTO);
			String content = arguments.getString(ARGUMENT_CONTENT);
			// Only on first creation, so text the user edited survives a recreation.
			if (content != null && savedInstanceState == null) {
				statusText.setText(content);
			}
		}

		shareStatusButton = (Button) getView().findViewById(R.id.shareStatusButton);
		shareStatusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = statusText.getText().toString();
				// A photo may go without text; a plain status update needs some.
				if (photo == null && text.trim().equals(""))
					showAlert("Text Error", "Content should not empty");
				else {
					// Hides the keyboard before posting so it does not cover the result dialog.
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(statusText.getWindowToken(), 0);
					postStatusUpdate();
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(statusText.getWindowToken(), 0);
	}

	@Override
	public void onDestroyView() {
		if (mSpinner != null) {
			mSpinner.dismiss();
		}
		super.onDestroyView();
	}

	private void showAlert(String title, String message) {
		new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null).show();
	}

	private void showOkAlert(String title, String message) {
		new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Confirming the success dialog pops this fragment off the back stack.
						getParentActivity().getSupportFragmentManager().popBackStack();
					}
				}).show();
	}

	/**
	 * Posts through the active session when logged in and the network check passes; the answer
	 * comes back on the main thread in onPostCompleted.
	 */
	private void postStatusUpdate() {
		if (!FacebookController.sharedInstance().hasFBLogginedIn()) {
			showAlert("Facebook", getString(R.string.social_signin_message));
			return;
		}
		if (!NetworkChangeReceiver.checkNetworkAvailable(getActivity())) {
			return;
		}
		mSpinner.show();

		Bundle params = new Bundle();
		params.putString("message", statusText.getText().toString());
		String graphPath = "me/feed";
		if (photo != null) {
			params.putByteArray("picture", photo);
			graphPath = "me/photos";
		}
		Request request = new Request(Session.getActiveSession(), graphPath, params, HttpMethod.POST, new Request.Callback() {
			public void onCompleted(Response response) {
				onPostCompleted(response);
			}
		});
		request.executeAsync();
	}

	private void onPostCompleted(Response response) {
		Log.d(TAG, response.toString());
		mSpinner.dismiss();
		// The fragment may have been left while the request ran.
		if (getActivity() == null) {
			return;
		}
		if (response.getError() == null) {
			showOkAlert("Facebook", "Your status has published successful");
			// Cleared after success so returning to this screen starts empty.
			statusText.setText("");
		} else {
			Log.e(TAG, "Facebook error: " + response.getError());
			showAlert("Facebook", "Sorry we were unable to complete your request.");
		}
	}
}
