/*
 * Shows the user's recorded days in a list and hands loading, deleting and syncing to a
 * VTDayListPresenter, which reports back through the IVTDayListView methods below. Facebook state
 * is tracked with flags set by the login button's user-info callback. A sync starts only after
 * that callback has set connectToFB or nullFBUser, and a sync asked for before login finished is
 * resumed from the callback or from onResume through isSyncButtonClicked. The presenter's
 * UiLifecycleHelper is created in onActivityCreated and then gets every later lifecycle event.
 * While the fragment is visible, the action bar's user button becomes a Sync/Stop button.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.settings.FBLoginButton;
import com.pelvivio.rtp.livepasslibrary.settings.FacebookController;
import com.facebook.SessionLoginBehavior;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.dalnetix.pelmeno.android.runtracker.adapter.VTListAdapter;
import com.dalnetix.pelmeno.android.runtracker.iview.IVTDayListView;
import com.dalnetix.pelmeno.android.runtracker.presenter.VTDayListPresenter;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTListItem;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;

import java.util.ArrayList;

public class ShowMyDaysFragment extends ActionBarFragment implements
		IVTDayListView {
	private final static String LOG_TAG = "ShowMyDaysFragment";
    /**
     * Menu item id of the only context-menu entry; onContextItemSelected compares against it, so
     * it just has to be unique within this menu.
     */
    private static final int DELETE = 42;
	
	private ListView listview;
	private View loadingView;
	private VTDayListPresenter presenter;
	private FBLoginButton fbButton;
	
	/**
	 * Becomes true once the Facebook user-info callback has fired, with or without a user, and
	 * syncButtonAction refuses to sync until it or nullFBUser is set.
	 */
	private boolean connectToFB = false;
	private boolean isFBLogin = false;
	/**
	 * Set when the callback reports no user; syncButtonAction still lets a sync through in that
	 * case.
	 */
	private boolean nullFBUser = false;
	/**
	 * Stops showAlert from stacking login prompts; it is cleared by the prompt's cancel button or
	 * by a sync click that is accepted.
	 */
	private boolean isShowingFacebookAlert = false;
	/**
	 * Records a sync request made before login finished, so that onUserInfoFetched or onResume can
	 * start it once.
	 */
	private boolean isSyncButtonClicked = false;
	/**
	 * Holds only the latest alert from showOkAlert, showContinueAlert or showStopAlert, so
	 * cleanDialog can dismiss it before the next one replaces it.
	 */
	private AlertDialog alertDialog = null;
	private ProgressDialog progDailog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before any view exists; every later lifecycle method and callback assumes the
		// presenter is non-null.
		presenter = new VTDayListPresenter(this);
	}
	
	private void setupFBStatus(boolean status){
		// Locks the presenter instance, so only code that synchronizes on that same object is
		// ordered with this write; the other flags are written without a lock.
		synchronized (presenter) {
			connectToFB = status;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_vt_day_list, container, false);
		listview = (ListView)view.findViewById(R.id.listview);
		loadingView = view.findViewById(R.id.loadingView);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		fbButton = (FBLoginButton)getView().findViewById(R.id.fbLoginButton);
		fbButton.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
		fbButton.setPublishPermissions(FacebookController.PERMISSIONS);
		// Any callback with user info marks Facebook as reachable. A non-null user is stored and,
		// if a Sync click was waiting, the sync starts once and the flag is cleared so it cannot
		// fire twice.
		fbButton.setUserInfoChangedCallback(new FBLoginButton.UserInfoChangedCallback() {        	
			@Override
			public void onUserInfoFetched(GraphUser user) {
				Log.d(LOG_TAG, "ShowMyDaysFragment onUserInfoFetched " + user);
				setupFBStatus(true);
				if(user == null){
					nullFBUser = true;
				}else{
					FacebookController.sharedInstance().setUser(user);
					isFBLogin = true;
					if(isSyncButtonClicked){
						presenter.startSyncProcess();
						isSyncButtonClicked = false;
					}
				}
			}

			@Override
			public void onUserInfoFetching() {
			}
		});
		
		// Reset on every view creation, so a recreated view waits for a new callback before it
		// allows syncing.
		connectToFB = false;
		isFBLogin = false;
		// check fb session first, otherwise fetch the user info
		if(!FacebookController.sharedInstance().hasFBLogginedIn()){
			fbButton.connectFetchUserInfo();
			Log.d(LOG_TAG, "ShowMyDaysFragment connect to FB for user");
		}else{
			isFBLogin = true;
		}
		// Stays visible until the presenter calls presentation with the loaded list.
		loadingView.setVisibility(View.VISIBLE);
		presenter.loadDayList();
		// Must be set before onResume, onPause, onSaveInstanceState and onActivityResult, all of
		// which forward to presenter.uiHelper.
		presenter.uiHelper = new UiLifecycleHelper(getActivity(), presenter.callback);
		presenter.uiHelper.onCreate(savedInstanceState);
		// Clears any pending Facebook action, so no earlier request is replayed when this view
		// starts.
		presenter.updateFacebookPendingAction(FacebookController.PendingAction.NONE);
		isSyncButtonClicked = false;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d(LOG_TAG, "ShowMyDaysFragment onStart");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    presenter.uiHelper.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
		Log.d(LOG_TAG, "ShowMyDaysFragment public void onActivityResult(int requestCode, int resultCode, Intent data) {");
	    presenter.uiHelper.onActivityResult(requestCode, resultCode, data);
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		addRightButton();
		presenter.uiHelper.onResume();
		// Registers this fragment with the activity only while it is visible; onStop unregisters
		// it by setting null.
		HomeFragmentActivity.getCurrentInstance().setFacebookFragment(this);
		// Covers a sync that was requested and then interrupted by the login screen opened from
		// showAlert.
		if(isSyncButtonClicked)
			presenter.handlePendingAction();
		
		presenter.updateServiceStatus();
		presenter.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		presenter.uiHelper.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		removeRightButton();
		HomeFragmentActivity.getCurrentInstance().setFacebookFragment(null);		
	}
	
	@Override
	public void onDestroy() {	
		Log.d(LOG_TAG, "ShowMyDaysFragment onDestroy");
		if(presenter != null){
			presenter.uiHelper.onDestroy();
			presenter.onDestroy();		
		}
		super.onDestroy();
	}
	
	/**
	 * Hides the right-hand track container and turns the user container's button into a Sync
	 * button wired to syncButtonAction; removeRightButton undoes the visibility on stop.
	 */
	private void addRightButton(){
		ActionBar actionBar =  getParentActivity().getSupportActionBar();
   		View customActionView = actionBar.getCustomView(); 
   		View userButtonView = customActionView.findViewById(R.id.navUserContainer);
   		View trackButtonView = customActionView.findViewById(R.id.navRightContainer);        		
   		Button userButton = (Button) userButtonView.findViewById(R.id.right_userbutton_item);
		if(trackButtonView != null)
			trackButtonView.setVisibility(View.GONE);
		if(userButtonView != null){
			userButtonView.setVisibility(View.VISIBLE);
   			userButton.setText("Sync");
   			userButton.setOnClickListener(new View.OnClickListener() {
   				public void onClick(View v) {
   					syncButtonAction(v);
   				}
   			});
		}
	}
	
	private void syncButtonAction(View v){
		Log.d(LOG_TAG, "ShowMyDaysFragment sync button clicked ? " + connectToFB);
		// Example: before any callback both flags are false, so a click only shows the "please
		// wait" alert and no sync starts.
		if(connectToFB || nullFBUser){
			isShowingFacebookAlert = false;
			isSyncButtonClicked = true;
			presenter.startSyncProcess();
		}else{
			isSyncButtonClicked = false;
			showOkAlert("Facebook", "Sync process require authentication from Facebook, please wait a moment and try again.");
		}
	}
	
	private void removeRightButton(){
	  	ActionBar actionBar =  getParentActivity().getSupportActionBar();
	   	View customActionView = actionBar.getCustomView();        		
	   	View userButtonView = customActionView.findViewById(R.id.navUserContainer);
	   	View trackButtonView = customActionView.findViewById(R.id.navRightContainer);
		if(trackButtonView != null)
			trackButtonView.setVisibility(View.GONE);
		// Uses INVISIBLE rather than GONE, so the user container keeps its space in the bar.
		if(userButtonView != null)
			userButtonView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void presentation(final ArrayList<VTListItem> list) {
		loadingView.setVisibility(View.GONE);
		
		VTListAdapter adapter = new VTListAdapter(getActivity(), list);
		listview.setAdapter(adapter);
		
		// add event listener
		listview.setOnItemClickListener(new ListView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VTListItem mockItem = list.get(position);
				Log.d(LOG_TAG, "ShowMyDaysFragmentView Day summary of " + mockItem.getTitle());
				
				MyDayDetailsFragment myDayDetailsFragment = new MyDayDetailsFragment();
				Bundle data = new Bundle();
				VTListItem item = list.get(position);
				// The row's id is used to fetch the full TrackEntity, which goes to the details
				// fragment as a serialized extra with a date title.
				TrackEntity entity = presenter.getTrackById(item.getId());
				Log.d(LOG_TAG, "ShowMyDaysFragment load track " + entity + " by id " + item.getId());
				data.putString("title", entity.getStartDateAsTitle(getAppContext()));
				data.putSerializable(TrackEntity.class.getName(), entity);
				myDayDetailsFragment.setArguments(data);
				HomeFragmentActivity.getCurrentInstance().navigateTo(myDayDetailsFragment, "MyDayDetailsFragment", false);
			}
			
		});
		
		// Every row gets the same one-entry menu, with DELETE as its only item.
		listview.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
	        
            public void onCreateContextMenu(ContextMenu menu, View arg1, ContextMenu.ContextMenuInfo arg2) {
                
                    menu.setHeaderTitle(getString(R.string.runtracker_editing_days));
                    menu.add(0, DELETE, 0, getString(R.string.runtracker_delete_day));
            }
        });
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        if(item.getItemId() == DELETE){
        	// The id is read from the long-pressed row's ViewHolder tag, not from the adapter
        	// position.
        	VTListAdapter.ViewHolder cellView = (VTListAdapter.ViewHolder) menuInfo.targetView.getTag();
    		Log.d(LOG_TAG, "ShowMyDaysFragment Deleting id : " + cellView.getId());
    		// The loading view stays up until the presenter reports again, because presentation is
    		// what hides it.
    		loadingView.setVisibility(View.VISIBLE);
			presenter.deleteTrackById(cellView.getId());
            
        }
        // super is called for every item, DELETE included, and its result is returned.
        return super.onContextItemSelected(item);
    }


	@Override
	public Context getAppContext() {
		return getActivity();
	}
	
	@Override
	public void showAlert(int messageResId) {
		if(isShowingFacebookAlert)
			return;		
		isShowingFacebookAlert = true;
		String login = getResources().getString(R.string.com_facebook_loginview_log_in_button);
		String cancel = getResources().getString(R.string.com_facebook_loginview_cancel_action);
		String message = getString(messageResId);
		Log.d("VTDayListPresenter", "VTDayListPresenter " + message);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(Html.fromHtml(message))
			.setCancelable(true)
			.setPositiveButton(login,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Login marks a pending sync and a READ_STREAM action, then clicks the login
					// button. The sync then resumes from onResume or onUserInfoFetched, and
					// isShowingFacebookAlert stays set until a sync click that is accepted clears
					// it.
					isSyncButtonClicked = true;
					presenter.updateFacebookPendingAction(FacebookController.PendingAction.READ_STREAM); 
					fbButton.performClick();					
				}
			})
			.setNegativeButton(cancel,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					isShowingFacebookAlert = false;
				}
			});
		builder.create().show();
	}
	
	@Override
	public void showOkAlert(String title, String message){
		// Dismisses the previous tracked alert first, so that at most one of these alerts is
		// referenced.
		cleanDialog();
		alertDialog = new AlertDialog.Builder(getActivity())
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton("OK", null)
			.show();
	}
	
	@Override
	public void showContinueAlert(String title, String message){
        String cancel = "No";
		String yesAlways = "Yes, always";
		String yes = "Yes";
		
		cleanDialog();
		alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(yes, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	Log.d(LOG_TAG, "ShowMyDaysFragment yes button clicked");
				    	presenter.continueSyncProcess();	
				    }
				})
				.setNeutralButton(yesAlways, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	Log.d(LOG_TAG, "ShowMyDaysFragment yesAlways button clicked");
				    	presenter.continueSyncProcess();
				    	presenter.continueDialogShouldClose();
				    }
				})
				.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				        
				    }
				})
				.show();
	}
	
	@Override
	public void showLoading(String title, String message){
		// Indeterminate and cancelable by the user; the reference is kept so stopLoading can
		// dismiss it.
		progDailog = ProgressDialog.show(getAppContext(), title, message, true, true);
	}
	
	@Override
	public void stopLoading(){		
		if(progDailog != null)
			progDailog.dismiss();
		// Cleared even when it was already null, so repeated stopLoading calls do nothing more.
		progDailog = null;
	}
	
	@Override
	public void refreshData(){
		presenter.refreshDayList();
	}
	
	@Override
	public void updateDayItem(int index, boolean isComplete){
		if(listview != null){
			int startIdx = listview.getFirstVisiblePosition();
			int endIdx = listview.getLastVisiblePosition();
			if((index>=startIdx) && (index<=endIdx)){
				View v = listview.getChildAt(index- startIdx);
				if(v != null){
					v = listview.getAdapter().getView(index, v, listview);
					VTListAdapter.ViewHolder holder = (VTListAdapter.ViewHolder)v.getTag();
					if(holder != null){
						holder.iconView.setVisibility(View.INVISIBLE);
						if(isComplete)
							holder.progressView.setVisibility(View.INVISIBLE);
						else
							holder.progressView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	
	@Override
	public void insertDayItem(){
		// Needs presentation to have installed a VTListAdapter already; it only asks that adapter
		// to redraw.
		VTListAdapter listAdapter = (VTListAdapter)listview.getAdapter();
		listAdapter.notifyDataSetChanged();
	}
	
	@Override
	// switches the sync button label between Sync and Stop
	public void onServiceAvailable(boolean isAvailable){
		ActionBar actionBar =  getParentActivity().getSupportActionBar();
   		View customActionView = actionBar.getCustomView(); 
   		View userButtonView = customActionView.findViewById(R.id.navUserContainer);
   		Button userButton = (Button) userButtonView.findViewById(R.id.right_userbutton_item);
		
		if(userButtonView != null){			
			if(isAvailable)
				userButton.setText("Sync");
			else
				userButton.setText("Stop");
			
   			// Both labels lead to syncButtonAction, so Stop goes through the same Facebook check
   			// as Sync.
   			userButton.setOnClickListener(new View.OnClickListener() {
   				public void onClick(View v) {
   					syncButtonAction(v);
   				}
   			});
		}		
	}
	
	@Override
	public void showStopAlert(String title, String message){
        String cancel = "No";
		String yes = "Yes";
		
		cleanDialog();
		alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(yes, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	Log.d(LOG_TAG, "ShowMyDaysFragment yes button clicked");
				    	presenter.stopProcess();
				    	cleanDialog();
				    }
				})
				.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	cleanDialog();
				    }
				})
				.show();
	}
	
	@Override
	public void connectFBForUserInfo(){
		// Requests the same READ_STREAM action as the showAlert login button, but does not set
		// isSyncButtonClicked, so no sync is resumed afterwards.
		presenter.updateFacebookPendingAction(FacebookController.PendingAction.READ_STREAM);
		fbButton.performClick();	
	}
	
	@Override
	public void cleanDialog(){
		if(alertDialog != null){
			alertDialog.dismiss();
			alertDialog = null;
		}
	}
}
