/*
 * Shows one tracked run in two tabs, details and map, each backed by a child fragment swapped into
 * the TabHost content area. onCreateView reads the track segment and run label from the arguments,
 * which must be present, and onActivityCreated repacks them into one bundle shared by both tab
 * fragments. TabFactory gives each tab an empty placeholder view; the visible content is managed
 * by onTabChanged, which detaches the previous tab's fragment and then either attaches the new
 * tab's existing fragment or creates and adds it under the tab tag. On restore, fragments already
 * held by the fragment manager under those tags are detached and reused.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.dalnetix.pelmeno.android.verttracker.db.TrackInterface;
import com.dalnetix.pelmeno.android.verttracker.db.TrackSegmentEntity;

import java.util.HashMap;

public class RunDetailFragment extends ActionBarFragment
    implements  TabHost.OnTabChangeListener {


  public static final String  MAP_TAB     = "map";
  public static final String  DETAILS_TAB     = "detail";
  private static final String TAG         = "RunDetailActivity";

  private TrackSegmentEntity   trackSegment;
  private TabHost              mTabHost;

  /**
   * Maps each tab tag to its TabInfo; the raw type is why lookups cast the result.
   */
  private HashMap             mapTabInfo = new HashMap();
  /**
   * Tab whose fragment is attached; null until the first onTabChanged call.
   */
  private TabInfo              mLastTab   = null;

  private String  titleLable ;
  private boolean restored;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.verttracker_daydetail_tab_layout,container,false);

    Bundle bundle = getArguments();
    // getArguments must be non-null here; the segment is keyed by the TrackInterface class name.
    trackSegment  = (TrackSegmentEntity)bundle.getSerializable(TrackInterface.class.getName());
    titleLable = bundle.getString("RUN_LABEL");
    return view;
  }



  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Only on restore are the tab fragments under these tags this screen's own, not an earlier run's.
    restored = savedInstanceState != null;
    Bundle data = new Bundle();
    data.putSerializable(TrackInterface.class.getName(), trackSegment);
    data.putString("RUN_LABEL", titleLable);
    initTabs(data);
  }



  /**
   * setup must run before tabs are added. Both tabs are registered in mapTabInfo before
   * onTabChanged attaches the details fragment, and the listener is set only after that explicit
   * first call.
   */
  private void initTabs(Bundle data) {

    this.mTabHost=(TabHost) getView().findViewById(android.R.id.tabhost);
    this.mTabHost.setup();


    TabHost.TabSpec detailTabSpec ;
    // Local copy of the field, reassigned from it again before the map tab is added.
    TabHost mTabHost = this.mTabHost;
    detailTabSpec =this.mTabHost.newTabSpec("DETAILS_TAB").setIndicator(getTabView(
          R.string.runtracker_detail, R.drawable.verttracker_ic_tab_detail));
    
    TabInfo tabInfo ;
    tabInfo = new TabInfo("DETAILS_TAB", RunDetialInfoFragment.class, data);
    RunDetailFragment.addTab(this, mTabHost, detailTabSpec, tabInfo);
    this.mapTabInfo.put(tabInfo.tag, tabInfo);


    TabHost.TabSpec mapTabSpec ;  
    mTabHost =this.mTabHost;
    mapTabSpec =this.mTabHost.newTabSpec("MAP_TAB").setIndicator(getTabView(
        R.string.runtracker_map, R.drawable.verttracker_ic_tab_map));
    tabInfo = new TabInfo("MAP_TAB", TabDayMapFragment.class, data);
    RunDetailFragment.addTab(this, mTabHost, mapTabSpec, tabInfo);
    this.mapTabInfo.put(tabInfo.tag, tabInfo);
    // Default to first tab
    this.onTabChanged("DETAILS_TAB");      
    this.mTabHost.setOnTabChangedListener(this);   

  }

  
  /**
   * fragment stays null until onTabChanged creates it or addTab finds one on restore.
   */
  private static class TabInfo {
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
   * Content for each tab spec: a zero-size empty View, since the real content is the fragment in
   * tabcontent.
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
  
  
  private View getTabView(int labelId, int drawableId) {
    final LayoutInflater inflater = LayoutInflater.from(getActivity());
    final ViewGroup tabWidget = (ViewGroup) getView().findViewById(android.R.id.tabs);
    // Inflated with the tab widget as parent for layout parameters only, without attaching it.
    final View tabItem = inflater.inflate(R.layout.tab_item, tabWidget, false);

    final ImageView imageView = (ImageView) tabItem.findViewById(R.id.imageViewTabItemIcon);
    imageView.setImageResource(drawableId);

    final TextView textView = (TextView) tabItem.findViewById(R.id.textViewTabItemTitle);
    textView.setText(labelId);

    return tabItem;
}
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
      // Saves the current tab tag under "tab" before the base class writes its own state.
      outState.putString("tab", this.mTabHost.getCurrentTabTag());
      super.onSaveInstanceState(outState);
  }
  
  private static void addTab(RunDetailFragment fragment, TabHost tabHost, TabHost.TabSpec tabSpec,TabInfo tabInfo) {
    // Attach a Tab view factory to the spec
    FragmentActivity context =fragment.getActivity();    
    tabSpec.setContent(fragment.new TabFactory(context));
    String tag = tabSpec.getTag();
    tabInfo.fragment = fragment.restored ? context.getSupportFragmentManager().findFragmentByTag(tag) : null;
    // Detached here so that only the tab chosen by onTabChanged ends up attached.
    if (tabInfo.fragment != null && !tabInfo.fragment.isDetached()) {
        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
        ft.detach(tabInfo.fragment);
        ft.commit();
    }
    tabHost.addTab(tabSpec);
}
   
  public void onTabChanged(String tag) {
    TabInfo newTab = (TabInfo) this.mapTabInfo.get(tag);
    // Reselecting the current tab starts no transaction.
    if (this.mLastTab != newTab) {
        FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
        if (this.mLastTab != null) {
            if (this.mLastTab.fragment != null) {
                ft.detach(this.mLastTab.fragment);
            }
        }
        if (newTab != null) {
            if (newTab.fragment == null) {
                // Every tab gets the same shared args bundle; adding it under its tag is what lets
                // addTab find it again on restore.
                newTab.fragment = Fragment.instantiate(this.getActivity(),newTab.clss.getName(), newTab.args);
                ft.add(android.R.id.tabcontent, newTab.fragment, newTab.tag);
            } else {
                ft.attach(newTab.fragment);
            }
        }

        this.mLastTab = newTab;
        ft.commit();
    }
}





}
