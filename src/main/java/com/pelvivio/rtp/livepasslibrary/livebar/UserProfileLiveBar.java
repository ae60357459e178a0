/*
 * Shows a profile panel: the user's name, photo and total days, a pager of barcode pages (one per
 * customer id), and a list of that page's access products filtered to active or expired. The
 * presenter fetches profiles and calls back into showDefaultProfile or refreshProfile, which fill
 * the header fields and rebuild the pages through showProductsInfo. Selecting a page goes through
 * onStayPage, which updates currentPage and userProductList and redraws the product list. For a
 * page whose customer id differs from the authenticated user's, it starts one
 * RetrievePrepaidAccessProductsTask; completeRetrievePrepaidAccessProducts stores the result in
 * guestProductListMap. The class also drives the action-bar sign-in/sign-out button, a buy button
 * and pull-to-refresh.
 */
package com.pelvivio.rtp.livepasslibrary.livebar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.ecommerce.RetrievePrepaidAccessProductsDelegate;
import com.pelvivio.rtp.livepasslibrary.ecommerce.RetrievePrepaidAccessProductsTask;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.Envelope;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.fault.Fault;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.AccessProduct;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.RetrievePrepaidAccessProductsResponse;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.GuestProductFragment;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.ProductShowDetailsFragment;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.SignInFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.UserProductFragment;
import com.pelvivio.rtp.livepasslibrary.settings.FeedCache;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.pelvivio.rtp.livepasslibrary.util.ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.custom.AutoWidthImageView;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting_UserAccountGenericViewController;
import com.dalnetix.pelmeno.user.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Serves as the presenter's view, the delegate for face downloads and guest product retrieval, and
 * the listener for pull-to-refresh, so results from all of these come back into this one object.
 */
public class UserProfileLiveBar extends LiveBar implements IUserProfileView, 
		PelmeNoCache.DownloadFaceTaskDelegate, PullToRefreshAttacher.OnRefreshListener,
		RetrievePrepaidAccessProductsDelegate {

	/** The TAG for the logging activity. */
	private static final String TAG = "UserProfileLiveBar";
	
	/**
	 * Created in loadLayout, so it exists before onResume, onDestroy or any dialog callback uses
	 * it.
	 */
	private UserProfilePresenter presenter;
	private LinearLayout productList;
	private LinearLayout pageControl;	
	private TextView firstNameField;
	private TextView lastNameField;
	private TextView customerNameField;
	private TextView userDaysField;
	private AutoWidthImageView userPhotoView;
	private ViewPager productPager;
	/**
	 * Products of the page currently shown; onStayPage replaces it and installProducts reads it
	 * when the filter changes.
	 */
	private List<AccessProduct> userProductList;
	/**
	 * Holds at most one face download; refreshProfile cancels the previous task before it starts
	 * another.
	 */
	private PelmeNoCache.DownloadFaceTask faceDownloadTask;
	
	/**
	 * Kept so onPause and a repeated sign-out can dismiss the dialog that is already showing.
	 */
	private AlertDialog signoutAlert;
	private ScrollView mScrollView;
	/**
	 * Index into currentProductPages; it survives resumes so the same page is shown again, and
	 * showProductsInfo resets it to 0 when it is past the last page.
	 */
	private int currentPage = 0;
	private RadioGroup productsGroup;
	private RadioButton activeControl;
	private RadioButton expiredControl;
	private LinearLayout productsFilterBar;
	
	/**
	 * Guards guestAccessProductsTaskList and guestProductListMap while a request is registered or
	 * the guest data is cleared.
	 */
	private Object lock = new Object();
	private Map<Integer, List<AccessProduct>> guestProductListMap; //products retrieved per guest customerId
	/**
	 * Tasks started for other customers' pages, kept so cancelGuestTasks can cancel them all at
	 * once.
	 */
	private List<RetrievePrepaidAccessProductsTask> guestTasks;
	private List<Integer> guestAccessProductsTaskList; //customer ids already requested
	/**
	 * Selector dots, one per page and in the same order; built only when there is more than one
	 * page.
	 */
	private List<RelativeLayout> pagePointsList;
	/**
	 * The entries as actually shown in the pager, after duplicates are removed and the order is
	 * rotated, so a pager index maps straight to an entry.
	 */
	private List<ProductEntry> currentProductPages;
	
	public UserProfileLiveBar(Context context, LiveBarSetting liveBarSetting,
			int index, HomeTile homeTile) {
		super(context, liveBarSetting, index, homeTile);
		Log.d(TAG, "CurrentPage UserProfileLiveBar Constructor");
	}

	@Override
	protected View loadLayout(Context context, int index) {
		Log.d(TAG, "CurrentPage loadLayout");
		// The presenter needs this view, so it is created before the base layout is inflated and
		// the views are bound.
		presenter = new UserProfilePresenter(this);
		View v = super.loadLayout(context, index);
		productPager = (ViewPager)v.findViewById(R.id.productPager);
		pageControl = (LinearLayout)v.findViewById(R.id.pageControl);
		mScrollView = (ScrollView)v.findViewById(R.id.backcardScrollView);
		customerNameField = (TextView)v.findViewById(R.id.customerNameField);
		customerNameField.setText(PelmeNoCache.sharedCache().getAppSettings().getContent().getCompanyName());
		firstNameField = (TextView)v.findViewById(R.id.firstNameField);
		lastNameField = (TextView)v.findViewById(R.id.lastNameField);
		userDaysField = (TextView)v.findViewById(R.id.userDaysField);
		userPhotoView = (AutoWidthImageView)v.findViewById(R.id.userPhotoView);
		productList = (LinearLayout)v.findViewById(R.id.productList);
		productsFilterBar = (LinearLayout)v.findViewById(R.id.productsFilterBar);
		activeControl = (RadioButton)v.findViewById(R.id.optionActiveProducts);
		expiredControl = (RadioButton)v.findViewById(R.id.optionExpiredProducts);
		productsGroup = (RadioGroup)v.findViewById(R.id.productsGroup);
		// Active is checked before the listener is attached, so the first render shows active
		// products and the initial check fires no listener.
		productsGroup.check(R.id.optionActiveProducts);
		// Filter changes re-render only for authenticated users; the current page's customer id
		// decides whether the cached guest list or the user's own list is drawn.
		productsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				User cuser = PelmeNoCache.sharedCache().getCurrentUser();
				if(cuser != null && cuser.isAuthenticatedUser()){
					ProductEntry entry = currentProductPages.get(currentPage);
					Integer customerId = entry.getCustomerId();	
					// Compares int values, because comparing the Integer objects with != would
					// test identity and could differ for equal ids.
					if(customerId.intValue() != cuser.getCustomerId().intValue()){
						//guest product
						installGuestProducts(customerId);
					}else{
						//current user's product
						installProducts();
					}
				}
			}
		});
		initMainColor();
		// The cast requires this bar's setting to be a
		// LiveBarSetting_UserAccountGenericViewController; any other setting type throws
		// ClassCastException here.
		LiveBarSetting_UserAccountGenericViewController c =
			(LiveBarSetting_UserAccountGenericViewController)liveBarSetting;
		// A null or empty configured label falls back to the built-in text; the same rule applies
		// to the expired label below.
		if(c.getActiveButtonText() != null &&
				!c.getActiveButtonText().equals("")){
			activeControl.setText(c.getActiveButtonText());
		}else{
			activeControl.setText("Active");
		}
		if(c.getInactiveButtonText() != null &&
				!c.getInactiveButtonText().equals("")){
			expiredControl.setText(c.getInactiveButtonText());
		}else{
			expiredControl.setText("Expired");
		}
		return v;
	}
	
	/**
	 * The primary colour from the app settings fills the company name bar and the page-dot strip.
	 */
	private void initMainColor(){
		int mainColor = PelmeNoCache.sharedCache().getAppSettings().getContent().getPrimaryColorInt();
		customerNameField.setBackgroundColor(mainColor);
		pageControl.setBackgroundColor(mainColor);
	}
		
	/**
	 * On each resume the header is refilled right away if the user changed, and a fresh profile is
	 * requested; otherwise the default profile is reloaded and the saved page is shown again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		HomeFragmentActivity.getCurrentInstance().setSlideTouchMode(true);
		User currentUser = PelmeNoCache.sharedCache().getCurrentUser();
		addBuyButton(view);
		// The filter bar stays hidden until onStayPage finds products on the shown page.
		showActiveAndExpired(false);
		// Set default values
		if (presenter.hasUserChanged(currentUser)) {
			// A null or guest user is labelled GUEST PASS across the first and last name fields.
			String name = currentUser != null ? currentUser.getFirstName() : null;
			if (currentUser == null || currentUser.isGuest()) {
				name = "GUEST";
			}
			firstNameField.setText(name);

			name = currentUser != null ? currentUser.getLastName() : null;
			if (currentUser == null || currentUser.isGuest()) {
				name = "PASS";
			}
			lastNameField.setText(name);
			
			//update days
			if(currentUser != null && currentUser.getTotalDays() > 0){
				userDaysField.setText("Total Days: " + currentUser.getTotalDays());
			}else{
				userDaysField.setText("");
			}
						
			if(currentUser != null && currentUser.isAuthenticatedUser()){				
				// Load the user photo
				Drawable userPhoto = currentUser.getUserFace(context);
				if (userPhoto != null) {
					userPhotoView.setImageDrawable(userPhoto);
				} else {
					userPhotoView.setImageResource(R.drawable.img_guest);
				}
			}else{
				userPhotoView.setImageResource(R.drawable.img_guest);
			}
			
			// The progress indicator started here is stopped in refreshProfile when the presenter
			// answers.
			getFragment().startProgress();
			// Guest product data is dropped before the new profile loads, so lists fetched for an
			// earlier user's pages are not reused.
			cleanGuestAccessProductsTasks();
			presenter.updateUserProfile();
		}else{
			presenter.loadDefaultProfile();
			Log.d(TAG, "CurrentPage OnResume CurrentPage = " + currentPage);
			// Re-applies the saved page so the dots, product list and any guest fetch match it.
			onStayPage(currentPage);
		}		
		
		// Runs on both paths, so the action-bar button always matches the current user after a
		// resume.
		updateRightButton();		
	}
		
	@Override
	public void onPause() {
		// Leaves slide touch mode and closes an open sign-out dialog, so the dialog does not
		// remain over a paused panel.
		HomeFragmentActivity.getCurrentInstance().setSlideTouchMode(false);
		if (signoutAlert != null && signoutAlert.isShowing()) {
			signoutAlert.dismiss();
		}
	}
	
	@Override
	public void onDestroy() {
		// Presenter and guest tasks are cancelled before the base teardown, so none can call back
		// into this destroyed bar.
		presenter.cancelTasks();
		cancelGuestTasks();
		super.onDestroy();
	}	
	
	/**
	 * Reconfigures the shared action-bar custom view: it hides the right container and shows the
	 * user button only when authentication is enabled and this fragment is resumed. The button's
	 * label and action follow whether the current user is authenticated.
	 */
	private void updateRightButton(){
		User cuser = PelmeNoCache.sharedCache().getCurrentUser();
		ActionBar actionBar = getFragment().getParentActivity().getSupportActionBar();
		View v = actionBar.getCustomView();
		View useView = v.findViewById(R.id.navUserContainer);
		View trackView = v.findViewById(R.id.navRightContainer);
		Button userButton = (Button)useView.findViewById(R.id.right_userbutton_item);
		
		if(trackView != null){
			trackView.setVisibility(View.GONE);
		}
		// the user button shows only when authentication is enabled
		// and this live bar's fragment is resumed
		if(useView != null){
			if(PelmeNoCache.sharedCache().getAppSettings().isEnableAuthentication() && getFragment().isResumed()){
				useView.setVisibility(View.VISIBLE);				
			}else{
				useView.setVisibility(View.GONE);
			}

		}
		
		if(cuser != null && cuser.isAuthenticatedUser()){
			// authenticated: the button signs out
			Log.d(TAG, "RTPMOB-696, currentUser is " + "authenticated user");
			userButton.setText("Sign Out");
			userButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					signOutAction();
				}
			});	
			
		}else{
			// guest: the button signs in
			Log.d(TAG, "RTPMOB-696, currentUser is " + "guest");
			userButton.setText("Sign In");
			userButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					signInAction();
				}
			});	
		}
	}
	
	/**
	 * Opens the sign-in screen as a new activity started from the fragment's host activity.
	 */
	private void signInAction(){
		
		Intent app = new Intent(getFragment().getActivity(), SignInFragmentActivity.class);
		getFragment().getActivity().startActivity(app);
	}
	
	/**
	 * Asks for confirmation; only the positive button logs out, persists settings and resets the
	 * panel.
	 */
	private void signOutAction(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder
				.setTitle(R.string.dialog_signout_title)
				.setMessage(R.string.dialog_signout_message)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// The username is stored as the latest one before logOut, then the
								// settings are saved, so a later sign-in can reuse that name.
								String currentUsername = PelmeNoCache.sharedCache().getCurrentUser().getUserName();
								if (currentUsername != null && !currentUsername.equals(""))
									PelmeNoCache.sharedCache().getAppSettings().setLatestUsername(currentUsername);
								PelmeNoCache.sharedCache().logOut();
								PelmeNoCache.sharedCache().getAppSettings().saveToStorage("RTPDynamicV2Settings");

								// Reload default settings
								presenter.loadDefaultProfile();
								// The menu and the right button are refreshed after logOut, so
								// both now see the user as not authenticated.
								getFragment().getParentActivity().getMenuFragment().updateMenuViews();
								updateRightButton();
								// Clears the per-user pages and guest data, so nothing from the
								// signed-out account remains drawn.
								signOut();
								dialog.dismiss();
								// The analytics event is logged only when an analytics provider is
								// configured.
								if(MainApp.getUniqueInstance().getAnalyticsProvider() != null){
									MainApp.getUniqueInstance().
										getAnalyticsProvider().logCustomEvent("User Signed Out");
								}
							}
						});
		// create and show the alert dialog
		if (signoutAlert != null && signoutAlert.isShowing()) {
			signoutAlert.dismiss();
		}
		signoutAlert = builder.show();
		
	}
	
	/**
	 * Nulls the page state, hides the filter bar, clears guest data and reloads the default
	 * profile, in that order, so the redraw starts from empty lists.
	 */
	private void signOut() {
		userProductList = null;
		currentProductPages = null;
		pagePointsList = null;
		showActiveAndExpired(false);
		cleanGuestAccessProductsTasks();
		presenter.loadDefaultProfile();
	}
	
	// =========== implementation for IUserProfileView ===================
	@Override
	public void showDefaultProfile(UserProfileVO userProfile) {
		// A profile without a user is only logged; nothing on screen changes.
		if (userProfile != null && userProfile.getUser() != null) {		
			showDefaultValue(userProfile);
			showProductsInfo(userProfile);
		} else {
			Log.e(TAG, "showDefaultProfile NullException on profile");
		}
	}

	@Override
	public void refreshProfile(UserProfileVO refreshedProfile) {
		// Progress and the refresh indicator are stopped before the null check, so they also stop
		// when the profile is missing.
		getFragment().stopProgress();
		getFragment().onRefeshStoped();
		if (refreshedProfile != null && refreshedProfile.getUser() != null) {					
			showDefaultValue(refreshedProfile);
			if (refreshedProfile.getUser().getUserFaceUrl() != null && !(refreshedProfile.getUser().getUserFaceUrl().equals(""))) {				
				Log.d(TAG, "UserProfileLiveBar should download user's photo");
				// A pending face download is cancelled so an older photo cannot arrive after the
				// newer one; the result comes back through updateUserFace.
				if (faceDownloadTask != null) {
					faceDownloadTask.cancel(true);
					faceDownloadTask = null;
				}
				faceDownloadTask = new PelmeNoCache.DownloadFaceTask(
						refreshedProfile.getUser(), context, this);
				faceDownloadTask.execute(refreshedProfile.getUser().getUserFaceUrl());
			} else {
				//Set default value
				userPhotoView.setImageResource(R.drawable.img_guest);
			}
			
			showProductsInfo(refreshedProfile);
		}else{
			Log.e(TAG, "refreshProfile NullException on profile");			
		}
	}
	
	/**
	 * Fills the name, days and photo fields from the profile's user; guests get GUEST PASS, and a
	 * missing cached face falls back to the guest image.
	 */
	private void showDefaultValue(UserProfileVO refreshedProfile){
		String name = refreshedProfile.getUser().getFirstName();
		if (refreshedProfile.getUser() == null || refreshedProfile.getUser().isGuest()) {
			name = "GUEST";
		}
		firstNameField.setText(name);

		name = refreshedProfile.getUser().getLastName();
		if (refreshedProfile.getUser() == null || refreshedProfile.getUser().isGuest()) {
			name = "PASS";
		}
		lastNameField.setText(name);
		
		//update days
		if(refreshedProfile.getUser().getTotalDays() > 0){
			userDaysField.setText("Total Days: " + refreshedProfile.getUser().getTotalDays());
		}else{
			userDaysField.setText("");
		}
		
		// Load the user photo
		Drawable userPhoto = refreshedProfile.getUser().getUserFace(context);
		if (userPhoto != null) {
			userPhotoView.setImageDrawable(userPhoto);
		} else {
			userPhotoView.setImageResource(R.drawable.img_guest);
		}
	}
	
	/**
	 * Rebuilds the pager from the profile's entries: it keeps the first entry per customer id,
	 * moves the last kept entry to the front, then inflates one page per entry with its header,
	 * code and barcode. Then it builds the dots, sets the adapter and shows the saved page. With
	 * null data the pager is emptied and nothing else changes.
	 */
	private void showProductsInfo(UserProfileVO refreshedProfile){
		
		
		productPager.removeAllViews();
		List<ProductEntry> products = refreshedProfile.getData();		
		currentProductPages = products;
		if(products != null){
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			List<LinearLayout> pageViews = new ArrayList<LinearLayout>();
			int mainColor = PelmeNoCache.sharedCache().getAppSettings().getContent().getPrimaryColorInt();
			Log.d(TAG, "Show showProductsInfo page ");
			
			// Used only as a set of customer ids already seen; the values are ignored.
			Map<Integer,String> customIdMap = new HashMap<Integer,String>();
			List<ProductEntry> orderedPages = new ArrayList<ProductEntry>();
			
			//keep only the first entry per customerId
			for(int i = 0; i < products.size(); i++){
				ProductEntry e = products.get(i);
				if(!customIdMap.containsKey(e.getCustomerId())){
					customIdMap.put(e.getCustomerId(), "");
					orderedPages.add(e);
				}
			}
			
			//move the last entry to the front
			if(orderedPages != null && orderedPages.size() > 1){
				ProductEntry tmp = orderedPages.get(orderedPages.size() - 1);
				for(int i = orderedPages.size() - 1; i > 0; i--){
					orderedPages.set(i, orderedPages.get(i-1));
				}
				orderedPages.set(0, tmp);				
			}
			products = orderedPages;
			// Assigned again after reordering, so onStayPage and clickOnProduct index the same
			// order the pager shows.
			currentProductPages = products;
			for(int i = 0; i < orderedPages.size(); i++){
				ProductEntry e = orderedPages.get(i);
				Log.d(TAG, "Show showProductsInfo page = " + i + ", code=" 
						+ e.getProductCode() +", customerId="+ e.getCustomerId());	
				
					// create
					LinearLayout layout = (LinearLayout)vi.inflate(R.layout.user_profile_products_view, null);
					layout.findViewById(R.id.productTitleBgColor).setBackgroundColor(mainColor);
					TextView passText = (TextView)layout.findViewById(R.id.pass_text);
					passText.setText(e.getProductHeader());
					TextView barcodeText = (TextView)layout.findViewById(R.id.barcode_text);
					barcodeText.setText(e.getProductCode());
					ImageView barcode = (ImageView)layout.findViewById(R.id.barcode);
					// The barcode bitmap is looked up under "BAR" plus the product code; on a
					// miss, DownloadImageTask builds it through the current user and caches it
					// under the same key.
					if(e.getProductCode() != null){
						Bitmap b = FeedCache.sharedCache().getCachedImage("BAR" + e.getProductCode());	
						Log.d(TAG, "Attempt load local image by customerId=" + e.getCustomerId());
						if(b != null) {
							barcode.setImageBitmap(b);
							Log.d(TAG, "Attempt show local image by customerId");						
						}else{	
							Log.d(TAG, "If current customer id (" + e.getCustomerId().intValue() + ") is default user id ("
									+ PelmeNoCache.sharedCache().getCurrentUser().getCustomerId() +")");
							DownloadImageTask t = new DownloadImageTask(barcode,e.getProductCode());
							t.execute(PelmeNoCache.sharedCache().getCurrentUser());
						}
					}
					pageViews.add(layout);			    				
			}
			
			// Dots are built only for two or more pages; the first dot starts selected, and a
			// single page hides the strip.
			if(pageViews.size() > 1){
				pagePointsList = new ArrayList<RelativeLayout>();
				pageControl.removeAllViews();
				pageControl.setVisibility(View.VISIBLE);
				for(int index=0;index<pageViews.size();index++){
					RelativeLayout pageControlItem = (RelativeLayout)vi.inflate(R.layout.log_details_silde_point_item, null);
					if(index == 0){
						pageControlItem.setSelected(true);
					}else{
						pageControlItem.setSelected(false);
					}
					pageControl.addView(pageControlItem);
					pagePointsList.add(pageControlItem);
				}
			}else {
				pageControl.setVisibility(View.GONE);
			}		
			// A new adapter and page listener are set on every rebuild, so page changes always go
			// through onStayPage.
			productPager.setAdapter(new ProductPagerAdapter(context, pageViews));
			productPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int page) {
					Log.d(TAG, "onPageSelected: " + page);
					onStayPage(page);					
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {} 
			    @Override
			    public void onPageScrollStateChanged(int arg) {} 
			});
			
			//Do not show if no product exits
			productList.removeAllViews();
			if(pageViews.size() > 0){
				//stay same page, or the first page if it no longer exists
				if(currentPage >= pageViews.size()){
					currentPage = 0;
				}
				productPager.setCurrentItem(currentPage);
				onStayPage(currentPage);
			}			
		}
		
	}
	
	/**
	 * Ignores an empty page list or an out-of-range page; otherwise it records the page, moves the
	 * selected dot and redraws that entry's products. When an authenticated user views another
	 * customer's page, it shows that customer's cached list and requests it once.
	 */
	private void onStayPage(int page){
		if(currentProductPages != null && currentProductPages.size() != 0){
			if(page >= 0 && page < currentProductPages.size()){
				Log.d(TAG, "CurrentPage Handle event on page " + page);
				currentPage = page;
				// Dots exist only when there is more than one page, which matches how
				// showProductsInfo builds pagePointsList.
				if(currentProductPages.size() > 1){
					for(int index = 0; index < pagePointsList.size(); index++){
						pagePointsList.get(index).setSelected(false);
					}
					RelativeLayout view = pagePointsList.get(page);
					view.setSelected(true);					
				}
				
				ProductEntry entry = currentProductPages.get(page);
				userProductList = entry.getProducts();
				//Do not show if no product exits
				productList.removeAllViews();
				// The filter bar appears only when this entry carries products; otherwise the list
				// stays empty and the bar hidden.
				if(userProductList != null && userProductList.size() > 0){
					showActiveAndExpired(true);
					installProducts();
				}else{
					showActiveAndExpired(false);
				}
				
				Integer customerId = entry.getCustomerId();	
				
				User cuser = PelmeNoCache.sharedCache().getCurrentUser();
				// A page is a guest page when its customer id differs from the authenticated
				// user's; its cached list, if any, replaces the user's list right away.
				if(cuser != null && cuser.isAuthenticatedUser()
						&& cuser.getCustomerId().intValue() != customerId.intValue()){
					Log.d(TAG, "Show retrieve products for Guest");
					installGuestProducts(customerId);
					// The request is skipped for ids already asked for;
					// retrieveAccessProductsByCustomerId checks this again under the lock.
					if(guestAccessProductsTaskList == null || !guestAccessProductsTaskList.contains(customerId)){
						Log.d(TAG, "Should retrieve products for customer: " + customerId);
						retrieveAccessProductsByCustomerId(customerId);
					}
				}
				
			}			
		}
	}
	
	/**
	 * Hiding uses INVISIBLE, not GONE, so the bar keeps its space and the layout below does not
	 * jump.
	 */
	private void showActiveAndExpired(boolean visible){
		if(visible){
			productsFilterBar.setVisibility(View.VISIBLE);
		}else{
			productsFilterBar.setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**
	 * Redraws the current page's own products under the checked filter; a null or empty list
	 * leaves the area blank without a placeholder.
	 */
	private void installProducts(){
		productList.removeAllViews();
		if(userProductList != null && !userProductList.isEmpty()){
			if(activeControl.isChecked()){
				installActiveProducts(userProductList);
			}else{
				installExpiredProducts(userProductList);
			}				
		}
	}
	
	/**
	 * The filter bar is hidden first and shown again only when the guest's cached list has items;
	 * the local productList holds the guest's products, not the layout field.
	 */
	private void installGuestProducts(Integer customerId){
		productList.removeAllViews();
		showActiveAndExpired(false);
		if(guestProductListMap != null){		
			List<AccessProduct> productList = guestProductListMap.get(customerId);
			if(productList != null && !productList.isEmpty()){
				showActiveAndExpired(true);
				if(activeControl.isChecked()){
					installActiveProducts(productList);
				}else{
					installExpiredProducts(productList);
				}				
			}
		}
	}
	
	/**
	 * Walks the list from the end, so later elements appear first; for example, [A active, B
	 * expired, C active] shows C then A. With no active product a single placeholder row is added.
	 */
	private void installActiveProducts(List<AccessProduct> list){
		productList.removeAllViews();
		if(list == null || list.size() == 0){
			productList.addView(getProductView(null));
			return;
		}		
		boolean isActiveProductExists = false;
		 
		for(int i=list.size() -1; i >= 0; i--){
			AccessProduct historyProduct = list.get(i);
			if(historyProduct.isActive()){
				Log.d(TAG, "active product");
				Log.d(TAG, "RTPMOB-752, check the accesscode order: "
						+ historyProduct.getAccessCode() 
						+ ", transactionId=" + historyProduct.getTransactionId());
				isActiveProductExists = true;
				LinearLayout view = getProductView(historyProduct);
				view.setPadding(10, 5, 10, 5);
				productList.addView(view);
			}	
		}
		if(!isActiveProductExists){
			productList.addView(getProductView(null));
		}
	}
	
	/**
	 * Same walk as installActiveProducts but keeps inactive products; for example, [A active, B
	 * expired] shows only B, and a list with none expired gets the placeholder row.
	 */
	private void installExpiredProducts(List<AccessProduct> list){
		productList.removeAllViews();
		if(list == null || list.size() == 0){
			productList.addView(getProductView(null));
			return;
		}		
		boolean isExpiredProductExists = false;
		 
		for(int i = list.size() -1; i >= 0; i--){
			AccessProduct historyProduct = list.get(i);
			if(!historyProduct.isActive()){
				Log.d(TAG, "expired product");
				isExpiredProductExists = true;
				LinearLayout view = getProductView(historyProduct);
				view.setPadding(10, 5, 10, 5);
				productList.addView(view);
			}
		}
		if(!isExpiredProductExists){
			productList.addView(getProductView(null));
		}		
	}
	
	/**
	 * A null product gives a placeholder row with the no-product text and no click handler; a real
	 * product shows its header and description and opens the details screen on click.
	 */
	private LinearLayout getProductView(final AccessProduct product){
		LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout v = (LinearLayout)vi.inflate(R.layout.cell_history_product, null);
		LinearLayout p = (LinearLayout)v.findViewById(R.id.product);
		LinearLayout productBg = (LinearLayout)v.findViewById(R.id.productBgColor);
		int mainColor = PelmeNoCache.sharedCache().getAppSettings().getContent().getPrimaryColorInt();
		productBg.setBackgroundColor(mainColor);
		final TextView nullProduct = (TextView)v.findViewById(R.id.nullProduct);
		if(product != null){
			p.setVisibility(View.VISIBLE);
			nullProduct.setVisibility(View.GONE);			
			TextView textView = (TextView) v.findViewById(R.id.productTitle);
			textView.setText(product.getProductHeaderDescription());
			
			textView = (TextView) v.findViewById(R.id.productSubTitle);
			textView.setText(product.getProductDescription());
			
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					clickOnProduct(product);					
				}
			});
		}else{
			p.setVisibility(View.GONE);
			nullProduct.setVisibility(View.VISIBLE);
		}
		return v;		
	}
	
	/**
	 * Passes the product and the current page's entry as serializable arguments, so the details
	 * screen gets the barcode entry of the page being viewed.
	 */
	private void clickOnProduct(final AccessProduct product){
		ProductShowDetailsFragment fragment = new ProductShowDetailsFragment();
		ProductEntry e = currentProductPages.get(currentPage);
		Log.d(TAG, "Show Details Code=" + e.getProductCode() + ", page=" + currentPage);
		Log.d(TAG, "RTPMOB-752, check the accesscode when clicked e: " + e.getProductCode());
		Log.d(TAG, "RTPMOB-752, check the accesscode when clicked p: " + product.getAccessCode());
		Bundle data = new Bundle();
		data.putString("title", product.getProductHeaderDescription());
		data.putSerializable("bundled_product", product);
		data.putSerializable("bundled_entry", e);
		fragment.setArguments(data);
		getFragment().getParentActivity().navigateTo(fragment, "ProductShowDetailsFragment");
	}
	
	@Override
	public int getDefaultIconResourceId() {
		return 0;
	}

	/**
	 * Fetches one barcode drawable off the UI thread through the first user passed in, then on the
	 * UI thread caches it and shows it.
	 */
	private class DownloadImageTask extends AsyncTask<User, Void, Drawable> {
	    
		private ImageView imageView;
		private String passcode;
	    public DownloadImageTask(ImageView iv, String passcode) {
	         imageView = iv;
	         this.passcode = passcode;
	    }
	    
	    @Override
	    protected Drawable doInBackground(User... users) {
	    	Log.d(TAG, "DownloadImageTask start task");
	    	Drawable d = null;
	    	if(users != null && users.length >= 1){	    		
	    		Log.d(TAG, "DownloadImageTask start task, passCode=" + passcode);
	    		// Only the first user passed to execute is used; showProductsInfo always passes
	    		// the current user.
	    		d = users[0].getBarCode(MainApp.getContext(),passcode);
	    	}
	        return d;
	    }
	    
	    @Override
	    protected void onPostExecute(Drawable result) {
	    	// A null result leaves the image view unchanged and caches nothing; a non-null result
	    	// must be a BitmapDrawable for the cast to succeed.
	    	if(result != null){	   
		    	Bitmap b = ((BitmapDrawable) result).getBitmap();
		    	FeedCache.sharedCache().cacheImage("BAR" + passcode, b);
		    	imageView.setImageDrawable(result);		    	
		    }
	    }
	}

	/**
	 * Chooses the guest or user product bar setting and shows the buy button only when that
	 * setting exists and is on. Its size, click action and icon are set after layout.
	 */
	private void addBuyButton(final View view) {
		final ImageButton button;
		LiveBarSetting productBarSetting;
		User currentUser = PelmeNoCache.sharedCache().getCurrentUser();
		if (currentUser == null || currentUser.isGuest()) {
			productBarSetting = PelmeNoCache.sharedCache().getAppSettings().getLiveBarSettings().
					findSettingByClassName("GuestProductBarViewController");
		} else {
			productBarSetting = PelmeNoCache.sharedCache().getAppSettings().getLiveBarSettings().
					findSettingByClassName("ProductBarViewController");
		}
		button = (ImageButton) view.findViewById(R.id.buyButton);
		if (productBarSetting != null && productBarSetting.isOn()) {
			button.setVisibility(View.VISIBLE);
			final RadioGroup group = productsGroup;
			ViewTreeObserver groupObserver = group.getViewTreeObserver();
			// Waits for a layout pass because the radio group's height is 0 until it is measured;
			// the button is sized as a square of that height.
			groupObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					final ImageButton button = (ImageButton) view.findViewById(R.id.buyButton);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(group.getHeight(),
							group.getHeight());
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					button.setLayoutParams(params);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onBuyButtonClicked();
						}
					});
					String menuIconUrl = PelmeNoCache.sharedCache().getStoreIconUrl();
					Log.d(TAG, "Standard Store Icon Url: " + menuIconUrl);
					// An http URL is loaded through ImageLoader at the group's height; a failed or
					// cancelled load falls back to the cart icon, and every icon is made
					// monochrome.
					if (menuIconUrl != null && menuIconUrl.startsWith("http")) {
						ImageLoader loader = ImageLoader.getInstance();
						ImageSize size = new ImageSize(group.getHeight(), group.getHeight());
						loader.loadImage(menuIconUrl, size, MainApp.getUniqueInstance().imgOptions, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_cart);
								button.setImageBitmap(MainApp.monochromeBitmap(photo));
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								button.setImageBitmap(MainApp.monochromeBitmap(loadedImage));
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_cart);
								button.setImageBitmap(MainApp.monochromeBitmap(photo));
							}
						});
					} else if (menuIconUrl != null && !menuIconUrl.equals("")) {
						// the icon names a local drawable resource
						menuIconUrl = menuIconUrl.toLowerCase().replace(".png", "").replaceAll("-", "_");
						int resid = ResourceUtils.getResId(menuIconUrl, MainApp.getContext(), R.drawable.class);
						// A negative id means no drawable has that name, so the cart icon is used.
						if (resid < 0) {
							Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_cart);
							button.setImageBitmap(MainApp.monochromeBitmap(photo));
						} else {
							Bitmap photo = BitmapFactory.decodeResource(context.getResources(), resid);
							button.setImageBitmap(MainApp.monochromeBitmap(photo));
						}
					} else {
						Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_cart);
						button.setImageBitmap(MainApp.monochromeBitmap(photo));
					}
					ViewTreeObserver obs = group.getViewTreeObserver();
					// The listener removes itself after its first run, so sizing and icon loading
					// happen once per addBuyButton call.
					obs.removeGlobalOnLayoutListener(this);
				}
			});
		} else {
			button.setVisibility(View.GONE);
		}
	}

	/**
	 * Guests and null users go to the guest product screen; other users go to the user product
	 * screen, titled with the product bar's display name.
	 */
	private void onBuyButtonClicked(){
		Log.d(TAG, "Buy button clicked");
		User currentUser = PelmeNoCache.sharedCache().getCurrentUser();
		if (currentUser == null || currentUser.isGuest()) {
			GuestProductFragment guestProductFragment = new GuestProductFragment();
			guestProductFragment.setPendingFragment(getFragment());
			Bundle data = new Bundle();
			data.putString("title", "Guest Product");
			guestProductFragment.setArguments(data);
			getFragment().getParentActivity().navigateTo(guestProductFragment, "GuestProductFragment");
		} else {
			
			UserProductFragment productFragment = new UserProductFragment();
			productFragment.setPendingFragment(getFragment());
			LiveBarSetting productBarSetting = PelmeNoCache.sharedCache().getAppSettings().getLiveBarSettings().
				findSettingByClassName("ProductBarViewController");
			Bundle data = new Bundle();
			data.putString("title", productBarSetting.getDisplayName());
			productFragment.setArguments(data);
			getFragment().getParentActivity().navigateTo(productFragment, "UserProductFragment");
		}		
	}
	
	/**
	 * Pull-to-refresh path: guest data is cleared before the presenter fetches the profile again,
	 * as in onResume.
	 */
	private void loadData() {	
		cleanGuestAccessProductsTasks();
		presenter.updateUserProfile();
	}
	
    /**
     * Stops the pull-to-refresh indicator when an attacher exists.
     */
    private void onGetData() {
		if (mPullToRefreshAttacher != null) {
			mPullToRefreshAttacher.setRefreshComplete();
		}
    }
    
	@Override
	public void updateRefreshView(String setting) {
		// The scroll view becomes the pull target, with this bar as its listener.
		mPullToRefreshAttacher.setRefreshableView(mScrollView, this);
	}

	@Override
	public boolean isSupportPushToRefresh() {
		return true;
	}

	@Override
	public void onRefreshStarted(View view) {
		loadData();
		
	}
    
	private void onRefreshCompleted() {
		onGetData();
    }
	
	/**
	 * Called when a face download finishes; the update is posted to the UI thread and skipped when
	 * the fragment or its activity is gone. A null drawable shows the guest image.
	 */
	@Override
	public void updateUserFace(final Drawable d) {
		if(getFragment() != null && getFragment().getActivity() != null)
			getFragment().getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (d != null) {						
						userPhotoView.setImageDrawable(d);
					} else {
						userPhotoView.setImageResource(R.drawable.img_guest);
					}
				}
			});
	}
	
	/**
	 * A null id is ignored. Under the lock, each customer id is requested at most once until
	 * cleanGuestAccessProductsTasks resets the list; the maps and the task list are created
	 * lazily.
	 */
	private void retrieveAccessProductsByCustomerId(Integer customerId){
		if(customerId != null){
			synchronized(lock){
				if(guestAccessProductsTaskList == null){
					guestAccessProductsTaskList = new ArrayList<Integer>();
				}
				if(guestAccessProductsTaskList.contains(customerId)){
					Log.d(TAG, "guestAccessProductsTaskList customerId has exists");
				}else{
					if(guestProductListMap == null){
						guestProductListMap = new HashMap<Integer, List<AccessProduct>>();
					}
					if(guestTasks == null){
						guestTasks = new ArrayList<RetrievePrepaidAccessProductsTask>();
					}					
					// The id is recorded before the task starts, so a second page selection for
					// the same customer does not start a duplicate task.
					guestAccessProductsTaskList.add(customerId);					
					RetrievePrepaidAccessProductsTask task = new RetrievePrepaidAccessProductsTask(this);
					guestTasks.add(task);
					task.execute(customerId);
				}
			}			
		}
	}
	
	/**
	 * Does nothing when no guest request was ever made; otherwise it drops the requested ids,
	 * cancels the tasks and empties the map while keeping the map object.
	 */
	private void cleanGuestAccessProductsTasks(){
		if(guestAccessProductsTaskList != null){
			synchronized(lock){
				guestAccessProductsTaskList = null;
				cancelGuestTasks();
				if(guestProductListMap != null){
					guestProductListMap.clear();
				}				
			}
		}
	}
	
	/**
	 * Cancels every tracked guest task and forgets the list; later results can still arrive
	 * through the delegate.
	 */
	private void cancelGuestTasks(){
		if(guestTasks != null){
			for(RetrievePrepaidAccessProductsTask t : guestTasks){
				t.cancel(true);
			}
			guestTasks = null;
		}
	}
	
	/**
	 * A matching status code means a product response: the list is sorted by AccessProduct's
	 * natural order and stored by customer id. It is redrawn only when the user is still on that
	 * customer's page, and any other status is read as a Fault and logged.
	 */
	@Override
	public void completeRetrievePrepaidAccessProducts(Envelope result) {
		if(result != null && result.getCustomerId() != null){
			if(result.getBody().getContent().getStatusCode() == RetrievePrepaidAccessProductsResponse.STATUS_CODE){
				RetrievePrepaidAccessProductsResponse resp = (RetrievePrepaidAccessProductsResponse)
						result.getBody().getContent();
				List<AccessProduct> list = resp
						.getResult().getAccessProducts().getProducts();
				if(list != null && list.size() > 0){
					Log.d(TAG, "RetrievePrepaidAccessProducts Guest Product size: " + list.size());
					Collections.sort(list);
				}
				Log.d(TAG, "RetrievePrepaidAccessProducts Guest Successful: " + list);
				guestProductListMap.put(result.getCustomerId(), list);
				
				ProductEntry entry = currentProductPages.get(currentPage);
				Integer customerId = entry.getCustomerId();
				if(customerId.intValue() == result.getCustomerId().intValue()){
					installGuestProducts(customerId);	
				}
				
			}else{
				Fault fault = (Fault) result.getBody().getContent();
				Log.d(TAG, "RetrievePrepaidAccessProducts Guest faild, " + fault);
			}
		}else{
			Log.d(TAG, "RetrievePrepaidAccessProducts Guest fails");
		}
	}

	@Override
	public boolean isTabLiveBar() {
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
