/*
 * Lists every stored track day from the local database through a cursor adapter. A tap opens the
 * day in OldMyDayDetailsFragment, and a long press offers a delete item. bindDays runs on each
 * onStart and after a delete. It closes the previous cursor and database handler before opening
 * new ones, and onDestroy closes the last pair. The setting that hides maximum speed decides which
 * row layout is used.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.runtracker.RunTrackerViewBinder;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;

public class OldShowMyDaysFragment extends ActionBarFragment {

    private ListView mList;
    private DatabaseHandler db;
    /**
     * Menu item id added in the context menu and matched in onContextItemSelected.
     */
    static final int DELETE = 42;
    Cursor cursor;
    private static final String TAG = "ShowMyDaysFragment";

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.verttracker_rundays_layout, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        bindDays();
    }

    /**
     * Inverts the hide-max-speed setting, so speed is shown unless that setting is on.
     */
    private static boolean showMaxSpeed()
    {
        return !PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().isHideMaxSpeed();
    }

    private void bindDays() {
        mList = (ListView) this.getView().findViewById(R.id.daysList);

        // Each bind opens a fresh handler and cursor, so the previous pair is closed first, the
        // cursor before the database it reads from.
        if (cursor != null) cursor.close();
        if (db != null) db.close();
        db = new DatabaseHandler(this.getActivity());
        cursor = db.getAllTracksCursor();
        // Column names pair by position with view ids, e.g. "iDate" goes to date and "NumRuns" to
        // dayRunsTotal; the binder set next gets the first chance to fill each view.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(),
                showMaxSpeed() ? R.layout.verttracker_day_listitem : R.layout.verttracker_day_listitem_no_speed,
                cursor,
                new String[] { "iDate", "StartDateTime", "VertDistanceDown", "DistanceDown", "TopSpeedDown", "AvgMovingSpeedDown", "NumRuns"},
                new int[] { R.id.date, R.id.time, R.id.dayRunsVertical, R.id.dayRunsDistance, R.id.dayRunsTopSpeed, R.id.dayRunsAvgSpeed, R.id.dayRunsTotal});

        adapter.setViewBinder(new RunTrackerViewBinder());

        mList.setAdapter(adapter);
        mList.setOnItemClickListener(listItemClickListener);
        mList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle(getString(R.string.runtracker_editing_days));
                menu.add(0, DELETE, 0, getString(R.string.runtracker_delete_day));
            }
        });

    }



    @Override
    public boolean onContextItemSelected(MenuItem Item) {
        AdapterView.AdapterContextMenuInfo menuInfo;
        menuInfo = (AdapterView.AdapterContextMenuInfo) Item.getMenuInfo();

        // menuInfo.id is the long-pressed row's id from the cursor, the same id the click handler
        // passes to getTrackById; all records for it are deleted, then the list is rebound to drop
        // the row.
        if (Item.getItemId() == DELETE) {
            Long id = (Long) menuInfo.targetView.getTag();
            Log.d("RTP", "Deleting id : " + menuInfo.id);
            db.deleteAllForTrackId(menuInfo.id);

            bindDays();
        }

        return super.onContextItemSelected(Item);
    }

    @Override
    public void onDestroy() {
        if (cursor != null) cursor.close();
        if (db != null) {
            db.close();
        }
        super.onDestroy();
    }

    AdapterView.OnItemClickListener listItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The row id loads the track, which is passed under the TrackEntity class name
                    // that OldMyDayDetailsFragment.onActivityCreated reads. The replacement is
                    // added to the back stack, so back returns here and onStart rebinds the list.
                    OldMyDayDetailsFragment myDayDetailsFragment = new OldMyDayDetailsFragment();

                    TrackEntity track = db.getTrackById(id);
                    Log.d(TAG, "TrackEntity put "+track);

                    Bundle data = new Bundle();
                    data.putString("title", "Day Details");
                    data.putSerializable(TrackEntity.class.getName(), track);
                    myDayDetailsFragment.setArguments(data);

                    FragmentManager mFragmentManager = HomeFragmentActivity.getCurrentInstance().getSupportFragmentManager();

                    mFragmentManager.beginTransaction()
                            .replace(R.id.content_frame, myDayDetailsFragment, "")
                            .addToBackStack("MyDayDetails")
                            .commit();
                }
            };
}
