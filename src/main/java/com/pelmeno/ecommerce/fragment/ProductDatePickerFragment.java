/*
 * Shows three toggle buttons (today, tomorrow, other) that act as a single choice for the date of
 * product data, and asks SoapService to refresh that data when the choice changes.
 * onCheckedChanged keeps one button checked and records mState. onStateChanged turns that state
 * into a date and passes it to mDialogDateListener, which starts the service, while the Other
 * button opens a date dialog that reports to the same listener. onRefreshDate works the other way:
 * it checks the button matching ProductData's stored date with mAutoUpdate cleared, so that
 * syncing the view sends no request. Two receivers, active between onResume and onPause, re-sync
 * the buttons when data changes and disable them while the service reports itself busy.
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

import com.pelvivio.rtp.android.analytics.IAnalyticsView;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelmeno.ecommerce.application.DataChangedReceiver;
import com.pelmeno.ecommerce.application.ProductData;
import com.pelmeno.ecommerce.dialog.DayPickerHelper;
import com.pelmeno.ecommerce.service.SoapService;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Displays the dates that an ecommerce transaction can be made.
 */
public class ProductDatePickerFragment extends Fragment 
	implements CompoundButton.OnCheckedChangeListener, IAnalyticsView {

	ToggleButton mTodayButton;
	ToggleButton mTomorrowButton;
	ToggleButton mOtherButton;
	
	private enum State {
		TODAY, TOMORROW, OTHER
	};
	/**
	 * Records which button was last chosen; onStateChanged reads it to pick the date to request.
	 */
	State mState = State.TODAY;
	
	/**
	 * Set while onCheckedChanged itself calls setChecked, so the nested callbacks those calls
	 * trigger return at once instead of recursing.
	 */
	boolean mIgnoreCheckChanges = false;
	
	/**
	 * Cleared by onRefreshDate while it checks a button to match loaded data, so onStateChanged
	 * does not request a date that is already loaded.
	 */
	boolean mAutoUpdate = true;
	
	private DataChangedReceiver mDataChangedReceiver = new DataChangedReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// New product data may carry a different date, so the buttons are matched to it again.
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
		
		// Checked before the listeners are attached, so this default fires no callback and sends
		// no request.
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
		
		// Replaces the Today default with the button matching the date ProductData already holds.
		onRefreshDate();
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registration here is paired with unregistration in onPause, so status and data
		// broadcasts only reach the buttons while the fragment is resumed.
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
			
			// Tapping the already-checked button unchecks it; checking it again keeps one button
			// selected, and with no state change no refresh is sent.
			if (!isChecked) {
				buttonView.setChecked(true);
			}
			else {
				// Clearing all three and re-checking the tapped one unchecks the previous choice;
				// these calls re-enter this method but return early because of
				// mIgnoreCheckChanges.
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
			intent.setAction(SoapService.ACTION_REFRESH_PRODUCT_DATA);
			// The date is sent as epoch milliseconds under "refreshDate", including the time of
			// day of the Date passed in.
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
				// DAY_OF_YEAR carries across year ends, e.g. 31 December becomes 1 January of the
				// next year, and the current time of day is kept.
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
				ProductData.getProductsDate(),
				mDialogDateListener
		);
		
		// We need to restore the selection if the user cancels.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling leaves Other checked with no date picked, so the buttons are reset
				// from the stored date.
				onRefreshDate();
			}
		});
		// The modal view is logged only when an analytics provider is set.
		if (MainApp.getUniqueInstance().getAnalyticsProvider() != null)
			MainApp.getUniqueInstance().getAnalyticsProvider().logModalViewEvent(this);
		dlg.show();
	}
	
	void onRefreshDate() {
		
		final Date date = ProductData.getProductsDate();
		
		mAutoUpdate = false;
		
		// Only an actual change of checked state calls onCheckedChanged; that updates mState, but
		// onStateChanged sends nothing while mAutoUpdate is false.
		if (DayPickerHelper.isToday(date)) {
			mTodayButton.setChecked(true);
		}
		else if (DayPickerHelper.isTomorrow(date)) {
			mTomorrowButton.setChecked(true);
		}
		else {
			mOtherButton.setChecked(true);
		}
		
		// Restored after the synchronous callbacks so that later user taps send requests again.
		mAutoUpdate = true;
	}
	
	void onRefreshStarted() {
		// The buttons stay disabled while the service is busy, so no new date can be requested
		// during a refresh.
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
				
				// A missing extra reads as false, so such a broadcast re-enables the buttons.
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
			ctx.unregisterReceiver(this);
		}
	}

	@Override
	public Map<String, String> getAnalyticsAdditionalParameters() {
		// With the fixed title below, the map always holds one entry: "title" mapped to "Choose
		// Product Date".
		Map<String, String> params = new HashMap<String, String>();
		if (getAnalyticsViewTitle() != null) {
			params.put("title", getAnalyticsViewTitle());
		}
		return params;
	}

	@Override
	public String getAnalyticsViewTitle() {
		return "Choose Product Date";
	}

	@Override
	public String getAnalyticsViewControllerName() {
		return getClass().getName();
	}

	@Override
	public String getAnalyticsViewLiveBarId() {
		return null;
	}

	@Override
	public boolean isAnalyticsTabView() {
		return false;
	}

	@Override
	public String getAnalyticsTabTitle() {
		return null;
	}
}
