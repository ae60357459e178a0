/*
 * A guest product live bar that shows a Buy button and/or an RFID reload button according to the
 * "GuestProductBarViewController" tab settings, and shows a barcode pass when the current user has
 * one. loadLayout reads the tabs once and decides the button visibility. Each onParentResume
 * starts a background task that fetches the user's barcode; its result goes to bindLoadedData.
 * bindLoadedData then picks a PassTypes value and applies it through bindPassType. When at most
 * one tab is on, maximizing clicks that tab's button directly and sets lastStepAutoClick. The next
 * parent resume then minimizes the bar after half a second, while minimizing clears the flag.
 */
package com.pelmeno.ecommerce.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.AddRfidFragment;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.GuestProductCategoriesFragment;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.LiveBarActivity;
import com.dalnetix.pelmeno.android.base.view.Flip3dView;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting_GuestProductBarViewController;
import com.dalnetix.pelmeno.android.settings.PelmeNoTab;
import com.dalnetix.pelmeno.android.settings.ProductBarcodeOverlayText;
import com.dalnetix.pelmeno.android.settings.TicketMedia;
import com.dalnetix.pelmeno.android.util.AsyncImageLoader;
import com.dalnetix.pelmeno.android.util.AsyncImageView;
import com.dalnetix.pelmeno.user.User;

import java.util.ArrayList;

/****
 * GuestProductLiveBar - Product LiveBar for guest users
 * 								it shows the Buy and/or RFID buttons depending on which
 * 								tabs are turned on in the settings
 *
 */

public class GuestProductLiveBar extends LiveBar {
		
	/* tab keys that decide which buttons are shown
	 * "RFID", and "Buy"*/
	static final String RFID_TAB_KEY = "RFID";
	static final String BUY_TAB_KEY = "Buy";
	
	Context mContext;
	
	/**
	 * Button of the last turned-on Buy or RFID tab in settings order, which transitionToMaximized
	 * clicks when it is the only path. A tab that is on with another ID still counts in numTabsOn
	 * but leaves this unchanged.
	 */
	Button lastButton;
	
	/**
	 * Barcode drawable returned by DownloadImageTask; null means the user has no barcode and
	 * selects the default pass.
	 */
	Drawable mLoadedDrawable;
	
	/**
	 * Count of tabs switched on in the settings list, whatever their IDs; 0 or 1 hides the button
	 * row.
	 */
	int numTabsOn;
	/**
	 * Read and cleared in onParentResume; also cleared by loadLayout and transitionToMinimized so
	 * a stale flag cannot minimize the bar later.
	 */
	boolean lastStepAutoClick; // set to true when last step auto-clicked.
	
	/**
	 * Holds the barcode views; it is hidden in loadLayout and in both transitions.
	 */
	LinearLayout topSection;
	LinearLayout bottomSection;
	
	PassTypes currentPassType;
	
	private static final String TAG = "GuestProductLiveBar";
	
	
	/**
	 * Selects which one of the valid_pass, default_pass and pass_not_printed views is visible.
	 */
	public enum PassTypes {
		VALID_PASS, NOT_YET_PRINTED, DEFAULT
	}
	
	public GuestProductLiveBar(Context context, LiveBarSetting liveBarSetting, int viewResourceId, HomeTile tile) {
		super(context, liveBarSetting, viewResourceId, tile);
	}

	/**
	 * May return null when no entry exists for this key, which loadLayout tolerates.
	 */
	ArrayList<PelmeNoTab> getProductBarTabs() {
		return PelmeNoCache.sharedCache().getAppSettings().getLiveBarTabs().get("GuestProductBarViewController");
	}

	@Override
	public void onParentResume(final LiveBarActivity activity) {
		Log.d(TAG, "onParentResume");
		
		// background image loading, bind/unbind view
		loadImage();
		
		// if step past last step,
		if(lastStepAutoClick) {
			// Cleared before posting so only this resume triggers the delayed minimize.
			lastStepAutoClick = false;
			
			Handler mHandler = new Handler();
			// The 500 ms delay runs doMinimize on the looper of the thread that called
			// onParentResume.
			mHandler.postDelayed(new Runnable() {
                public void run() {
                	activity.doMinimize();
                }
            }, 500L);
		}
	}
	
	@Override
	protected View loadLayout(Context context, int layoutId) {
		// Reset so a freshly loaded layout starts from the default pass with no pending minimize.
		currentPassType = PassTypes.DEFAULT;
		lastStepAutoClick = false;
		
		View v = super.loadLayout(context, layoutId);
		mContext = context;
		
		topSection = (LinearLayout) v.findViewById(R.id.product_top);
		bottomSection = (LinearLayout) v.findViewById(R.id.product_bottom);
			
		Button reloadBtn = (Button) findViewById(R.id.reload_media_btn);
            reloadBtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			// The reload button opens AddRfidFragment, titled from the reload_media_txt string
			// resource of this bar's fragment.
			AddRfidFragment addRfidFragment = new AddRfidFragment();
			Log.d(TAG, "GuestProductLiveBar this getFragment() = " + GuestProductLiveBar.this.getFragment());
			Bundle data = new Bundle();
			data.putString("title", GuestProductLiveBar.this.getFragment().getString(R.string.reload_media_txt));
			addRfidFragment.setArguments(data);
			HomeFragmentActivity.getCurrentInstance().navigateTo(addRfidFragment, "AddRfidFragment", false);
			}
           });
		
		Button buyBtn = (Button) findViewById(R.id.buy_btn);
            buyBtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			Log.d(TAG, "Guest Buy Products");
			
			// The buy button opens the guest product category list with a fixed title.
			GuestProductCategoriesFragment guestProductCategoriesFragment = new GuestProductCategoriesFragment();
			Bundle data = new Bundle();
			data.putString("title", "Buy New Product");
			guestProductCategoriesFragment.setArguments(data);
			HomeFragmentActivity.getCurrentInstance().navigateTo(guestProductCategoriesFragment, "GuestProductCategoriesFragment");
			}
		});
            
            // depending on how many sections are turned on, work with the buttons
            ArrayList<PelmeNoTab> tabs = getProductBarTabs();
                        
            // Reset before counting so a second loadLayout does not add to earlier totals.
            numTabsOn = 0;
            lastButton = null;
            
            // With a null or empty list neither button's visibility is touched and numTabsOn stays
            // 0, so the progress bar is shown.
            if (tabs != null && tabs.size() > 0) {
            	for (PelmeNoTab tab : tabs) {
            		if (tab.isOn()) {
            			if (BUY_TAB_KEY.equals(tab.getTabID())) {
            		        // Example: Buy on, then RFID on gives lastButton = reloadBtn and
            		        // numTabsOn = 2; both buttons become visible.
            		        lastButton = buyBtn;
            			} else if(RFID_TAB_KEY.equals(tab.getTabID())) {
            		        lastButton = reloadBtn;
            			}
            			if (lastButton != null) {
            				lastButton.setVisibility(View.VISIBLE);
            			}
            			numTabsOn++;
            		} else {
                		if (BUY_TAB_KEY.equals(tab.getTabID())) {
                			buyBtn.setVisibility(View.GONE);
                		} else if(RFID_TAB_KEY.equals(tab.getTabID())) {
                			reloadBtn.setVisibility(View.GONE);
                		}                		
                	}
            	}
            }
            
            Log.d(TAG, "loadLayout:this=" + this);
            Log.d(TAG, "loadLayout:numTabsOn=" + numTabsOn);
            Log.d(TAG, "loadLayout:lastButton=" + lastButton);
            
            topSection.setVisibility(View.GONE);
            bottomSection.setVisibility(View.VISIBLE);
   		
        	// Example: only Buy on gives numTabsOn = 1, so the row is replaced by the progress bar
        	// and transitionToMaximized will click buyBtn itself.
        	if(numTabsOn <=1){
        		bottomSection.findViewById(R.id.guest_product_buttons).setVisibility(View.GONE);
        		bottomSection.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        	} else {
        		Log.d(TAG, "Show guest product buy buttons");
        		bottomSection.findViewById(R.id.progressBar).setVisibility(View.GONE);
        		bottomSection.findViewById(R.id.guest_product_buttons).setVisibility(View.VISIBLE);
            }
        	
		return v;
	}
	
	
	/*-------------------------------------------------------------------------------------------------------*/
	//
	//	
	//	performs image loading in background
	//	the image loading is done so it can show barcode.
	//
	/*-------------------------------------------------------------------------------------------------------*/
	private void loadImage() {
		// Runs on every parent resume, so the pass views are rebuilt each time the parent returns.
		new DownloadImageTask().execute(PelmeNoCache.sharedCache().getCurrentUser());
	}

	/*-------------------------------------------------------------------------------------------------------*/
	//
	//	
	//	help binds pass type
	//	PassTypes.VALID_PASS, NOT_YET_PRINTED, DEFAULT
	//
	/*-------------------------------------------------------------------------------------------------------*/
	private void bindPassType() {
		
		// The default branch shows the same views as DEFAULT.
		switch(currentPassType) {
			case DEFAULT:
				findViewById(R.id.valid_pass).setVisibility(View.GONE);
				findViewById(R.id.default_pass).setVisibility(View.VISIBLE);
				findViewById(R.id.pass_not_printed).setVisibility(View.GONE);
				break;
			case NOT_YET_PRINTED:
				findViewById(R.id.valid_pass).setVisibility(View.GONE);
				findViewById(R.id.default_pass).setVisibility(View.GONE);
				findViewById(R.id.pass_not_printed).setVisibility(View.VISIBLE);
				break;
			case VALID_PASS:
				findViewById(R.id.valid_pass).setVisibility(View.VISIBLE);
				findViewById(R.id.default_pass).setVisibility(View.GONE);
				findViewById(R.id.pass_not_printed).setVisibility(View.GONE);
				break;
			default:
				findViewById(R.id.valid_pass).setVisibility(View.GONE);
				findViewById(R.id.default_pass).setVisibility(View.VISIBLE);
				findViewById(R.id.pass_not_printed).setVisibility(View.GONE);
				break;
			}
		
	}
	
	/*-------------------------------------------------------------------------------------------------------*/
	//
	//	
	//	helper method
	//	binds loaded data according to current pass type and users data
	//
	/*-------------------------------------------------------------------------------------------------------*/
	private void bindLoadedData(){
		// The user is read from the cache again here rather than taken from the task parameter.
		User user = PelmeNoCache.sharedCache().getCurrentUser();

        final TextView codeText = (TextView)topSection.findViewById(R.id.barcode_text);
        final TextView passText = (TextView)topSection.findViewById(R.id.pass_text);
        ImageView barcode = (ImageView)topSection.findViewById(R.id.barcode);
        Flip3dView m_flipper = (Flip3dView)this.findViewById(R.id.flipper);
		
        // valid pass opposed to default
        if(mLoadedDrawable != null) {
        	Log.d("RTP", "ProductBarViewController mLoadedDrawable is not null");
        	
        	// A loaded barcode means a valid pass; this may still be overridden by the
        	// print-status check below.
        	currentPassType = PassTypes.VALID_PASS;
			
			// bind pass type after setting it.
			bindPassType();

        	ProductBarcodeOverlayText productBarcodeOverlayText = PelmeNoCache.sharedCache().getAppSettings().getContent().getProductBarcodeOverlayText();
        	
        	// The overlay text view is shown only when the configured text is non-null and
        	// non-empty; otherwise it is hidden.
        	if(productBarcodeOverlayText != null && productBarcodeOverlayText.getText() != null && productBarcodeOverlayText.getText().length() > 0){
        		
        		TextView product_overlay_text = (TextView)findViewById(R.id.product_overlay_text);
        		product_overlay_text.setVisibility(View.VISIBLE);
        		product_overlay_text.setText(productBarcodeOverlayText.getText());
        		
        	} else 
        		((TextView)findViewById(R.id.product_overlay_text)).setVisibility(View.GONE);
        	
	        	
            barcode.setImageDrawable(mLoadedDrawable);
            barcode.setVisibility(View.VISIBLE);
            
            m_flipper.setVisibility(View.VISIBLE);
            codeText.setText(user.getGenericPassCode());
            passText.setText(user.getGenericPassDescription());
            findViewById(R.id.image_not_loaded_text).setVisibility(View.GONE);
            
        } else {
        	
        	// set pass types 
        	Log.d("RTP", "ProductBarViewController could not find a purchased pass product");
			currentPassType = PassTypes.DEFAULT;
			bindPassType();
			
        	// The cast requires this bar's setting to be a
        	// LiveBarSetting_GuestProductBarViewController; no header image is requested when the
        	// URL is null.
        	String url = ((LiveBarSetting_GuestProductBarViewController)liveBarSetting).getHeaderImageBaseURL();
        	Log.d(TAG, "header image url=" + url);
        	if (url != null) {
                MainApp.getUniqueInstance().getAsyncImageLoader().loadDrawable(url, AsyncImageView.ImageSize.NORMAL, new AsyncImageLoader.ImageCallback() {
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                    	Log.d(TAG, "imageLoaded=" + imageDrawable);
                    	// The image arrives asynchronously and is applied only if the bar's view
                    	// field is non-null at that time.
                    	if (view != null) {
                    		ImageView image = (ImageView)view.findViewById(R.id.defaultHeaderImage);
                    		image.setImageDrawable(imageDrawable);
                    	}
                    }
                });
        	}
			
        } 

        // pass media not yet printed - show message with link to the ticket media
        if(user.getPassMediaPrintStatusCode() == 0){
        	// Runs after either branch above and overrides it. Example: a loaded barcode with
        	// print status 0 ends as NOT_YET_PRINTED, even though the barcode image was already
        	// set.
        	currentPassType = PassTypes.NOT_YET_PRINTED;
        	bindPassType();
        	
	       	TextView ticket_text = (TextView)findViewById(R.id.ticket_text);
	       	TextView linkText = (TextView)findViewById(R.id.linkText);
	        TicketMedia ticketMedia = PelmeNoCache.sharedCache().getAppSettings().getContent().getNonPrintedMedia().getTicketMedia();
	        
	        // ticket_text, linkText
	        if(ticketMedia.getText() != null && ticketMedia.getLinkText() != null){
	        	
	        	// Text and link are set only when both are non-null; otherwise the views keep
	        	// their current content.
	        	ticket_text.setText( ticketMedia.getText());
	        	// set the link text
	        	linkText.setText(ticketMedia.getLinkText());
	        	// The underline goes over the configured link text now set in linkText.
	        	SpannableString content = new SpannableString(linkText.getText());
	        	// The underline spans the whole link text, from index 0 to its length.
	        	content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
	        	linkText.setText(content); 
	        	
	        	// if the link is present
	        	linkText.setOnClickListener(new View.OnClickListener() {
		            // The ticket media is re-read at click time, so the URL follows the cached
		            // settings at that moment; a null URL makes the click do nothing.
		            public void onClick(View arg0) {
		            		// media
		            	TicketMedia ticketMedia = PelmeNoCache.sharedCache().getAppSettings().getContent().getNonPrintedMedia().getTicketMedia();
		            		
        				// URL 
		            	String url = ticketMedia.getUrl();
		            	if(url != null){
		            		 // An ACTION_VIEW intent for the parsed URL, started from the context
		            		 // given to loadLayout.
		            		 Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		            		 mContext.startActivity(intent);
		            	}    
		            }
		        });
	        }     	
        }
	}
	
	/**
	 * Calls getBarCode off the main thread, and AsyncTask delivers the result to onPostExecute on
	 * the main thread, where the views are bound.
	 */
	private class DownloadImageTask extends AsyncTask<User, Void, Drawable> {

	    protected Drawable doInBackground(User... params) {
	    	// A null argument array yields a null drawable, which selects the default pass.
	    	if(params == null)
	    		return null;
	    	
	    	// if bar code is available will return bar code
	        return params[0].getBarCode(MainApp.getContext());
	    }

	    protected void onPostExecute(Drawable result) {
	    	mLoadedDrawable = result;
	        bindLoadedData();
	    }
	}
	
	@Override
	public int getDefaultIconResourceId() {
		return R.drawable.common_menu_icon_product;
	}

	@Override
	public boolean transitionToMaximized() {
		
		// The barcode section stays hidden in the maximized state as well.
		topSection.setVisibility(View.GONE);
		
		// Example: only RFID on gives numTabsOn = 1 and lastButton = reloadBtn. The click opens
		// AddRfidFragment, and the flag makes the next onParentResume minimize the bar.
		if(numTabsOn <=1 && lastButton != null){
			lastButton.performClick();
			lastStepAutoClick = true;
		}
		
		return super.transitionToMaximized();
	}

	@Override
	public boolean transitionToMinimized() {
		topSection.setVisibility(View.GONE);
      	
        // remove last step complete marker. 
      	lastStepAutoClick = false;
      	
		return super.transitionToMinimized();

	}

	@Override
	public boolean isTabLiveBar() {
		// This bar has no tabs, so both tab names are null.
		return false;
	}

	@Override
	public String getTabName() {
		return null;
	}

	@Override
	public String getSelectedTabName() {
		return null;
	}

}
