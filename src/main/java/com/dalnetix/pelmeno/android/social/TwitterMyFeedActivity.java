/*
 * Shows a Twitter feed screen with the ft_sociallivebar_max layout and, after a successful Twitter
 * login result, hides the sign-in message and the Twitter settings view. A group of bindTextView
 * and bindImageView helpers fill views found either in the activity or inside a given view. Back
 * presses are handed to the parent activity, which must be a LiveBarActivity.
 */
package com.dalnetix.pelmeno.android.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.dalnetix.pelmeno.android.LiveBarActivity;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class TwitterMyFeedActivity extends Activity implements Observer {
	
	public final static int SOCIAL_ACTIVITY_LOGIN = 3;
    protected static final String TAG = "TwitterMyFeedActivity";
	
    
	protected Boolean showLikes = false;
	protected List<SocialPost> socialPosts;
	Activity context;

	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		context = this;
		setContentView(R.layout.ft_sociallivebar_max);
		initialize();
	}
	
	private boolean mFirstTime=true;
	
	private 	void initialize(){
		
		
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.d(TAG, "onResume()");
	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.d("TwitterMyFeedActivity", "Social detail onActivityResult " + requestCode + " " + resultCode);
		// The request code is compared with TwitterLiveBar's constant, not this class's own
		// constant.
		if(resultCode == R.id.ResultCodeTwitterLoginSuccessful 
				&& requestCode == TwitterLiveBar.SOCIAL_ACTIVITY_LOGIN)
		{
			bindPosts();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

    /**
     * Only hides views. Both ids must exist in the layout set in onCreate, otherwise findViewById
     * returns null and setVisibility throws.
     */
    public void bindPosts(){
	    
		findViewById(R.id.socialSigninMessageTxt).setVisibility(View.GONE);
		
		findViewById(R.id.settingsTwitter).setVisibility(View.GONE);
	 
   }
    
   protected void bindTextView(int resourceId, String text) {
	   
	    TextView tv = (TextView)findViewById(resourceId);
	    tv.setText(text);
	   
   }
	
   protected void bindTextView(int resourceId, String text, float textSize) {
	   
	    TextView tv = (TextView)findViewById(resourceId);
	    // Sizes are in scaled pixels, so a value of 14 grows or shrinks with the user's font-size
	    // setting.
	    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	    tv.setText(text);
	   
   }
   
	protected void bindTextView(View v, int resourceId, String text, boolean boldFont) {
		
	    TextView tv = (TextView)v.findViewById(resourceId);
	    
	    if (boldFont){
	    	// When boldFont is false the typeface is left as it was rather than reset to normal.
	    	tv.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
	    }
	    
	    tv.setText(text);
	   
   }
   
   protected void bindTextView(View v, int resourceId, String text) {
	   
	    TextView tv = (TextView)v.findViewById(resourceId);
	    tv.setText(text);
	   
   }
   
   protected void bindImageView(int resourceId, Drawable image) {
	   
	    ImageView iv = (ImageView)findViewById(resourceId);
	    iv.setImageDrawable(image);
	    // FIT_XY stretches the image to fill the view in both directions and ignores its aspect
	    // ratio.
	    iv.setScaleType(ImageView.ScaleType.FIT_XY);
	   
  }
   
  protected void bindImageView(View v, int resourceId, Drawable image) {
	  
	    ImageView iv = (ImageView)v.findViewById(resourceId);
	    iv.setImageDrawable(image);
	    iv.setScaleType(ImageView.ScaleType.FIT_XY);
	   
  }
  
  protected void bindImageView(int resourceId, int imageId) {
	   
	    ImageView iv = (ImageView)findViewById(resourceId);
	    iv.setImageResource(imageId);
	    iv.setScaleType(ImageView.ScaleType.FIT_XY);
	  
 }
  
 protected void bindImageView(View v, int resourceId, int imageId) {
	   
	    ImageView iv = (ImageView)v.findViewById(resourceId);
	    iv.setImageResource(imageId);
	    iv.setScaleType(ImageView.ScaleType.FIT_XY);
	  
 } 
    
 
	 /**
	  * getParent is set only when this activity runs embedded in another activity, and the cast
	  * needs that parent to be a LiveBarActivity. super is not called, so this activity does not
	  * finish by itself.
	  */
	 @Override
		public void onBackPressed() {
			Log.d(TAG, "onBackPressed:");
			
			((LiveBarActivity)this.getParent()).onBackPressed();
			
		}

	@Override
	public void update(Observable observable, Object data) {
			// Each observer notification runs initialize again.
			initialize();
	}

	
}
