package com.dalnetix.pelmeno.android.social;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalnetix.pelmeno.android.twitter.TwitterController;
import com.dalnetix.pelmeno.android.twitter.TwitterDelegate;

import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.RequestToken;

/**
 * Shows the text passed in EXTRA_TEXT for editing and tweets it through TwitterController, then
 * finishes. The Twitter account must already be signed in (social settings); otherwise the user is
 * told so and the activity finishes.
 */
public class TwitterPostActivity extends Activity implements TwitterDelegate {
	private static final String TAG = "TwitterPostActivity";

	public static final String EXTRA_TEXT = "SocialPostActivity.EXTRA_TEXT";

	private EditText editText;
	private Button sendButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!TwitterController.sharedApp().isLogged()) {
			Toast.makeText(this, "Please sign in twitter first.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		editText = new EditText(this);
		editText.setText(getIntent().getStringExtra(EXTRA_TEXT));
		layout.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		sendButton = new Button(this);
		sendButton.setText("Tweet");
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSendClick(v);
			}
		});
		layout.addView(sendButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}

	public void onSendClick(View view) {
		Log.d(TAG, "onSendClick pressed");
		if (!TwitterController.sharedApp().isConnectingToInternet()) {
			TwitterController.sharedApp().showAlertDialog(this, "Internet Connection Error",
					"Please connect to working Internet connection");
			return;
		}
		sendButton.setEnabled(false);
		TwitterController.sharedApp().tweet(editText.getText().toString(), this);
	}

	@Override
	public void twitterTweet(TwitterException e) {
		if (e == null) {
			Toast.makeText(this, "Tweet posted", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			sendButton.setEnabled(true);
			Toast.makeText(this, "Twitter error: " + e.getErrorMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public Context twitterContext() {
		return this;
	}

	@Override
	public void twitterLoginned(User user) {
	}

	@Override
	public void twitterGetRequestToken(RequestToken requestToken) {
	}

	@Override
	public void twitterLogout() {
	}

	@Override
	public void twitterRetweet(TwitterException e) {
	}

	@Override
	public void twitterFavorite(TwitterException e) {
	}

	@Override
	public void twitterHomeTimeline(ResponseList<Status> posts) {
	}

	@Override
	public void twitterPhoto(TwitterException e) {
	}

	@Override
	public void twitterFindUser(User uid, TwitterException e) {
	}

	@Override
	public void twitterFollow(TwitterException e) {
	}

	@Override
	public void twitterIsFollowing(Boolean isFollowing, TwitterException e) {
	}
}
