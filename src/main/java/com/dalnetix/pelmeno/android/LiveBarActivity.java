/*
 * Hosts a strip of swipeable live bars in a ViewFlipper docked at the bottom of the screen, which
 * can be slid up to fill the window and back down, plus a drop-down top overlay with one icon per
 * bar for quick navigation. Bars are built reflectively from the saved live-bar settings in
 * onPostCreate, after onCreate has loaded settings, registered this activity as an observer and
 * set up auto flipping and the proximity wake lock. Gestures, back presses and icon taps drive
 * doMaximize, doMinimize and gotoLiveBar, which coordinate through the shared liveBarState and
 * goToThisLivebar fields and the slide animation listeners. Lifecycle calls, activity results, key
 * presses and settings changes are forwarded to every bar in mLiveBars.
 */
package com.dalnetix.pelmeno.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.service.feed.FeedRegistry;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.settings.GeneralSettings;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.settings.LiveBarSettings;
import com.dalnetix.pelmeno.android.settings.LiveFeedSetting;
import com.dalnetix.pelmeno.android.settings.LiveFeedSettings;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * The content view must already hold the viewFlipper1, layout_main, top overlay and
 * quickInfoFlipper ids when these methods look them up, since each result is dereferenced without
 * a null check.
 */
public abstract class LiveBarActivity extends RootFragmentActivity implements Observer, SharedPreferences.OnSharedPreferenceChangeListener{
	public static final int IMAGE_CAPTURE_REQUEST_CODE = 1;
	public static final int RUNTRACKER_SETTINGS_REQUEST_CODE = 2;
	/**
	 * Holds the bars reachable by swiping: visible bars added in addLiveBar plus any bar inserted
	 * by gotoLiveBar or gotoLiveBarHeader; onCreate replaces it with the layout's viewFlipper1.
	 */
	protected ViewFlipper vf;
	/**
	 * True from bindFeedService until unbindFeedService, so unbindService runs at most once per
	 * bind.
	 */
	private boolean feedServiceBound;
	/**
	 * Set when the connection arrives and cleared on disconnect or unbind; null until the
	 * asynchronous bind completes.
	 */
	protected FeedService feedService;
	/**
	 * Created in onCreate, handed to every bar factory and to the service on each connect, then
	 * detached and nulled in onDestroy.
	 */
	protected FeedRegistry feedRegistry;
	/**
	 * Passed as the wake-lock level to newWakeLock in turnProximitySensorOn.
	 */
	private static final int PROXIMITY_SCREEN_OFF_WAKE_LOCK = 32;
	/**
	 * Converted to pixels with MainApp.context.getPixels before use; it is the height of the
	 * docked flipper set in resetFlipperPos and the basis of every vertical slide distance.
	 */
	public static final int TOP_SECTION_HEIGHT = 150;
	/**
	 * Subtracted from the slide-up start offset in loadVerticalAnimations.
	 */
	private static final int TOP_BAR_HEIGHT = 33;
	/**
	 * Set once a wake lock has been created; turnProximitySensorOff checks it before touching wl.
	 */
	private Boolean isInitialed = false;
	/**
	 * True while the proximity listener is registered; it stops double registration or release in
	 * turnProximitySensorOn/Off and gates wake-lock acquisition in the sensor listener.
	 */
	private Boolean lockIsWork = false;
	private PowerManager.WakeLock wl;
	private SensorManager sm;
	
	/**
	 * The push pair is used for manual swipes, the slow pair for auto flipping and programmatic
	 * switches, and slowLeftOutAnim's end drives the second step of gotoLiveBar; all stay null
	 * until loadAnimations runs in onPostCreate.
	 */
	Animation leftOutAnim;
	Animation leftInAnim;
	Animation rightOutAnim;
	Animation rightInAnim;
	/**
	 * slideUp and slideDown move the whole flipper, menuSlideUp and menuSlideDown move the top
	 * overlay; all four are built in loadVerticalAnimations from the display height.
	 */
	Animation slideUp;
	Animation slideDown;
	Animation menuSlideUp;
	Animation menuSlideDown;
	Animation slowLeftOutAnim;
	Animation slowLeftInAnim;

	/**
	 * Every bar built from settings, visible or not; lifecycle, key, result and settings callbacks
	 * go to all of them, while the flipper holds only some.
	 */
	protected ArrayList<LiveBar> mLiveBars;
	/**
	 * Duration in milliseconds of each of the four vertical slides.
	 */
	private static final int SLIDE_DURATION = 500;
	private View toplayoutSlideDownButtonLayout;
	private View toplayoutQuickNavigtionMenuOverlay;
	private View buttonSlideMenuOverlayUp;
	private View buttonSlideMenuOverlayDown;
	/**
	 * Main-thread handler used for the delayed second animation and the delayed maximize.
	 */
	Handler h;
	private final String TAG = "LiveBarActivity";
	/**
	 * Non-null only once the first-run quick start has been shown; goNext(View) relies on that.
	 */
	QuickStartInfo quickStartInfo;
	
	public enum LiveBarState { MAXIMIZED, MINIMIZED, GOING_UP, GOING_DOWN }

	/**
	 * Moves MINIMIZED, GOING_UP, MAXIMIZED through the slide-up listener and MAXIMIZED,
	 * GOING_DOWN, MINIMIZED through the slide-down listener; doMaximize and doMinimize act only
	 * from a settled end state, so gestures during a slide are ignored.
	 */
	private LiveBarState liveBarState;
	private LocationManager mLocationManager;
	private SlideUpAnimationListener mSlideUpAnimationListener = new SlideUpAnimationListener();
	private SlideDownAnimationListener mSlideDownAnimationListener = new SlideDownAnimationListener();
	/**
	 * Posted by processLeftSwipeEnd so the next step of a pending switch runs after the current
	 * slow flip animation has finished.
	 */
	private Runnable mLaunchSecondAnimation = new Runnable() {
		public void run() {
			doSecondAnimation();
		}
	};


	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the object we can use to
			// interact with the service.  Because we have bound to a explicit
			// service that we know is running in our own process, we can
			// cast its IBinder to a concrete class and directly access it.
			feedService = ((FeedService.LocalBinder)service).getService();
			// The registry is pushed on every connect, so a reconnect after the service process
			// restarts receives it again.
			feedService.setFeedRegistry(feedRegistry);
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			feedService = null;
		}
	};
	/**
	 * The lock is acquired here but released only in turnProximitySensorOff, so once held it stays
	 * held until the feature is switched off or the activity is destroyed.
	 */
	final SensorEventListener sensorListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			// an unusable proximity sensor switches the setting off and notifies the user
			try {
				float[] values = event.values;
				if(values != null) {
					if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
						// Proximity readings are distances in centimetres, so 5 or less counts as
						// near: a reading of 0.0 takes the lock while 8.0 does nothing. An empty
						// values array throws inside the try and ends in the catch below.
						if (lockIsWork && values[0] <= 5.0) {
							// WakeLock is reference-counted by default, so acquiring again while
							// held would need an extra release.
							if (!wl.isHeld()) {
								wl.acquire();
							}
						}
					}
				}
			}
			catch(RuntimeException e) {
				// Only the stored setting changes here; the listener stays registered and
				// lockIsWork stays true until turnProximitySensorOff runs.
				PelmeNo.getInstance().getGeneralSettings().setProximitySensorOn(false);
				Toast.makeText(getBaseContext(), getString(R.string.error_proximity_not_available), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}   
	};
	/**
	 * Swipes on the top overlay reuse the overlay buttons' click handlers: up closes the menu,
	 * down opens it, and sideways swipes are ignored.
	 */
	private ISwipeReactions topBarReactions = new ISwipeReactions() {
		public void reactToSwipeUp(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			buttonSlideMenuOverlayUp.performClick();

		}

		public void reactToSwipeRight(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

		}

		public void reactToSwipeLeft(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

		}

		public void reactToSwipeDown(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			toplayoutSlideDownButtonLayout.performClick();

		}

	};

	/**
	 * Swipes on the main layout: up maximizes, down minimizes, and sideways swipes page the
	 * flipper only while minimized and only when both ends of the swipe lie in the bar strip at
	 * the bottom.
	 */
	private ISwipeReactions reactions = new ISwipeReactions() {	
		// Cached pixel Y of the top of the bar strip; 0 means not yet computed.
		int minY = 0;
		public void reactToSwipeUp(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			LiveBarActivity.this.doMaximize();

		}

		public void reactToSwipeRight(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			if(isSwipeInLiveBarRegion(e1,e2) &&  isLiveBarMinimized()){
				// Removes the first non-favourite child, such as a bar inserted by gotoLiveBar,
				// before paging.
				resetFlipper();
				vf.setInAnimation(rightInAnim);
				vf.setOutAnimation(rightOutAnim);
				vf.showPrevious();
				((LiveBar) vf.getCurrentView()).viewWillAppear();
				// Restores the slow pair so auto flipping and programmatic switches animate with
				// them and slowLeftOutAnim's end listener keeps firing.
				vf.setInAnimation(slowLeftInAnim);
				vf.setOutAnimation(slowLeftOutAnim);
			}
		}

		private boolean isSwipeInLiveBarRegion(MotionEvent e1, MotionEvent e2) {
			//both coords must be below the maximized row pixel Y
			if(minY==0){
				// Example: on an 800-pixel-tall display where getPixels(150) gave 225, minY is
				// 575, so a swipe from Y 600 to Y 590 pages the bars but one ending at Y 500 does
				// not. The height is read only once, so a later rotation keeps the first value.
				Display display = getWindowManager().getDefaultDisplay(); 
				minY = display.getHeight() - MainApp.context.getPixels(TOP_SECTION_HEIGHT);
			}

			if(e1.getY() >= minY && e2.getY() >= minY){
				return true;
			}

			return false;
		}	

		public void reactToSwipeLeft(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			if(isSwipeInLiveBarRegion(e1,e2) && 	isLiveBarMinimized()){
				resetFlipper();
				vf.setInAnimation(leftInAnim);
				vf.setOutAnimation(leftOutAnim);
				vf.showNext();
				((LiveBar) vf.getCurrentView()).viewWillAppear();
			}
		}

		public void reactToSwipeDown(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			LiveBarActivity.this.doMinimize();

		}

	};
	

	/**
	 * With skipOnCreate true, only the list, handler and starting state are set before the
	 * superclass onCreate, skipping the flipper lookup, settings load, observer registration,
	 * tracker setup, auto flip and proximity setup done by the other overload; false runs that
	 * overload instead.
	 */
	public void onCreate(Bundle savedInstanceState, boolean skipOnCreate) {
		if(skipOnCreate){
			mLiveBars = new ArrayList<LiveBar>();
			h = new Handler();
			liveBarState = LiveBarState.MINIMIZED;
			
			super.onCreate(savedInstanceState);
		}
		else{
			onCreate(savedInstanceState);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The list, handler and state are set before super.onCreate; the bars themselves are built
		// later, in onPostCreate.
		mLiveBars = new ArrayList<LiveBar>();
		h = new Handler();
		liveBarState = LiveBarState.MINIMIZED;
		
		if(vf == null){
			vf = new ViewFlipper(this);
		}

		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		Log.d(TAG, "LiveBarActivity onCreate");
		// Settings are loaded only when the shared PelmeNo instance has none yet; otherwise the
		// existing instance and its observers are reused.
		if(PelmeNo.getInstance().getGeneralSettings() == null){
			PelmeNo.getInstance().setGeneralSettings(GeneralSettings.load());
			Log.d(TAG, "LiveBarActivity load settings");
		}

		// A fresh registry per activity instance; every factory created in initializeLiveBars
		// receives this one.
		feedRegistry = new FeedRegistry();
		PelmeNo lp = PelmeNo.getInstance();
		// Pairs with deleteObserver in onDestroy; notifications arrive in update.
		lp.getGeneralSettings().addObserver(this);
		if(lp.getCurrentUser() != null){
			lp.getCurrentUser().addObserver(this);
		}

		sm = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		// The layout must contain viewFlipper1 at this point, since vf is dereferenced below.
		vf = ((ViewFlipper) this.findViewById(R.id.viewFlipper1));


		// The tracker learns the login state before any bar is built.
		if(lp.isLoggedIn()){
			lp.getTracker().setUser(lp.getCurrentUser());
			lp.getTracker().setLoggedIn(true);
		}
		else{
			lp.getTracker().setLoggedIn(false);
		}

		// Reports the first flipper child as the current page; the cast requires every flipper
		// child to be a LiveBar.
		if(vf.getChildCount() > 0){
			lp.getTracker().setLiveBarPage(((LiveBar) vf.getChildAt(0)).getLiveBarSetting().getLiveBarID(), false, null);
		}
		
		showFirstHelpScreenIfTrainingHasNotBeenViewed();
		
		GeneralSettings generalSettings = PelmeNo.getInstance().getGeneralSettings();
		// Auto flipping and proximity follow the saved settings at creation; later, doMinimize
		// re-reads the auto-rotate setting each time the bars slide down.
		if(generalSettings.isAutoRotateLiveBarsOn()){
			turnAutoSlideLiveBarsOn();
		}
		else{
			turnAutoSlideLiveBarsOff();
		}
		// Without a sensor service both branches are skipped and lockIsWork stays false.
		if(sm != null){
			if(generalSettings.isProximitySensorOn()) {				
				turnProximitySensorOn();
			}
			else{
				turnProximitySensorOff();
			}
		}
		
	}

	@Override
	protected void onPostCreate(Bundle inSavedInstanceState) {
		// Runs after onCreate and onStart. initializeLiveBars must come before the per-bar loop
		// below, and loadVerticalAnimations creates menuSlideUp before its call to
		// initializeQuickNavigationTopOverlay attaches a listener to it.
		Log.d(TAG, "onPostCreate()");
		super.onPostCreate(inSavedInstanceState); 
		initializeLiveBars();
		loadAnimations();
		loadVerticalAnimations();
		initializeGestureDetection();
		Log.d(TAG, "onPostCreate() LiveBar count=" + mLiveBars.size());
		for(LiveBar lb : mLiveBars){
			Log.d(TAG, "onPostCreate() LiveBar=" + mLiveBars);
			lb.onParentCreate(this, inSavedInstanceState);
			// the bars are built after the activity's onStart, so each gets the start it missed
			lb.onStart();
		}
		// Only a build with exactly this package name opens on the bar whose ID is Weather_Info.
		if(MainApp.PACKAGE_NAME.equals("com.dalnetix.pelmeno.android")){
			swtichToWeatherLiveBars();
		}
	}

	@Override
	protected void onPostResume(){
		Log.d(TAG, "onPostResume()");

		super.onPostResume();		
		// Location tracking for each bar starts here, after resume, and is stopped in onStop and
		// again in onDestroy.
		if(mLiveBars != null){
			for(LiveBar lb : mLiveBars){
				lb.startTracking(getLocationManager());
				lb.onParentResume(this);
			}
		}
	}

	protected void loadVerticalAnimations() {
		Display display = getWindowManager().getDefaultDisplay(); 
		int height = display.getHeight();
		// Distance from the top of the screen to the top of the bar strip; an 800-pixel display
		// with getPixels(150) of 225 gives 575.
		int heightDifference = height - MainApp.context.getPixels(TOP_SECTION_HEIGHT);
		
		// With that example the overlay slides from its own position to 575 pixels above it,
		// leaving through the top; menuSlideDown runs the same path in reverse.
		menuSlideUp = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,
				Animation.ABSOLUTE,-heightDifference);
		menuSlideUp.setDuration(SLIDE_DURATION);
		menuSlideDown = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,Animation.ABSOLUTE,-heightDifference,
				Animation.ABSOLUTE,0);
		menuSlideDown.setDuration(SLIDE_DURATION);
		// The slide-up starts heightDifference minus the top bar below its final place and ends at
		// 0; if getPixels(33) gave 50, it starts 525 pixels down. doMaximize makes the flipper
		// full-size before starting it.
		slideUp = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,Animation.ABSOLUTE,heightDifference-MainApp.context.getPixels(TOP_BAR_HEIGHT),
				Animation.ABSOLUTE,0);
		slideUp.setDuration(SLIDE_DURATION);

		slideUp.setAnimationListener(mSlideUpAnimationListener);
		// The slide-down runs from minus the strip height to heightDifference, −225 to 575 in the
		// example; its end listener then shrinks the flipper back to the bottom strip.
		slideDown = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,Animation.ABSOLUTE,-MainApp.context.getPixels(TOP_SECTION_HEIGHT),Animation.ABSOLUTE,heightDifference);
		slideDown.setDuration(SLIDE_DURATION);

		slideDown.setAnimationListener(mSlideDownAnimationListener);
		
		// Must follow the creation of menuSlideUp, since it attaches that animation's listener.
		initializeQuickNavigationTopOverlay();

	}

	/**
	 * Maximized is reported only when the slide ends; until then the state reads GOING_UP, so
	 * doMinimize and the back key treat the bars as not maximized.
	 */
	private class SlideUpAnimationListener implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
			Log.d(TAG, "SlideUpAnimationListener.onAnimationStart");

			liveBarState = LiveBarState.GOING_UP; // not yet maximized as
			// animation is in progress
		}

		public void onAnimationRepeat(Animation animation) {
			Log.d(TAG, "SlideUpAnimationListener.onAnimationRepeat");

			// in the middle of the animation, so not yet maximized
			liveBarState = LiveBarState.GOING_UP;
		}

		public void onAnimationEnd(Animation animation) {
			Log.d(TAG, "SlideUpAnimationListener.onAnimationEnd");

			liveBarState = LiveBarState.MAXIMIZED;
		}
	}

	private class SlideDownAnimationListener implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
			Log.d(TAG, "SlideDownAnimationListener.onAnimationStart");

			liveBarState = LiveBarState.GOING_DOWN; // not yet really
			// minimized as animation is in
			// progress
		}

		public void onAnimationRepeat(Animation animation) {
			Log.d(TAG, "SlideDownAnimationListener.onAnimationRepeat");

			// in the middle of the animation, so not yet minimized
			liveBarState = LiveBarState.GOING_DOWN;
		}

		public void onAnimationEnd(Animation animation) {
			Log.d(TAG, "SlideDownAnimationListener.onAnimationEnd");

			// resetFlipperPos both re-docks the flipper and sets MINIMIZED, so the layout and the
			// state change together at the end of the slide.
			resetFlipperPos();
		}
	}

	/**
	 * Must run before any setInAnimation or setOutAnimation call that uses these fields, since
	 * they are null until then.
	 */
	protected void loadAnimations() {
		Log.d(TAG, "LoadAnimations...");
		leftOutAnim = AnimationUtils.loadAnimation(this, R.anim.common_push_left_out);
		slowLeftInAnim = AnimationUtils.loadAnimation(this, R.anim.common_slow_left_in);
		slowLeftOutAnim = AnimationUtils.loadAnimation(this, R.anim.common_slow_left_out);
		// Each time a slow left-out animation finishes, whether from an auto flip or a
		// programmatic switch, the next step is scheduled; doSecondAnimation does nothing while no
		// target is pending.
		slowLeftOutAnim.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				processLeftSwipeEnd();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {}
		});

		leftInAnim = AnimationUtils.loadAnimation(this, R.anim.common_push_left_in);
		rightOutAnim = AnimationUtils.loadAnimation(this, R.anim.common_push_right_out);
		rightInAnim = AnimationUtils.loadAnimation(this, R.anim.common_push_right_in);
	}


	/**
	 * Target of a pending gotoLiveBar or gotoLiveBarHeader; cleared once it is found to be the
	 * current view.
	 */
	LiveBar goToThisLivebar;
	
	/**
	 * Second phase of a switch: when the target is not shown yet it flips to it with the slow
	 * pair, whose out-animation end reposts this method after 100 ms; on that pass the target is
	 * current, so it is cleared and the bars maximize. Example: flipper A, B, C showing A with
	 * target C gives setDisplayedChild(2), and when the flip ends this runs again, sees C and
	 * calls doMaximize.
	 */
	private void doSecondAnimation() {
		Log.d(TAG, "LiveBarActivity.run()");
		if(goToThisLivebar != null){
			LiveBar liveBar = (LiveBar) vf.getCurrentView();
			if(!liveBar.equals(goToThisLivebar)){

				int index = -1;
				for(int i = 0 ; i < vf.getChildCount() ; i++){
					if(vf.getChildAt(i).equals(goToThisLivebar)){
						index = i;
						break;
					}
				}
				vf.setInAnimation(slowLeftInAnim);
				vf.setOutAnimation(slowLeftOutAnim);
				// gotoLiveBar inserts the target first, so the search normally finds it; if not,
				// one page is advanced and the animation end triggers another pass.
				if(index >=0){
					vf.setDisplayedChild(index);
					((LiveBar) vf.getChildAt(index)).viewWillAppear();
				}
				else{
					vf.showNext();
				}


			}
			else{
				goToThisLivebar = null;
				doMaximize();
			}

		}
	}

	protected void processLeftSwipeEnd() {
		// Posts through the handler rather than calling directly, so doSecondAnimation runs 100 ms
		// after the animation callback has returned.
		h.postDelayed(mLaunchSecondAnimation, 100);

	}

	/**
	 * BIND_AUTO_CREATE starts the service if needed; the connection arrives later in mConnection,
	 * so feedService is still null when this returns.
	 */
	void bindFeedService() {
		bindService(new Intent(this, FeedService.class), mConnection, Context.BIND_AUTO_CREATE);
		feedServiceBound = true;
	}

	/**
	 * A second call finds the flag cleared and does nothing; feedService is dropped here because
	 * onServiceDisconnected is not called for a deliberate unbind.
	 */
	void unbindFeedService() {
		Log.d(TAG, "unbindFeedService()");
		if (feedServiceBound) {
			unbindService(mConnection);
			feedServiceBound = false;
			if(feedService != null){
				feedService = null;
			}
		}
	}

	@Override  
	protected void onSaveInstanceState(Bundle outState) {
		// All bars write into one shared Bundle, so their keys must not collide.
		Log.d(TAG, "onSaveInstanceState()");
		//Save livebar state
		for(LiveBar lb: mLiveBars){
			lb.saveSate(outState);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy()");
		// Sensor and observers go first so no callback reaches this activity mid-teardown, then
		// the tracker and service, then each bar, and last the list, flipper and registry.
		turnProximitySensorOff();
		PelmeNo.getInstance().getGeneralSettings().deleteObserver(this);
		if(PelmeNo.getInstance().getCurrentUser() != null){
			PelmeNo.getInstance().getCurrentUser().deleteObserver(this);
		}
		PelmeNo.getInstance().getTracker().detach();
		unbindFeedService();		

		// Each bar gets its teardown hooks and has location tracking stopped before the list and
		// flipper are emptied.
		for(LiveBar lb : mLiveBars){
			lb.prepareForOnDestroy();
			lb.onDestroy();
			lb.onParentDestroy(this);
			lb.stopTracking(getLocationManager());
		}
		mLiveBars.clear();
		vf.removeAllViews();
		feedRegistry.detach();
		feedRegistry = null;
		mLocationManager = null;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.tabbar_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		boolean handled = true;
		if(itemId == R.id.help){
			// The request code is masked to its low 16 bits, since the support FragmentActivity
			// accepts only codes that fit in 16 bits; onActivityResult applies the same mask so
			// the codes compare equal.
			startActivityForResult(new Intent(this, HelpActivity.class), R.id.RequestCodeHelpActivity & 0xFFFF);
		}
		else{
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private LocationManager getLocationManager(){	
		// mLocationManager is only ever assigned null in this class, so each call looks the
		// service up again through getSystemService.
		return mLocationManager == null? (LocationManager) getSystemService(Context.LOCATION_SERVICE) : mLocationManager;
	}

	/**
	 * Matches by LiveBarSetting.equals, so building from the same settings again skips bars that
	 * already exist.
	 */
	private boolean isLiveBarInitialized(LiveBarSetting lbSetting){
		boolean result = false;
		for(LiveBar livebar : mLiveBars){
			if(lbSetting.equals(livebar.getLiveBarSetting())){
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Removes only the first bar with an equal setting, from both the list and the flipper; break
	 * leaves the loop right after the removal, before the iterator could see the changed list.
	 */
	private void removeLiveBar(LiveBarSetting lbSetting){
		for(LiveBar livebar : mLiveBars){
			if(lbSetting.equals(livebar.getLiveBarSetting())){
				mLiveBars.remove(livebar);
				vf.removeView(livebar);
				break;
			}
		}
	}
	/**
	 * If called again, bars already built are kept, newly valid settings gain a bar and invalid
	 * ones lose theirs; the feed service is bound again on each call.
	 */
	protected void initializeLiveBars() {
		Log.d(TAG, "initializeLiveBars()");
		bindFeedService();	
		LiveBarSettings lbSettings = PelmeNo.getInstance().getGeneralSettings().getLiveBarSettings();
		PelmeNo.getInstance().getGeneralSettings().getLiveFeedSettings();
		if(lbSettings != null){
			Class<?> handler;
			LiveBarFactoryInterface factory;
			for(LiveBarSetting lbSetting : lbSettings.getSettings()){
				Log.d(TAG, "className:" + lbSetting.getClassName());
				if(lbSetting.isValid()){
					if(!isLiveBarInitialized(lbSetting)){
						try {
							Log.d(TAG, "Loading " + lbSetting.getClassName());
							// The setting's class name is resolved inside the livebar.factory
							// package, so each factory needs a public no-argument constructor for
							// newInstance; any exception caught below is logged and that setting
							// is skipped.
							handler = Class.forName("com.dalnetix.pelmeno.android.livebar.factory."+lbSetting.getClassName());
							factory = (LiveBarFactoryInterface) handler.newInstance();
							// init receives this activity, the location manager, the cached feed
							// settings and the shared registry before buildLiveBar is called.
							factory.init(this, getLocationManager(), PelmeNoCache.sharedCache().getAppSettings().getFeedSettings(), feedRegistry);
							Log.d(TAG, "Done init()");
							LiveBar lb = factory.buildLiveBar(lbSetting, null);
							Log.d(TAG, "Done buildLiveBar()");
							if(lb != null){
								// A bar that reports itself invalid is dropped unadded, and
								// continue also skips factory.detach for that factory.
								if(!lb.isValidLiveBar()){
									continue;
								}
								Log.d(TAG, "adding className:" + lbSetting.getClassName());
								// Visibility follows the favourite flag; addLiveBar puts only
								// visible bars into the flipper, but every bar goes into mLiveBars
								// and gets a quick navigation icon.
								lb.setVisible(lbSetting.isFavorite());
								addLiveBar(lb);
							}
							factory.detach();
						} catch (ClassNotFoundException e) {
							Log.e(TAG, "ClassNotFoundException: "+e.getLocalizedMessage(), e);
						} catch (SecurityException e) {
							Log.e(TAG, "SecurityException: "+e.getLocalizedMessage(), e);
						} catch (InstantiationException e) {
							Log.e(TAG, "InstantiationException: "+e.getLocalizedMessage(), e);
						} catch (IllegalAccessException e) {
							Log.e(TAG, "IllegalAccessException: "+e.getLocalizedMessage(), e);
						}
					}
				}else{
					removeLiveBar(lbSetting);
				}
			}
			// The icon grid is rebuilt after the loop so it shows every bar just added.
			addMenuIconsForQuickNavigationToTopMenuOverlay();
		}
	}

	/**
	 * The list gains the bar first so later lifecycle forwarding includes it, pending fragment
	 * transactions are executed next, and only then is a visible bar attached to the flipper.
	 */
	private void addLiveBar(LiveBar lb) {
		mLiveBars.add(lb);
		// a complex layout leaves its main view for the host to attach, as PendingFragment does
		if(lb.isComplexLayout()){
			lb.addView(lb.getMainView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		// the tab fragments that the bar has built take their tab content now, while it is the last bar
		getSupportFragmentManager().executePendingTransactions();
		if(lb.isVisible()){
			vf.addView(lb);
		}
	}

	/**
	 * Tapping the drop-down strip or the down button slides the overlay in and disables the strip;
	 * the up button slides it out and re-enables the strip, and when that slide ends the down
	 * button shows and the overlay hides.
	 */
	protected void initializeQuickNavigationTopOverlay() {
		toplayoutSlideDownButtonLayout = this.findViewById(R.id.toplayoutSlideDownButtonLayout);
		toplayoutQuickNavigtionMenuOverlay = this.findViewById(R.id.toplayoutMenuOverlay);
		buttonSlideMenuOverlayDown = this.findViewById(R.id.buttonSlideMenuOverlayDown);

		final View.OnClickListener dropDownListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toplayoutSlideDownButtonLayout.setClickable(false);

				toplayoutQuickNavigtionMenuOverlay.setVisibility(View.VISIBLE);
				toplayoutQuickNavigtionMenuOverlay.startAnimation(menuSlideDown);
			}
		};
		toplayoutSlideDownButtonLayout.setClickable(true);
		toplayoutSlideDownButtonLayout.setOnClickListener(dropDownListener);
		buttonSlideMenuOverlayDown.setOnClickListener(dropDownListener);
		// The overlay hides only when the slide-up finishes, so it stays visible throughout the
		// animation.
		menuSlideUp.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				buttonSlideMenuOverlayDown.setVisibility(View.VISIBLE);
				toplayoutQuickNavigtionMenuOverlay.setVisibility(View.INVISIBLE); 
			}
		});
		buttonSlideMenuOverlayUp = this.findViewById(R.id.buttonSlideMenuOverlayUp);
		buttonSlideMenuOverlayUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	  

				toplayoutQuickNavigtionMenuOverlay.startAnimation(menuSlideUp);
				toplayoutSlideDownButtonLayout.setClickable(true);
			}
		});
	}

	/**
	 * Compares each child with equals and returns that child, or null when the bar is not
	 * currently in the flipper.
	 */
	private LiveBar findLiveBarInFlipper(LiveBar lb){
		LiveBar result = null;
		LiveBar childAt;
		for(int i = 0 ; i< vf.getChildCount() ; i++ ){
			childAt = (LiveBar) vf.getChildAt(i);
			if(lb.equals(childAt)){
				result = childAt;
				break;
			}
		}
		
		return result;
	}

	/**
	 * id is an index into mLiveBars, not a view id; the bar is stored as the icon's tag so the
	 * click handler can find it.
	 */
	public View createButtonSelectorView(int id) {
		LiveBar lb = mLiveBars.get(id);
		View button = lb.getMenuIconView();
		button.setTag(lb);
		button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Taps while fully maximized are ignored; from any other state the bar is selected
				// through gotoLiveBar.
				if(!isLiveBarMaximized()){
					gotoLiveBar((LiveBar) v.getTag());
				}
			}
		});
		return button;		
	}

	/**
	 * Each row interleaves icons with spacer cells, so a full row has 7 cells and columns 1, 3 and
	 * 5 are the spacers made stretchable below.
	 */
	private static final int ICONS_PER_ROW = 4;

	private void addMenuIconsForQuickNavigationToTopMenuOverlay() {
		Log.d(TAG, "addMenuIconsForQuickNavigationToTopMenuOverlay:" + mLiveBars.size());
		// With no bars the previous grid stays, since this return comes before removeAllViews.
		if (mLiveBars.size() == 0) {
			return;
		}
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearTable);
		layout.removeAllViews();
		TableLayout tl = new TableLayout(this);
		TableLayout.LayoutParams tlp = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT);
		tl.setLayoutParams(tlp);
		int margin = MainApp.context.getPixels(5);
		tlp.setMargins(margin, margin, margin, margin);
		tl.setStretchAllColumns(false);
		tl.setColumnStretchable(1, true);
		tl.setColumnStretchable(3, true);
		tl.setColumnStretchable(5, true);
		layout.addView(tl);

		TableRow tableRow = null;

		ArrayList<View> buttonArray = new ArrayList<View>();

		int i;
		// Example with 6 bars: row one is icon, spacer, icon, spacer, icon, spacer, icon; row two
		// holds icons 4 and 5, each followed by a spacer, leaving col at 1.
		for (i = 0; i < mLiveBars.size(); i++) {
			buttonArray.add(createButtonSelectorView(i));
		}
		int col = 0;
		for (i = 0; i < buttonArray.size(); i++) {
			col = i % ICONS_PER_ROW;
			if (col == 0) {
				tableRow = new TableRow(this);
				tl.addView(tableRow);
			}
			tableRow.addView(buttonArray.get(i));
			if (col < (ICONS_PER_ROW - 1)) {
				tableRow.addView(new LinearLayout(this));
			}
		}
		// fill the remaining columns of the last row with empty cells
		if (col < (ICONS_PER_ROW - 1)) {
			// Continuing that example, i runs over 2 and 3, adding empty cell, spacer, empty cell,
			// so row two also ends with 7 cells; when the count is a multiple of 4, col ends at 3
			// and nothing is added.
			for (i = col + 1; i < ICONS_PER_ROW; i++) {
				col = i % ICONS_PER_ROW;
				LinearLayout emptyCell = new LinearLayout(this);
				emptyCell.setLayoutParams(new LinearLayout.LayoutParams(MainApp.context.getPixels(70), MainApp.context.getPixels(70)));
				tableRow.addView(emptyCell);
				if (col < (ICONS_PER_ROW - 1)) {
					tableRow.addView(new LinearLayout(this));
				}
			}
		}
	}

	/**
	 * Settings whose URL has no registered feed are skipped; matched feeds get the interval
	 * written directly into the shared registry entry.
	 */
	protected void updateFeedIntervals(){
		LiveFeedSettings lfSettings = PelmeNo.getInstance().getGeneralSettings().getLiveFeedSettings();
		FeedRegistry.Feed feed;
		for(LiveFeedSetting liveFeedConfiguration : lfSettings.getSettings()){
			feed = feedRegistry.findFeed(liveFeedConfiguration.getUrl());
			if(feed != null){
				feed.refreshIntervalMinutes = liveFeedConfiguration.getRefreshDefaultMinutesOrNegative();
			}
		}
	}

	/**
	 * Runs on GeneralSettingsUpdated; updatePass comes first and then every bar refreshes itself.
	 */
	protected void updateGeneralItems() {
		updatePass();
		for(LiveBar lb : mLiveBars){
			lb.updateSelf();
		}
	}

	/**
	 * Does nothing in this class; a subclass can override it to react to user and general settings
	 * updates.
	 */
	public void updatePass() {}
	
	/**
	 * Bars stop location tracking here, matching the start in onPostResume.
	 */
	protected void onStop() {
		Log.d("RTP", "onStop()");
		for(LiveBar lb: mLiveBars){
			lb.stopTracking(getLocationManager());
			lb.onParentPause(this);
		}
		super.onStop();
	}
	protected void onPause(){
		Log.d(TAG, "onPause()");
		for(LiveBar lb: mLiveBars){
			lb.onPause();
		}
		super.onPause();
	}
	protected void onStart(){
		Log.d(TAG, "onStart()");
		super.onStart();
		for(LiveBar lb: mLiveBars){
			lb.onStart();
		}
	}
	protected void onResume(){
		Log.d(TAG, "onResume()");

		super.onResume();
		for(LiveBar lb: mLiveBars){
			lb.onResume();
		}
	}
	/**
	 * Does nothing while already on; otherwise it creates a new wake lock and registers the
	 * listener for the default proximity sensor.
	 */
	private void turnProximitySensorOn() {
		if(!lockIsWork){
			Log.d("RTP", "Turning proximity sensor on.");
			PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
			wl = pm.newWakeLock(PROXIMITY_SCREEN_OFF_WAKE_LOCK, "RTP");
			
			sm.registerListener(sensorListener,
					sm.getDefaultSensor(Sensor.TYPE_PROXIMITY),
					SensorManager.SENSOR_DELAY_NORMAL);
			isInitialed = true;
			lockIsWork = true;
		}
	}
	/**
	 * Does nothing while already off, so onDestroy can call it whatever the setting; otherwise it
	 * unregisters, releases a held lock and clears lockIsWork.
	 */
	private void turnProximitySensorOff() {
		if(lockIsWork){
			Log.d("RTP", "Turning proximity sensor off.");

			sm.unregisterListener(sensorListener, sm.getDefaultSensor(Sensor.TYPE_PROXIMITY));
			if(wl!= null && (isInitialed)){
				if(wl.isHeld()){
					wl.release();
				}
			}
			lockIsWork = false;
		}
	}

	/**
	 * Only stops automatic flipping; the animations set by turnAutoSlideLiveBarsOn stay on the
	 * flipper.
	 */
	private void turnAutoSlideLiveBarsOff(){
		if(vf != null){
			vf.stopFlipping();	
		}
	}
	//Auto-slide the live bars every 15 seconds
	private void turnAutoSlideLiveBarsOn(){
		// Uses the slow pair, so each automatic flip ends in slowLeftOutAnim's listener and
		// schedules doSecondAnimation, which does nothing unless a target is pending;
		// setAnimateFirstView(false) shows the first view without animating it in.
		if(vf != null){
			vf.setFlipInterval(15000);
			vf.setInAnimation(slowLeftInAnim);
			vf.setOutAnimation(slowLeftOutAnim);
			vf.setAnimateFirstView(false);
			vf.startFlipping();
		}
	}
	/**
	 * Selects the first bar whose ID is Weather_Info without maximizing, since gotoLiveBarHeader
	 * schedules no maximize.
	 */
	private void swtichToWeatherLiveBars(){
		for(LiveBar livebar : mLiveBars){
			if("Weather_Info".equals(livebar.getLiveBarSetting().getLiveBarID())){
				gotoLiveBarHeader(livebar);
				break;
			}
		}
	}
	/**
	 * Two detectors: one on layout_main with the bar reactions, and one shared by the five
	 * top-overlay views with the overlay reactions; each touch listener returns the detector's
	 * result, which decides whether the touch is consumed.
	 */
	protected void initializeGestureDetection() {

		final GestureDetector gestureDetector = new GestureDetector(new SwipeGestureDetector(reactions));
		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(TAG, "onTouch:"+v);
				return gestureDetector.onTouchEvent(event);
			}
		};

		View layout = findViewById(R.id.layout_main);
		layout.setOnTouchListener(gestureListener);
		final GestureDetector topBarGestureDetector = new GestureDetector(new SwipeGestureDetector(topBarReactions));
		View.OnTouchListener topBarGestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(TAG, "onTouch:"+v);
				return topBarGestureDetector.onTouchEvent(event);
			}
		};
		findViewById(R.id.toplayoutSlideDownButtonLayout).setOnTouchListener(topBarGestureListener);
		findViewById(R.id.toplayoutMenuOverlaySub).setOnTouchListener(topBarGestureListener);
		findViewById(R.id.scrollViewTopLayoutMenuOverlay).setOnTouchListener(topBarGestureListener);
		findViewById(R.id.buttonSlideMenuOverlayUp).setOnTouchListener(topBarGestureListener);
		findViewById(R.id.buttonSlideMenuOverlayDown).setOnTouchListener(topBarGestureListener);
	}

	/**
	 * Docks the flipper to the bottom at the strip height and marks it MINIMIZED; used at the end
	 * of a slide-down and at the start of doMaximize.
	 */
	private void resetFlipperPos(){
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				MainApp.context.getPixels(TOP_SECTION_HEIGHT)
		);
		lp.gravity = Gravity.BOTTOM;
		vf.setLayoutParams(lp);

		liveBarState = LiveBarState.MINIMIZED;
	}

	/**
	 * Acts only from MINIMIZED. It re-docks the flipper, stops auto flipping so pages stay put
	 * while maximized, then lets the current bar decide: only when transitionToMaximized returns
	 * true is the flipper made full-size and slid up, with the drop-down strip disabled.
	 */
	private void doMaximize(){

		if(!isLiveBarMinimized()){
			return;
		}
		resetFlipperPos();



		if(isLiveBarMinimized()){
			if(vf.isFlipping()){
				turnAutoSlideLiveBarsOff();
			}
			//( not minimized and not maximized) or in transition,  don't do any animation, take no action
			//transition to maximized should return true to look for maximized state
			if(((LiveBar) vf.getCurrentView()).transitionToMaximized()){

				vf.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
						ViewGroup.LayoutParams.FILL_PARENT));
				vf.startAnimation(slideUp);
				toplayoutSlideDownButtonLayout.setClickable(false);
			}
		}

	}

	/**
	 * Acts only from MAXIMIZED and only if the current bar agrees through transitionToMinimized;
	 * the state stays MAXIMIZED until the slide-down listener starts, and auto flipping resumes if
	 * the setting is on at that moment.
	 */
	public void doMinimize() {
		if(isLiveBarMaximized()){
			//transitionToMinimized should return true to do animation
			if(((LiveBar) vf.getCurrentView()).transitionToMinimized()){
				vf.startAnimation(slideDown);
				if(PelmeNo.getInstance().getGeneralSettings().isAutoRotateLiveBarsOn()){
					turnAutoSlideLiveBarsOn();
				}
				toplayoutSlideDownButtonLayout.setClickable(true);
			}
		}
	}


	private boolean isLiveBarMaximized(){

		return liveBarState == LiveBarState.MAXIMIZED;
	}

	/**
	 * A livebar only counts as minimized once the slide-down animation has completed
	 */
	private boolean isLiveBarMinimized(){	
		return liveBarState == LiveBarState.MINIMIZED;
	}
	/**
	 * Removes at most one child, the first whose setting is not a favourite; break is needed
	 * because removing shifts the indexes of later children.
	 */
	private void resetFlipper() {
		LiveBar lb;
		for(int i=0; i< vf.getChildCount() ; i++ ){
			lb = (LiveBar) vf.getChildAt(i);
			if(!lb.getLiveBarSetting().isFavorite()){
				vf.removeViewAt(i);
				break;
			}
		}

	}


	/**
	 * Reads the flag written by showFirstHelpScreenIfTrainingHasNotBeenViewed; the preference file
	 * and key share the INITIAL_HELP name, and a missing entry counts as not viewed.
	 */
	public boolean hasInitialTrainingHelpBeenViewed() {
		return (getBaseContext().getSharedPreferences(INITIAL_HELP, MODE_PRIVATE).getBoolean(INITIAL_HELP, false) );
	}


	private final String INITIAL_HELP = "initial-help";


	protected void showFirstHelpScreenIfTrainingHasNotBeenViewed() {
		if(!hasInitialTrainingHelpBeenViewed()){
			quickStartInfo = new QuickStartInfo();
			quickStartInfo.show();
			SharedPreferences preferences = getSharedPreferences(INITIAL_HELP, MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// The flag is saved as soon as the quick start is shown, so it appears once even if
			// the user leaves before finishing; commit writes synchronously.
			editor.putBoolean(INITIAL_HELP, true);
			editor.commit();
		}
	}

	/**
	 * Has the public void (View) form that an android:onClick attribute requires; does nothing
	 * until the quick start has been shown.
	 */
	public void goNext(View view){
		if(quickStartInfo!=null){
			quickStartInfo.goNext();
		}
	}



	/**
	 * Steps through the children of quickInfoFlipper; quickInfoFlipperPos is the index of the
	 * child on screen, starting at 1 because show has already advanced once.
	 */
	private class QuickStartInfo{

		ViewFlipper quickInfoFlipper;

		int quickInfoFlipperPos;

		private Animation inFromRightAnimation() {

			Animation inFromRight = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
					Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
			);
			inFromRight.setDuration(500);
			inFromRight.setInterpolator(new AccelerateInterpolator());
			return inFromRight;
		}


		private Animation outToLeftAnimation() {
			Animation outtoLeft = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT,  +0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
					Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
			);
			outtoLeft.setDuration(500);
			outtoLeft.setInterpolator(new AccelerateInterpolator());
			return outtoLeft;
		}

		/**
		 * Example with 4 children: after show pos is 1, two calls move to children 2 and 3, and
		 * the next call makes pos 4, which reaches the count, so the flipper is hidden instead.
		 */
		public void goNext(){
			quickInfoFlipperPos ++;
			if(quickInfoFlipperPos >= quickInfoFlipper.getChildCount()){
				quickInfoFlipper.setVisibility(View.GONE);
			}else{
				// Each page's background web view is loaded with a plain black page before that
				// page is shown.
				WebView bgWebView = (WebView) quickInfoFlipper.getChildAt(quickInfoFlipperPos).findViewById(R.id.bgWebview);
				if(bgWebView != null){
					bgWebView.setBackgroundColor(Color.TRANSPARENT);
					String data = "<!DOCTYPE html><head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"> </head><body style=\"background-color: #000000;\"></body></html>";
					bgWebView.loadData(data, "text/html", "UTF-8");
				}
				quickInfoFlipper.showNext();
			}
		}
		/**
		 * Shows the overlay flipper on a black background, prepares the first child's web view and
		 * advances past that first child.
		 */
		public void show(){
			quickInfoFlipper = (ViewFlipper) findViewById(R.id.quickInfoFlipper);
			quickInfoFlipper.setVisibility(View.VISIBLE);
			quickInfoFlipper.setBackgroundColor(Color.BLACK);
			WebView bgWebView = (WebView) quickInfoFlipper.findViewById(R.id.bgWebview);
			if(bgWebView != null){
				bgWebView.setBackgroundColor(Color.TRANSPARENT);					
				String data = "<!DOCTYPE html><head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"> </head><body style=\"background-color: #000000;\"></body></html>";
				bgWebView.loadData(data, "text/html", "UTF-8");
			}
			quickInfoFlipper.showNext();
			quickInfoFlipperPos = 1;
		}
	}



	/**
	 * Acts only while the activity is not finishing and no logout is pending; the notification's
	 * string form picks the action, and any other string is ignored.
	 */
	public void update(Observable observable, Object data) {
		Log.d(TAG, "update()");

		if(!isFinishing()){
			Log.d(TAG, "update:"+data.toString());
			// live bar settings updates need no handling here
			if(!PelmeNo.getInstance().shouldLogout() && !data.toString().contentEquals("LiveBarSettingsUpdated")){
				if(data.toString().contentEquals("LiveFeedSettingsUpdated")){
					updateFeedIntervals();
				}else if(data.toString().contentEquals("GeneralSettingsUpdated")){
					updateGeneralItems();
				}else if(data.toString().contentEquals("USER_UPDATED")){
					updatePass();
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged (Configuration inNewConfig){
		Log.d(TAG, "onConfigurationChanged:");
		super.onConfigurationChanged(inNewConfig);

	}
	private void debugSettings(){
		return;

	}
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed:");
		debugSettings();
		// While maximized, back slides the bars down instead of leaving; in every other state,
		// including mid-slide, the default back handling runs.
		if(isLiveBarMaximized()){
			//do swipe down
			doMinimize();
		}
		else{
			super.onBackPressed();
		}
	}

	/**
	 * Every bar sees every result, so each bar must check requestCode itself.
	 */
	public void loopLiveBarResults(int requestCode, int resultCode, Intent data) {
		for(LiveBar livebar: mLiveBars){
			livebar.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult: " +requestCode + "," + resultCode + "," + data);

		// Bars receive the result before the help check below, so they also see the help
		// activity's result.
		loopLiveBarResults(requestCode, resultCode, data);
		// Uses the same 16-bit mask as onOptionsItemSelected; the quick start result from the help
		// screen opens QuickHelpActivity.
		if (resultCode == R.id.ResultCodeHelpRunQuickStart && requestCode == (R.id.RequestCodeHelpActivity & 0xFFFF)) {
			startActivity(new Intent(getBaseContext(), QuickHelpActivity.class));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Runs 600 ms after gotoLiveBar; the state check skips it if by then the bars are mid-slide or
	 * already maximized.
	 */
	private final Runnable mMaximizeThread = new Runnable() {
		public void run() {
			if(isLiveBarMinimized()){
				doMaximize(); //only maximizes if minimized
			}
		}
	};
	/**
	 * Minimizes first if needed, records the target, makes sure it is in the flipper and starts
	 * doSecondAnimation; if the target is already current that call clears it and maximizes at
	 * once, otherwise the slow flip runs and its end, together with the delayed mMaximizeThread,
	 * leads to maximizing.
	 */
	public void gotoLiveBar(LiveBar lb) {
		if(isLiveBarMaximized()){
			doMinimize();
		}
		Log.d(TAG, "gotoLiveBar:"+lb);
		goToThisLivebar = lb;
		//make sure the target live bar is in the flipper before switching to it
		if(findLiveBarInFlipper(goToThisLivebar) == null){
			vf.addView(goToThisLivebar);
		}
		doSecondAnimation();
		// Only when the state is MINIMIZED right now; after doMinimize above it is still MAXIMIZED
		// or going down, so no delayed maximize is scheduled.
		if(isLiveBarMinimized()){

			h.postDelayed(mMaximizeThread, 600);
		}
	}

	/**
	 * Same selection as gotoLiveBar but without setting animations or maximizing: it jumps
	 * straight to the target's index, or advances one page if the target is missing, and clears
	 * the target only when it is already current.
	 */
	public void gotoLiveBarHeader(LiveBar lb) {
		if(isLiveBarMaximized()){
			doMinimize();
		}
		Log.d(TAG, "gotoLiveBar:"+lb);
		goToThisLivebar = lb;
		//make sure the target live bar is in the flipper before switching to it
		if(findLiveBarInFlipper(goToThisLivebar) == null){
			vf.addView(goToThisLivebar);
		}
		if(goToThisLivebar != null){
			LiveBar liveBar = (LiveBar) vf.getCurrentView();
			if(!liveBar.equals(goToThisLivebar)){

				int index = -1;
				for(int i = 0 ; i < vf.getChildCount() ; i++){
					if(vf.getChildAt(i).equals(goToThisLivebar)){
						index = i;
						break;
					}
				}
				if(index >=0){
					vf.setDisplayedChild(index);
				}
				else{
					vf.showNext();
				}


			}
			else{
				goToThisLivebar = null;
			}

		}	}


	/**
	 * Every bar reloads its settings on any preference change, whatever the key.
	 */
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		Log.d(TAG, "onSharedPreferenceChanged()");
		for(LiveBar livebar: mLiveBars){
			livebar.updateSettings();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		
		boolean rval = false;
		for(LiveBar lb: mLiveBars){
			// The bar's call comes first in the OR so every bar receives the key even after one
			// has handled it; the key reaches the superclass only if no bar handled it.
			rval = lb.onKeyDown(keyCode, event) || rval;
		}
		
		if(rval){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        
        // keep the new intent so getIntent() returns it
        setIntent(intent);
	}
}
