/*
 * Lists every tracked day from the database, one row per track, with date, time, vertical,
 * distance, top speed and run count. Tapping a row opens DayDetailActivity for that track. A long
 * press offers a context menu whose delete item removes the track's data and rebuilds the list.
 * bindDays closes any earlier cursor and database handler before opening new ones, so it can be
 * called again to refresh the list.
 */
package com.dalnetix.pelmeno.android.runtracker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;

public class DaysActivity extends Activity {
	
	private DatabaseHandler db;
	private ListView mList;
	Cursor cursor;
	/**
	 * Item id of the delete entry, added in the context menu and matched in onContextItemSelected.
	 */
	static final int DELETE = 42;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verttracker_rundays_layout);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(getString(R.string.runtracker_my_days));
		ImageButton minimizeButton = (ImageButton) findViewById(R.id.minimizeButton);
		minimizeButton.setVisibility(View.GONE);
		bindDays();
	}
	
	/**
	 * Always returns true, so the day list always uses the item layout that includes speed.
	 */
	private static boolean showMaxSpeed() {
		return true;
	}
	
	private void bindDays() {
		
		mList = (ListView) findViewById(R.id.daysList);
		// Releasing the previous cursor and handler lets a rebind after a delete avoid leaving the
		// old ones open.
		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
		// Create a new database helper class
		db = new DatabaseHandler(getBaseContext());

		// Get a cursor that can access the database
		cursor = db.getAllTracksCursor();
		
		// The array of columns we will use in this query
		String[] from = new String[] {"iDate", "StartDateTime", 
				"VertDistanceDown", "DistanceDown", "TopSpeedDown", "NumRuns"};
		
		// The array of views we want to map the columns to
		int[] to = new int[] { R.id.date, R.id.time, R.id.dayRunsVertical, R.id.dayRunsDistance, R.id.dayRunsTopSpeed, R.id.dayRunsTotal };
		
		SimpleCursorAdapter dayListAdapter = new SimpleCursorAdapter(
				getBaseContext(),
		        (showMaxSpeed() ? R.layout.verttracker_day_listitem : R.layout.verttracker_day_listitem_no_speed),
		        cursor,
		        from,
		        to);
		dayListAdapter.setViewBinder(new RunTrackerViewBinder());
		mList.setAdapter(dayListAdapter);
		mList.setOnItemClickListener(listItemClickListener);
		mList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View arg1, ContextMenu.ContextMenuInfo arg2) {
				menu.setHeaderTitle(getString(R.string.runtracker_editing_days));
				menu.add(0, DELETE, 0, getString(R.string.runtracker_delete_day));
			}
		});		
	}
	
    @Override
    public boolean onContextItemSelected(MenuItem item) {
            // Get the info on which item was selected
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            
            // info.id is the "_id" of the long-pressed row, which is the track id.
            if(item.getItemId() == DELETE){
                    Long id = (Long) info.targetView.getTag();
                    Log.d("RTP", "Deleting id : "+info.id);
                    // Deletes the track's data first and then rebinds, so the list is queried
                    // again and the removed day disappears.
                    db.deleteAllForTrackId(info.id);
                    bindDays();
            }
            return super.onContextItemSelected(item);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return super.onCreateOptionsMenu(menu);
	}
	
	AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent dayIntent = new Intent(getBaseContext(), DayDetailActivity.class);
			// Uses the same TrackEntity class-name key that DayDetailActivity reads in onCreate.
			dayIntent.putExtra(TrackEntity.class.getName(), db.getTrackById(id));
			startActivity(dayIntent);
			
		}
	};
	

	@Override 
	protected void onDestroy() {
		if (cursor != null) {
			// The cursor is closed before the handler that produced it.
			cursor.close();
		}
		if(db != null) {
			db.close();
		}
		super.onDestroy();
	}
	

}
