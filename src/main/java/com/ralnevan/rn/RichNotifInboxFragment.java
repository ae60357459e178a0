/*
 * Shows an inbox of rich notifications, keeps it in step with a local database and a server, and
 * lets the user open, act on or delete entries. When the view is created, stored rows are read
 * from the database into a static list shared by every instance of the fragment. A background task
 * then downloads the server's notifications, inserts them into the database and reloads the whole
 * table into that list. A handler moves the task's start and stop signals onto the UI thread,
 * where progress is shown and the adapter is refreshed. The adapter draws the list newest first,
 * and a data set observer reports the newest entry back to the notification controller.
 */
package com.ralnevan.rn;

import android.annotation.TargetApi;
import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.fragments.PelmeNoBaseFragment;
import com.dalnetix.pelmeno.android.LiveBarActivity;
import com.dalnetix.pelmeno.android.custom.CustomData;
import com.dalnetix.pelmeno.android.notifications.ralnevan.NotificationController;
import com.ralnevan.sdk.api.RalnevanSDK;
import com.ralnevan.sdk.metrics.MetricAction;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class RichNotifInboxFragment extends PelmeNoBaseFragment implements
		AdapterView.OnItemClickListener, Observer {
	private static final String TAG = "RichNotifInboxFragment";
	/**
	 * Static, so it outlives any one fragment; it holds database order with the newest entry last,
	 * and each entry's content is already cut by getDescriptionTrim before it is added.
	 */
	private static List<RichNotification> rnList = new LinkedList<RichNotification>();
	private ListView mList;

	/**
	 * Message codes sent from GetRNInboxTask to ListDataNotifyHandler to start and stop the
	 * progress display.
	 */
	private static final int HANDLER_MSG_START = 1;
	private static final int HANDLER_MSG_STOP = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationController controller = NotificationController.getInstance();
		// Paired with deleteObserver in onDestroy so the controller stops calling update on a
		// destroyed fragment.
		controller.addObserver(this);
	}

	@Override
	public void onDestroy() {
		NotificationController.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Reading the database here lets stored notifications show at once, before the network
		// reload finishes.
		NotificationDBA notificationEntity = new NotificationDBA(MainApp.getContext());
		ArrayList<RichNotification> richNotifList = notificationEntity.getAllNotifs();

		synchronized(rnList)
		{
			// Clearing first keeps a second onCreateView from adding every row twice.
			rnList.clear();
			Iterator<RichNotification> itr = richNotifList.iterator();
			while (itr.hasNext())
			{
				RichNotification rn = itr.next();
				//truncate notification content
				rn.setContent(this.getDescriptionTrim(rn.getContent()));
				rnList.add(rn);
			}
		}
		View view = inflater.inflate(R.layout.rich_notif_inbox, container,
				false);
		mList = (ListView) view.findViewById(R.id.listViewRichNotifInbox);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A one pixel divider with a grey, white, grey horizontal gradient.
		mList.setDivider(new GradientDrawable(
				GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0xA8A8A8A8,
				0xFFFFFFFF, 0xA8A8A8A8 }));
		mList.setDividerHeight(1);

		NotifListAdapter adapter = new NotifListAdapter(getActivity());
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(this);
		// Every notifyDataSetChanged on the adapter now also updates the controller's last
		// message.
		NotifDataSetObserver observer = new NotifDataSetObserver();
		adapter.registerDataSetObserver(observer);
		this.buildPushToRefreshView(mList);
		this.reloadInbox();
	}

	@Override
	public void onRefreshStarted(View view) {
		this.reloadInbox();
		
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void reloadInbox() {		
		// The server URL comes from the manager, with pending notifications requested as well.
		String url = RichNotificationManger.getRNUrl(MainApp.getContext())
				+ "&includePending=true";
		Log.d(TAG, "reloadInbox(): url=" + url);
		GetRNInboxTask getEntityTask = new GetRNInboxTask(url);
		// Up to API 12 plain execute() is used; on later versions the task goes to the thread pool
		// explicitly, so it is not queued behind other AsyncTasks on the default serial executor.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1){
			getEntityTask.execute();
		}else{
			getEntityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void showInbox() {
		// Only records a metric; it does not change the list.
		RalnevanSDK.addMetric(MainApp.getContext(), MetricAction.RN_INBOX_CLICKED, null);
	}

	private Handler ListDataNotifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Log.d(TAG, "ListDataNotifyHandler handleMessage");
			// Messages are dropped while the fragment is not resumed, so a task that ends after a
			// pause leaves progress and the adapter alone even though onPostExecute has already
			// replaced the list.
			if (RichNotifInboxFragment.this == null || !RichNotifInboxFragment.this.isResumed()) {
				return;
			}

			Activity acitvity = RichNotifInboxFragment.this.getActivity();
			if (acitvity == null)
				return;
			
			// STOP ends the pull-to-refresh state, hides progress and notifies the adapter, which
			// also runs NotifDataSetObserver.
			if (msg.what == HANDLER_MSG_STOP) {
				acitvity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						RichNotifInboxFragment.this.onRefeshStoped();
						stopProgress();						
						NotifListAdapter nfa = (NotifListAdapter) mList.getAdapter();
				    	if(nfa != null){
				    		nfa.notifyDataSetChanged();
				    	}
					}
				});

			} else if (msg.what == HANDLER_MSG_START) {
				acitvity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startProgress();
					}
				});

			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		Log.d(TAG, "onListItemClick: position=" + position);
		// Rows are listed newest first, as in getView: position p reads index size - p - 1.
		if (position >= 0) {
			int size = rnList.size();
			// Example: with 5 entries, position 0 reads index 4, the newest entry.
			RichNotification rn = rnList.get(size - position - 1);
			this.showDetailsActivity(rn);
		}
	}
	
	private void showDetailsActivity(RichNotification rn) {

		NotificationDBA notificationEntity = new NotificationDBA(MainApp.getContext());
		// Only the database row is marked read; the row's bold state comes from the list entry,
		// which is replaced on the next reload.
		notificationEntity.setRead(rn.getMid());
		
		RichNotifFragment richFragment = new RichNotifFragment();
		Bundle data = new Bundle();

		// These keys tell the detail fragment to load the notification from the database by its
		// id.
		data.putString("com.ralnevan.sdk.rn.RETRIEVE_LOCATION",
				"com.ralnevan.sdk.rn.RETREVE_FROM_DB");
		data.putString("com.ralnevan.sdk.rn.RICH_NOTIFICATION_ID", rn.getMid());
		data.putString("title", getString(R.string.notif_details));		
		richFragment.setArguments(data);
		HomeFragmentActivity.getCurrentInstance().navigateTo(richFragment, "RichNotifFragment", false);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.menu);
		// The single menu item has order 0 and takes the row view's id as its item id.
		menu.add(0, v.getId(), 0, R.string.delete);
		Log.d(TAG, "onCreateContextMenu: v=" + v + " , menuInfo=" + menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Order 0 identifies the delete item added in onCreateContextMenu.
		if (item.getOrder() == 0) {
			Log.d(TAG, "onContextItemSelected: item=" + item
					+ ", item.getItemId()=" + item.getItemId());

			NotifView.NotifContextMenuInfo ninfo = (NotifView.NotifContextMenuInfo) item
					.getMenuInfo();
			if (ninfo != null) {
				RichNotification r = ninfo.getNotifView()
						.getRichNotification();
				if (r == null) {
					return false;
				}

				NotificationDBA notificationEntity = new NotificationDBA(MainApp.getContext());
		 		// The row is deleted from the database first and then removed from the in-memory
		 		// list by object, so both agree until the next reload.
		 		notificationEntity.deleteNotif(r.getMid());

				rnList.remove(ninfo.getNotifView()
						.getRichNotification());
				mList.invalidateViews();
		    	
				((NotifListAdapter) mList.getAdapter()).notifyDataSetChanged();
			}
			return true;
		}
		return false;
	}

	public class NotifListAdapter extends BaseAdapter {

		private Context context;

		public NotifListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// The row count is the shared list's size, so every change to rnList must be followed
			// by notifyDataSetChanged.
			return rnList.size()
			;
		}

		@Override
		public Object getItem(int position) {
			return null;			
		}

		@Override
		public long getItemId(int position) {
			return (long) position;
		}

		/**
		 * Items are shown newest first, so the position is counted from the end of the list.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final RichNotification rn;
			synchronized(rnList)
			{	
				// Example: with 3 entries, position 0 maps to index 2 and position 2 maps to index
				// 0.
				int index = rnList.size() - position-1;			 
				rn = rnList.get(index);					

				// convertView is not used, so each call builds a new row view.
				NotifView nv = new NotifView(context);
				nv.setRichNotification(rn);
				nv.setTitle(rn.getSubject().trim());
				nv.setContent(rn.getContent().trim());
				// Unread notifications get a bold title and body; expired ones get a grey
				// background.
				nv.setTitleBold(!rn.isRead());
				nv.setContentBold(!rn.isRead());
				nv.setDate(rn.getDate());
				if (rn.isExpired()) {
					nv.setBackgroundColor(Color.rgb(182, 182, 182));
				}
				
			// A notification with no text has no detail page to open, so the row may carry an
			// action button whose handler depends on the action type.
			if(isEmptyString(rn.getContent()))
			{
				nv.setClickable(true);//could be clickable in NON simple type;
				if(rn.getHasAction())
				{
					String buttonTxt= rn.getActionLabel();
					if(rn.getActionType().equals("PHN")){
						nv.setButtonOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) 
							{
								Log.d(TAG ,"onClick button");
								callPhone(rn.getActionData());
							}
						});
						//incase of empty, set dial as default
						if(isEmptyString(buttonTxt)){
							// When no label is given, each known action type falls back to a
							// default string resource.
							buttonTxt = getString(R.string.DIAL);
						}
					}						
					else if(rn.getActionType().equals("WEB") || rn.getActionType().equals("OPEN_URL")){
						nv.setButtonOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) 
							{
								Log.d(TAG ,"onClick button");
								openWebPage(rn.getActionData());
							}
						});
						
						//incase of empty, set openurl
						if(isEmptyString(buttonTxt)){
							buttonTxt = getString(R.string.OPENURL);
						}
						
					}
					else if(rn.getActionType().equals("CST") || rn.getActionType().equals("CUSTOM_ACTION")){
						
						CustomData customData = new CustomData(rn.getActionData());
						// A custom action gets a button only when a live bar exists for its data;
						// otherwise the label is set to null.
						if(customData.existsLiveBarForCustomData()){
							nv.setButtonOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) 
								{
									Log.d(TAG ,"onClick button");
									sendCustomIntent(rn.getActionData());
								}
							});
							//incase of empty, set customdata
							if(isEmptyString(buttonTxt)){
								buttonTxt = getString(R.string.CUSTOMDATA);
							}
						} else {
							buttonTxt = null;
						}
						
					}
					// For action types other than those handled above, the given label is set and
					// no click listener is attached.
					nv.setButtonText(buttonTxt);
				}	
				
			}
			else
			{
				// Rows with text open the detail fragment when tapped.
				nv.setClickable(true);//could be clickable in NON simple type;
		    	nv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d(TAG, "onClick");
						showDetailsActivity(rn);
					}
				});
		    }
			// Each row gets the delete context menu built in onCreateContextMenu.
			registerForContextMenu(nv);
			return nv;
			}
		}
		
		private void callPhone(String phoneNumber){
			Log.d(TAG,"callPhone:"+phoneNumber);						
		    try {
		    	// ACTION_CALL places the call directly instead of opening the dialer; if no
		    	// activity handles it, nothing happens.
		    	Intent callIntent = new Intent(Intent.ACTION_CALL);
		    	callIntent.setData(Uri.parse("tel:"+ phoneNumber));
		    	startActivity(callIntent);
		    } catch (ActivityNotFoundException activityException) {		    	
		    	//nothing todo when no phone exist
		    }
		}
		
		private void openWebPage(String webUrl) {
			Log.d(TAG,"openWebPage:"+webUrl);
		    Uri uri = Uri.parse(webUrl);
		    String scheme = uri.getScheme();//check if has scheme
		    if (scheme == null) {
		        uri = Uri.parse("http://" + webUrl);
		    }

		    Intent i = new Intent(Intent.ACTION_VIEW);
		    i.setData(uri);
		    try {
		    	startActivity(i);
		    } catch (ActivityNotFoundException activityException) {
		    	//nothing todo when no app can open the url
		    }
		}
		
		private void sendCustomIntent(String intentAction) {
			Log.d(TAG,"sendCustomIntent:"+intentAction);	
			// The action data becomes the intent's action and is passed to the host activity as a
			// result whose code keeps the low 16 bits of the resource id; the host must be a
			// LiveBarActivity.
			Intent intent = new Intent(intentAction); 
			((LiveBarActivity)getActivity()).loopLiveBarResults(R.id.ResultCodeNotificationLiveBar & 0xffff, Activity.RESULT_OK, intent);				
		}

		
		
		private boolean isEmptyString(String s){
			// Null or whitespace-only text counts as empty.
			return (s == null || s.trim().length() == 0)?true:false;
		}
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

	private class NotifDataSetObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			Log.d(TAG, "onChanged()");
			super.onChanged();
			synchronized (rnList)
			{						
				RichNotification rn = null;
				if ((rnList != null) && (rnList.size() > 0)) {			
					// The last list element is the newest entry, shown at the top; an empty list
					// reports a blank RichNotification.
					rn= rnList.get(rnList.size()-1);// the last notification
					NotificationController.getInstance().setLastMessage(rn);					
				} else {
					NotificationController.getInstance().setLastMessage(
							new RichNotification());
				}
			}
		}
	}

	 
	/**
	 * Downloads notifications, stores them and hands the full database contents to the UI thread.
	 */
	class GetRNInboxTask extends AsyncTask<Void, Void, ArrayList<RichNotification>> {

		String queryUrl = null;

		public GetRNInboxTask(String queryUrl) {
			this.queryUrl = queryUrl;
		}
		
		@Override
		protected ArrayList<RichNotification> doInBackground(Void... params) {
			// This local list shadows the shared static one and holds only the downloaded batch.
			ArrayList<RichNotification> rnList = null;	
			RichNotifInboxFragment.this.ListDataNotifyHandler.sendEmptyMessage(HANDLER_MSG_START);
			try{
				Response res = HttpHelper.get(queryUrl);
				// Parsing, storing and clearing the unread count happen only on HTTP 200; other
				// codes fall through to the database read.
				if(res.getHttpResponseCode() == HttpURLConnection.HTTP_OK){
					Log.d(TAG,"res : "+res.getResponseMessage());
					
					rnList = RichNotification.getRnFronJsonString(res.getResponseMessage());
					
					if(rnList != null){						
						NotificationDBA notificationEntity = new NotificationDBA(MainApp.getContext());
						Iterator<RichNotification> iterator = rnList.iterator();	
						while (iterator.hasNext()) {							
							notificationEntity.insertNotif(iterator.next());
						}
					}	
					
					NotificationController.getInstance().clearCount(MainApp.getContext());	
				}
			}catch(Exception e){
				e.printStackTrace();	
			}		
			NotificationDBA notificationEntity = new NotificationDBA(MainApp.getContext());
			return notificationEntity.getAllNotifs();
		}

		@Override
		protected void onPostExecute(ArrayList<RichNotification> result) {
			// Runs on the UI thread and swaps the shared list's contents in place under its lock,
			// in the same way as onCreateView.
			synchronized(rnList)
			{
				rnList.clear();
				Iterator<RichNotification> itr = result.iterator();
				while (itr.hasNext())
				{
					RichNotification rn = itr.next();
					//truncate notification content
					rn.setContent(RichNotifInboxFragment.this.getDescriptionTrim(rn.getContent()));
					rnList.add(rn);
				}
			}	
			// The STOP message triggers the adapter refresh, which is skipped if the fragment is
			// no longer resumed.
			RichNotifInboxFragment.this.ListDataNotifyHandler.sendEmptyMessage(HANDLER_MSG_STOP);
			
		}
		 
	}
	
	private String getDescriptionTrim(String description){
		if (description == null) {
			return "";
		}
		// HTML is turned into plain text; text over 128 characters keeps its first 125 plus "...",
		// so a 200-character body becomes 128 characters, while exactly 128 is kept whole.
		String content = Html.fromHtml(description).toString();
		if(content.length() > 128){
			content = content.substring(0,125);
			content += "...";
		}
        return content;
	
	}
	


	@Override
	public void update(Observable observable, Object data) {
		Log.d(TAG, "update:" + observable + "," + data);
		// Only the new-notification signal triggers a reload; any other update from the controller
		// is just logged.
		if (data.toString().contentEquals("RALNEVAN_NOTI_NEW_COMES")) {
			Log.d(TAG, "update: RALNEVAN_NOTI_NEW_COMES");
			this.reloadInbox();
		}
	
	}
}
