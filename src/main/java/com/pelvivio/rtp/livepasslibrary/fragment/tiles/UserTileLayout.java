/*
 * Renders the user home tile from PelmeNoCache's current user. A signed-in, non-guest user gets
 * their name, face photo and total days, while a guest or missing user gets the guest image with
 * the info block hidden. The cached face is shown at once. When needUpdate is set, a
 * DownloadFaceTask fetches a new one and reports back through updateUserFace, which swaps the
 * photo. Only one face task is kept, and any previous task is cancelled before a new one starts or
 * when a guest is shown. The tile background is loaded separately through Universal Image Loader.
 */
package com.pelvivio.rtp.livepasslibrary.fragment.tiles;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dalnetix.pelmeno.user.User;

public class UserTileLayout extends BaseTileLayout implements PelmeNoCache.DownloadFaceTaskDelegate
{
	private static final String TAG = "UserTileLayout";
	private RelativeLayout tileLayout = null;
	/**
	 * At most one face download is tracked; getLayout cancels it on both branches before possibly
	 * starting another.
	 */
	private PelmeNoCache.DownloadFaceTask faceTask = null;
	private ImageView userPhotoView = null;
	
	public UserTileLayout(HomeTile tile, Activity activity)
	{
		super(tile, activity);
	}
	
	@Override
	public RelativeLayout getLayout() 
	{
		tileLayout = super.getLayout();

        TextView userDaysLabel = (TextView) tileLayout.findViewById(R.id.userDaysLabel);
        TextView usernameLabel = (TextView) tileLayout.findViewById(R.id.usernameLabel);
        
        // The user photo goes into the tileBackgroundImage view, while setupBackgroundImage below
        // fills a different view, tBackgroundImage.
        userPhotoView = (ImageView) tileLayout.findViewById(R.id.tileBackgroundImage);
        this.setupBackgroundImage(tileLayout, R.id.tBackgroundImage, tile);
    	
    	Log.d(TAG, "UserTileLayout getLayout()");
    	
    	if(usernameLabel != null)
        {
        	User currentUser = PelmeNoCache.sharedCache().getCurrentUser();

    		// A null user and a guest user take the same path: info hidden and the guest tile
    		// image shown.
    		if(currentUser != null && !currentUser.isGuest()) {
   			
    			usernameLabel.setVisibility(View.VISIBLE);
                usernameLabel.setText(currentUser.getFirstName() + " " + currentUser.getLastName());
                
    			if(faceTask != null) {
    				faceTask.cancel(true);
    				faceTask = null;
    			}
    			
    			Log.d(TAG, "UserTileLayout UserCacheFile check in user tile faceUrl: "+currentUser.getUserFaceUrl());
				if(currentUser.getUserFaceUrl() != null)
				{
					// The download runs alongside the face shown from cache below; when it
					// finishes, updateUserFace replaces the photo, or falls back to the default
					// image if the result is null.
					if( needUpdate ) {
						faceTask = new PelmeNoCache.DownloadFaceTask(currentUser, mActivity, this);
						faceTask.execute(currentUser.getUserFaceUrl());
					}	
					
					Drawable face = currentUser.getUserFace(mActivity);
					if(face != null) {
						Log.d(TAG, "UserTileLayout UserCacheFile face is not null, set the face isVisible: "+face.isVisible());
						userPhotoView.setImageDrawable(face);
					}
					else {
						Log.d(TAG, "UserTileLayout face is null, set default face");
						setupDefaultGuestImage();
					}
				}
				else {
					Log.d(TAG, "UserTileLayout UserCacheFile set the guest face");
					setupDefaultGuestImage();
				}        		

    			tileLayout.findViewById(R.id.userInfo).setVisibility(View.VISIBLE);
    			// A total of zero or less hides the label instead of showing "Total Days: 0".
    			if(currentUser.getTotalDays() > 0) {
    				userDaysLabel.setVisibility(View.VISIBLE);
    				userDaysLabel.setText("Total Days: " + currentUser.getTotalDays());
    			}
    			else
    				userDaysLabel.setVisibility(View.GONE);
    		}
        	else
        	{
        		Log.d(TAG, "UserTileLayout the user is guest");
        		if(faceTask != null) {
        			faceTask.cancel(true);
        			faceTask = null;
        		}
        		tileLayout.findViewById(R.id.userInfo).setVisibility(View.GONE);   	
    			// Guests get img_guest_tile, while signed-in users without a face get the plain
    			// img_guest drawable.
    			userPhotoView.setImageResource(R.drawable.img_guest_tile);
        	}
        }  

		return tileLayout;
	}
	
	private void setupDefaultGuestImage()
	{
		userPhotoView.setImageResource(R.drawable.img_guest);
	}

	/**
	 * The image view is always set to the generic guest drawable, whatever background the tile
	 * configures.
	 */
	public void setupBackgroundImageForTileView(View parent, int backgroundViewResId, HomeTile tile) 
	{
        ImageView backgroundLayout = (ImageView) parent.findViewById(backgroundViewResId);
        if(backgroundLayout != null) {
        	Log.d(TAG, "UserTileLayout setupBackgroundImageForTileView");
        	backgroundLayout.setImageResource(R.drawable.img_guest);
        }
    }
    
    public void setupBackgroundImage(View parent, int backgroundViewResId, final HomeTile tile)
    {
    	final RelativeLayout backgroundLayout = (RelativeLayout) parent.findViewById(backgroundViewResId);
        if(backgroundLayout != null) {
	    	String imgUrl = tile.getBackgroundImage();
	    	Log.d(TAG, "UserTileLayout Show background image ["+imgUrl+"] for home tile");
	    	// Three cases: an http(s) URL is loaded asynchronously into the layout background, any
	    	// other non-empty value hides the layout, and a null or empty value leaves it visible
	    	// with its existing background.
	    	if(imgUrl != null && !imgUrl.equals(""))
	    	{
	    		backgroundLayout.setVisibility(View.VISIBLE);
	    		if(imgUrl.startsWith("http") || imgUrl.startsWith("https")) 
		    		ImageLoader.getInstance().loadImage(imgUrl, MainApp.imgOptions, new ImageLoadingListener() {
		    			@Override
		    			public void onLoadingStarted(String imageUri, View view) {}

		    			@Override
		    			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

		    			@Override
		    			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		    				// Only a successful load changes the background; failures and
		    				// cancellations are ignored and leave it unchanged.
		    				backgroundLayout.setBackgroundDrawable(new BitmapDrawable(loadedImage));
		    			}

		    			@Override
		    			public void onLoadingCancelled(String imageUri, View view) {}
		    		});
				else
					backgroundLayout.setVisibility(View.GONE);
	    	}
	    	else
	    	{
	    		backgroundLayout.setVisibility(View.VISIBLE);
	    	}
        }
    }    
    
    public void setupContentTitleForTileView(View parent, HomeTile tile, int titleResId, int tileWidth) 
    {
    	TextView titleView = (TextView) parent.findViewById(titleResId);
        if(titleView != null) {
        	titleView.setVisibility(View.INVISIBLE);
        }
    }
    
    protected void setupWebView(View parent, int webViewId, HomeTile tile) 
    {
    	WebView webView = (WebView) parent.findViewById(webViewId);
    	webView.setVisibility(View.GONE);
    }
    
	@Override
	public void updateUserFace(Drawable face) 
	{
		// Called by the face task when it finishes; a null face means the download produced no
		// usable image.
		if(face != null) 
			userPhotoView.setImageDrawable(face);
		else
			setupDefaultGuestImage();
	}  
}
