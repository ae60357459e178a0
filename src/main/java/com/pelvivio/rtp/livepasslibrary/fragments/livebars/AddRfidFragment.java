/*
 * Collects an RFID string, enables submit only while its length is within MIN_LENGTH..MAX_LENGTH,
 * and on submit looks the RFID up on a background task through the shared web service. Text edits
 * and onResume call preValidateRfid to keep the button state current. The button, the keyboard
 * Search or Done actions and a hardware Enter key all call onSubmit, which hides the keyboard,
 * checks the text again, cancels any earlier LookupTask and starts a new one. On success the user
 * confirms in a dialog; the RFID and customer id are then stored on the cached current user and
 * the content frame switches to the guest product list. Failures show an error dialog, and
 * onDetach cancels a pending lookup.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelmeno.ecommerce.application.ProductService;
import com.pelmeno.ecommerce.fragment.ErrorDialogFragment;
import com.pelmeno.ecommerce.ksoap.response.RetrieveIpCodeResponse.RetrieveIpCodeResult;
import com.pelmeno.ecommerce.service.PelmeNoWebService;

public class AddRfidFragment extends ActionBarFragment {

	private static final String TAG = "AddRfidFragment";

	/**
	 * Holds the one in-flight lookup; onSubmit and onDetach cancel it before replacing it or
	 * leaving, so only the latest submission shows a result.
	 */
	private LookupTask lookup;
	/**
	 * Inclusive length bounds for isValidRfid: with MIN_LENGTH 1 an empty field disables submit,
	 * and a 21-character entry is rejected.
	 */
	private int MIN_LENGTH = 1;
	private int MAX_LENGTH = 20;

	View mProgress;
	EditText mRfidTxt;
	Button mSubmitBtn;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ecomm_rfid_form, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are bound here, so preValidateRfid and onSubmit need onActivityCreated to have run
		// first.
		mProgress = getView().findViewById(R.id.progress);
		mRfidTxt = (EditText) getView().findViewById(R.id.rfid_txt);
		mSubmitBtn = (Button) getView().findViewById(R.id.submitBtn);
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmit(v);
			}
		});
		mRfidTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so deleting the last character disables the button at
				// once.
				preValidateRfid(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
		});
		mRfidTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Search, Done and an Enter key-down all submit; matching only ACTION_DOWN keeps
				// one Enter press from submitting twice. Returning true consumes the event.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onSubmit(v);
					handled = true;
				} else if (actionId == EditorInfo.IME_ACTION_DONE) {
					onSubmit(v);
					handled = true;
				} else if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					onSubmit(v);
					handled = true;
				}
				return handled;
			}
		});
		mRfidTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Opens the soft keyboard whenever the field gains focus, including the
					// requestFocus in onResume.
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mRfidTxt, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
	}

	@Override
	public void onResume() {
		// Each resume clears the cached current user's state, if there is one, then re-syncs the
		// button with any text left in the field.
		if (PelmeNoCache.sharedCache().getCurrentUser() != null) {
			PelmeNoCache.sharedCache().getCurrentUser().reset();
		}
		preValidateRfid(mRfidTxt.getText().toString());
		mRfidTxt.requestFocus();
		super.onResume();
	}

	/**
	 * Validate RFID length.
	 * Only the length is checked.
	 */
	private boolean isValidRfid(final String rfid) {

		Log.d(TAG, "preValidateRfid():" + rfid);

		// Only the length is tested; "ABC" (3 characters) passes, while "" and any string longer
		// than 20 characters fail.
		if (rfid.length() < MIN_LENGTH || rfid.length() > MAX_LENGTH) {
			return false;
		}
		return true;
	}

	private void preValidateRfid(final String rfid) {
		mSubmitBtn.setEnabled(isValidRfid(rfid));
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onSubmit(final View v) {

		// The keyboard is hidden before validation, so it closes even when invalid input leads to
		// no lookup.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mRfidTxt.getWindowToken(), 0);

		// Checked again here because the keyboard-action path reaches onSubmit even while the
		// button is disabled.
		if (isValidRfid(mRfidTxt.getText().toString())) {

			if (lookup != null) {
				lookup.cancel(true);
				lookup = null;
			}
			lookup = new LookupTask(mRfidTxt.getText().toString());
			// Up to HONEYCOMB_MR1 a plain execute is used. Later versions run the task on the
			// thread pool, since execute there runs tasks one after another on a single background
			// thread.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
				lookup.execute();
			} else {
				lookup.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	public void showError(String title, String message) {
		ErrorDialogFragment newFragment = ErrorDialogFragment.newInstance(title, message);
		newFragment.show(getFragmentManager(), "dialog");
	}

	@Override
	public void onDetach() {
		// A task cancelled this way gets onCancelled instead of onPostExecute, so it never shows
		// dialogs on a detached fragment.
		if (lookup != null) {
			lookup.cancel(true);
			lookup = null;
		}
		super.onDetach();
	}

	private class LookupTask extends AsyncTask<Void, Void, RetrieveIpCodeResult> {

		private static final String LOOKUP_TYPE = "RFID";
		/**
		 * The text as it was at submit time; it shadows the outer EditText field, so later edits
		 * don't change the RFID used in messages or stored on the user.
		 */
		String mRfidTxt;
		private Throwable mException;

		public LookupTask(final String rfidTxt) {
			this.mRfidTxt = rfidTxt;
		}

		@Override
		protected void onPreExecute() {
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected RetrieveIpCodeResult doInBackground(Void... notused) {
			// Any exception leaves result null and is kept in mException, so onPostExecute can
			// show its message.
			RetrieveIpCodeResult result = null;
			try {
				PelmeNoWebService ws = ProductService.getInstance().getPelmeNoWebService();
				result = ws.retrieveIpCode(LOOKUP_TYPE, mRfidTxt);
			} catch (Exception ex) {
				Log.e(TAG, "RetrieveIpCodeResult", ex);
				mException = ex;
			}
			return result;
		}

		@Override
		protected void onPostExecute(final RetrieveIpCodeResult result) {
			mProgress.setVisibility(View.GONE);
			Log.d(TAG, "onPostExecute: RetrieveIpCodeResult=" + result);
			if (result != null) {
				// Success needs both STATUS_OK and a positive customer id; for example, STATUS_OK
				// with id 0 falls to the error branch and shows the server's message.
				if (result.getStatus() == RetrieveIpCodeResult.STATUS_OK && result.getCustomerId().intValue() > 0) {
					Toast.makeText(getActivity(), getString(R.string.msg_rfid_lookup_successful), Toast.LENGTH_LONG).show();
					// The @RFID@ placeholder in the string resource is replaced with the looked-up
					// RFID.
					String msg = getString(R.string.rfid_confirm_continue).replace("@RFID@", mRfidTxt);

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(msg)
							.setCancelable(true)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int id) {
									// Launch the RFID guest purchase flow.
									// Replace the displayed fragment
									if (PelmeNoCache.sharedCache().getCurrentUser() == null) {
										// Loads a guest user when none is cached, so the setters
										// below have a user to update.
										PelmeNoCache.sharedCache().loadGuestUser();
									}
									PelmeNoCache.sharedCache().getCurrentUser().setRfid(mRfidTxt);
									PelmeNoCache.sharedCache().getCurrentUser().setCustomerId(result.getCustomerId());
									GuestRfidProductFragment rfidProductFragment = new GuestRfidProductFragment();
									Bundle data = new Bundle();
									data.putString("title", getString(R.string.ec_available_products_title));
									rfidProductFragment.setArguments(data);
									FragmentManager fm = getParentActivity().getSupportFragmentManager();
									// Added to the back stack, so Back returns to this form.
									fm.beginTransaction()
											.replace(R.id.content_frame, rfidProductFragment, "")
											.addToBackStack("GuestRfidProductFragment")
											.commit();
								}
							})
							.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int id) {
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
				// Falls back to a generic message when the task returned null without recording an
				// exception.
				String message = getString(R.string.err_unknown);
				if (mException != null) {
					message = mException.getMessage();
				}
				showError(getString(R.string.err_rfid_lookup_failed), message);
			}
		}
	}
}
