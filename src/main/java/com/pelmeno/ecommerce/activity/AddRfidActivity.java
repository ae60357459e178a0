/*
 * Lets the user type an RFID, checks only its length as they type, and on submit asks the web
 * service for the customer linked to it. The text watcher and onResume keep the submit button
 * enabled only for a valid length. The keyboard action and the button both go through onSubmit,
 * which checks again and starts LookupTask. When a positive customer id comes back, the user
 * confirms in a dialog; the RFID and customer id are then stored on the current PelmeNo user and
 * the activity hands over to GuestRfidProductActivity and finishes. Any failure shows an error
 * dialog instead.
 */
package com.pelmeno.ecommerce.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelmeno.ecommerce.application.ProductService;
import com.pelmeno.ecommerce.fragment.ErrorDialogFragment;
import com.pelmeno.ecommerce.ksoap.response.RetrieveIpCodeResponse.RetrieveIpCodeResult;
import com.pelmeno.ecommerce.service.PelmeNoWebService;
import com.dalnetix.pelmeno.android.PelmeNo;

public class AddRfidActivity extends TitlebarActivity {
	protected static final String TAG = "AddRfidActivity";
	public static final String TITLE = "TITLE";
	
	View mProgress;
	EditText mRfidTxt;
	Button mSubmitBtn;
	
	/**
	 * Inclusive bounds on the RFID length checked by isValidRfid.
	 */
	private int MIN_LENGTH = 1;
	private int MAX_LENGTH = 20;
	
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomm_rfid_form);
        // The launching intent must carry the TITLE extra, whose value becomes the header title.
        setPrimaryTitle(getIntent().getExtras().getString(TITLE));
        
        mProgress = findViewById(R.id.progress);
        mRfidTxt = (EditText)findViewById(R.id.rfid_txt);
        mSubmitBtn = (Button)findViewById(R.id.submitBtn);
        
        mRfidTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				preValidateRfid(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
        
        // Search, Done or a hardware Enter all submit; for Enter only the key-down event counts,
        // so the key-up is not handled.
        mRfidTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        	@Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                		|| actionId == EditorInfo.IME_ACTION_DONE
                		|| event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                	onSubmit(v);
                    handled = true;
                }
                return handled;
            }
        });
        
	}
    
    @Override
    protected void onResume() {
        // Resets the current user each time the screen returns, so the RFID and customer id are
        // set again only by a confirmed lookup.
        PelmeNo.getInstance().getCurrentUser().reset();
        // Re-checks any text restored into the field so the button state matches it.
        preValidateRfid(mRfidTxt.getText().toString()); //pre-validate the data
    	super.onResume();
    }
    
    /**
     * Worked example: "" gives false, a 20-character value gives true, a 21-character value gives
     * false.
     */
    private boolean isValidRfid(String rfid) {
    	Log.d(TAG, "preValidateRfid():" + rfid);
    	if (rfid.length() < MIN_LENGTH || rfid.length() > MAX_LENGTH) {
    		return false;
    	}
    	return true;
    }
    
    private void preValidateRfid(String rfid) {
        mSubmitBtn.setEnabled(isValidRfid(rfid));
    }
    
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onSubmit(View v) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mRfidTxt.getWindowToken(), 0);
        // The length is checked again because the editor action reaches onSubmit whatever the
        // button's state.
        if (isValidRfid(mRfidTxt.getText().toString())) {
        	LookupTask lookup = new LookupTask(mRfidTxt.getText().toString());
    		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
            	lookup.execute();
            else
            	lookup.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
	
	public void showError(String title, String message) {
		// Create and show the dialog.
		ErrorDialogFragment newFragment = ErrorDialogFragment.newInstance(title, message);
		newFragment.show(getSupportFragmentManager(), "dialog");
	}
	
    private class LookupTask extends AsyncTask<Void, Void, RetrieveIpCodeResult> {
    	private static final String LOOKUP_TYPE = "RFID";
    	/**
    	 * Copy of the text taken at submit time, so edits during the lookup do not change what is
    	 * looked up or shown. Inside this class it hides the activity's EditText field of the same
    	 * name.
    	 */
    	String mRfidTxt;
    	/**
    	 * Set when the call throws, so onPostExecute can show the exception's message instead of a
    	 * generic one.
    	 */
    	private Throwable mException;

    	public LookupTask(String rfidTxt) {
    		mRfidTxt = rfidTxt;
		}

    	@Override
    	protected void onPreExecute() {
    		mProgress.setVisibility(View.VISIBLE);
    	}
		
    	@Override
    	protected RetrieveIpCodeResult doInBackground(Void... notused) {
    		RetrieveIpCodeResult result;
			try {
				PelmeNoWebService ws = ProductService.getInstance().getPelmeNoWebService();
	            result = ws.retrieveIpCode(LOOKUP_TYPE, mRfidTxt);
	        } catch (Exception ex) {
	        	Log.e(TAG,"RetrieveIpCodeResult", ex);
	        	mException = ex;
				result = null;
	        }
			return result;
		}
		
    	@Override
    	protected void onPostExecute(RetrieveIpCodeResult result) {
    		mProgress.setVisibility(View.GONE);
    		Log.d(TAG, "onPostExecute: RetrieveIpCodeResult=" + result);
            if (result != null){
            	// Success needs both STATUS_OK and a customer id above zero. An OK status with id
            	// 0 falls to the error branch with the server's message.
            	if ((result.getStatus() == RetrieveIpCodeResult.STATUS_OK) && (result.getCustomerId().intValue() > 0)) { //success case
            		Toast.makeText(getApplicationContext(), getString(R.string.msg_rfid_lookup_successful), Toast.LENGTH_LONG).show();
            		
            		// The "@RFID@" placeholder in the string resource is replaced with the
            		// looked-up value.
            		String msg = getString(R.string.rfid_confirm_continue).replace("@RFID@", mRfidTxt);
            		
            		AlertDialog.Builder builder = new AlertDialog.Builder(AddRfidActivity.this);
            		builder.setMessage(msg)
            		       .setCancelable(true)
            		       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            		           public void onClick(DialogInterface dialog, int id) {
            		        		// Only "yes" stores the RFID and customer id; "no" just closes
            		        		// the dialog and leaves the user on this screen to try again.
            		        		PelmeNo.getInstance().getCurrentUser().setRfid(mRfidTxt);
            	                    PelmeNo.getInstance().getCurrentUser().setCustomerId(result.getCustomerId());
            		        		Intent intent = new Intent(AddRfidActivity.this, GuestRfidProductActivity.class);
        	            			startActivity(intent);
        	            			// finish() removes this screen from the back stack, so going
        	            			// back from the product screen skips it.
        	            			AddRfidActivity.this.finish();
            		           }
            		       })
            		       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            		           public void onClick(DialogInterface dialog, int id) {
            		                dialog.cancel();
            		           }
            		       });
            		AlertDialog alert = builder.create();
            		alert.show();

            	} else {
            		String message = result.getMessage();
            		showError(getString(R.string.err_rfid_lookup_failed) + " " + mRfidTxt, message);
            	}
            } else {
            	// A null result comes from a thrown call, and the exception's message replaces the
            	// generic unknown-error text.
            	String message = getString(R.string.err_unknown);
        		if (mException != null)
        			message = mException.getMessage();
            	showError(getString(R.string.err_rfid_lookup_failed), message);
            }
    	}
    }
}
