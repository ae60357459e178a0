/*
 * Shows the detail of one social post, using a Facebook or a Twitter layout chosen by a boolean
 * argument. onCreate reads the post and the flag, and onCreateView inflates the matching layout.
 * onActivityCreated fills the text fields and the corner text (a likes count for Facebook, the
 * post time for Twitter). For Twitter it wires the retweet and favorite buttons, then loads the
 * post image with a progress wheel. As the TwitterDelegate it receives the retweet and favorite
 * results, shows an alert and hides the spinner shown when the request went out. Its other
 * delegate callbacks do nothing.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.network.NetworkChangeReceiver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dalnetix.pelmeno.android.social.SocialPost;
import com.dalnetix.pelmeno.android.twitter.TwitterController;
import com.dalnetix.pelmeno.android.twitter.TwitterDelegate;

import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.RequestToken;

public class ShowSocialDetailFragment extends ActionBarFragment implements TwitterDelegate {
	private static final String TAG = "ShowSocialDetailFragment";
	public static final int SOCIAL_ACTIVITY_LOGIN = 3;
	public static final String SOCIAL_POST = "SocialPost";
	/**
	 * Argument key for the boolean that selects the Facebook layout and the likes count.
	 */
	public static final String SHOW_LIKES = "mIsFacebookPost";
	/**
	 * Modal spinner created in onActivityCreated, shown by doRetweet and doFavorite, hidden in
	 * twitterRetweet and twitterFavorite, and dismissed in onDestroyView.
	 */
	ProgressDialog mSpinner;
	/**
	 * Set to true when a button is tapped while no Twitter account is logged in.
	 */
	private boolean retryRetweet, retryFavorite;
	TextView hdrText;

	private SocialPost mPost;
	/**
	 * getBoolean yields false when the key is absent, which selects the Twitter layout.
	 */
	private boolean mIsFacebookPost;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle data = getArguments();
		mPost = (SocialPost) data.getSerializable(SOCIAL_POST);
		mIsFacebookPost = data.getBoolean(SHOW_LIKES);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;

		// The layout chosen here must hold the ids looked up later; the header text and the two
		// buttons are only looked up on the Twitter path.
		if(mIsFacebookPost) {


			Log.d(TAG, "Facebook Post details");
			view = inflater.inflate(R.layout.ft_facebook_detail_layout, container, false);
		}else {

			Log.d(TAG, "Twitter Post details");
			view = inflater.inflate(R.layout.ft_twitter_detail_layout, container, false);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if(mIsFacebookPost == false && mPost != null){
			hdrText = (TextView)getView().findViewById(R.id.social_hdr_text);

			if(mPost!= null && hdrText != null) {
				// A header text of "abc" is shown as "@abc".
				String indent = "@";
				hdrText.setText(indent + mPost.getHeaderText());
			}
		}

		mSpinner = new ProgressDialog(this.getActivity());
		mSpinner.setMessage("Loading...");
		// Not cancelable, so the spinner stays up until one of the Twitter result callbacks hides
		// it.
		mSpinner.setCancelable(false);

		if (mPost != null) {
			// Each field is set only when its value is non-null, leaving the layout's own text
			// otherwise.
			if (mPost.getPostText() != null) {
				TextView textView = (TextView) getView().findViewById(R.id.social_detail_post_text);
				textView.setText(mPost.getPostText());
			}
			if (mPost.getName() != null) {
				TextView textView = (TextView) getView().findViewById(R.id.social_detail_post_name);
				textView.setText(mPost.getName());
			}
			if (mPost.getCaption() != null) {
				TextView textView = (TextView) getView().findViewById(R.id.social_detail_post_caption);

				textView.setText(mPost.getCaption());
			}
		}

		TextView cornerText = (TextView) getView().findViewById(R.id.social_detail_corner);

		if(mIsFacebookPost == true) {
			// With 12 likes this reads the social_likes string followed by ": 12".
			cornerText.setText(getText(R.string.social_likes) + ": " + Integer.toString(mPost.getLikes()));
		}else{
			if(mPost != null){
				cornerText.setText(mPost.getPostTime());
			}
			// Only Twitter posts get working retweet and favorite buttons.
			linkTwitterButtons();
		}

		if (mPost.getImageUrl() != null) {
			ImageView postImage = (ImageView) getView().findViewById(R.id.social_detail_image);
			final View progressWheel = getView().findViewById(R.id.progressWheel);
			// The wheel is hidden in the failure and completion callbacks; the start and cancel
			// callbacks leave it as it is.
			progressWheel.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(mPost.getImageUrl(), postImage, MainApp.getUniqueInstance().imgOptions, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					progressWheel.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					progressWheel.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		}

	}

	private void doRetweet(Context context) {

		// Without a network nothing happens: no spinner and no request.
		if(NetworkChangeReceiver.checkNetworkAvailable(context)) {
			mSpinner.show();
			// Passing this as delegate routes the result to twitterRetweet, which hides the
			// spinner.
			TwitterController.sharedApp().retweet(mPost.getPostId(), this);
		}
	}

	private void doFavorite(Context context) {

		if(NetworkChangeReceiver.checkNetworkAvailable(context)) {
			mSpinner.show();
			TwitterController.sharedApp().favorite(mPost.getPostId(), this);
		}
	}

	/**
	 * Wires both Twitter buttons and sets the retweet button's visibility from the login state.
	 */
	private void linkTwitterButtons() {
		Button retweetButton = (Button) getView().findViewById(R.id.retweet_button);
		retweetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "Retweet: " + String.valueOf(mPost));

				// The login state is checked on each click, so logging in later enables the action
				// without rebuilding the view.
				if (TwitterController.sharedApp().isLogged()) {
					doRetweet(v.getContext());
				} else {
					retryRetweet = true;
					showAlert(getResources().getString(R.string.twitterErrorTitle), getResources().getString(R.string.twitterHasntSignin));
				}
			}
		});

		// The retweet button is hidden only when the logged-in username equals the post's account
		// display name; otherwise it is shown.
		if (TwitterController.sharedApp().isLogged()) {
			if (TwitterController.sharedApp().getUsername().equals(mPost.getAccountDisplayName())) {
				retweetButton.setVisibility(View.GONE);
			} else {
				retweetButton.setVisibility(View.VISIBLE);
			}
		} else {
			retweetButton.setVisibility(View.VISIBLE);
		}

		Button favButton = (Button) getView().findViewById(R.id.favorite_button);
		favButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "Favorite: " + String.valueOf(mPost));
				// Same flow as retweet: send when logged in, otherwise set the retry flag and
				// alert.
				if(TwitterController.sharedApp().isLogged()) {
					doFavorite(v.getContext());
				} else {
					retryFavorite = true;
					showAlert(getResources().getString(R.string.twitterErrorTitle), getResources().getString(R.string.twitterHasntSignin));
				}
			}
		});
	}



	/**
	 * Shows a non-cancelable alert with the connect-error text; the OK listener is empty, so
	 * pressing it only closes the dialog.
	 */
	public void showTwitterError() {

		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.twitter_connect_error)).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		}).show();

	}

	@Override
	public void onDestroyView() {
		// Dismissing here keeps the dialog from outliving the fragment's view.
		if (mSpinner != null) {
			mSpinner.dismiss();
		}
		super.onDestroyView();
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

	@Override
	public void twitterTweet(TwitterException exception) {
	}

	@Override
	public void twitterHomeTimeline(ResponseList<Status> statuses) {
	}

	@Override
	public void twitterRetweet(TwitterException exception) {
		// A null exception means the retweet succeeded.
		if(exception == null){
			showAlert("Tweet", "Retweet successful");
		}else{
			Log.e(TAG, "TwitterException", exception);
			showAlert(getResources().getString(R.string.twitterErrorTitle), getResources().getString(R.string.twitterRetweetError));
		}
		// Runs on both success and failure, so the spinner never stays up after a result arrives.
		mSpinner.hide();
	}

	/**
	 * Builds and shows a simple alert whose OK button has no listener and just closes it.
	 */
	private void showAlert(String title, String message) {
		new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	@Override
	public Context twitterContext() {
		return null;
	}

	@Override
	public void twitterFavorite(TwitterException exception) {
		// A null exception means the favorite succeeded; on error the exception is logged before
		// the alert.
		if(exception == null){
			showAlert("Tweet", "Favorite tweet successful");
		}else{
			Log.e(TAG, "TwitterException", exception);
			showAlert(getResources().getString(R.string.twitterErrorTitle), getResources().getString(R.string.twitterFavoriteError));
		}
		mSpinner.hide();
	}

	@Override
	public void twitterFindUser(User user, TwitterException exception) {
	}

	@Override
	public void twitterPhoto(TwitterException exception) {
	}

	@Override
	public void twitterFollow(TwitterException exception) {}

	@Override
	public void twitterIsFollowing(Boolean following, TwitterException exception) {	}

}
