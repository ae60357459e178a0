/*
 * Base fragment that calls onDataChanged when a DataChangedReceiver broadcast arrives while
 * resumed, and once on every resume, so changes made while paused are still picked up.
 */
package com.pelmeno.ecommerce.fragment;

import android.content.Context;
import android.content.Intent;

import com.pelvivio.rtp.livepasslibrary.fragments.livebars.ActionBarFragment;
import com.pelmeno.ecommerce.application.DataChangedReceiver;

public class DateBasedFragment extends ActionBarFragment {
    private DataChangedReceiver mDataChangedReceiver = new DataChangedReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDataChanged();
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        mDataChangedReceiver.register(getActivity());
        onDataChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        mDataChangedReceiver.unregister(getActivity());
    }

    /**
     * Empty by default; subclasses override it to reload their content.
     */
    protected void onDataChanged() {

    }
}
