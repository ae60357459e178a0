/*
 * Lets the user write a tweet of at most 140 characters, shows how many remain, and posts it
 * through TwitterController. onActivityCreated builds the spinner, the send button, the text
 * watcher and a length filter on the input. A valid click hides the keyboard and calls
 * postStatusUpdate. The result comes back in twitterTweet, which hides the spinner and either
 * confirms, clears the text and pops the back stack on OK, or shows an error.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.network.NetworkChangeReceiver;
import com.dalnetix.pelmeno.android.twitter.TwitterController;
import com.dalnetix.pelmeno.android.twitter.TwitterDelegate;

import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.RequestToken;

public class TwitterPostFragment extends ActionBarFragment implements TwitterDelegate {

	
	private final static String TAG = "TwitterPostFragment";
	/**
	 * One limit shared by the input filter, the click check and the remaining-characters counter.
	 */
	public static final int TOTAL_CHARACTER = 140;

	private EditText statusText;
	private Button shareStatusButton;
	ProgressDialog mSpinner;
	private TextView mRemain;

	public TwitterPostFragment() {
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
		// Not cancelable, so it stays until twitterTweet hides it.
		mSpinner.setCancelable(false);
		
		statusText = (EditText) getView().findViewById(R.id.statusMessage);

		shareStatusButton = (Button) getView().findViewById(R.id.shareStatusButton);
		shareStatusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = statusText.getText().toString();
				// The LengthFilter set below already caps input at TOTAL_CHARACTER, so the length
				// branch is a second check.
				if (text == null || text.equals(""))
					showAlert("Text Error", "Content should not empty");
				else if (text.length() > TOTAL_CHARACTER)
					showAlert("Text Length", "Length of content should not larger than 140");
				else {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(statusText.getWindowToken(), 0);
					postStatusUpdate();
				}
			}
		});
		mRemain = (TextView)  getView().findViewById(R.id.textViewRemainCharacter);
		statusText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				checkTotalCharacter();
			}
		});
	    // Stops input past TOTAL_CHARACTER instead of only warning about it.
	    InputFilter[] fArray = new InputFilter[1];
	    fArray[0] = new InputFilter.LengthFilter(TOTAL_CHARACTER);
	    statusText.setFilters(fArray);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Brings the counter in line with any text already in the field when the screen comes
		// back.
		checkTotalCharacter();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(statusText.getWindowToken(), 0);
	}

	private void showAlert(String title, String message) {
		new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null).show();
	}

	private void postStatusUpdate() {
		if (TwitterController.sharedApp().isLogged()) {
			// If the network check fails, this method shows no message and no tweet is sent.
			if(NetworkChangeReceiver.checkNetworkAvailable(getActivity())){
				mSpinner.show();
				String message = statusText.getText().toString();
				TwitterController.sharedApp().tweet(message, this);
			}
		} else {
			TwitterController.sharedApp().showAlertDialog(getActivity(), getString(R.string.twitterErrorTitle), getString(R.string.twitterHasntSignin));
		}
	}

	/**
	 * OK pops the back stack, so this screen closes after a successful tweet.
	 */
	private void showOkAlert(String title, String message) {
		new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						getParentActivity().getSupportFragmentManager().popBackStack();
					}
				}).show();
	}

	private void checkTotalCharacter(){
    	// For example, 25 typed characters show 115; Math.max keeps the count from going below 0.
    	if(statusText!=null && mRemain!=null){
    		mRemain.setText(String.valueOf(Math.max(0, TOTAL_CHARACTER - statusText.getText().toString().length())));
    	}
    }

	@Override
	public void twitterGetRequestToken(RequestToken requestToken) {
	}

	@Override
	public void twitterLoginned(User user) {
	}

	@Override
	public void twitterLogout() {
	}

	/**
	 * A null exception means the tweet was sent; the text is cleared while the confirmation is
	 * still showing.
	 */
	@Override
	public void twitterTweet(TwitterException ex) {
		mSpinner.hide();
		if (ex == null) {
			showOkAlert("Tweet", "Your tweet has published successful");
			statusText.setText("");
		} else {
			Log.e(TAG, "TwitterException", ex);
			showAlert("Tweet", "Sorry we were unable to complete your request.");
		}
	}

	@Override
	public void twitterHomeTimeline(ResponseList<Status> posts) {
	}

	@Override
	public void twitterRetweet(TwitterException ex) {
	}

	@Override
	public void twitterPhoto(TwitterException ex) {
	}

	@Override
	public Context twitterContext() {
		return getActivity();
	}

	@Override
	public void twitterFavorite(TwitterException ex) {
	}
	@Override
	public void twitterFindUser(User user, TwitterException ex) {
	}
	@Override
	public void twitterFollow(TwitterException ex) {
	}
	@Override
	public void twitterIsFollowing(Boolean isFollowing, TwitterException ex) {
	}	
}
