/*
 * Shows one SocialPost passed in the launching Intent as a Serializable extra. The SHOW_LIKES flag
 * chooses between a Facebook layout with a likes count and a Twitter layout with the post time.
 * The header, text, name and caption views are filled, and the post image loads asynchronously
 * behind a progress wheel. After a successful Twitter login returned for SOCIAL_ACTIVITY_LOGIN,
 * onActivityResult calls doRetweet or doFavorite according to the retry flags, then clears both
 * flags on every result.
 */
package com.dalnetix.pelmeno.android.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.dalnetix.pelmeno.android.MainApp;
import com.dalnetix.pelmeno.android.util.AsyncImageLoader;
import com.dalnetix.pelmeno.android.util.AsyncImageView;

public class SocialDetailViewActivity extends Activity
{
    /**
     * Extra keys: SOCIAL_POST carries the SocialPost, and SHOW_LIKES selects the Facebook layout.
     */
    public static final String SOCIAL_POST = "SocialPost";
    public static final String SHOW_LIKES = "ShowLikes";
    /**
     * The request code a login result must carry before a pending action is retried.
     */
    public static final int SOCIAL_ACTIVITY_LOGIN = 3;
    private SocialPost mPost;

    /**
     * Pending actions to repeat after login. Retweet wins if both flags are set.
     */
    private boolean retryRetweet;
    private boolean retryFavorite;
    TextView hdrText;
    private boolean mIsFacebookPost;
    private String TAG = "SocialDetailViewActivity";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "Social detail onActivityResult " + requestCode + " " + resultCode);
        // A retry needs both the successful Twitter-login result code and the
        // SOCIAL_ACTIVITY_LOGIN request code.
        if(resultCode == R.id.ResultCodeTwitterLoginSuccessful) {
            if(SOCIAL_ACTIVITY_LOGIN == requestCode) {
                //login succeeded, now "re-do" whatever the user wanted to do in the first place
                if(retryRetweet) {
                    doRetweet(getBaseContext());
                } else if( retryFavorite) {
                    doFavorite(getBaseContext());
                }
            }
        }
        // The flags are cleared on every result, including a failure or cancel, so a later
        // unrelated result never replays an old action.
        retryRetweet = false;
        retryFavorite = false;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final Intent myIntent = getIntent();
        this.mPost = (SocialPost) getIntent().getSerializableExtra(SocialDetailViewActivity.SOCIAL_POST);
        // This flag picks both the Facebook layout and the likes counter in the corner view.
        mIsFacebookPost = myIntent.getBooleanExtra(SHOW_LIKES, false);
        // requestWindowFeature must run before setContentView, which both branches below call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        if (mIsFacebookPost)
        {
            setContentView(R.layout.ft_facebook_detail_layout);
    		hdrText = (TextView)findViewById(R.id.social_hdr_text);

            // An empty or missing headerText falls back to the account display name.
            String heading = mPost.headerText;

            if (heading == null || heading.length() == 0)
            {
                heading = mPost.getAccountDisplayName();
            }
            
            if ((mPost != null) && (hdrText != null))
            {
                hdrText.setText(heading);
            }            
        }
        else
        {
            setContentView(R.layout.ft_twitter_detail_layout);
    		hdrText = (TextView)findViewById(R.id.social_hdr_text);
            
            if ((mPost != null) && (hdrText != null))
            {
                // The Twitter header prefixes headerText with "@", so "abc" is shown as "@abc".
                hdrText.setText("@" + mPost.headerText);
            }
        }
        
        if (mPost != null)
        {
            // Each optional field's view is filled only when the value is present; otherwise the
            // layout's default text remains.
            if (mPost.postText != null)
            {
                TextView tv = (TextView) findViewById(R.id.social_detail_post_text);
                tv.setText(mPost.postText);
            }

            if (mPost.name != null)
            {
                TextView tv = (TextView) findViewById(R.id.social_detail_post_name);
                tv.setText(mPost.name);
            }

            if (mPost.caption != null)
            {
                TextView tv = (TextView) findViewById(R.id.social_detail_post_caption);
                tv.setText(mPost.caption);
            }
        }
        
        TextView tv = (TextView) findViewById(R.id.social_detail_corner);
        if (mIsFacebookPost)
        {
            // The likes string is followed by the count, for example "<social_likes>: 12" for 12
            // likes.
            tv.setText(getText(R.string.social_likes) + ": " + Integer.toString(mPost.likes));
        }
        else 
        {
            if (mPost != null)
            {
                tv.setText(mPost.postTime);
            }
            
            linkTwitterButtons();
        }

        // Only posts with an image URL show the image area. The loader's callback sets the
        // drawable and hides the progress wheel.
        if ((mPost.imageUrl != null))
        {
            final ImageView postImage = (ImageView) findViewById(R.id.social_detail_image);
            final View progressWheel = findViewById(R.id.progressWheel);
            progressWheel.setVisibility(View.VISIBLE);
            MainApp.context.getAsyncImageLoader().loadDrawable(mPost.imageUrl, AsyncImageView.ImageSize.ORIGINAL, new AsyncImageLoader.ImageCallback()
            {
                public void imageLoaded(Drawable imageDrawable, String imageUrl)
                {
                    postImage.setImageDrawable(imageDrawable);
                    progressWheel.setVisibility(View.GONE);
                }
            });
        }
    }

    private void linkTwitterButtons()
    {
    }
    private void doRetweet(Context context)
    {
    }

    /**
     * Shows a non-cancelable dialog with the Twitter connection error. Its OK button does nothing
     * beyond dismissing it.
     */
    public void showTwitterError() {
        new AlertDialog.Builder(this).setMessage(getString(R.string.twitter_connect_error))
            .setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        }).show();
    }

    private void doFavorite(Context context) {
    }
}
