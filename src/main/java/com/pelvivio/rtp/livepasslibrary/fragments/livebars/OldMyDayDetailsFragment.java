/*
 * Shows one recorded day in three tabs: details, runs and map. Each tab's content is a support
 * fragment that is swapped into android.R.id.tabcontent. onActivityCreated reads the TrackEntity
 * from the arguments, builds the TabHost, selects the remembered tab and calls onTabChanged. That
 * call creates the tab's fragment on first use, or reattaches it later. The tab fragments live in
 * the activity's fragment manager, so onDestroy removes them explicitly. onPause records the
 * current tag so a later onActivityCreated on the same instance reopens that tab.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.app.LocalActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.dalnetix.pelmeno.android.runtracker.RunMap;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;
import com.dalnetix.pelmeno.android.verttracker.db.TrackInterface;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;

public class OldMyDayDetailsFragment extends ActionBarFragment implements TabHost.OnTabChangeListener {
    public static final String TAG = "MyDayDetailsFragment";

    //Number formatters
    DecimalFormat toTwoPlaces = new DecimalFormat("#.##");
    DecimalFormat largeNumber = new DecimalFormat("#,###");

    private static final String TEXT_TYPE = "text/plain";
    private static final String TWITTER_PACKAGE = "com.twitter.";
    private static final String FACEBOOK_PACKAGE = "com.facebook.";
    public static final String DETAILS_TAB = "detail";
    public static final String MAP_TAB = "map";
    public static final String RUNS_TAB = "runs";

    DatabaseHandler db;
    TrackEntity track;

    private LinearLayout mRunsLayout;
    private LinearLayout mDetailLayout;
    private String detailDate;
    private String shortDetailDate;
    private String runCount;
    private String timeTotal;
    private String vertTotal;
    private String liftCount;
    private String skiDistance;
    private String speedMax;
    private String speedAvg;
    private String verticalDescent;
    private String distance;
    RunMap mapView;

    private TabHost mTabHost;
    private LocalActivityManager mActivityManager;
    private String selectedTab;
    /**
     * Maps the tags "tab1", "tab2" and "tab3" to their TabInfo records; onTabChanged reads it and
     * onDestroy empties it.
     */
    private HashMap mapTabInfo = new HashMap();

    /**
     * Tab whose fragment is attached now; it is null until the first onTabChanged and compared by
     * reference there.
     */
    private TabInfo mLastTab = null;

    public static final String RUN_LABEL = "RUN_LABEL";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.verttracker_daydetail_tab_layout, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to the details tab; onPause later overwrites it with the tag that was showing.
        selectedTab = "tab1";
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Monitor Destroy");

        if (db != null) {
            db.close();
        }

        // The tab fragments were added to the activity's manager, not a child manager, so they
        // would outlive this fragment if not removed here; commitAllowingStateLoss lets the
        // removal run even after the activity saved its state.
        if (!mapTabInfo.isEmpty()) {
            Iterator<String> keyIterator = mapTabInfo.keySet().iterator();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                TabInfo tabInfo = (TabInfo) mapTabInfo.get(key);
                if (tabInfo.fragment != null ) {
                    Log.d(TAG, "Monitor Destroy, remove fragment " + tabInfo.fragment);
                    try {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(tabInfo.fragment).commitAllowingStateLoss();
                    } catch (IllegalStateException e) {
                        // The activity is being destroyed, and its fragments go with it.
                    }
                }
            }
            mapTabInfo.clear();
        }

        mapTabInfo = null;
        mTabHost = null;
        mLastTab = null;

        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // The same bundle becomes each tab's arguments, so putting the track back under the
        // TrackInterface class name lets tab fragments read it under either key.
        track = (TrackEntity)bundle.getSerializable(TrackEntity.class.getName());
        bundle.putSerializable(TrackInterface.class.getName(), track);

        // initialiseTabHost needs getView(), which is only non-null after onCreateView, so the
        // tabs can't be built any earlier.
        initialiseTabHost(bundle);

        if (selectedTab == null) {
            selectedTab = "tab1";
        }

        mTabHost.setCurrentTabByTag(selectedTab);

        Log.d(TAG, "MyDayDetailsFragment load instancestate " + mTabHost.getCurrentTabTag());
        Log.d(TAG, "MyDayDetailsFragment load selectedTab "+ selectedTab);

        // Maps tags to indexes, e.g. "tab3" to 2; an unrecognised tag changes nothing here.
        if (selectedTab.equalsIgnoreCase("tab1")) {
            mTabHost.setCurrentTab(0);
            Log.d(TAG, "MyDayDetailsFragment setCurrentTab 0");
        }
        else if (selectedTab.equalsIgnoreCase("tab2")) {
            mTabHost.setCurrentTab(1);
            Log.d(TAG, "MyDayDetailsFragment setCurrentTab 1");
        }
        else if (selectedTab.equalsIgnoreCase("tab3")) {
            mTabHost.setCurrentTab(2);
            Log.d(TAG, "MyDayDetailsFragment setCurrentTab 2");
        }

        // The host already shows tab 0 after the first addTab, before the listener was set, so
        // choosing "tab1" fires no callback and this call attaches the first fragment; for another
        // tab the listener has already run and mLastTab makes this call do nothing.
        onTabChanged(selectedTab);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "MyDayDetailsFragment onPause save instancestate " + mTabHost.getCurrentTabTag());
        // Kept in the field rather than a Bundle, so only this same fragment instance reuses it
        // when its activity is created again.
        selectedTab = mTabHost.getCurrentTabTag();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "MyDayDetailsFragment onDestroyView save instancestate " + mTabHost.getCurrentTabTag());
        super.onDestroyView();
    }

    private void initialiseTabHost(Bundle args) {
        // TabHost.setup with a manager expects it to be created first, hence dispatchCreate before
        // setup.
        mActivityManager = new LocalActivityManager(getActivity(), false);
        mActivityManager.dispatchCreate(new Bundle());
        mTabHost = (TabHost) getView().findViewById(android.R.id.tabhost);
        mTabHost.setup(mActivityManager);

        TabInfo tabInfo = null;

        //Tab #1
        TabHost.TabSpec tabSpec = this.mTabHost.newTabSpec("tab1").setIndicator(getTabView(R.string.runtracker_detail, R.drawable.verttracker_ic_tab_detail));
        // All three TabInfo records share the same args bundle, so every tab fragment receives the
        // same track.
        tabInfo = new TabInfo("tab1", TabDayDetailsFragment.class, args);
        OldMyDayDetailsFragment.addTab(this, this.mTabHost, tabSpec, tabInfo);
        mapTabInfo.put(tabInfo.tag, tabInfo);

        //Tab #2
        tabSpec = this.mTabHost.newTabSpec("tab2").setIndicator(getTabView(R.string.runtracker_runs, R.drawable.verttracker_ic_tab_runs));
        tabInfo = new TabInfo("tab2", TabDayRunFragment.class, args);
        addTab(this, this.mTabHost, tabSpec, tabInfo);
        mapTabInfo.put(tabInfo.tag, tabInfo);

        //Tab #3
        tabSpec = this.mTabHost.newTabSpec("tab3").setIndicator(getTabView(R.string.runtracker_map, R.drawable.verttracker_ic_tab_map));
        tabInfo = new TabInfo("tab3", TabDayMapFragment.class, args);
        addTab(this, this.mTabHost, tabSpec, tabInfo);
        mapTabInfo.put(tabInfo.tag, tabInfo);

        // Registered only after all tabs are added, so the automatic selection of tab 0 during the
        // first addTab doesn't reach onTabChanged.
        this.mTabHost.setOnTabChangedListener(this);
    }

    /**
     * Inflates the indicator against the TabWidget for its layout params without attaching it,
     * then sets the icon and the title string resource.
     */
    private View getTabView(int id, int drawableId) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_item,(TabWidget) getView().findViewById(android.R.id.tabs), false);
        ((ImageView) view.findViewById(R.id.imageViewTabItemIcon)).setImageResource(drawableId);
        ((TextView) view.findViewById(R.id.textViewTabItemTitle)).setText(id);
        return view;
    }

    /**
     * Per-tab record: the tag is also the fragment-manager tag, clss is instantiated lazily with
     * args, and fragment holds the instance once created or found.
     */
    private class TabInfo {
        private String tag;
        private Class clss;
        private Bundle args;
        private Fragment fragment;
        TabInfo(String tag, Class clazz, Bundle args) {
            this.tag = tag;
            this.clss = clazz;
            this.args = args;
        }
    }

    /**
     * Gives the TabHost a zero-size empty view for each tab; the visible content is the fragment
     * placed in tabcontent.
     */
    class TabFactory implements TabHost.TabContentFactory {

        private final Context mContext;

        public TabFactory(Context context) {
            mContext = context;
        }

        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }

    }

    /**
     * Static, so it takes the owning fragment explicitly to build the inner TabFactory with
     * fragment.new.
     */
    private static void addTab(OldMyDayDetailsFragment fragment, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        // Attach a Tab view factory to the spec
        FragmentActivity fragmentActivity = fragment.getActivity();
        tabSpec.setContent(fragment.new TabFactory(fragmentActivity));
        String tag = tabSpec.getTag();

        // A fragment already registered under this tag, for example one restored with the
        // activity, is kept and detached so it is reattached later instead of being created twice.
        tabInfo.fragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(tag);
        if (tabInfo.fragment != null && !tabInfo.fragment.isDetached()) {
            FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
            ft.detach(tabInfo.fragment);
            ft.commit();
        }

        tabHost.addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tag) {
        TabInfo newTab = (TabInfo) this.mapTabInfo.get(tag);
        if (mLastTab != newTab) {
            FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
            if (mLastTab != null) {
                if (mLastTab.fragment != null) ft.detach(mLastTab.fragment);
            }
            // An unknown tag gives null, so the old fragment is detached, nothing is shown and
            // mLastTab becomes null.
            if (newTab != null) {
                if (newTab.fragment == null) {
                    newTab.fragment = Fragment.instantiate(this.getActivity(), newTab.clss.getName(), newTab.args);
                    ft.add(android.R.id.tabcontent, newTab.fragment, newTab.tag);
                } else {
                    ft.attach(newTab.fragment);
                }
            }
            mLastTab = newTab;
            ft.commit();
        }
    }

}
