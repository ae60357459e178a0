/*
 * Base fragment for purchase screens, with shared helpers for errors, SOAP logging and the
 * receipt. showError shows an error dialog. dumpEnvelope writes a SOAP envelope to the log as
 * formatted XML. showReceipt fills a receipt layout from a Product and shows it full-screen.
 * Closing the receipt by its button or by cancelling calls backToTop, which posts
 * PAYMENT_NOTIFICATION_BACK to observers through the shared cache. Analytics events are logged
 * only when the app has an analytics provider.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelmeno.ecommerce.fragment.ErrorDialogFragment;
import com.pelmeno.ecommerce.ksoap.response.Product;
import com.dalnetix.pelmeno.android.util.XmlUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlSerializer;

public class PaymentFragment extends ActionBarFragment {

    private static final String TAG = "PaymentFragment";
    protected static final int DEFAULT_BACK_STEPS = 3;
    /**
     * Message passed to transitNotifyObservers when the payment flow should go back.
     */
    public static final String PAYMENT_NOTIFICATION_BACK = "PAYMENT_NOTIFICATION_BACK";

    /**
     * The dialog is tagged "dialog" in the activity's fragment manager; the analytics map holds
     * one entry whose key is the title and whose value is the message.
     */
    public void showError(String title, String msg)
    {
        ErrorDialogFragment newFragment = ErrorDialogFragment.newInstance(title, msg);
        newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
        if(MainApp.getUniqueInstance().getAnalyticsProvider() != null){
            Map<String, String> params = new HashMap<String, String>();
            params.put(title, msg);
            MainApp.getUniqueInstance().getAnalyticsProvider().logModalViewEvent(this, params);
        }

    }



    /**
     * Serializes the envelope into memory, appends CR and LF, decodes the bytes with the platform
     * default charset and logs the formatted XML at error level between separator lines;
     * serializer failures propagate as IOException.
     */
    public void dumpEnvelope (SoapEnvelope env) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(8192);
        XmlSerializer xw = new KXmlSerializer();
        xw.setOutput(bos, null);
        env.write(xw);
        xw.flush();
        bos.write('\r');
        bos.write('\n');
        byte[] requestData = bos.toByteArray();
        String txt = new String(requestData);
        Log.e(TAG, "----------------------------");
        Log.e(TAG, XmlUtils.format(txt));
        Log.e(TAG, "----------------------------");
    }

    /**
     * A null confirmation number hides the whole confirmation block instead of showing an empty
     * field; the other fields are set straight from the Product and the strings passed in.
     */
    void showReceipt(String confirmation_number, Product info, String emailed_to, String receiptText) {
        // get the receipt view
        Context mContext = getActivity();
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View dialog = li.inflate(R.layout.ecomm_receipt, null);
        if (confirmation_number == null)
            dialog.findViewById(R.id.confirmation_view).setVisibility(View.GONE);
        else
            ((TextView)dialog.findViewById(R.id.confirmation_number)).setText(confirmation_number);
        ((TextView)dialog.findViewById(R.id.product_name)).setText(info.getDescription());
        ((TextView)dialog.findViewById(R.id.product_price)).setText(info.getFormattedPrice());
        ((TextView)dialog.findViewById(R.id.product_price_tax)).setText(info.getFormattedTax());
        ((TextView)dialog.findViewById(R.id.product_price_total)).setText(info.getFormattedTotal());
        ((TextView)dialog.findViewById(R.id.emailed_to)).setText(emailed_to);
        ((TextView)dialog.findViewById(R.id.formatted_receipt)).setText(receiptText);

        // compareTo ignores scale, so a tax of 0.00 counts as zero here, where BigDecimal.equals
        // would not; the line is hidden only when the setting is also on.
        if (PelmeNoCache.sharedCache().getAppSettings().isHideTaxWhenZero() &&
                info.getProductTax().compareTo(BigDecimal.ZERO) == 0) {
            View tax_display = dialog.findViewById(R.id.tax_line);
            tax_display.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // set the receipt view as the content of the alertdialog builder
        builder.setView(dialog);

        // setup a dialog window
        builder.setNegativeButton(R.string.purchase_finished, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, close the dialog
                        // and go back to the top
                        dialog.dismiss();
                        backToTop();
                    }
                });

        // create an alert dialog
        AlertDialog alertD = builder.create();
        alertD.setTitle(R.string.receipt_title);

        alertD.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();

                backToTop();
            }
        });

        // set layout params for fullscreen (still to allow title)
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertD.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Logged as a successful purchase right before the receipt is shown.
        if(MainApp.getUniqueInstance().getAnalyticsProvider() != null){
            Map<String, String> params = new HashMap<String, String>();
            params.put("Purchase", "Successful");
            MainApp.getUniqueInstance().getAnalyticsProvider().logModalViewEvent(this, params);
        }
        alertD.show();

        // The full-screen size is set after show() so it applies to the window as shown.
        alertD.getWindow().setAttributes(lp);
    }

    /**
     * Only sends the back notification; any navigation is left to observers of
     * PAYMENT_NOTIFICATION_BACK or to an overriding subclass.
     */
    protected void backToTop()
    {
        sendBackNotification();
    }

    protected void  sendBackNotification()
    {
        PelmeNoCache.sharedCache().transitNotifyObservers(PAYMENT_NOTIFICATION_BACK);
    }
}
