/*
 * Serves as the base for the payment screens. On creation it colours the title bar, and it gives
 * subclasses shared helpers for showing an error dialog, logging a SOAP envelope as formatted XML
 * and showing a purchase receipt. showReceipt fills a receipt layout from the order number, the
 * Product and the receipt text, and wraps it in a full-screen AlertDialog. Whether that dialog is
 * closed with its button or by cancelling, the activity finishes and sendBackNotification tells
 * PelmeNoCache observers with PAYMENT_NOTIFICATION_BACK.
 */
package com.pelmeno.ecommerce.activity.payment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelmeno.ecommerce.activity.TitlebarActivity;
import com.pelmeno.ecommerce.fragment.ErrorDialogFragment;
import com.pelmeno.ecommerce.ksoap.response.Product;
import com.dalnetix.pelmeno.android.util.XmlUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlSerializer;

public class PaymentActivity extends TitlebarActivity {
	private static final String TAG = "PaymentActivity"; //$NON-NLS-1$
	
	/**
	 * Notification name passed to PelmeNoCache observers when a receipt dialog closes.
	 */
	public static final String		PAYMENT_NOTIFICATION_BACK = "PAYMENT_NOTIFICATION_BACK";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitlebarColorFromId(R.color.grey_background);
		setTitlebarTextColorFromId(R.color.white);
	}
	
	/**
	 * Shows the message in an ErrorDialogFragment under the tag "dialog"; the activity is not
	 * finished.
	 */
	public void showError(String title, String message) {
		ErrorDialogFragment newFragment = ErrorDialogFragment.newInstance(title, message);
		
	    newFragment.show(getSupportFragmentManager(), "dialog");
	}
	
	/**
	 * Serializes the envelope into an in-memory buffer, appends a CR LF pair, and logs the
	 * pretty-printed XML between separator lines at error level; serializer failures propagate as
	 * IOException.
	 */
	public void dumpEnvelope(SoapEnvelope envelope) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(8192);
		XmlSerializer serializer = new KXmlSerializer();
		serializer.setOutput(bos, null);
		envelope.write(serializer);
		// flush is needed so all buffered XML reaches bos before its bytes are read.
		serializer.flush();
		
		bos.write('\r');
		bos.write('\n');
		byte []requestData = bos.toByteArray();
		// The bytes are decoded with the platform default charset.
		String xml = new String(requestData);
		
		Log.e(TAG, "----------------------------");
		Log.e(TAG, XmlUtils.format(xml));
		Log.e(TAG, "----------------------------");

	}
	
	/**
	 * confirmation_number may be null, which hides the whole confirmation row; product must not be
	 * null because its fields fill the description, price, tax and total lines.
	 */
	void showReceipt(String confirmation_number, Product product, String emailed_to, String receiptText) {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog = inflater.inflate(R.layout.ecomm_receipt, null);
        
        //
        // Put the confirmation and product info into the receipt.
        //
        if (confirmation_number == null) {
        	dialog.findViewById(R.id.confirmation_view).setVisibility(View.GONE);
        } else {
        	((TextView)dialog.findViewById(R.id.confirmation_number)).setText(confirmation_number);
        }
        ((TextView)dialog.findViewById(R.id.product_name)).setText(product.getDescription());
        ((TextView)dialog.findViewById(R.id.product_price)).setText(product.getFormattedPrice());
        ((TextView)dialog.findViewById(R.id.product_price_tax)).setText(product.getFormattedTax());
        ((TextView)dialog.findViewById(R.id.product_price_total)).setText(product.getFormattedTotal());
        ((TextView)dialog.findViewById(R.id.emailed_to)).setText(emailed_to);
        ((TextView)dialog.findViewById(R.id.formatted_receipt)).setText(receiptText);
        
        // The tax line is hidden only when the app setting asks for it and the tax is zero by
        // compareTo, so 0.00 and 0 both count as zero, which equals would not give.
        if( PelmeNoCache.sharedCache().getAppSettings().isHideTaxWhenZero() && product.getProductTax().compareTo(BigDecimal.ZERO) == 0 ) {
        	dialog.findViewById(R.id.tax_line).setVisibility(View.GONE);
        }
        
		//
		// Create an alert dialog which displays the purchase receipt.
		//
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// The button and a cancel run the same finish-then-notify sequence, so the caller sees the
		// same outcome either way.
		builder.setNegativeButton(R.string.purchase_finished, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				//
				// Quit the payment activity and go back to the product detail
				// screen.
				//
				finish();
				
				sendBackNotification();
			}
		});
		builder.setView(dialog);
		
		AlertDialog alertDialog = builder.create();
		alertDialog.setTitle(R.string.receipt_title);
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				
				//
				// Quit the payment activity and go back to the product detail
				// screen.
				//
				finish();
				
				sendBackNotification();
			}
		});
		
		//
		// Resize the dialog to fit the screen.
		//
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// The dialog's current window attributes are copied so that only width and height change.
		lp.copyFrom(alertDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		alertDialog.show();
		alertDialog.getWindow().setAttributes(lp);
	}

	protected void sendBackNotification() {
		// PelmeNoCache observers receive PAYMENT_NOTIFICATION_BACK each time a receipt is closed.
		PelmeNoCache.sharedCache().transitNotifyObservers(PAYMENT_NOTIFICATION_BACK);
	}
}
