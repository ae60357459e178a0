/*
 * Shows purchased AccessProduct items as rows with the product description and its active-state
 * text. The ArrayAdapter base class holds the items, and getView binds each one to a new or
 * recycled row.
 */
package com.pelmeno.ecommerce.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelmeno.ecommerce.ksoap.response.AccessProduct;

public class PurchasedListAdapter extends ArrayAdapter<AccessProduct> {
    private static final String TAG = "PurchasedListAdapter";

    public PurchasedListAdapter(Context context) {
        super(context, R.layout.ecomm_purchase_list_item);
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final AccessProduct outage = getItem(position);
        Log.d(TAG, "getView:" + position + ": product=" + outage);

        final View convertView;
        if (view == null) {
            // The layout is inflated without a parent view.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ecomm_purchase_list_item, null);
        } else {
            convertView = view;
        }


        // The row's tag holds its AccessProduct, so code handling the row can get the product
        // back.
        convertView.setTag(outage);

        // A NullPointerException here is logged, and the row is still returned, possibly only
        // partly filled.
        try {
            TextView nameView = (TextView) convertView.findViewById(R.id.product_text);
            nameView.setText(outage.getProductDescr());
            TextView distanceView = (TextView) convertView.findViewById(R.id.active_text);
            distanceView.setText(outage.getActiveDescription());
            if (!outage.isActive()) {
                convertView.setClickable(false);
            }
        } catch (NullPointerException ex) {
            Log.e(TAG, "NullPointerException", ex);
        }

        return convertView;
    }

}
