/*
 * Builds the settings menu as a list with two fixed rows, General and Social, followed by one row
 * per enabled live bar whose class name is one of three known bar types, read from the shared app
 * settings cache. Each SettingData row holds an id, a label, a bundled icon resource and an
 * optional remote icon URL. SettingsAdapter renders these rows and, on a tap, maps the row id to a
 * settings fragment that the parent activity navigates to. The list is built in onActivityCreated
 * before the adapter is attached, because the adapter reads mSettingList directly. Three
 * AsyncTasks copy the database file between app storage and external storage, or delete it, and
 * report the outcome in a dialog.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.fragments.settings.GeneralSettingFragment;
import com.pelvivio.rtp.livepasslibrary.fragments.settings.MessageSettingFragment;
import com.pelvivio.rtp.livepasslibrary.fragments.settings.PhotoSettingFragment;
import com.pelvivio.rtp.livepasslibrary.fragments.settings.RunTrackerSettingFragment;
import com.pelvivio.rtp.livepasslibrary.fragments.settings.SocialSettingsFragment;
import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.util.ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.settings.LiveBarSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingsFragment extends ActionBarFragment {
	private static final String TAG = "SettingsFragment";
	/**
	 * Rows in display order. getCount, getView and onItemClick all index this list directly, so it
	 * must be filled before the adapter is set.
	 */
	private ArrayList<SettingData> mSettingList;
	private SettingsAdapter mAdapter;
	private ListView mList;
	
	private static final String ID_GENERAL = "General";
	private static final String ID_SOCIAL = "Social";
	/**
	 * Live bar class names. A bar is listed only when its getClassName() equals one of these
	 * three, and the same strings serve as row ids routed in onItemClick.
	 */
	private static final String ID_RUNTRACK = "vertTrackViewController";
	private static final String ID_MESSAGE = "RalnevanLiveBarViewController";
	private static final String ID_PHOTO = "PhotoLightTableBarViewController";

	/**
	 * Paths used by the DB tasks: copying goes from SRC to DST, importing goes from DST to SRC,
	 * and deletion removes SRC.
	 */
	private static final String SRC_DB_FILE = "/data/data/com.pelvivio.rtp.resortx/databases/verttracker.db";
	private static final String DST_DB_FILE = "/mnt/sdcard/verttracker_qa.db";

	public SettingsFragment() {
		mSettingList = new ArrayList<SettingData>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings, container, false);
		mList = (ListView) view.findViewById(R.id.listViewSettings);
		mIsRunTrackerReachable = true;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		title = "Settings";

		// Order matters: the defaults reset the list, so they must run before the live bar rows
		// are appended, and both must run before the adapter is created.
		addDefaultSettings();
		addCustomizeSettings();

		mAdapter = new SettingsAdapter();
		mList.setAdapter(mAdapter);
		// The adapter is also the click listener, so rendering and taps use the same mSettingList
		// positions.
		mList.setOnItemClickListener(mAdapter);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateTitle();
		if (getParentActivity() != null) {
			getParentActivity().setCurrentFragmentTag("Settings");
		}
	}

	/**
	 * Switches the support action bar to show only its custom view, then makes the left container
	 * visible and writes title into navigation_title. This expects the parent activity and a
	 * custom action bar view to exist.
	 */
	private void updateTitle(){
		View actionBar = getParentActivity().getSupportActionBar().getCustomView();
		
		getParentActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getParentActivity().getSupportActionBar().setDisplayShowCustomEnabled(true);
		getParentActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
		getParentActivity().getSupportActionBar().setIcon(R.drawable.btn_menu);
		getParentActivity().getSupportActionBar().setDisplayShowHomeEnabled(false);
		
		actionBar.findViewById(R.id.navLeftContainer).setVisibility(View.VISIBLE);
		TextView titleView = (TextView) actionBar.findViewById(R.id.navigation_title);
		Log.d(TAG, "Transition finding titleView by getSupportActionBar");
		if(titleView != null && title != null){
			Log.d(TAG, "Transition finded the titleView");
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
	}
	
	private void addDefaultSettings() {
		// An existing list is replaced by an empty one, so running onActivityCreated again
		// rebuilds the rows instead of appending duplicates.
		if (mSettingList != null) {
			mSettingList = new ArrayList<SettingData>();
		}

		SettingData data = new SettingData();
		data.id = ID_GENERAL;
		data.text = getString(R.string.settings_general);
		data.iconId = R.drawable.icon_settings;
		mSettingList.add(data);

		data = new SettingData();
		data.id = ID_SOCIAL;
		data.text = getString(R.string.settings_social);
		data.iconId = R.drawable.icon_share;
		mSettingList.add(data);
	}

	/**
	 * Appends a row for each live bar that is on and whose class name is ID_RUNTRACK, ID_MESSAGE
	 * or ID_PHOTO, in the order the bar settings list returns them. Nothing is added when the
	 * cached app settings are null.
	 */
	private void addCustomizeSettings() {
		ApplicationSettings settings = PelmeNoCache.sharedCache().getAppSettings();
		if (settings != null) {
			if (mSettingList == null) {
				mSettingList = new ArrayList<SettingData>();
			}
			LiveBarSettings barSettings = settings.getLiveBarSettings();
			List<LiveBarSetting> barList = barSettings.getSettings();
			for (LiveBarSetting barSetting : barList) {
				if (barSetting.isOn() && (ID_RUNTRACK.equals(barSetting.getClassName()) || 
						ID_MESSAGE.equals(barSetting.getClassName()) || 
						ID_PHOTO.equals(barSetting.getClassName()))) {

					String menuIconUrl = null;			
					String className = barSetting.getClassName();
					// The menu icon map gives a short name per class, and the bundled drawable is
					// looked up by the name icon_<value>; for example, the value photo gives
					// icon_photo.
					String value = PelmeNoCache.sharedCache().getMenuIconMap().get(className);
					String menuIcon = "icon_" + value;
					int menuIconResId = ResourceUtils.getResId(menuIcon, getActivity(), R.drawable.class);	

					if (barSetting.getMenuIconUrl() == null) {
						Log.d(TAG, "Menu menu icon for livebar: " + menuIcon);
					} else {
						menuIconUrl = barSetting.getMenuIconUrl();
						Log.d(TAG, "Menu check menu icon url " + menuIconUrl + ", liveBarId: " + barSetting.getLiveBarID());
						// A remote URL is dropped when it only names the bundled icon. With the
						// value photo, a URL of icon_photo or photo_large.png (compared
						// lowercased) becomes null, so the row shows the drawable instead of
						// downloading.
						if (menuIconUrl.toLowerCase(Locale.ENGLISH).equals(menuIcon) || 
								menuIconUrl.toLowerCase(Locale.ENGLISH).startsWith(value)) {
							menuIconUrl = null;
						}
					}
					SettingData data = new SettingData();
					data.id = barSetting.getClassName();
					data.iconId = menuIconResId;
					data.iconUrl = menuIconUrl;
					data.text = barSetting.getDisplayName();
					mSettingList.add(data);
				}
			}
		}
	}
	
	/**
	 * One menu row: id routes the click, iconId is the bundled icon and fallback, and a non-null
	 * iconUrl makes getView try a remote load.
	 */
	class SettingData {
		String id;
		String text;
		int iconId;
		String iconUrl;
		LiveBarSetting barSetting;
	}

	class SettingsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		private LayoutInflater inflater;

		public SettingsAdapter() {
			inflater = (LayoutInflater) SettingsFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mSettingList.size();
		}

		@Override
		public Object getItem(int position) {
			return mSettingList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not reused, so each row
			// has its own ImageView for the asynchronous callback below.
			View view = inflater.inflate(R.layout.settings_item, parent, false);
			final SettingData data = mSettingList.get(position);
			final ImageView image = (ImageView) view.findViewById(R.id.imageViewIcon);
			TextView text = (TextView) view.findViewById(R.id.textViewText);
			// Only URLs starting with http, which includes https, are fetched. Any other value, or
			// null, uses the bundled drawable.
			if (data.iconUrl != null && data.iconUrl.startsWith("http")) {
				Log.d(TAG, "MenuIcon in settings: " + data.iconUrl );
				ImageLoader imageLoader =  ImageLoader.getInstance();

				// The load runs asynchronously. On failure the row falls back to iconId, and until
				// the load completes the ImageView shows whatever the layout provides.
				imageLoader.loadImage(data.iconUrl, MainApp.getUniqueInstance().imgOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View loadingView) {
					}

					@Override
					public void onLoadingFailed(String imageUri,
							View loadingView, FailReason failReason) {
						image.setImageResource(data.iconId);
					}

					@Override
					public void onLoadingComplete(String imageUri,
							View loadingView, Bitmap loadedImage) {
						image.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri,
							View loadingView) {
					}
				});
			} else {
				image.setImageResource(data.iconId);
			}
			text.setText(data.text);
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SettingData data = mSettingList.get(position);
			Bundle bundle = new Bundle();
			// The row label becomes the title argument, with an empty string in place of null.
			bundle.putString("title", (data.text == null)?"":data.text);
			String arg = "";
			ActionBarFragment fragment = null;
			if (ID_GENERAL.equals(data.id)) {
				arg = "generalSettings";
				fragment = new GeneralSettingFragment();
			}
			else if (ID_SOCIAL.equals(data.id)) {
				arg = "socialSettings";
				fragment = new SocialSettingsFragment();
			}
			else if (ID_RUNTRACK.equals(data.id)) {
				arg = "runtrackerSettings";
				fragment = new RunTrackerSettingFragment();
			}
			else if (ID_PHOTO.equals(data.id)) {
				arg = "photoSettings";
				fragment = new PhotoSettingFragment();
			}
			else if (ID_MESSAGE.equals(data.id)) {
				arg = "messageSettings";
				fragment = new MessageSettingFragment();
			}
			// An id that matches none of the five constants leaves fragment null, so the tap does
			// nothing.
			if (fragment != null) {
				fragment.setArguments(bundle);
				getParentActivity().navigateTo(fragment, arg);
			}
		}
	}
	
	/**
	 * Shows a dialog titled DB Tools with a single OK button. The tasks call it from
	 * onPostExecute, which runs on the UI thread.
	 */
	private void showSimpleMessage(String message) {
		new AlertDialog.Builder(getActivity())
		  .setTitle("DB Tools")
		  .setMessage(message)
		  .setPositiveButton("OK", null)
		  .show();
	}

	private class DBDeletionTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// Removes the app database file if present. The boolean from delete() is not checked
			// before the success text is shown.
			File f = new File(SRC_DB_FILE);
			if (f.exists()) {
				f.delete();
			}

			return null;
		}

		@Override
		public void onPostExecute(Void v) {
			showSimpleMessage("DB deleted successful");
		}
	}

	private class DBImportTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Holds the exception caught in doInBackground so that onPostExecute, on the UI thread,
		 * can show its message instead of the success text.
		 */
		private Exception ex = null;

		@Override
		protected Void doInBackground(Void... params) {

			File srcFile = new File(DST_DB_FILE);
			File desFile = new File(SRC_DB_FILE);
			FileChannel src;
			try {
				src = new FileInputStream(srcFile).getChannel();
				FileChannel des;
				des = new FileOutputStream(desFile).getChannel();
				// Transfers the whole external file into the app database path, from offset 0 for
				// src.size() bytes.
				des.transferFrom(src, 0, src.size());
			} catch (FileNotFoundException e) {
				ex = e;
			} catch (IOException e) {
				ex = e;
			}

			return null;
		}

		@Override
		public void onPostExecute(Void v) {
			String msg = "DB imported successful";
			if (ex != null) {
				msg = ex.getMessage();
			}

			showSimpleMessage(msg);
		}
	}

	/**
	 * Does the reverse of DBImportTask: it copies the app database file out to external storage
	 * and reports the caught exception's message, or success.
	 */
	private class DBCopyTask extends AsyncTask<Void, Void, Void> {
		private Exception ex = null;

		@Override
		protected Void doInBackground(Void... params) {

			File srcFile = new File(SRC_DB_FILE);
			File desFile = new File(DST_DB_FILE);
			FileChannel src;
			try {
				src = new FileInputStream(srcFile).getChannel();
				FileChannel des;
				des = new FileOutputStream(desFile).getChannel();
				des.transferFrom(src, 0, src.size());
			} catch (FileNotFoundException e) {
				ex = e;
			} catch (IOException e) {
				ex = e;
			}

			return null;
		}

		@Override
		public void onPostExecute(Void v) {
			String msg = "DB copied successful";
			if (ex != null) {
				msg = ex.getMessage();
			}

			showSimpleMessage(msg);
		}
	}
}
