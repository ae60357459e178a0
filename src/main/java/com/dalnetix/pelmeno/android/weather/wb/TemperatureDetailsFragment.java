/*
 * Fragment version of the temperature list. onCreateView inflates a layout with a ListView.
 * onActivityCreated then reads the "DataMap" list of DataType and the "Header" text from the
 * arguments, wraps each entry in a DataMap, adds a header row, and binds a two-line SimpleAdapter
 * with white and light-gray text.
 */
package com.dalnetix.pelmeno.android.weather.wb;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.ActionBarFragment;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.weather.wb.temps.DataMap;
import com.dalnetix.pelmeno.android.weather.wb.temps.DataType;

import java.util.ArrayList;

public class TemperatureDetailsFragment extends ActionBarFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.list, container, false);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // getArguments returns null when the fragment was created without arguments, and the next line
    // would then throw.
    Bundle extras = getArguments();

    // Get data from the fragment arguments.
    ArrayList<DataType> dataList = (ArrayList<DataType>) extras.getSerializable("DataMap");
    ArrayList<DataMap> dataMap = new ArrayList<DataMap>();
    for ( DataType dt : dataList) {
        dataMap.add(new DataMap(dt));
    }
    String header = extras.getString("Header");

    // Initialize the view using the data passed in the arguments.
    LayoutInflater inflater = getLayoutInflater(savedInstanceState);
    View headerView = inflater.inflate(R.layout.temperature_header, null);
    // R.layout.list must contain a ListView with id android.R.id.list. getView is non-null here
    // because onCreateView has already returned the layout.
    ListView list = (ListView) getView().findViewById(android.R.id.list);
    list.addHeaderView(headerView);
    TextView tv1 = (TextView) headerView.findViewById(R.id.textView1);
    tv1.setTextColor(Color.WHITE);
    tv1.setText(header);

    int[] to = {android.R.id.text1, android.R.id.text2};
    // Chooses the Celsius or Fahrenheit key from the shared app settings once, when the list is
    // built.
    boolean isUseMetric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
    String[] lineKey = {"line1", isUseMetric ? "line2C" : "line2F"};
    // Colors are set after SimpleAdapter binds each row, on every call, because recycled rows
    // arrive through convertView.
    SimpleAdapter adapter = new SimpleAdapter(getActivity(), dataMap, android.R.layout.simple_list_item_2, lineKey, to) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        View toReturn = super.getView(position, convertView, parent);
        TextView tv1 = (TextView) toReturn.findViewById(android.R.id.text1);
        tv1.setTextColor(Color.WHITE);
        TextView tv2 = (TextView) toReturn.findViewById(android.R.id.text2);
        tv2.setTextColor(Color.LTGRAY);
        return toReturn;
      }
    };

    list.setAdapter(adapter);
  }
}
