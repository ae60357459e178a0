/*
 * Loads the resort charge transaction history from the web service on a background thread and
 * lists it. onCreate sets up the header and starts LoadTransHistoryTask, whose result goes to
 * bindTransactionHistory on the UI thread, after which the progress view is hidden. Each row shows
 * location, date and the amount prefixed with the configured home currency symbol; an empty or
 * failed load shows one placeholder row instead.
 */
package com.pelmeno.ecommerce.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelmeno.ecommerce.application.ProductService;
import com.pelmeno.ecommerce.ksoap.response.Transaction;
import com.pelmeno.ecommerce.ksoap.response.Transactions;
import com.pelmeno.ecommerce.service.PelmeNoWebService;
import com.dalnetix.pelmeno.android.settings.RTPConfigSettings;

public class TransactionHistoryActivity extends Activity {
	
	/**
	 * Log tag shared by the task and the row binding below.
	 */
	private static final String TAG = "TranHistoryViewController";

	private RelativeLayout mProgressView;
	private TextView mTitleText;
	private ImageButton mMinimizeButton;
	
	/**
	 * TargetApi covers the executeOnExecutor branch, which is taken only on versions newer than
	 * HONEYCOMB_MR1.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecomm_transhistory);
		
		RelativeLayout maximizedTopLayout = (RelativeLayout)findViewById(R.id.maximizedHeader);
		mTitleText = (TextView)maximizedTopLayout.findViewById(R.id.title_text);
		mMinimizeButton = (ImageButton)maximizedTopLayout.findViewById(R.id.minimizeButton);
		mProgressView = (RelativeLayout)findViewById(R.id.progress);
		
		mTitleText.setText(getString(R.string.ec_transaction_history_title));
		// This screen has no minimized state, so the minimize control is hidden.
		mMinimizeButton.setVisibility(View.GONE);
		
		// Up to HONEYCOMB_MR1, plain execute already runs tasks in parallel; on newer versions it
		// uses one serial queue, so the thread pool is named explicitly to avoid waiting behind
		// other tasks.
		if(android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
			new LoadTransHistoryTask().execute();
		}
		else{
			new LoadTransHistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private class LoadTransHistoryTask extends AsyncTask<Void, Void, Transactions> {
		@Override
		protected Transactions doInBackground(Void... params) {
			// Any exception is logged and leaves this null; onPostExecute then binds an empty list,
			// which shows the placeholder entry.
			Transactions resortChargeTransaction = null;
	    	try
	    	{
		    	final PelmeNoWebService webService = ProductService.getInstance().getPelmeNoWebService();
		    	resortChargeTransaction = webService.retrieveResortChargeTransationHistory();	
	    	}
	    	catch (Exception e) {
	    		Log.e(TAG, "Failed to load transaction history", e);
	    	}
			return resortChargeTransaction;
		}
		
        /**
         * Runs on the UI thread, so binding and hiding the progress view here is allowed.
         */
        @Override
        protected void onPostExecute(final Transactions result) {
        	// A null result is swapped for an empty Transactions, which bindTransactionHistory
        	// turns into the placeholder row.
        	if(result != null)
        		bindTransactionHistory(result);
        	else
        		bindTransactionHistory(new Transactions());
        	mProgressView.setVisibility(View.GONE);
        }
        
        @Override
        protected void onCancelled() {
        	mProgressView.setVisibility(View.GONE);
        }
    }
	
	private void bindTransactionHistory(Transactions result) {
		final ListView transListView = (ListView) findViewById(R.id.trans_history_list);
		// A transparent selector keeps rows from showing a highlight when pressed.
		transListView.setSelector(android.R.color.transparent);
		final Transactions transactions = result;
		// The incoming list itself gets the stub added, so the adapter always has at least one
		// row.
		if (transactions.isEmpty()) {
			// instead of a header, put a placeholder entry in the list
			Transaction stubTrans = new Transaction();
			stubTrans.setAmount("");
			stubTrans.setDate("");
			stubTrans.setLocation(getString(R.string.product_no_history));
			transactions.add(stubTrans);
		}
		
		// Each row is bound in getView rather than through the adapter's default text binding, so
		// three fields can be filled per row.
		final ArrayAdapter<Transaction> adapter = new ArrayAdapter<Transaction>(getBaseContext(), R.layout.ecomm_trans_history_item, transactions) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final Transaction transaction = getItem(position);
				View row;
				// Recycled rows are reused and only their texts are reset, which requires every
				// field to be set on each call.
				if (convertView == null) {
					row = LayoutInflater.from(getBaseContext()).inflate(R.layout.ecomm_trans_history_item, null);
				} else {
					row = convertView;
				}
				// Tagging the row with its transaction lets other code get the item from the view.
				row.setTag(transaction);
				TextView locText = (TextView) row.findViewById(R.id.location_text);
				locText.setText(transaction.getLocation());
				Log.d(TAG, "Location: " + transaction.getLocation());
				TextView dateText = (TextView) row.findViewById(R.id.date_text);
				dateText.setText(transaction.getDate());
				Log.d(TAG, "Date: " + transaction.getDate());
				TextView amount = (TextView) row.findViewById(R.id.price_text);
				// Amount text is symbol plus raw string: for symbol "$" and amount "12.50" it
				// shows "$12.50"; the placeholder's empty amount shows the symbol alone.
				amount.setText(RTPConfigSettings.getInstance().getHomeCurrencySymbol()+transaction.getAmount());
				Log.d(TAG, "Amount: " + RTPConfigSettings.getInstance().getHomeCurrencySymbol()+transaction.getAmount());
				return row;
			}
		};

		transListView.setAdapter(adapter);
	}
}
