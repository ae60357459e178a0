/*
 * Shows rich notifications in a live-bar list, newest at the top, from a static list that is
 * rebuilt from the local notification database. Loads happen at construction, on resume, on
 * pull-to-refresh and when the NotificationController observable signals new notifications.
 * reloadInbox runs GetRNInboxTask, which fetches from the server, stores the results in the
 * database and re-reads the whole database. The task then rebuilds the shared list on the UI
 * thread and sends the handler a STOP message to end the progress display and redraw. An adapter
 * observer publishes the newest entry back to the controller after each data change.
 */
package com.dalnetix.pelmeno.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.dalnetix.pelmeno.android.custom.CustomData;
import com.dalnetix.pelmeno.android.notifications.ralnevan.NotificationController;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.ralnevan.rn.HttpHelper;
import com.ralnevan.rn.NotifView;
import com.ralnevan.rn.NotificationDBA;
import com.ralnevan.rn.Response;
import com.ralnevan.rn.RichNotifFragment;
import com.ralnevan.rn.RichNotification;
import com.ralnevan.rn.RichNotificationManger;
import com.ralnevan.sdk.api.RalnevanSDK;
import com.ralnevan.sdk.metrics.MetricAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.net.ssl.HttpsURLConnection;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Acts as list click listener, controller observer and pull-to-refresh listener. The context menu
 * offers deleting a notification.
 */
public class RalnevanLiveBar extends LiveBar implements AdapterView.OnItemClickListener, Observer, PullToRefreshAttacher.OnRefreshListener, AdapterView.OnItemLongClickListener{
	protected static final String TAG = "NotificationsLiveBar";
	/**
	 * Shared by every instance and read directly by NotifListAdapter; each load clears and refills
	 * it, locking on the list itself while doing so.
	 */
	private static List<RichNotification> rnList = new LinkedList<RichNotification>();
	
	private ListView mList;
	
	//--- messages

    private static final int HANDLER_MSG_START = 1;
    /**
     * What codes posted by GetRNInboxTask: START before the network fetch, STOP after the shared
     * list has been refilled.
     */
    private static final int HANDLER_MSG_STOP = 2;
    
    /**
     * Drops any message when the fragment is gone, paused or detached, so a load that finishes
     * after the user leaves does not touch its views.
     */
    @SuppressLint("HandlerLeak")
	private Handler ListDataNotifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	Log.d(TAG,"ListDataNotifyHandler handleMessage");	
            if ((getFragment() == null) || (!getFragment().isResumed()) || (getFragment().getActivity() == null)) {
            	return;
            }
            if (msg.what == HANDLER_MSG_STOP) {
            	getFragment().getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// Ends both refresh indicators, then notifies the adapter so rows are
						// rebuilt from rnList; that also fires NotifDataSetObserver.
						getFragment().onRefeshStoped();
						getFragment().stopProgress();						
		                NotifListAdapter nfa = (NotifListAdapter) mList.getAdapter();
		                if (nfa != null)
		                	nfa.notifyDataSetChanged();
					}		            	
		        });
            }
            else if (msg.what == HANDLER_MSG_START) {
            	getFragment().getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
		                getFragment().startProgress();
					}		            	
		        });
            }
        }
	};
    
	/**
	 * initialize runs after the base constructor, so the layout passed as layoutId is in place for
	 * findViewById.
	 */
	public RalnevanLiveBar(Context context, LiveBarSetting setting, int layoutId, HomeTile tile)   {
		super(context, setting, layoutId, tile);
		initialize();
	}
	@SuppressWarnings("deprecation")
	private void initialize(){
		NotificationController ctrl = NotificationController.getInstance();
		// Registers for the new-notification signal handled in update(); onDestroy removes the
		// registration.
		ctrl.addObserver(this);
		
		// Cached notifications are shown at once, before the network reload started at the end of
		// this method.
		NotificationDBA notificationEntity = new NotificationDBA(MainApp.getContext());
		ArrayList<RichNotification> richNotifList = notificationEntity.getAllNotifs();
		
		synchronized (rnList){
			rnList.clear();
			Iterator<RichNotification> itr = richNotifList.iterator();
			while(itr.hasNext()){
				RichNotification rn = itr.next();
				// Replaces the stored content with the short plain-text preview made by
				// getDescriptionTrim, changing the notification object itself.
				rn.setContent(getDescriptionTrim(rn.getContent()));
				rnList.add(rn);
			}
		}		
		
		mList = (ListView) findViewById(R.id.listViewRichNotifInbox);
        mList.setDivider(new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT, new int[] {0xa8a8a8a8,0xffffffff,0xa8a8a8a8}));
        mList.setDividerHeight(1);
        
		NotifListAdapter adapter = new NotifListAdapter(getContext());
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(this);
        
        // From here on every notifyDataSetChanged pushes the newest notification to the
        // controller.
        NotifDataSetObserver observer = new NotifDataSetObserver();
        adapter.registerDataSetObserver(observer);
        
        reloadInbox();
	}
	
	@Override
	public int getDefaultIconResourceId(){
		return R.drawable.menu_icon_message;
	}
	
	@Override
	public boolean isSupportPushToRefresh(){
		return true;
	}
	
	@Override
	public void injectPullToRefreshAttacher(com.pelvivio.mobile.lib.pulltorefresh.PullToRefreshAttacher attacher){
		super.injectPullToRefreshAttacher(attacher);
		// The attacher only becomes available here, so the list is bound to it now.
		updateRefreshView(null);
	}

    @Override
    public void updateRefreshView(String tabId){
    	// The attacher is null until injectPullToRefreshAttacher runs; tabId is not used.
    	if (mPullToRefreshAttacher != null){
    		mPullToRefreshAttacher.setRefreshableView(mList, this);
    	}
    }    
    @Override   
    public void onRefreshStarted(View v) {
        // A pull starts the same load as any other refresh; the STOP message ends the refresh
        // indicator.
        reloadInbox();
    }     

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void reloadInbox(){        
    	String url = RichNotificationManger.getRNUrl(MainApp.getContext());    	
    	// Appended with '&', so it joins the query string that the URL from getRNUrl carries.
    	url = url +"&includePending=true";    	
    	Log.d(TAG, "reloadInbox(): url=" + url);     	
    	
    	
    	GetRNInboxTask inboxTask = new GetRNInboxTask(url);
    	// Up to HONEYCOMB_MR1 plain execute is used; later versions get the thread pool so the
    	// load does not wait behind other AsyncTasks on the default executor.
    	if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
    		inboxTask.execute();
        } else {
        	inboxTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
    /**
     * Runs one inbox load: fetches, saves, then returns the full database contents to
     * onPostExecute.
     */
    class GetRNInboxTask extends AsyncTask<Void, Void, ArrayList<RichNotification>>{
    	String queryUrl = null;    	
    	public GetRNInboxTask(String url){
    		queryUrl = url;
    	}
    	@Override 
    	protected ArrayList<RichNotification> doInBackground(Void ...params){
    		// Posted from the background thread; the handler handles it on its own looper and
    		// moves the work to the UI thread.
    		ListDataNotifyHandler.sendEmptyMessage(HANDLER_MSG_START);
    		try {
    			// Any exception, such as a network failure, is logged and the code falls through
    			// to the database read, so cached notifications still appear.
    			Response res =HttpHelper.get(queryUrl);
    			
    			if( res.getHttpResponseCode() == HttpsURLConnection.HTTP_OK )
    			{
    				Log.d(TAG, "res : " + res.getResponseMessage());    				
    				// This local list shadows the static rnList; it is only used to insert the
    				// fetched entries into the database.
    				ArrayList<RichNotification> rnList = RichNotification.getRnFronJsonString(res.getResponseMessage());
 					if(rnList != null){
	 					NotificationDBA notificationEntity = new NotificationDBA(MainApp.getContext());    					 					
	 					for(RichNotification entity:rnList)
	 						notificationEntity.insertNotif(entity);	
 					}
 					// The controller's count is cleared only after a successful HTTP 200 response.
 					NotificationController.getInstance().clearCount(MainApp.getContext());
    			}	    			
    		} catch (Exception e) {
    			e.printStackTrace();
    		}    		
    		NotificationDBA notificationEntity = new NotificationDBA(MainApp.getContext());
    		// Returns everything in the database, not just the newly fetched entries.
    		return notificationEntity.getAllNotifs();
    	}
    	@Override
		protected void onPostExecute(ArrayList<RichNotification> result){
    		// Runs on the UI thread; the shared list is rebuilt before STOP is sent, so the redraw
    		// sees the new data.
    		synchronized (rnList){
	    		rnList.clear();
	    		Iterator<RichNotification> itr = result.iterator();
	    		while(itr.hasNext()){
	    			RichNotification rn = itr.next();
	    			rn.setContent(getDescriptionTrim(rn.getContent()));
	    			rnList.add(rn);
	    		}
    		}
    		ListDataNotifyHandler.sendEmptyMessage(HANDLER_MSG_STOP);
				
    	}
    }
    
    /**
     * Only records the inbox-clicked metric.
     */
    public void showInbox(){    	
    	RalnevanSDK.addMetric(MainApp.getContext(), MetricAction.RN_INBOX_CLICKED, null);    	
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Re-reading the database on resume picks up read flags and deletions made elsewhere, such
        // as by showDetailsActivity.
        NotificationDBA notificationEntity = new NotificationDBA(MainApp.getContext());
        ArrayList<RichNotification> richNotifList = notificationEntity.getAllNotifs();
        
        synchronized (rnList){
        	rnList.clear();
	        Iterator<RichNotification> itr = richNotifList.iterator();
			while(itr.hasNext()){
				RichNotification rn = itr.next();
				rn.setContent(getDescriptionTrim(rn.getContent()));
				rnList.add(rn);
			}			
        }
        
        if(mList != null && mList.getAdapter() != null){
        	((NotifListAdapter) mList.getAdapter()).notifyDataSetChanged();
        	((NotifListAdapter) mList.getAdapter()).notifyDataSetInvalidated();
        }
    }
    
    @Override
    public void onDestroy() {
        // Unregistered so the controller stops calling update() on this instance.
        NotificationController.getInstance().deleteObserver(this);
        super.onDestroy();
    }
    
    private void showDetailsActivity(RichNotification rn) {
        // Save notification to db as read
    	
    	NotificationDBA notificationEntity = new NotificationDBA(MainApp.getContext());
    	// The read flag is saved only in the database; the row loses its bold style once the list
    	// is next rebuilt from it, for example in onResume.
    	notificationEntity.setRead(rn.getMid());
    	
 	  RichNotifFragment richFragment = new RichNotifFragment();
      Bundle bundle = new Bundle();
      // These arguments tell RichNotifFragment to load the notification by its mid from the
      // database.
      bundle.putString("com.ralnevan.sdk.rn.RETRIEVE_LOCATION", "com.ralnevan.sdk.rn.RETREVE_FROM_DB");
      bundle.putString("com.ralnevan.sdk.rn.RICH_NOTIFICATION_ID", rn.getMid());
      bundle.putString("title", MainApp.mUniqueInstance.getString(R.string.notif_details));
      richFragment.setArguments(bundle);
      
      HomeFragmentActivity.getCurrentInstance().navigateTo(richFragment, "RichNotifFragment", false);
    }
    
    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
    	Log.d(TAG,"onListItemClick: position=" + position);
    	if (position >= 0){
    		int size = rnList.size();
    		// Mirrors the adapter's reversed order: with 5 items, position 0 maps to index 4 and
    		// position 4 to index 0.
    		RichNotification rn = rnList.get(size - position - 1);
    		
    	    showDetailsActivity(rn);

    	}
    } 
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
    		long id) {
        return false;
    }

    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
    	menu.setHeaderTitle(R.string.menu);
        // The item id is the row view's id and its order is Menu.NONE, which onContextItemSelected
        // checks for.
        menu.add(Menu.NONE, v.getId(), Menu.NONE, R.string.delete);
        Log.d(TAG,"onCreateContextMenu: v=" + v +" , menuInfo=" + menuInfo);
		
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {		
		boolean res = false;
		// Items with any other order return false.
		if(item.getOrder() == Menu.NONE){
			Log.d(TAG,"onContextItemSelected: item=" + item +", item.getItemId()=" + item.getItemId());
			// The menu info is expected to be the NotifContextMenuInfo that NotifView supplies.
			NotifView.NotifContextMenuInfo ninfo = (NotifView.NotifContextMenuInfo)item.getMenuInfo();
			
			if (ninfo != null){
				RichNotification r = ninfo.getNotifView().getRichNotification();
				if (r == null) return res;
				
				// Delete the notification from db and from the list
				NotificationDBA notificationEntity = new NotificationDBA(MainApp.getContext());
				// Deleted from the database by mid, then the same object is removed from the
				// shared list before the list is redrawn.
				notificationEntity.deleteNotif(r.getMid());
				rnList.remove(ninfo.getNotifView().getRichNotification());
				mList.invalidateViews();
				
				 ((NotifListAdapter) mList.getAdapter()).notifyDataSetChanged();
			}
			// Returns true for a matching item even when no menu info was attached.
			res = true;
		}		
		return res;
	}
	
	/**
	 * Keeps the controller's last message in step with the list after every adapter change.
	 */
	private class NotifDataSetObserver extends DataSetObserver{
		@Override
		public void onChanged() {
			Log.d(TAG,"onChanged()");
			super.onChanged();
			synchronized (rnList){
				if (rnList.size() > 0){
		        	// The last element is the newest one, shown at the top; an empty list
		        	// publishes a blank RichNotification instead.
		        	RichNotification rn = rnList.get(rnList.size() - 1);
		        	NotificationController ctrl = NotificationController.getInstance();
		        	ctrl.setLastMessage(rn);
		        }
				else{
					NotificationController ctrl = NotificationController.getInstance();
					ctrl.setLastMessage(new RichNotification());		    		
		    	}
			}
			
		}		
	}

    /**
     * Reads the shared rnList directly; item ids are positions and getItem returns null.
     */
    public class NotifListAdapter extends BaseAdapter {
    	
    	public NotifListAdapter(Context context) {
            this.context = context;
        }

		@Override
		public int getCount() {
			return rnList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			synchronized (rnList){
				
				// newest notification first
				int index = rnList.size() - position - 1;
				// With 3 items, position 0 maps to index 2 and position 2 to index 0.
				final RichNotification rn = rnList.get(index);
				
				// A new NotifView is built on every call and convertView is ignored.
				NotifView nv = new NotifView(context);
	            nv.setRichNotification(rn);
	            nv.setTitle(rn.getSubject().trim());
	            nv.setContent(rn.getContent().trim());
	            // Unread notifications get bold title and content.
	            nv.setTitleBold(!rn.isRead());
	            nv.setContentBold(!rn.isRead());
	            
                nv.setDate(rn.getDate());
                
	            if (rn.isExpired()) {
	                // Expired notifications get a gray background.
	                nv.setBackgroundColor(Color.rgb(182, 182, 182));
	            } 
	            
	            // Empty preview content means the row shows an action button; otherwise tapping
	            // the row opens the details page.
	            if(isEmptyString(rn.getContent())){
	            	nv.setClickable(true);
	            	if(rn.getHasAction()){
	            		String buttonTxt = rn.getActionLabel();
	            		
	                	// "PHN" dials, "WEB" or "OPEN_URL" open a browser, "CST" or
	                	// "CUSTOM_ACTION" send a custom intent; a blank label falls back to a
	                	// string resource. Other types set no listener but keep their label.
	                	if (rn.getActionType().equals("PHN")) {
	                		nv.setButtonOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View v) {
										Log.d(TAG,"onClick button");
										callPhone(rn.getActionData());
									}
	                		});
	                		if(isEmptyString(buttonTxt))
	                			buttonTxt = MainApp.getUniqueInstance().getString(R.string.DIAL);
	                    } else if (rn.getActionType().equals("WEB") || rn.getActionType().equals("OPEN_URL")) {
	                    	nv.setButtonOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View v) {
										Log.d(TAG,"onClick button");
										openWebPage(rn.getActionData());
									}
	                    	});
	                    	if(isEmptyString(buttonTxt))
	                    		buttonTxt = MainApp.getUniqueInstance().getString(R.string.OPENURL);
	                    } else if (rn.getActionType().equals("CST") || rn.getActionType().equals("CUSTOM_ACTION")) {
	                	
	                    	CustomData customData = new CustomData(rn.getActionData());
               	
	                    	//check if the target class exists
	                    	if (customData.existsLiveBarForCustomData()) {
    			
	                    		nv.setButtonOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View v) {
										Log.d(TAG,"onClick button");
										sendCustomIntent(rn.getActionData());
									}
	                    		});
	                    		if(isEmptyString(buttonTxt))
	                    			buttonTxt = MainApp.getUniqueInstance().getString(R.string.CUSTOMDATA);
	                    	}
	                    	else{
	                    		// With no target the button text is cleared.
	                    		buttonTxt = null;
	                    	}
	                    }
	                	
	                	nv.setButtonText(buttonTxt);
	            	}
	            }
	            else{
	            	nv.setClickable(true);
					nv.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Log.d(TAG,"onClick");
							showDetailsActivity(rn);
						}
	            	});
	            }
	            // Each row is registered for the context menu, so a long press opens the delete
	            // menu.
	            getFragment().registerForContextMenu(nv);
	            return nv;            
	            
			}			
        }
        
        
        private void callPhone(final String phoneNumber) {
        	Log.d(TAG,"callPhone:" + phoneNumber);
            // ACTION_CALL dials the number directly; if no activity can handle it, nothing
            // happens.
            try {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                getFragment().startActivity(callIntent);
            } catch (ActivityNotFoundException activityException) {
            }
        }
        
        private void openWebPage(final String webUrl) {
            Log.d(TAG,"openWebPage:" + webUrl);
            Uri uri = Uri.parse(webUrl);
            String scheme = uri.getScheme();
            if (scheme == null) {
            	uri = Uri.parse("http://" + webUrl);
            }
		    Intent i = new Intent(Intent.ACTION_VIEW);
		    i.setData(uri);
		    getFragment().startActivity(i);
        }

        private void sendCustomIntent(final String intentAction) {
            Log.d(TAG,"sendCustomIntent:" + intentAction);
		   
            // The action data is used as the intent action. The hosting LiveBarActivity receives
            // it with RESULT_OK and the request code masked to its low 16 bits.
            Intent intent = new Intent(intentAction);
           
		    ((LiveBarActivity)getFragment().getActivity()).loopLiveBarResults(R.id.ResultCodeNotificationLiveBar & 0x0000ffff, getFragment().getActivity().RESULT_OK, intent);
        }
        
        private boolean isEmptyString(String str) {
        	// True for null or whitespace-only text.
        	return (str == null || str.trim().length() == 0);
        }       
        
		@Override
		public Object getItem(int position) {
			return null;
		}	
    	
    	private Context context;

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			super.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
		}    	
    }

	/**
	 * This live bar has no tabs, so the tab name getters return null.
	 */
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
	
	/**
	 * Null gives "". HTML is reduced to plain text, and text over 128 characters is cut to 125
	 * plus "...", so a 200-character text becomes 128 characters. Exactly 128 stays unchanged.
	 */
	private String getDescriptionTrim(String description){
		if (description == null) return "";
		
		String content = Html.fromHtml(description).toString();
		if (content.length() > 128)
			content = content.substring(0, 125) + "...";
		
		return content;
	}
	
	@Override
	public void update(Observable observable, Object data) {
		Log.d(TAG,"update:" + observable +"," + data);
		// Only the new-notification signal starts a reload; any other value is just logged.
		if (data.toString().contentEquals("RALNEVAN_NOTI_NEW_COMES")){
			Log.d(TAG,"update: RALNEVAN_NOTI_NEW_COMES");
			reloadInbox();
		}		
	}
	
}
