/*
 * Lets the user choose today, tomorrow or another date for RFID product data through three toggle
 * buttons that act as one choice, and starts SoapService with ACTION_REFRESH_RFID_DATA for the
 * chosen date. A checked change records mState and, through onStateChanged, sends today's or
 * tomorrow's date to mDialogDateListener; the Other button opens a dialog that reports its date to
 * the same listener. onRefreshDate checks the button matching RfidProductData's stored date with
 * mAutoUpdate off, so syncing the view sends no request. Receivers active between onResume and
 * onPause re-sync the buttons on data changes and switch their enabled state from service status
 * broadcasts.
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
import com.pelmeno.ecommerce.application.RfidProductData;
import com.pelmeno.ecommerce.dialog.DayPickerHelper;
import com.pelmeno.ecommerce.service.SoapService;

import java.util.Calendar;
import java.util.Date;

/**
 * Displays the dates that an ecommerce transaction can be made.
 */
public class RfidProductDatePickerFragment extends Fragment 
	implements CompoundButton.OnCheckedChangeListener {

	ToggleButton mTodayButton;
	ToggleButton mTomorrowButton;
	ToggleButton mOtherButton;
	
	private enum State {
		TODAY, TOMORROW, OTHER
	};
	State mState = State.TODAY;
	
	/**
	 * Guards against the recursive callbacks that the setChecked calls inside onCheckedChanged
	 * would otherwise start.
	 */
	boolean mIgnoreCheckChanges = false;
	
	/**
	 * False only inside onRefreshDate, so matching the buttons to loaded data never triggers
	 * another refresh.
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
		View view = inflater.inflate(R.layout.ecomm_date_picker, container, false);
		
		mTodayButton = (ToggleButton) view.findViewById(R.id.today);
		mTomorrowButton = (ToggleButton) view.findViewById(R.id.tomorrow);
		mOtherButton = (ToggleButton) view.findViewById(R.id.other);
		
		// Set before the listeners are attached, so it starts no request; onRefreshDate then
		// corrects it from stored data.
		mTodayButton.setChecked(true);
		mState = State.TODAY;
		
		mTodayButton.setOnCheckedChangeListener(this);
		mTomorrowButton.setOnCheckedChangeListener(this);
		mOtherButton.setOnCheckedChangeListener(this);
		
		mOtherButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCustomDateClicked();
			}
		});
		
		onRefreshDate();
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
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
		
		if (!mIgnoreCheckChanges) {
		
			mIgnoreCheckChanges = true;
			
			// Checking again a button the user unchecked keeps one always selected; no state
			// change or request follows.
			if (!isChecked) {
				buttonView.setChecked(true);
			}
			else {
				// Clearing all three and re-checking the tapped one unchecks the old choice; the
				// nested callbacks exit early because of mIgnoreCheckChanges.
				mTodayButton.setChecked(false);
				mTomorrowButton.setChecked(false);
				mOtherButton.setChecked(false);
				
				if (buttonView == mTodayButton) {
					mState = State.TODAY;
					mTodayButton.setChecked(true);
				}
				else if (buttonView == mTomorrowButton) {
					mState = State.TOMORROW;
					mTomorrowButton.setChecked(true);
				}
				else if (buttonView == mOtherButton) {
					mState = State.OTHER;
					mOtherButton.setChecked(true);
				}
				
				onStateChanged();
			}
			
			mIgnoreCheckChanges = false;
		}
	}
	
	DayPickerHelper.OnDateChangedListener mDialogDateListener = new DayPickerHelper.OnDateChangedListener() {
		
		@Override
		public void onDateChanged(Date date) {
			// Fire off an intent to start the refresh.
			Intent intent = new Intent(getActivity(), SoapService.class);
			intent.setAction(SoapService.ACTION_REFRESH_RFID_DATA);
			// Sent as epoch milliseconds, time of day included, under "refreshDate".
			intent.putExtra("refreshDate", date.getTime());
			getActivity().startService(intent);
		}
	};

	void onStateChanged() {
		if (mAutoUpdate) {
			switch (mState) {
			case TODAY: {
				mDialogDateListener.onDateChanged(new Date());
			} break;
			
			case TOMORROW: {
				Calendar cal = Calendar.getInstance();
				// Adding one to DAY_OF_YEAR carries into the next year, e.g. 31 December to 1
				// January, and keeps the current time.
				cal.add(Calendar.DAY_OF_YEAR, 1);
				mDialogDateListener.onDateChanged(cal.getTime());
			} break;
			
			// OTHER sends nothing here; its date comes from the dialog opened by
			// onCustomDateClicked.
			default:
				break;
			}	
		}
	}
	
	void onCustomDateClicked() {
		// Produce a dialog that lets the user pick a date
		// Will need a listener for when the user hits OK or Cancel.
		Dialog dlg = DayPickerHelper.createSimpleDialog(getActivity(), 
				RfidProductData.getProductsDate(),
				mDialogDateListener
		);
		
		// We need to restore the selection if the user cancels.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// A cancelled dialog leaves Other checked with no new date, so the buttons are
				// reset from the stored date.
				onRefreshDate();
			}
		});
		
		dlg.show();
	}
	
	void onRefreshDate() {
		
		final Date date = RfidProductData.getProductsDate();
		
		mAutoUpdate = false;
		
		// Only a real change of checked state reaches onCheckedChanged, which updates mState,
		// while the cleared mAutoUpdate keeps onStateChanged from requesting data.
		if (DayPickerHelper.isToday(date)) {
			mTodayButton.setChecked(true);
		}
		else if (DayPickerHelper.isTomorrow(date)) {
			mTomorrowButton.setChecked(true);
		}
		else {
			mOtherButton.setChecked(true);
		}
		
		mAutoUpdate = true;
	}
	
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

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (SoapService.ACTION_SERVICE_STATUS.equals(intent.getAction())) {
				
				// An absent extra counts as not busy and re-enables the buttons.
				boolean busy = intent.getBooleanExtra("serviceBusy", false);
				
				if (busy) {
					onRefreshStarted();
				}
				else {
					onRefreshCompleted();
				}
			}
		}
		
		public void register(Context ctx) {
			ctx.registerReceiver(this, new IntentFilter(SoapService.ACTION_SERVICE_STATUS));
		}
		
		public void unregister(Context ctx) {
			// Matches the registration made in onResume; onPause calls this so each register has
			// one unregister.
			ctx.unregisterReceiver(this);
		}
	}

}
