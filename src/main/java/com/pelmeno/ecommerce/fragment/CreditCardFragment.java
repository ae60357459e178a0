/*
 * Collects card-payment details in a form, checks them and hands them to a
 * CreditCardActionListener. onCreateView inflates the form, fills the name and email from the
 * cached current user, hides the name, CVV and zip fields according to app settings, and chains
 * keyboard focus through the fields still shown. A click on the purchase button runs
 * validatePurchase, which stops at the first bad field and shows an error dialog; only then is the
 * network checked. On success, editable guest names are copied into the user and onPurchase is
 * called. The host calls showPurchaseProgress and enablePurchaseButton to lock the form while a
 * purchase runs.
 */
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
import com.pelmeno.ecommerce.view.EditCreditCardExpiration;
import com.pelmeno.ecommerce.view.EditCreditCardNumber;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting_GuestProductBarViewController;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting_ProductBarViewController;
import com.dalnetix.pelmeno.android.settings.RTPConfigSettings;
import com.dalnetix.pelmeno.user.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreditCardFragment extends Fragment {
    protected static final String TAG = "CreditCardFragment";
    /**
     * Argument keys read in onCreateView for a guest user; when both are present the guest's name
     * is shown read-only instead of as editable fields.
     */
    public static final String ARGUMENT_ROL_FIRST_NAME = "ARGUMENT_ROL_FIRST_NAME";
    public static final String ARGUMENT_ROL_LAST_NAME = "ARGUMENT_ROL_LAST_NAME";

    private EditText mNameOnCardText;
    private EditText mGuestFirstNameText;
    private EditText mGuestLastNameText;
    private EditText mGuestMINameText;
    private EditCreditCardNumber mCardNumberEditText;
    private EditCreditCardExpiration mCardExpirationEditText;
    private EditText mCardCvvEditText;
    private EditText mZipCodeEditText;
    private EditText mCardEmailEditText;
    private View mPurchaseProgress;
    private Button mCompletePurchaseButton;
    /**
     * Both flags are overwritten from RTPConfigSettings on each onCreateView; they decide the
     * field's visibility, whether it is validated and whether its value or null goes to
     * onPurchase.
     */
    private boolean mRequireCvv2 = true;
    private boolean mRequireZip = true;
    /**
     * Set from the activity in onAttach when it implements the interface, or through setListener;
     * when null, a valid purchase click does nothing beyond validation.
     */
    private CreditCardActionListener mListener;
    /**
     * Fields in the order they are added in onCreateView, which is also the next-focus order built
     * at the end of that method.
     */
    private ArrayList<EditText> editTextList;
    /**
     * True only for a guest who got the editable name fields, so the click handler knows to copy
     * those names into the user.
     */
    private Boolean hasName;

    public interface CreditCardActionListener {
        void onPurchase(String nameOnCard, String cardNumber, Date cardExpiry, String cardCvv, String cardZip, String email);
        void onCancel();
    }

    public CreditCardFragment() {
        mListener = null;
        editTextList = new ArrayList<EditText>();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof CreditCardActionListener)
            mListener = (CreditCardActionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ecomm_credit_card_input_fragment, container, false);

        // onCreateView can run more than once for the same fragment instance, so the list is
        // emptied to avoid holding fields from an old view.
        editTextList.clear();
        mNameOnCardText = (EditText) v.findViewById(R.id.name_on_card);
        editTextList.add(mNameOnCardText);

        mGuestFirstNameText = (EditText) v.findViewById(R.id.guest_first_name);
        editTextList.add(mGuestFirstNameText);
        mGuestMINameText = (EditText) v.findViewById(R.id.guest_mi_name);
        editTextList.add(mGuestMINameText);
        mGuestLastNameText = (EditText) v.findViewById(R.id.guest_last_name);
        editTextList.add(mGuestLastNameText);

        mCardNumberEditText = (EditCreditCardNumber) v.findViewById(R.id.card_number);
        editTextList.add(mCardNumberEditText);

        mCardExpirationEditText = (EditCreditCardExpiration) v.findViewById(R.id.card_expiration_date);
        editTextList.add(mCardExpirationEditText);

        mCardCvvEditText = (EditText) v.findViewById(R.id.card_cvv);
        editTextList.add(mCardCvvEditText);

        mZipCodeEditText = (EditText) v.findViewById(R.id.card_post_code);
        editTextList.add(mZipCodeEditText);

        mCardEmailEditText = (EditText) v.findViewById(R.id.card_email);
        editTextList.add(mCardEmailEditText);

        mPurchaseProgress = v.findViewById(R.id.progress);

        mCompletePurchaseButton = (Button) v.findViewById(R.id.complete_purchase);
        mCompletePurchaseButton.setOnClickListener(mOnPurchaseClicked);

        // Reset so that a view without editable guest names never copies names into the user.
        hasName = false;
        User user = PelmeNoCache.sharedCache().getCurrentUser();
        // With no current user the name and email stay empty and neither guest name line is made
        // visible.
        if (user != null){
            if(!user.isGuest()) {
                LiveBarSetting_ProductBarViewController productBar = (LiveBarSetting_ProductBarViewController) (PelmeNoCache.sharedCache().getAppSettings().getLiveBarSettings().findSettingByClassName("ProductBarViewController"));
                if(productBar.isSuppressCollectCardHolderName())
                    mNameOnCardText.setVisibility(View.GONE);
                // The full name is filled in even when the field is hidden; validation then skips
                // it, but its text is still passed to onPurchase.
                mNameOnCardText.setText(user.getFullName());
            }
            else{
                LiveBarSetting_GuestProductBarViewController guestProductBar = (LiveBarSetting_GuestProductBarViewController) (PelmeNoCache.sharedCache().getAppSettings().getLiveBarSettings().findSettingByClassName("GuestProductBarViewController"));
                if(guestProductBar.isSuppressCollectCardHolderName())
                    mNameOnCardText.setVisibility(View.GONE);
                // For a guest, getArguments() is dereferenced directly, so the fragment must have
                // been given an arguments Bundle.
                String rolFName = getArguments().getString(ARGUMENT_ROL_FIRST_NAME);
                String rolLName = getArguments().getString(ARGUMENT_ROL_LAST_NAME);
                // Both names are needed; if only one is supplied the guest gets the editable name
                // fields.
                if (rolFName != null && rolLName != null){
                    // ROL
                    TextView name = (TextView) v.findViewById(R.id.guest_full_name);
                    name.setText(rolFName + " " + rolLName);
                    View nameLineReadOnly = v.findViewById(R.id.guest_name_line_read_only);
                    nameLineReadOnly.setVisibility(View.VISIBLE);
                    hasName = false;
                }
                else{
                    // Guest
                    View nameLine = v.findViewById(R.id.guest_name_line);
                    nameLine.setVisibility(View.VISIBLE);
                    hasName = true;
                }
            }
            mCardEmailEditText.setText(user.getEmailAddress());
        }

        mRequireZip = RTPConfigSettings.getInstance().getRequireZipForManualCreditAuthorization();
        mRequireCvv2 = RTPConfigSettings.getInstance().getRequireCvv2FormanualCreditAuthorization();

        if (!mRequireCvv2)
            mCardCvvEditText.setVisibility(View.GONE);

        if (!mRequireZip)
            mZipCodeEditText.setVisibility(View.GONE);

        // Links each visible field's next-focus-down to the next visible one in list order, so
        // hidden fields are skipped. For example, with CVV hidden, the expiration field's next
        // field is the zip field.
        EditText preEdit = null;
        for (EditText edit : editTextList) {
            if (edit.getVisibility() != View.GONE) {
                if (preEdit != null) {
                    preEdit.setNextFocusDownId(edit.getId());
                }

                preEdit = edit;
            }
        }

        return v;
    }

    public void setListener(CreditCardActionListener listener){
        mListener = listener;
    }

    /**
     * Shows an error dialog titled with the generic purchase-data error and the given field
     * message.
     */
    private void onPurchseError(String message) {
        ErrorDialogFragment newFragment = ErrorDialogFragment.newInstance(getString(R.string.err_purchase_data), message);
        newFragment.show(getFragmentManager(), "dialog");
    }

    private final View.OnClickListener mOnPurchaseClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "mOnPurchaseClicked:");
            // The && means the network is checked only after every field passes, so field errors
            // are reported first.
            if (validatePurchase() && NetworkChangeReceiver.checkNetworkAvailable(getActivity())) {
                Log.d(TAG, "validatePurchase:");
                User user = PelmeNoCache.sharedCache().getCurrentUser();
                if (user != null && user.isGuest() && hasName) {
                    user.setFirstName(mGuestFirstNameText.getText().toString());
                    user.setLastName(mGuestLastNameText.getText().toString());
                    user.setMIName(mGuestMINameText.getText().toString());
                }
                if (mListener != null) {
                    Log.d(TAG, "calling mListener.onPurchase:");
                    // CVV and zip are sent as null when not required, so the listener must accept
                    // null for them.
                    mListener.onPurchase(mNameOnCardText.getText().toString(),
                            mCardNumberEditText.getCreditCardNumber(),
                            mCardExpirationEditText.getDate(), mRequireCvv2 ? mCardCvvEditText.getText().toString() : null,
                            mRequireZip ? mZipCodeEditText.getText().toString() : null,
                            mCardEmailEditText.getText().toString());
                    Log.d(TAG, "after calling mListener.onPurchase:");
                }
            }
        }
    };

    /**
     * Checks fields top to bottom and returns false at the first failure after showing its
     * message, so only one error appears per click.
     */
    private boolean validatePurchase() {
        if (mNameOnCardText.getVisibility() == View.VISIBLE && !validateRequiredText(mNameOnCardText.getText().toString())) {
            onPurchseError(getString(R.string.msg_input_name_on_card));
            return false;
        }
        // That line is visible only for a guest without the two name arguments; getView() is
        // non-null here because the check runs from a click on this view.
        if (getView().findViewById(R.id.guest_name_line).getVisibility() == View.VISIBLE) {
            if (mGuestFirstNameText.getVisibility() == View.VISIBLE && !validateRequiredText(mGuestFirstNameText.getText().toString())) {
                onPurchseError(getString(R.string.msg_input_first_name));
                return false;
            }
            if (mGuestLastNameText.getVisibility() == View.VISIBLE && !validateRequiredText(mGuestLastNameText.getText().toString())) {
                onPurchseError(getString(R.string.msg_input_last_name));
                return false;
            }
        }

        String cardNumber = mCardNumberEditText.getCreditCardNumber();

        // Only the length is checked, and it must be at least 16: a 15-character number is
        // rejected, while 16 or more pass.
        if (cardNumber.length() < 16) {
            onPurchseError(getString(R.string.msg_input_cc));
            return false;
        }

        // A null date means the expiration field holds no usable date.
        if (mCardExpirationEditText.getDate() == null) {
            onPurchseError(getString(R.string.msg_input_exp_date));
            return false;
        }

        // Any expiry Date earlier than the current instant in milliseconds is rejected. Which
        // instant within the expiry month getDate returns is decided by EditCreditCardExpiration.
        if (mCardExpirationEditText.getDate().getTime() < (new Date().getTime())) {
            onPurchseError(getString(R.string.msg_input_exp_date_past));
            return false;
        }

        if (mRequireCvv2) {
            String cVV = mCardCvvEditText.getText().toString();

            // Only the length is checked: 3 or 4 characters pass, whatever they are.
            if (cVV.length() != 3 && cVV.length() != 4) {
                onPurchseError(getString(R.string.msg_input_cvv));
                return false;
            }
        }

        if (mRequireZip) {
            String zip = mZipCodeEditText.getText().toString();

            // Any non-empty zip passes; its format is not checked.
            if (!validateRequiredText(zip)) {
                onPurchseError(getString(R.string.msg_input_zip));
                return false;
            }
        }

        String email = mCardEmailEditText.getText().toString();
        // Email is always validated, whether or not it was pre-filled from the user.
        if (!validateEmail(email)){
            onPurchseError(getString(R.string.msg_input_email));
            return false;
        }

        return true;
    }

    public void enablePurchaseButton(boolean enable) {
        mCompletePurchaseButton.setEnabled(enable);
    }

    /**
     * While shown, the spinner appears and every input and the purchase button are disabled.
     * Passing false re-enables all of them, including the button, even after an earlier
     * enablePurchaseButton(false).
     */
    public void showPurchaseProgress(boolean show) {
        if (show)
            mPurchaseProgress.setVisibility(View.VISIBLE);
        else
            mPurchaseProgress.setVisibility(View.GONE);

        mGuestFirstNameText.setEnabled(!show);
        mGuestLastNameText.setEnabled(!show);
        mGuestMINameText.setEnabled(!show);
        mNameOnCardText.setEnabled(!show);
        mCardNumberEditText.setEnabled(!show);
        mCardExpirationEditText.setEnabled(!show);
        mCardCvvEditText.setEnabled(!show);
        mZipCodeEditText.setEnabled(!show);
        mCardEmailEditText.setEnabled(!show);
        mCompletePurchaseButton.setEnabled(!show);
    }

    /**
     * Returns false only for null or "", so whitespace such as " " counts as filled.
     */
    static boolean validateRequiredText(String s) {
        return (s != null) && (s.length() != 0);
    }

    static boolean validateEmail(String emailStr) {
        if (emailStr == null || emailStr.length() == 0) {
            return false;
        }
        Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$");
        Matcher matcher = pattern.matcher(emailStr);
        return matcher.matches();
    }
}
