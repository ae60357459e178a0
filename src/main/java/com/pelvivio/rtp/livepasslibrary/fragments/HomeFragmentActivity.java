/*
 * Hosts the main screen: a sliding side menu plus a content frame whose fragment changes when
 * tiles, menu entries, live-bar requests or activity results arrive. The activity publishes itself
 * through a static reference. It binds the feed service and hands that service a fresh
 * FeedRegistry. Two observables, the shared settings cache and the notification controller, both
 * feed into update(), which switches the proximity screen-off lock, refreshes the unread badge, or
 * queues notification and payment navigation for onResume. EventBus summary and sync events,
 * registered only while resumed, turn into one tracked alert dialog whose buttons call back into
 * the presenter.
 */
package com.pelvivio.rtp.livepasslibrary.fragments;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivio.mobile.lib.pulltorefresh.PullToRefreshAttacher;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.HelpFragment;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.HomeFragment;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.PendingFragment;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.SettingsFragment;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.SignInFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.service.feed.FeedRegistry;
import com.pelvivio.rtp.livepasslibrary.service.feed.FeedService;
import com.pelvivio.rtp.livepasslibrary.service.feed.observable.FeedObservable;
import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.dalnetix.pelmeno.android.notifications.ralnevan.NotificationController;
import com.dalnetix.pelmeno.android.runtracker.presenter.SummaryEvent;
import com.dalnetix.pelmeno.android.runtracker.presenter.SyncProcessEvent;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.settings.LiveBarSettings;
import com.ralnevan.rn.RichNotifFragment;
import com.slidingmenu.jflib.SlidingMenu;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

/**
 * <p>
 * Main application controller, set the action bar and slide menu for different content.
 * This activity binds the feed service and hands it the feedRegistry object,
 * so the service can notify the observers when the feeds are updated.
 * </p>
 */
public class HomeFragmentActivity extends HomeBaseFragmentActivity implements Observer, PelmeNoFragmentActivityControllable, IHomeView {

    private static final String TAG = HomeFragmentActivity.class.getSimpleName();
    /**
     * Passed as the lock level to PowerManager.newWakeLock in turnProximitySensorOn; the proximity
     * listener acquires that lock to blank the screen.
     */
    private static final int PROXIMITY_SCREEN_OFF_WAKE_LOCK = 32;
    private PullToRefreshAttacher mPullToRefreshAttacher;
    private FeedObservable feedObservable;

    //with this, this activity can be use for the service and fragment dynamically
    private static HomeFragmentActivity mDynamicInstance = null;

    /**
     * Null until onServiceConnected runs, and set back to null on disconnect or unbind, so any
     * caller must check it before use.
     */
    protected FeedService feedService;

    protected FeedRegistry feedRegistry;
    /**
     * Set as soon as bindService is called, and cleared in unbindFeedService so unbindService is
     * only called for a live binding.
     */
    private boolean feedServiceBound;
    private SensorManager mSensorManager;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Becomes true on the first turnProximitySensorOn and is never reset, so afterwards it only
     * shows that mWakeLock has been created at some point.
     */
    private Boolean sensorIsInitialed = false;
    /**
     * True while the proximity listener is registered; it makes turning the sensor on or off
     * idempotent and gates the listener's handling.
     */
    private Boolean sensorLockIsWork = false;
    private HomePresenter presenter;
    private AlertDialog alertDialog = null;
    /**
     * Rich-notification extras, taken from the launch intent or from a wake-up Bundle in update();
     * the notification screen opens only when both are non-null.
     */
    private String retreveLocation = null;
    private String richNotificationId = null;
    /**
     * Set by update() when a notification wake-up arrives, and consumed once in onResume so the
     * fragment switch happens while the activity is in the foreground.
     */
    private boolean needTransToNoti = false;
    /**
     * Records a payment-return notice that arrived while paused, so onResume can run
     * paymentBackOnCall later instead of dropping it.
     */
    private boolean paymentBack = false;
    /**
     * Starts true because the activity is not resumed until onResume first runs; update() reads it
     * to choose between acting now and deferring.
     */
    private boolean isPaused=true;

    /**
     * Only acquires the screen-off lock, at a reading of 5 or less; readings above 5 do nothing
     * here, so the lock is released only by turnProximitySensorOff.
     */
    final SensorEventListener sensorListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {

            try {
                // check if the sensor is on first
                float[] values = event.values;

                if (values != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY && sensorLockIsWork) {

                    // For a proximity sensor values[0] is the distance, for example 0 when
                    // covered, which leads to acquire, and 8 when uncovered, which is ignored; the
                    // isHeld check stops the lock from being acquired twice.
                    if (values[0] <= 5) {
                        if (!mWakeLock.isHeld()) {
                            mWakeLock.acquire(); // screen off
                        }
                    }
                }
            } catch (RuntimeException e) {
                // Any runtime failure turns the proximity setting off in the shared app settings
                // and tells the user by toast.
                PelmeNoCache.sharedCache().getAppSettings().setProximitySensor(false);
                Toast.makeText(getBaseContext(), getString(R.string.error_proximity_not_available),
                        Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Binding completes asynchronously, so feedService is only usable after onServiceConnected;
     * this callback passes the registry that onPostCreate has already created.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {

            // We've bound to LocalService, cast the IBinder and get
            // LocalService instance
            FeedService.LocalBinder binder = (FeedService.LocalBinder) service;
            // The cast holds only for the in-process FeedService binder returned to
            // bindFeedService.
            feedService = binder.getService();

            // We bound the feed service, apply the FeedRegistry object
            feedService.setFeedRegistry(feedRegistry);
        }

        // Android calls this only when the service is lost unexpectedly, not after unbindService,
        // which is why unbindFeedService also clears the field.
        public void onServiceDisconnected(ComponentName arg0) {

            // the service is gone, drop the reference
            feedService = null;
        }
    };

    public HomeFragmentActivity() {
        super(R.string.app_name);
    }

    /**
     * Returns the instance stored by onCreate and cleared in onDestroy, so it is null before
     * creation and after destruction.
     */
    public static HomeFragmentActivity getCurrentInstance() {

        String env = MainApp.getUniqueInstance().getEnvironemnt();
        if ("DEV".equals(env)) {

        } else if ("QA".equals(env)) {

        }

        return mDynamicInstance;
    }

    /**
     * Returns null before onPostCreate has run, because the registry is created there and not in
     * onCreate.
     */
    public FeedRegistry getFeedRegistry() {

        return feedRegistry;
    }

    /**
     * this method allow add the observer any time when the App need listening the model change.
     *
     * @param observer
     */
    public void applyObserver(Observer observer) {

        // feedObservable is created in onCreate, so this may only be called after onCreate.
        Log.d(TAG, "Observer updated: add observer " + observer);
        feedObservable.addObserver(observer);
    }


    /**
     * Called when the activity is first created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The analytics start is logged only when a provider is configured, and it pairs with
        // logActivityEnd in onStop.
        super.onCreate(savedInstanceState);
        if (MainApp.getUniqueInstance().getAnalyticsProvider()!=null) MainApp.getUniqueInstance().getAnalyticsProvider().logActivityStart(this);

        // The presenter is created first because onResume, onPause, onDestroy and the dialog
        // buttons all call into it.
        presenter = new HomePresenter(this);

        if (getIntent() != null) {

            // A notification launch carries both extras; if either one is missing, the
            // rich-notification screen below is skipped.
            retreveLocation = getIntent().getStringExtra("com.ralnevan.sdk.rn.RETRIEVE_LOCATION");
            richNotificationId = getIntent().getStringExtra("com.ralnevan.sdk.rn.RICH_NOTIFICATION_ID");
        }

        // Attach the PullToRefreshBase
        this.mPullToRefreshAttacher = new PullToRefreshAttacher(this);

        // Use new FeedObservable to notify the observer when it available
        feedObservable = new FeedObservable();

        // set the activity instance, for the static access
        mDynamicInstance = this;
        // The static instance is published before the layout and the first fragment exist, so
        // fragments created by navigateTo can already reach it.
        setContentView(R.layout.content_frame);

        // The default fragment is shown first; when notification extras are present, the
        // rich-notification fragment is then pushed over it under the tag "richNotif".
        navigateTo(mCurrentFragment);

        if (retreveLocation != null && richNotificationId != null) {

            RichNotifFragment richNotifFragment = new RichNotifFragment();
            Bundle args = new Bundle();
            args.putString("com.ralnevan.sdk.rn.RETRIEVE_LOCATION", retreveLocation);
            args.putString("com.ralnevan.sdk.rn.RICH_NOTIFICATION_ID", richNotificationId);
            args.putString("title", getString(R.string.notif_details));
            richNotifFragment.setArguments(args);
            navigateTo(richNotifFragment, "richNotif");
        }

        // accept the full screen touch slide mode by default
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        // default the 'HomeFragment'
        currentFragmentTag = "Home";


        // start observing the application settings changes
        PelmeNoCache.sharedCache().addObserver(this);

        // The sensor manager is kept for the whole lifetime of the activity because update() can
        // turn the proximity lock on or off later.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // observe the notification badge count changes
        NotificationController.getInstance().addObserver(this);

        // Applies the stored proximity preference on start; when there is no sensor manager or no
        // settings object, the sensor stays off.
        ApplicationSettings applicationSettings = PelmeNoCache.sharedCache().getAppSettings();
        // Using proximity sensor?
        if (mSensorManager != null && applicationSettings != null) {
            if (applicationSettings.isProximitySensorOn()) {
                turnProximitySensorOn();
            } else {
                turnProximitySensorOff();
            }
        }
    }

    @Override
    public Context getAppContext() {

        return this;
    }


    /**
     * This activity being stopped
     */
    @Override
    public void onStop() {
        if (MainApp.getUniqueInstance().getAnalyticsProvider()!=null) MainApp.getUniqueInstance().getAnalyticsProvider().logActivityEnd(this);
        super.onStop();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Registration is paired with the unregister in onPause, so the onEventMainThread handlers
        // only show dialogs while the activity is in the foreground.
        EventBus.getDefault().register(this);
        isPaused=false;

        // Refreshes the badge on every resume, since count changes may have arrived while the
        // activity was paused; a count of 0 hides the badge.
        int count = NotificationController.getInstance().getTotalUnreadNoti();
        Log.d(TAG, "NavigationButton Badge Message count = " + count);
        TextView badgeView = (TextView) actionBar.findViewById(R.id.navBadgeValueLabel);
        Log.d(TAG, "NavigationButton Badge badgeView = " + badgeView);
        if (badgeView != null) {

            if (count > 0) {
                badgeView.setText("" + count);
                badgeView.setVisibility(View.VISIBLE);
            } else
                badgeView.setVisibility(View.INVISIBLE);
        }

        // Handles the wake-up queued by update(); the flag is cleared before navigating, so each
        // wake-up opens the screen once.
        if (needTransToNoti && retreveLocation != null && richNotificationId != null) {
            needTransToNoti = false;
            RichNotifFragment richNotifFragment = new RichNotifFragment();
            Bundle args = new Bundle();
            args.putString("com.ralnevan.sdk.rn.RETRIEVE_LOCATION", retreveLocation);
            args.putString("com.ralnevan.sdk.rn.RICH_NOTIFICATION_ID", richNotificationId);
            args.putString("title", getString(R.string.notif_details));
            richNotifFragment.setArguments(args);
            navigateTo(richNotifFragment, "richNotif");
        }

        // Runs a payment return that update() deferred while the activity was paused.
        if (paymentBack) {
            paymentBack = false;
            Log.d("Robin", "call pb in re");
            paymentBackOnCall();
        }
        // The presenter is resumed last, after the badge and any pending navigation have been
        // applied.
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        // The presenter is paused before the EventBus unregister, and isPaused is set after it, so
        // update() defers payment handling from this point on.
        super.onPause();
        presenter.onPause();

        EventBus.getDefault().unregister(this);
        isPaused=true;
    }

    /**
     * While turning sensor on, should set state to everything that is working on.
     */
    private void turnProximitySensorOn() {
        // The guard stops a second call from creating another wake lock or registering the
        // listener twice.
        if (!sensorLockIsWork) {
            Log.d("RTP", "Turning proximity sensor on.");
            final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // A new wake lock is created on each off-to-on transition; the listener acquires it
            // later.
            mWakeLock = pm.newWakeLock(PROXIMITY_SCREEN_OFF_WAKE_LOCK, "RTP");
            mSensorManager.registerListener(sensorListener, mSensorManager
                    .getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
            // Both flags are set only after the listener is registered.
            sensorIsInitialed = true;
            sensorLockIsWork = true;
        }
    }

    /**
     * While turning sensor off, should remove all listeners.
     */
    private void turnProximitySensorOff() {

        // Does nothing unless the listener is registered, so it can be called from onDestroy
        // whatever the current state.
        if (sensorLockIsWork) {
            Log.d("RTP", "Turning proximity sensor off.");
            mSensorManager.unregisterListener(sensorListener, mSensorManager
                    .getDefaultSensor(Sensor.TYPE_PROXIMITY));
            // A held lock is released so the screen comes back on after the feature is switched
            // off.
            if (mWakeLock != null && sensorIsInitialed && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            sensorLockIsWork = false;
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        Log.d(TAG, "HomeFragmentActivity bind feed service");
        // The registry must exist before binding, because onServiceConnected passes it straight to
        // the service.
        feedRegistry = new FeedRegistry();

        // Binding happens after the first navigation in onCreate; the feed service becomes
        // available some time later.
        bindFeedService();
    }


    /**
     * Destroy
     */
    @Override
    public void onDestroy() {
        // The teardown runs in the reverse order of setup, and each step assumes that onCreate and
        // onPostCreate have completed.
        presenter.onDestroy();

        HomeFragment.isFirst = true;
        // The static instance is cleared so getCurrentInstance no longer returns a destroyed
        // activity.
        mDynamicInstance = null;

        // if it bind the service, remove it
        unbindFeedService();

        // feedRegistry was created in onPostCreate; it is detached after the unbind.
        feedRegistry.detach();

        // Both observers are removed so the singletons stop calling update() on this destroyed
        // activity.
        PelmeNoCache.sharedCache().deleteObserver(this);
        NotificationController.getInstance().deleteObserver(this);

        // Releases any held screen-off lock and removes the sensor listener.
        turnProximitySensorOff();

        // Dismissing the tracked dialog here keeps it from outliving its window.
        cleanDialog();

        super.onDestroy();
    }


    // update background image bitmap
    private void updateBackgroundImage(ImageView bgView, Bitmap bitMap) {

        Log.d(TAG, "Theme, update background image");
        // Leaves the background unchanged if either the view or the bitmap is null.
        if (bitMap != null && bgView != null) {

            // The drawable is built with the application resources, so the bitmap is scaled for
            // the screen density.
            Drawable bgDrawable = new BitmapDrawable(getApplicationContext().getResources(), bitMap);

            if (bgDrawable != null) {
                bgView.setBackgroundDrawable(bgDrawable);
            }
        }
    }

    @Override
    protected void onClicked(String clazz, String clazzTitle, LiveBarSetting barSettings, HomeTile tile, boolean backSupport) {
        // Defaults needRestart to false, so re-selecting the current bar leaves it as it is.
        onClicked(clazz, clazzTitle, barSettings, tile, backSupport, false);

    }

    private void onClickedModal(String clazz, String clazzTitle, LiveBarSetting barSettings, HomeTile tile, boolean backSupport, boolean needRestart, boolean onTop) {
        // The tag has the form "class/title", for example "ProductBarViewController/Products"; a
        // matching tag skips navigation unless needRestart forces a fresh PendingFragment.
        if (needRestart || !(clazz + "/" + clazzTitle).equals(currentFragmentTag)) {
            currentFragmentTag = clazz + "/" + clazzTitle;
            PendingFragment fr;

            // Every live bar opens as a PendingFragment, which receives the target class, title,
            // bar settings and tile through its arguments.
            fr = new PendingFragment();

            Bundle bundle = new Bundle();
            bundle.putString("title", clazzTitle);
            bundle.putString("viewClass", clazz);
            bundle.putSerializable("barSettings", barSettings);
            bundle.putSerializable("tile", tile);
            // This argument key is always set to true for fragments opened this way.
            bundle.putBoolean("ARGMENT_IS_RUNTRACKER_REACHABLE", true);
            fr.setBarSettings(barSettings);

            // if this fire from the main page tile, should use back
            // support to show the sliding animation effect.
            if (tile != null || backSupport) {
                // A tile click, or an explicit backSupport, adds backSupport=true to the arguments
                // and passes false as the third navigateTo argument.
                Log.d(TAG, "Attention: You click on tile, should show the content page by animation");
                bundle.putBoolean("backSupport", true);
                fr.setArguments(bundle);
                navigateTo(fr, "PendingFragment", false, needRestart);
            } else {

                // A menu selection without a tile passes true as the third navigateTo argument and
                // adds no backSupport flag.
                fr.setArguments(bundle);
                navigateTo(fr, "PendingFragment", true, needRestart);
            }

        }

    }


    protected void onClicked(String clazz, String clazzTitle, LiveBarSetting barSettings, HomeTile tile, boolean backSupport, boolean needRestart) {
        // The final argument, onTop, is always false from this overload.
        onClickedModal(clazz, clazzTitle, barSettings, tile, backSupport, needRestart, false);
    }



    @Override
    protected void onClicked(String clazz, String clazzTitle, LiveBarSetting barSettings, HomeTile tile) {
        // backSupport is derived from whether a tile is present: a tile gives true, and a null
        // tile gives false.
        if (tile != null) {
            onClicked(clazz, clazzTitle, barSettings, tile, true);
        } else
            onClicked(clazz, clazzTitle, barSettings, tile, false);
    }

    protected void onClickedModal(String clazz, String clazzTitle, LiveBarSetting barSettings, HomeTile tile) {
        if (tile != null) {
            // Same backSupport derivation as onClicked, with needRestart false and onTop true.
            onClickedModal(clazz, clazzTitle, barSettings, tile, true, false, true);
        } else
            onClickedModal(clazz, clazzTitle, barSettings, tile, false, false, true);
    }

    private void onClicked(String clazz) {
        Log.d(TAG, "Click2Content Switch content in home sliding..." + clazz);

        // Handles the fixed screens: Home clears the title, Sign in opens a separate activity for
        // a result, and Help and Settings each get a fresh fragment.
        if (clazz.equals("Home")) {
            navigateTo(mHomeFragment, null, true);
            TextView navigation_title = (TextView) actionBar.findViewById(R.id.navigation_title);
            navigation_title.setText("");
            currentFragmentTag = clazz;
        } else if (clazz.equals("Sign in")) {
            // Request code 0 is used; the result is handled in onActivityResult through
            // RESULT_CODE_LOGIN_SUCCESS, and the current tag is left unchanged.
            Intent intent = new Intent(this, SignInFragmentActivity.class);
            startActivityForResult(intent, 0);
        } else if (clazz.equals("Help")) {
            // A new HelpFragment is created on each selection, and the tag "Help" then blocks
            // repeat selections through onMenuAdditionalClicked.
            navigateTo(new HelpFragment(), "Help", true);
            currentFragmentTag = "Help";

        } else if (clazz.equals("Settings")) {
            navigateTo(new SettingsFragment(), "Settings", true);
            currentFragmentTag = "Settings";
        } else {
            // An unknown class is still stored as the current tag and logged, but no screen is
            // shown.
            currentFragmentTag = clazz;
            Log.e(TAG, "UnReachableException");
        }
    }


    public void onTileClicked(String clazz, String clazzTitle, HomeTile tile) {
        Log.d(TAG, "ClickEvent onTileClicked " + clazz);
        // An empty or null class is only logged; a null class then skips navigation, while an
        // empty string still reaches onClicked below.
        if (clazz == null || clazz.equals("")) {
            String text = clazz + " can't be null for the menu item.";
            Log.e(TAG, text);
        }
        // non-back supported fragment, use push in slide animation
        if (clazz != null && !clazz.equals(currentFragmentTag)) {
            // The bare class is compared here, while onClickedModal stores "class/title" tags and
            // repeats the check with those; tile must not be null because its bar settings are
            // read.
            onClicked(clazz, clazzTitle, tile.getBarSettings(), tile);
        }
    }

    @Override
    public void onMenuClicked(String clazz, String clazzTitle, LiveBarSetting barSettings) {
        Log.d(TAG, "ClickEvent onMenuClicked " + clazz);
        // Every branch ends with toggle(), so the menu closes or opens even when nothing is
        // navigated.
        if (clazz != null && !clazz.equals("")) {

            // Selecting the entry already shown only toggles the menu.
            if (clazz.equals(currentFragmentTag)) {
                toggle();
            } else {
                onClicked(clazz, clazzTitle, barSettings, null);
                toggle();
            }

        } else {
            // A missing class is logged, and the menu is still toggled.
            String text = clazz + " can't be null for the menu item.";
            Log.e(TAG, text);
            toggle();
        }
    }

    @Override
    public void onMenuAdditionalClicked(String clazz) {
        Log.d(TAG, "ClickEvent onMenuAdditionalClicked " + clazz);
        // Same flow as onMenuClicked, but for the fixed screens handled by onClicked(String).
        if (clazz != null && !clazz.equals("")) {
            if (clazz.equals(currentFragmentTag)) {
                toggle();
            } else {

                // Navigation runs before toggle() so the new content is in place when the menu
                // closes.
                onClicked(clazz);
                toggle();
            }
        } else {
            String text = clazz + " can't be null for the menu item.";
            Log.e(TAG, text);
            toggle();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is handled here and not in onBackPressed, which only logs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return onBackKeyDown();
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onBackKeyDown() {

        // here should do the special act for back key, for example the closing current activity

        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // With an empty back stack, back closes the activity.
            finish();
        } else {
            // The pop is asynchronous, while removeCurrentFragment commits a separate transaction
            // that removes whatever fragment is in the content frame now.
            getSupportFragmentManager().popBackStack();
            removeCurrentFragment();

        }
        // Returns false even when it has acted on the key.
        return false;

    }

    /**
     * Remove the fragment currently shown in the content frame
     */
    public void removeCurrentFragment() {

        // A transaction is committed even when the frame is empty; it then removes nothing.
        FragmentTransaction trasaction = getSupportFragmentManager().beginTransaction();
        Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.content_frame);

        if (currentFrag != null) {

            currentFrag.getClass().getSimpleName();

        }

        // Only the fragment attached to R.id.content_frame is removed; other fragments are left
        // alone.
        if (currentFrag != null) {
            trasaction.remove(currentFrag);
        }
        trasaction.commit();

    }

    void bindFeedService() {

        // Bind to LocalService
        bindService(new Intent(this, FeedService.class), mConnection, Context.BIND_AUTO_CREATE);

        // The flag is set without checking the result of bindService.
        feedServiceBound = true;
    }

    void unbindFeedService() {

        Log.d(TAG, "unbindFeedService()");
        // unBind this activity
        if (feedServiceBound) {
            // unbindService is called only when the bound flag is set, and the flag is cleared
            // right after.
            unbindService(mConnection);
            feedServiceBound = false;
            // The reference is dropped here because explicit unbinding does not trigger
            // onServiceDisconnected.
            if (feedService != null)
                feedService = null;
        }
    }

    @Override
    public PullToRefreshAttacher getPullToRefreshAttacher() {
        return mPullToRefreshAttacher;
    }

    @Override
    public void onBackPressed() {

        // Does not call super, so the default back action never runs here; back navigation goes
        // through onKeyDown.
        Log.d(TAG, "BackKey should close the menu if menu is showing");
    }

    public void gotoLiveBar(String barId) {
        // Looks up the bar by id in the cached live-bar settings; an unknown id leaves the screen
        // unchanged.
        LiveBarSettings barSettings = PelmeNoCache.sharedCache().getAppSettings().getLiveBarSettings();
        LiveBarSetting barSetting = barSettings.findSettingByLiveBarId(barId);
        if (barSetting != null) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, so the bar
            // opens from an empty stack.
            getSupportFragmentManager()
                    .popBackStack(
                            null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
            onClickedModal(barSetting.getClassName(), barSetting.getDisplayName(), barSetting, null);
        }
    }

    public void gotoLiveBar(String barId, String tabId) {
        LiveBarSettings barSettings = PelmeNoCache.sharedCache().getAppSettings().getLiveBarSettings();
        LiveBarSetting barSetting = barSettings.findSettingByLiveBarId(barId);
        if (barSetting != null) {
            // The tab id is written onto the LiveBarSetting returned by the cache before the bar
            // is opened.
            barSetting.defaultTabId = tabId;
            getSupportFragmentManager()
                    .popBackStack(
                            null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
            onClickedModal(barSetting.getClassName(), barSetting.getDisplayName(), barSetting, null);
        }
    }

    private void paymentBackOnCall() {
        String className = null;
        boolean formUserProfile = false;
        FragmentManager pFm = getSupportFragmentManager();
        // Scans the back stack from the oldest entry; the first product entry found chooses the
        // account screen, for example ["PendingFragment", "UserProductFragment"] matches at index
        // 1.
        for (int i = 0; i < pFm.getBackStackEntryCount(); ++i) {
            if ("UserProductFragment".equals(pFm.getBackStackEntryAt(i).getName()) || "GuestProductFragment".equals(pFm.getBackStackEntryAt(i).getName())) {
                formUserProfile = true;
                break;
            }
            Log.d("Robin", i + " name:" + pFm.getBackStackEntryAt(i).getName());
        }
        // Chooses the target in order: a product fragment on the stack leads to the account
        // screen; otherwise an authenticated user gets the product bar and anyone else gets the
        // guest product bar.
        if (formUserProfile) {
            className = "UserAccountGenericViewController";
        } else if (PelmeNoCache.sharedCache().getCurrentUser() != null && PelmeNoCache.sharedCache().getCurrentUser().isAuthenticatedUser()) {
            className = "ProductBarViewController";
        } else
            className = "GuestProductBarViewController";
        ApplicationSettings appSettings = PelmeNoCache.sharedCache().getAppSettings();
        LiveBarSettings barSettings = appSettings.getLiveBarSettings();
        LiveBarSetting barSetting = barSettings.findSettingByClassName(className);
        // needRestart is true, so the chosen bar reloads even if it is already shown; if the class
        // has no configured setting, nothing happens.
        if (barSetting != null)
            onClicked(className, barSetting.getDisplayName(), barSetting, null, false, true);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Both the settings cache and the notification controller deliver here; this first branch
        // runs only if app settings exist and switches the proximity lock to match the stored
        // setting.
        if (data != null && PelmeNoCache.sharedCache().getAppSettings() != null
                && ("APPLICATION_SETTINGS_PROXIMITYSENSOR_UPDATED".equals(data) || data.equals("APPLICATION_SETTINGS_UPDATED"))) {
            if (PelmeNoCache.sharedCache().getAppSettings().isProximitySensorOn()) {
                turnProximitySensorOn();
            } else {
                turnProximitySensorOff();
            }
        } else if (data != null && "RALNEVAN_COUNT_UPDATED".equals(data)) {
            // The UI update is posted with runOnUiThread because observers may be notified off the
            // main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    int count = NotificationController.getInstance().getTotalUnreadNoti();
                    Log.d(TAG, "NavigationButton Badge Message count = " + count);
                    TextView badgeView = (TextView) actionBar.findViewById(R.id.navBadgeValueLabel);
                    Log.d(TAG, "NavigationButton Badge badgeView = " + badgeView);
                    if (badgeView != null) {

                        if (count > 0) {
                            badgeView.setText("" + count);
                            badgeView.setVisibility(View.VISIBLE);
                        } else {
                            // Unlike onResume, this also resets the badge text to "0" before
                            // hiding it.
                            badgeView.setText("0");
                            badgeView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        } else if (data != null && data instanceof Bundle) {
            Bundle bunData = ((Bundle) data);
            // Only a Bundle carrying the wake-up flag is used; navigation waits until onResume and
            // is queued only when both ids are present.
            if (bunData.getBoolean("RALNEVAN_NOTI_WAKE_UP_KEY", false)) {
                retreveLocation = bunData.getString("com.ralnevan.sdk.rn.RETRIEVE_LOCATION");
                richNotificationId = bunData.getString("com.ralnevan.sdk.rn.RICH_NOTIFICATION_ID");
                if (retreveLocation != null && richNotificationId != null) {
                    needTransToNoti = true;
                }
            }
        } else if (data != null && "PAYMENT_NOTIFICATION_BACK".equals(data)) {
            Log.d("Robin", "update PAYMENT_NOTIFICATION_BACK f " + isFinishing() + " r " + isRestricted() + " t " + isTaskRoot());
            // While resumed, the payment return is handled at once; while paused, it is queued for
            // onResume.
            if (!this.isPaused) {
                paymentBackOnCall();
            } else
                paymentBack = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);

        // Check which request we're responding to
        if (requestCode == 1425 && resultCode == RESULT_OK) {
            // A result with request code 1425 and RESULT_OK is only logged.
            Log.i(TAG, "New photo captured");
        } else if (resultCode == SignInFragmentActivity.RESULT_CODE_LOGIN_SUCCESS) {
            // After a successful sign-in the account bar opens, unless the current tag already
            // names it.
            if (!"UserAccountGenericViewController".equals(currentFragmentTag)) {
                ApplicationSettings appSettings = PelmeNoCache.sharedCache().getAppSettings();
                // get user account setting by class name
                LiveBarSetting barSetting = appSettings.getLiveBarSettings().findSettingByClassName("UserAccountGenericViewController");
                // popupAllBackstak is called first; if no account bar is configured, a new
                // HomeFragment is shown instead.
                this.popupAllBackstak();
                if (barSetting != null)
                    onClicked("UserAccountGenericViewController", barSetting.getDisplayName(), barSetting, null, true);
                else
                    this.navigateTo(new HomeFragment());
            }
        } else {
            // Any other result is inspected for a Facebook login payload; its extra keys are
            // logged first.
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.keySet() != null) {
                    Iterator<String> iterator = bundle.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Log.d(TAG, "onActivityResult key = " + key);
                    }
                    // The result goes to the fragment registered through setFacebookFragment, and
                    // only when that fragment is set.
                    if (bundle.containsKey("com.facebook.LoginActivity:Result") && facebookFragment != null) {
                        Log.d(TAG, "onActivityResult send");
                        facebookFragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    /**
     * Holds the fragment that should receive Facebook login results from onActivityResult; it
     * stays null until setFacebookFragment is called.
     */
    private Fragment facebookFragment;

    public void setFacebookFragment(Fragment facebookFragment) {
        this.facebookFragment = facebookFragment;
    }


    public void setSlideTouchMode(boolean noLeftTouchOfMenu) {

        // true limits opening the menu by swipe to the screen edge margin, and false allows a
        // swipe anywhere, which is the default set in onCreate.
        if (noLeftTouchOfMenu)
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        else {
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        }
    }

    /**
     * Turns off swipe opening of the menu.
     */
    public void disableSlideTouchMode() {
        // Until setSlideTouchMode is called, the menu can no longer be opened by swiping.
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    }

    public void onEventMainThread(SyncProcessEvent ev) {

        // Shows the same fixed message whatever the event contains.
        showOkAlert("Sync stopped.", "All your days are up to date.");
    }

    public void onEventMainThread(SummaryEvent ev) {

        // An error with retry shows the retry dialog, an error without retry shows OK, no error
        // with isContinue false shows OK, and any other case, including null, shows nothing.
        if (ev != null && ev.hasError()) {
            if (!ev.isRetry())
                showOkAlert(ev.getTitle(), ev.getMessage());
            else
                showOkRetryAlert(ev.getTitle(), ev.getMessage());
        } else if (ev != null && !ev.isContinue()) {
            showOkAlert(ev.getTitle(), ev.getMessage());
        }
    }

    private void cleanDialog() {
        // Only the last dialog built by the show*Alert methods is tracked, so at most one of them
        // is on screen at a time.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }


    //Display an "ok" dialog
    public void showOkAlert(String title, String message) {
        final String cancel = "OK";
        // The previous tracked dialog is dismissed before the new one replaces it.
        cleanDialog();
        alertDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(cancel, null).show();

    }


    //Display the "retry, ok" dialog
    public void showOkRetryAlert(String title, String message) {
        final String yes = "Retry", cancel = "OK";
        cleanDialog();
        // The dialog is kept in alertDialog so cleanDialog can dismiss it later.
        alertDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry fetches the day summary again.
                presenter.retryGetDaysSummary();
            }
        }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK skips the day synchronisation.
                presenter.performIgnoreDaysSynchronize();
            }
        }).show();

    }

    //Display the "retry, ok" dialog
    @Override
    public void showContinueAlert(String title, String message) {
        final String yes = "Retry", cancel = "OK";
        cleanDialog();
        // The buttons differ from showOkRetryAlert: Retry here starts the day synchronisation, and
        // OK skips it.
        alertDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs the synchronisation itself instead of fetching the summary again.
                presenter.performDaysSynchronize();
            }
        }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.performIgnoreDaysSynchronize();
            }
        }).show();

    }

    @Override
    public void showEndingTrackDialog() {

        // This dialog is not stored in alertDialog, so cleanDialog cannot dismiss it.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.runtracker_track_saved))
                .setMessage(getString(R.string.runtracker_tap_my_days)).setCancelable(true)
                .setPositiveButton(getString(R.string.ok), null)
                .show();

    }

    @Override
    public void showEndingTrackDialogWithoutData() {
        // Like showEndingTrackDialog, this dialog is not tracked, and its OK button only closes
        // it.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.runtracker_empty_track))
                .setMessage(getString(R.string.runtracker_no_track_data)).setCancelable(true)
                .setPositiveButton(getString(R.string.ok), null)
                .show();
    }
}
