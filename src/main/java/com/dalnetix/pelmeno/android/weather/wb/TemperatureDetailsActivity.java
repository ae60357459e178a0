/*
 * Shows temperature entries passed through Intent extras. "DataMap" holds a serialized list of
 * DataType, each wrapped in a DataMap for SimpleAdapter, and "Header" fills a header row above the
 * list.
 */
package com.dalnetix.pelmeno.android.weather.wb;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.dalnetix.pelmeno.android.PelmeNo;
import com.dalnetix.pelmeno.android.weather.wb.temps.DataMap;
import com.dalnetix.pelmeno.android.weather.wb.temps.DataType;

import java.util.ArrayList;

public class TemperatureDetailsActivity extends ListActivity {

	private static final String TAG = "RTP";
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();

		
    // Get data via the extra Intent passed from parent activity.
    ArrayList<DataType> dataTypes = (ArrayList<DataType>) extras.getSerializable("DataMap");
    ArrayList<DataMap> myDataMap = new ArrayList<DataMap>();
    // A missing "DataMap" extra leaves dataTypes null, and this loop then throws.
    for ( DataType dt : dataTypes) {
        myDataMap.add(new DataMap(dt));
    }
    String header = extras.getString("Header");

    // Initialize the view using the data passed from the Intent extras.
		LayoutInflater inflater = getLayoutInflater();
		View headerView = inflater.inflate(R.layout.temperature_header, null);
		ListView list = getListView();
		list.addHeaderView(headerView);
		// This activity-wide lookup reaches textView1 only because ListView also searches its
		// header views, so it must come after addHeaderView.
		TextView tv1 = (TextView) findViewById(R.id.textView1);
		tv1.setText(header);
			
		int[] to = {android.R.id.text1, android.R.id.text2};
		// Each row shows "line1" and, per the metric general setting read once here, "line2C" or
		// "line2F".
		String[] lineKey = {"line1", PelmeNo.getInstance().getGeneralSettings().isMetric() ? "line2C" : "line2F"};
		SimpleAdapter adapter = new SimpleAdapter(this, myDataMap, android.R.layout.simple_list_item_2, lineKey, to);
		setListAdapter(adapter);
	}
}
