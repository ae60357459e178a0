/*
 * Shows VTListItem objects as list rows, each with a title, a subtitle, and an icon or progress
 * bar that reflects the item's sync state. Rows are reused through convertView: a ViewHolder is
 * created once per inflated row and kept in the view's tag, so later binds skip the findViewById
 * lookups.
 */
package com.dalnetix.pelmeno.android.runtracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTListItem;
import com.dalnetix.pelmeno.android.runtracker.service.DaysSynchronizedService;

import java.util.List;

public class VTListAdapter extends ArrayAdapter<VTListItem> {
    private final Context context;

    public VTListAdapter(Context context, List<VTListItem> objects) {
        super(context, R.layout.layout_vt_list_cell, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //init the view and the view holder
        View rowView = convertView;
        // Stays null on reused rows and is read back from the tag below, which works only because
        // every inflated row gets its holder before it is handed out.
        ViewHolder viewHolder = null;

        //in some cases it will be necessary to use a new view, therefore, if convertView is null,
        // we'll need to inflate a layout
        if (rowView == null) {

            //inflate a new view and setup the view holder for future use
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the cell's layout params come from the ListView rather
            // than from the layout's root attributes.
            rowView = inflater.inflate(R.layout.layout_vt_list_cell, null);

            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) rowView.findViewById(R.id.vtTitleView);
            viewHolder.subTitleView = (TextView) rowView.findViewById(R.id.vtSubTitleView);
            viewHolder.iconView = (ImageView) rowView.findViewById(R.id.iconView);
            viewHolder.progressView = (ProgressBar) rowView.findViewById(R.id.progressView);

            // Later getView calls with this row as convertView read the holder from this tag.
            rowView.setTag(viewHolder);
        }

        //fill data
        viewHolder = (ViewHolder) rowView.getTag();
        VTListItem item = getItem(position);

        // The item's id is copied into the holder so code that only has the row view can recover
        // the item through getTag().getId().
        viewHolder.id = item.getId();
        viewHolder.titleView.setText(item.getTitle());
        viewHolder.subTitleView.setText(item.getSubTitle());

        // NotSynced shows the icon, SyncComplete shows neither view, and every other state shows
        // the progress bar. INVISIBLE keeps each view's space, so the text does not shift between
        // states.
        if (item.getStatus() == DaysSynchronizedService.SyncState.NotSynced) {
            viewHolder.iconView.setVisibility(View.VISIBLE);
            viewHolder.progressView.setVisibility(View.INVISIBLE);
        } else if (item.getStatus() == DaysSynchronizedService.SyncState.SyncComplete) {
            viewHolder.iconView.setVisibility(View.INVISIBLE);
            viewHolder.progressView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.iconView.setVisibility(View.INVISIBLE);
            viewHolder.progressView.setVisibility(View.VISIBLE);
        }

        return rowView;
    }

    /**
     * Caches the child views of one row, plus the id of the item last bound to it.
     */
    public static class ViewHolder {
        TextView titleView;
        TextView subTitleView;
        public ImageView iconView;
        public ProgressBar progressView;
        long id;

        public long getId(){
            return id;
        }
    }
}
