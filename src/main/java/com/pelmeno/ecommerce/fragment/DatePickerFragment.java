/*
 * Three toggle buttons act as a single choice for the products date: today, tomorrow, or a date
 * picked in a dialog. A choice sends SoapService an ACTION_REFRESH_DATA request carrying that
 * date, and the buttons are re-synced to ProductData's date when a data-changed broadcast arrives.
 * Service-status broadcasts disable the buttons while the service reports busy.
 * mIgnoreCheckChanges stops the check listener from reacting to its own setChecked calls.
 * mAutoUpdate stops syncing from stored data from sending a new refresh request.
 */
package com.pelmeno.ecommerce.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelmeno.ecommerce.application.DataChangedReceiver;
import com.pelmeno.ecommerce.application.ProductData;
import com.pelmeno.ecommerce.dialog.DayPickerHelper;
import com.pelmeno.ecommerce.service.SoapService;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    public DatePickerFragment() {
    }

    private enum State {
        TODAY,
        TOMORROW,
        OTHER
    }

    ToggleButton mTodayButton;
    ToggleButton mTomorrowButton;
    ToggleButton mOtherButton;

    /**
     * Tracks the checked button; it changes only inside onCheckedChanged.
     */
    State mState = State.TODAY;

    /**
     * Set for the duration of onCheckedChanged so the setChecked calls it makes do not re-enter
     * it.
     */
    boolean mIgnoreCheckChanges = false;
    /**
     * Cleared by onRefreshDate while it syncs buttons, so onStateChanged sends no request for that
     * change.
     */
    boolean mAutoUpdate = true;

    private DataChangedReceiver mDataChangedReceiver = new DataChangedReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefreshDate();
        }
    };

    ServiceStatusReciever mServiceStatusReceiver = new ServiceStatusReciever();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ecomm_date_picker, container, false);

        mTodayButton = (ToggleButton) v.findViewById(R.id.today);
        mTomorrowButton = (ToggleButton) v.findViewById(R.id.tomorrow);
        mOtherButton = (ToggleButton) v.findViewById(R.id.other);

        // Checked before the listeners are attached, so this default sends no refresh request.
        mTodayButton.setChecked(true);
        mState = State.TODAY;
        mTodayButton.setOnCheckedChangeListener(this);
        mTomorrowButton.setOnCheckedChangeListener(this);
        mOtherButton.setOnCheckedChangeListener(this);
        // Separate click listener so tapping Other opens the date dialog every time, even when it
        // is already checked.
        mOtherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCustomDateClicked();
            }
        });

        // Syncs the buttons to the stored products date.
        onRefreshDate();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both receivers are registered only between onResume and onPause.
        mServiceStatusReceiver.register(getActivity());
        mDataChangedReceiver.register(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();

        mServiceStatusReceiver.unregister(getActivity());
        mDataChangedReceiver.unregister(getActivity());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mIgnoreCheckChanges)
            return;

        mIgnoreCheckChanges = true;

        // Unchecking the active button is undone, so one button always stays checked; the guard
        // stops this setChecked from re-entering.
        if (isChecked == false) {
            buttonView.setChecked(true);
        } else {
            // Clears all three and rechecks only the chosen one, so exactly one is checked
            // afterwards.
            mTodayButton.setChecked(false);
            mTomorrowButton.setChecked(false);
            mOtherButton.setChecked(false);

            if (buttonView == mTodayButton) {
                mState = State.TODAY;
                mTodayButton.setChecked(true);
            } else if (buttonView == mTomorrowButton) {
                mState = State.TOMORROW;
                mTomorrowButton.setChecked(true);
            } else if (buttonView == mOtherButton) {
                mState = State.OTHER;
                mOtherButton.setChecked(true);
            }

            onStateChanged();
        }

        mIgnoreCheckChanges = false;
    }

    void onStateChanged() {
        if (mAutoUpdate) {
            // OTHER has no case here; its date comes from the dialog through mDialogDateListener.
            switch (mState) {
                case TODAY:
                    mDialogDateListener.onDateChanged(new Date());
                    break;
                case TOMORROW:
                    // Current time plus one day, e.g. 10:00 on the 5th becomes 10:00 on the 6th.
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    mDialogDateListener.onDateChanged(calendar.getTime());
                    break;
            }
        }
    }

    /**
     * Shared by the Today and Tomorrow buttons and the picker dialog; sends the date to the
     * service as milliseconds since the epoch under "refreshDate".
     */
    DayPickerHelper.OnDateChangedListener mDialogDateListener = new DayPickerHelper.OnDateChangedListener() {
        @Override
        public void onDateChanged(Date date) {
            Intent intent = new Intent(getActivity(), SoapService.class);

            intent.setAction(SoapService.ACTION_REFRESH_DATA);
            intent.putExtra("refreshDate", date.getTime());

            getActivity().startService(intent);
        }
    };

    void onCustomDateClicked() {
        // The dialog opens at the currently loaded products date.
        Dialog dlg = DayPickerHelper.createSimpleDialog(getActivity(), ProductData.getProductsDate(), mDialogDateListener);

        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling re-syncs the buttons to the stored date, so Other, checked by the
                // tap, reverts to whichever button matches that date.
                onRefreshDate();
            }
        });

        dlg.show();
    }

    void onRefreshDate() {
        Date date = ProductData.getProductsDate();

        mAutoUpdate = false;

        // Only a change of checked state fires onCheckedChanged; with mAutoUpdate false it updates
        // mState without sending a request.
        if (DayPickerHelper.isToday(date)) {
            mTodayButton.setChecked(true);
        } else if (DayPickerHelper.isTomorrow(date)) {
            mTomorrowButton.setChecked(true);
        } else {
            mOtherButton.setChecked(true);
        }

        mAutoUpdate = true;
    }

    /**
     * Buttons stay disabled until a status broadcast reports the service as not busy.
     */
    void onRefreshStarted() {
        mTodayButton.setEnabled(false);
        mTomorrowButton.setEnabled(false);
        mOtherButton.setEnabled(false);
    }

    void onRefreshCompleted() {
        mTodayButton.setEnabled(true);
        mTomorrowButton.setEnabled(true);
        mOtherButton.setEnabled(true);
    }

    private class ServiceStatusReciever extends BroadcastReceiver {
        public void onReceive (Context context, Intent intent) {
            // Ignores any intent whose action is not the service-status action.
            if (SoapService.ACTION_SERVICE_STATUS.equals(intent.getAction()) == false)
                return;

            // A missing extra counts as not busy, which re-enables the buttons.
            boolean busy = intent.getBooleanExtra("serviceBusy", false);

            if (busy) {
                onRefreshStarted();
            } else {
                onRefreshCompleted();
            }
        }

        public void register(Context ctx) {
            ctx.registerReceiver(this, new IntentFilter(SoapService.ACTION_SERVICE_STATUS));
        }

        public void unregister(Context ctx) {
            ctx.unregisterReceiver(this);
        }
    };
}
