package com.pelmeno.ecommerce.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.network.NetworkChangeReceiver;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelmeno.ecommerce.ksoap.response.CreditCardProfile;
import com.dalnetix.pelmeno.android.settings.RTPConfigSettings;
import com.dalnetix.pelmeno.user.User;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Card-on-file payment form. It shows the stored card (name, number, expiry), asks for CVV, zip
 * and e-mail with the same checks as CreditCardFragment, and passes them to the listener; it does
 * not charge the card itself.
 */
public class CardFileFragment extends Fragment {
    protected static final String TAG = "CardFileFragment";

    private TextView mNameOnCardText;
    private TextView mCardNumberText;
    private TextView mCardExpirationText;
    private EditText mCardCvvEditText;
    private EditText mZipCodeEditText;
    private EditText mCardEmailEditText;
    private View mPurchaseProgress;
    private Button mCompletePurchaseButton;
    private Button mCancelButton;
    private boolean mRequireCvv2 = true;
    private boolean mRequireZip = true;
    private CardFileActionListener mListener;
    private CreditCardProfile mCardOnFile;

    public interface CardFileActionListener {
        void onCancel();
        void onPurchase(CreditCardProfile cardOnFile, String cvv, String postalCode, String email);
    }

    public CardFileFragment() {
        mListener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof CardFileActionListener)
            mListener = (CardFileActionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ecomm_card_file_fragment, container, false);

        mNameOnCardText = (TextView) v.findViewById(R.id.name_on_card);
        mCardNumberText = (TextView) v.findViewById(R.id.card_number);
        mCardExpirationText = (TextView) v.findViewById(R.id.card_expiration_date);
        mCardCvvEditText = (EditText) v.findViewById(R.id.card_cvv);
        mZipCodeEditText = (EditText) v.findViewById(R.id.card_post_code);
        mCardEmailEditText = (EditText) v.findViewById(R.id.card_email);
        mPurchaseProgress = v.findViewById(R.id.progress);

        mCompletePurchaseButton = (Button) v.findViewById(R.id.complete_purchase);
        mCompletePurchaseButton.setOnClickListener(mOnPurchaseClicked);

        mCancelButton = (Button) v.findViewById(R.id.cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null)
                    mListener.onCancel();
            }
        });

        User user = PelmeNoCache.sharedCache().getCurrentUser();
        if (user != null)
            mCardEmailEditText.setText(user.getEmailAddress());

        mRequireZip = RTPConfigSettings.getInstance().getRequireZipForManualCreditAuthorization();
        mRequireCvv2 = RTPConfigSettings.getInstance().getRequireCvv2FormanualCreditAuthorization();

        if (!mRequireCvv2)
            mCardCvvEditText.setVisibility(View.GONE);

        if (!mRequireZip)
            mZipCodeEditText.setVisibility(View.GONE);

        showCardOnFile();
        return v;
    }

    /**
     * Keeps the card for the purchase and shows it; may be called before or after the view exists.
     */
    public void setCardOnFile(CreditCardProfile cardOnFile) {
        mCardOnFile = cardOnFile;
        showCardOnFile();
    }

    private void showCardOnFile() {
        if (mCardNumberText == null)
            return;

        if (mCardOnFile == null) {
            mNameOnCardText.setText("");
            mCardNumberText.setText("");
            mCardExpirationText.setText("");
            mCompletePurchaseButton.setEnabled(false);
            return;
        }

        mNameOnCardText.setText(mCardOnFile.getNameOnCard());
        mCardNumberText.setText(mCardOnFile.getAccountNumber());
        mCardExpirationText.setText(mCardOnFile.getExpDate() == null ? ""
                : new SimpleDateFormat("MM/yy", Locale.US).format(mCardOnFile.getExpDate()));
        mCompletePurchaseButton.setEnabled(true);
    }

    private void onPurchseError(String message) {
        ErrorDialogFragment newFragment = ErrorDialogFragment.newInstance(getString(R.string.err_purchase_data), message);
        newFragment.show(getFragmentManager(), "dialog");
    }

    private final View.OnClickListener mOnPurchaseClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "mOnPurchaseClicked:");
            if (validatePurchase() && NetworkChangeReceiver.checkNetworkAvailable(getActivity())) {
                if (mListener != null) {
                    // CVV and zip are passed as null when not required, as in CreditCardFragment.
                    mListener.onPurchase(mCardOnFile,
                            mRequireCvv2 ? mCardCvvEditText.getText().toString() : null,
                            mRequireZip ? mZipCodeEditText.getText().toString() : null,
                            mCardEmailEditText.getText().toString());
                }
            }
        }
    };

    /**
     * Checks fields in form order and stops at the first failure, showing one error dialog.
     */
    private boolean validatePurchase() {
        if (mCardOnFile == null) {
            onPurchseError(getString(R.string.msg_no_cc_info));
            return false;
        }

        if (mRequireCvv2) {
            String cVV = mCardCvvEditText.getText().toString();
            if (cVV.length() != 3 && cVV.length() != 4) {
                onPurchseError(getString(R.string.msg_input_cvv));
                return false;
            }
        }

        if (mRequireZip && !CreditCardFragment.validateRequiredText(mZipCodeEditText.getText().toString())) {
            onPurchseError(getString(R.string.msg_input_zip));
            return false;
        }

        if (!CreditCardFragment.validateEmail(mCardEmailEditText.getText().toString())) {
            onPurchseError(getString(R.string.msg_input_email));
            return false;
        }

        return true;
    }

    /**
     * While busy, the inputs and both buttons are disabled.
     */
    public void showPurchaseProgress(boolean show) {
        mPurchaseProgress.setVisibility(show ? View.VISIBLE : View.GONE);

        mCardCvvEditText.setEnabled(!show);
        mZipCodeEditText.setEnabled(!show);
        mCardEmailEditText.setEnabled(!show);
        mCompletePurchaseButton.setEnabled(!show && mCardOnFile != null);
        mCancelButton.setEnabled(!show);
    }
}
