/*
 * Places a credit or debit card purchase through a SOAP order service on a background thread and
 * hands the outcome to a delegate on the UI thread. doInBackground builds the request XML from the
 * purchase object and the cached current user, and posts it with SoapService using the purchase
 * object's cookies. It parses an HTTP 200 reply into an Envelope with Simple XML. The purchase
 * object and any caught exception are kept in fields, so onPostExecute can pass both to the
 * delegate along with the parsed envelope.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.ecommerce.response.Envelope;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.user.User;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.UUID;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class GuestPurchaseTask extends AsyncTask<GuestPurchaseObject, Void, Envelope> {
	
	private static final String TAG = "GuestPurchaseTask";
	
	private GuestPurchaseDelegate delegate;
	private GuestPurchaseObject purchaseObject;
	/**
	 * Formats the card expiration date as a four-digit year, month and day joined by hyphens.
	 * SimpleDateFormat is not thread-safe, so each task instance holds its own formatter.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	// Passed to the delegate so the user gets feedback on failure
	private Throwable mException;
	
	public GuestPurchaseTask(GuestPurchaseDelegate delegate) {
		this.delegate = delegate;
	}
	
	// Escapes a value for use as XML element content; null is written as "null"
	private static String escapeXml(Object value) {
		// TextUtils.htmlEncode replaces markup characters with entities, so "A & B" becomes "A
		// &amp; B" and a name or email cannot break the envelope structure.
		return value == null ? "null" : TextUtils.htmlEncode(value.toString());
	}
	
	@Override
	protected Envelope doInBackground(GuestPurchaseObject... params) {
		// Only the first argument is used, so execute must be given at least one purchase object.
		// It is also kept in a field for onPostExecute.
		purchaseObject = params[0];
		
		// A current user is required, because its name fields and customer id go into the request.
		User user = PelmeNoCache.sharedCache().getCurrentUser();
		String serviceUrl = PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getUpdateOrderServiceURL();
				
		Log.d(TAG, "OrderServiceUrl: " + serviceUrl);
		
		String nameOnCreditCard = purchaseObject.getNameOnCreditCard();
		// A missing or empty card name falls back to the user's full name, so first name Ann and
		// last name Lee give "Ann Lee".
		if (nameOnCreditCard == null || nameOnCreditCard.equals("")) {
			nameOnCreditCard = user.getFirstName() + " " + user.getLastName();
		}
		String postalCode = purchaseObject.getPostalCode();
		
		// The WS-Addressing header carries a fresh random UUID as the message id and repeats the
		// service URL as the destination. The billing address line is always sent empty.
		String soapXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
				"<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:ch=\"http://schemas.compassion.com/common/headers/2005-04-05\">" +
					"<s:Header><a:Action s:mustUnderstand=\"1\">http://orderservice.dalnetix.com/2011/02/01/OrderService/CompleteProductPurchaseWithCustomerReturn" +
					"</a:Action>" +
					"<a:MessageID>urn:uuid:" + UUID.randomUUID().toString() + "</a:MessageID>" +
					"<a:ReplyTo>\t<a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address></a:ReplyTo>" +
					"<a:To s:mustUnderstand=\"1\">" + serviceUrl + "</a:To><ch:UICulture>en_US</ch:UICulture>" +
				"</s:Header>" +
				"<s:Body>" +
					"<CompleteProductPurchaseWithCustomerReturn xmlns=\"http://orderservice.dalnetix.com/2011/02/01\">" +
						"<completeProductPurchaseParameters xmlns:completeProductPurchaseParametersNS=\"http://completeProductPurchaseRequest.dalnetix.com/2011/02/01\">" +
							"<completeProductPurchaseParametersNS:Payment xmlns:PaymentNS=\"http://payment.dalnetix.com/2011/02/01\">" +
								"<PaymentNS:PaymentType>CREDITDEBIT</PaymentNS:PaymentType>" +
								"<PaymentNS:Amount>" + purchaseObject.getProduct().getProductTotal() + "</PaymentNS:Amount>" +
								"<PaymentNS:CreditCardDetails xmlns:CreditCardDetailsNS=\"http://creditCardDetails.dalnetix.com/2011/02/01\">" +
									"<CreditCardDetailsNS:AccountNumber>" + purchaseObject.getCreditCardNumber() + "</CreditCardDetailsNS:AccountNumber>" +
									"<CreditCardDetailsNS:CVV2>" + purchaseObject.getCreditCardCvv() + "</CreditCardDetailsNS:CVV2>" +
									"<CreditCardDetailsNS:ExpirationDate>" + dateFormat.format(purchaseObject.getCreditCardExpirationDate()) + "</CreditCardDetailsNS:ExpirationDate>" +
									"<CreditCardDetailsNS:NameOnCard>" + escapeXml(nameOnCreditCard) + "</CreditCardDetailsNS:NameOnCard>" +
								"</PaymentNS:CreditCardDetails>" +
								"<PaymentNS:BillingAddress xmlns:BillingAddressNS=\"http://billingAddress.dalnetix.com/2011/02/01\">" +
									"<BillingAddressNS:AddressLine1></BillingAddressNS:AddressLine1>";
		
		// The postal code element is left out entirely when the code is null, while an empty
		// string still produces an empty element.
		if (postalCode != null)
		{
			soapXml += "<BillingAddressNS:PostalCode>" + escapeXml(postalCode) + "</BillingAddressNS:PostalCode>";
		}
		
		soapXml += "</PaymentNS:BillingAddress>" +
				"</completeProductPurchaseParametersNS:Payment>" +
				"<completeProductPurchaseParametersNS:Customer xmlns:CustomerNS=\"http://customer.dalnetix.com/2011/02/01\">" +
					"<CustomerNS:CustomerId>" + user.getCustomerId() + "</CustomerNS:CustomerId>" +
					"<CustomerNS:Email>" + escapeXml(purchaseObject.getEmail()) + "</CustomerNS:Email>" +
					"<CustomerNS:FirstName>" + escapeXml(user.getFirstName()) + "</CustomerNS:FirstName>" +
					"<CustomerNS:LastName>" + escapeXml(user.getLastName()) + "</CustomerNS:LastName>" +
				"</completeProductPurchaseParametersNS:Customer>" +
			"</completeProductPurchaseParameters>" +
			"</CompleteProductPurchaseWithCustomerReturn>" +
			"</s:Body>" +
			"</s:Envelope>";
				
		String cookie = purchaseObject.getCookies();
		// Stays null unless the reply is HTTP 200 and parses, so the delegate gets a null envelope
		// both on an error status and on an exception.
		Envelope envelope = null;
		try {
			SoapService service = new SoapService(serviceUrl, soapXml, cookie);
			SoapResponse response = service.call();;
			if (response.getResponseCode() == 200) {
				Serializer serializer = new Persister();
				envelope = serializer.read(Envelope.class, response.getResponseXml());
				
			}
			else {
				Log.d(TAG, "GuestPurchaseTask fails");
			}
		}
		catch (Exception e) {
			// Parse failures from the serializer also land here. A non-200 status sets no
			// exception, so in that case the delegate receives null for both the envelope and the
			// error.
			mException = e;
			Log.e(TAG, "Exception", e);
		}		
		return envelope;
	}

	@Override
	public void onPostExecute(Envelope envelope) {
		// Runs on the UI thread after doInBackground. Without a delegate, the result is dropped.
		if (this.delegate != null) {
			this.delegate.callbackGuestPurchase(envelope, this.mException, purchaseObject);
		}
	}
}
