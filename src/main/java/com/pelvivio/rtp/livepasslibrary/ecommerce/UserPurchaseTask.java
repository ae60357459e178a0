/*
 * Builds a SOAP 1.2 CompleteProductPurchase request from the card, postal code, email, product and
 * authorization data given to a constructor, plus the cached current user. It posts the request
 * off the main thread and hands the parsed envelope back on the main thread. Either constructor
 * fills the one ProductPurchaseObject, and doInBackground reads only that object, ignoring its
 * varargs. setAppCookie and setDelegate are meant to be called before execute. Any exception is
 * kept in mException and passed to the delegate together with the envelope, which is null in that
 * case.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.ecommerce.response.Envelope;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelmeno.ecommerce.ksoap.response.CreditCardProfile;
import com.pelmeno.ecommerce.ksoap.response.Product;
import com.dalnetix.pelmeno.user.User;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class UserPurchaseTask extends AsyncTask<ProductPurchaseObject, Void, Envelope>{


/**
 * Receives the result in onPostExecute; when it is null the result is dropped silently.
 */
private UserPurchaseDelegate mDelegate;
private static final String TAG = "UserPurchaseTask";
/**
 * Set only by the catch block in doInBackground, so on a non-200 response the delegate sees both a
 * null envelope and a null exception.
 */
private Throwable mException = null;
/**
 * Formats both the card expiration date and the customer birth date, e.g. a date in March 2027
 * becomes "2027-03-31"; it is used only on the background thread.
 */
private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
/**
 * Holds every request input, and the same instance is passed to the delegate.
 */
private ProductPurchaseObject mProductPurchaseObject = new ProductPurchaseObject();

    
    /**
     * Card holder, number, expiry and token come from a saved profile, so a TokenId element is
     * sent whenever the profile's token is non-null.
     */
    public UserPurchaseTask(CreditCardProfile ccp,String securityCode,String zipcode,String email, List<AuthorizationData> authData, Product product){


        mProductPurchaseObject.setNameOnCreditCard(ccp.getNameOnCard());
        mProductPurchaseObject.setCreditCardNumber(ccp.getAccountNumber());
        mProductPurchaseObject.setCreditCardExpirationDate(ccp.getExpDate());
        mProductPurchaseObject.setTokenId(ccp.getTokenId());
        mProductPurchaseObject.setCreditCardCvv(securityCode);
        mProductPurchaseObject.setPostalCode(zipcode);
        mProductPurchaseObject.setEmail(email);
        mProductPurchaseObject.setProduct(product);

        mProductPurchaseObject.setAuthDataList(authData);

    }

    
    /**
     * Used for a card entered by hand; the token is explicitly null, so no TokenId element is
     * emitted.
     */
    public UserPurchaseTask(String nameOnCard,String creditCardNumber,Date creditCardExpirationDate,String creditCardSecurityCode,
                            String zip,String email, List<AuthorizationData> authData, Product product) {

        mProductPurchaseObject.setNameOnCreditCard(nameOnCard);
        mProductPurchaseObject.setCreditCardNumber(creditCardNumber);
        mProductPurchaseObject.setCreditCardExpirationDate(creditCardExpirationDate);
        mProductPurchaseObject.setCreditCardCvv(creditCardSecurityCode);
        mProductPurchaseObject.setPostalCode(zip);
        mProductPurchaseObject.setEmail(email);
        mProductPurchaseObject.setProduct(product);

        mProductPurchaseObject.setAuthDataList(authData);
        mProductPurchaseObject.setTokenId(null);
    }

    public void setDelegate(UserPurchaseDelegate delegate) {
    	this.mDelegate = delegate;
    }

    /**
     * The cookie is read once in doInBackground, after the XML is built, and passed to
     * SoapService.
     */
    public void setAppCookie(String appCookieId) {
        mProductPurchaseObject.setCookies(appCookieId);
    }

    @Override
    protected Envelope doInBackground(ProductPurchaseObject... nothing) {
        String createGuestAccountResult = null;
        // Must be non-null: it supplies the name fallback, the CustomerId and the BirthDate, all
        // read before the try block.
        User currentUser = PelmeNoCache.sharedCache().getCurrentUser();

        Envelope response = null;
        String nameOnCard=null;
        // A null or empty name falls back to first and last name joined by a space, e.g. "Ana" and
        // "Ruiz" give "Ana Ruiz".
        if (mProductPurchaseObject.getNameOnCreditCard() == null || mProductPurchaseObject.getNameOnCreditCard().equals("")){
            nameOnCard =currentUser.getFirstName() +" "+ currentUser.getLastName() ;
        }else{
            nameOnCard =mProductPurchaseObject.getNameOnCreditCard();
        }

        String userZip = mProductPurchaseObject.getPostalCode();

        // The same URL serves as the SOAP To header and as the endpoint SoapService calls.
        String targetService = PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getUpdateOrderServiceURL();


        // Assembled by string concatenation, so the text fields go through htmlEncode to escape
        // markup characters, while the amount, customer id and dates are inserted as is. A null
        // card number or CVV becomes the text "null" through String.valueOf, and each call gets a
        // fresh random MessageID.
        String requestXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
        		"<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:ch=\"http://schemas.compassion.com/common/headers/2005-04-05\">" +
        		"<s:Header><a:Action s:mustUnderstand=\"1\">http://orderservice.dalnetix.com/2011/02/01/OrderService/CompleteProductPurchase</a:Action><a:MessageID>urn:uuid:" + UUID.randomUUID().toString() + "</a:MessageID>" +
        		"<a:ReplyTo><a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address></a:ReplyTo>" +
        		"<a:To s:mustUnderstand=\"1\">" + targetService + "</a:To>" +
        		"<ch:UICulture>" +
        		"en_US" +
        		"</ch:UICulture>" +
        		"</s:Header>" +
        		"<s:Body>" +
        		"<CompleteProductPurchase xmlns=\"http://orderservice.dalnetix.com/2011/02/01\" >" +

                "<completeProductPurchaseParameters xmlns:completeProductPurchaseParametersNS=\"http://completeProductPurchaseRequest.dalnetix.com/2011/02/01\">" +

                "<completeProductPurchaseParametersNS:Payment xmlns:PaymentNS=\"http://payment.dalnetix.com/2011/02/01\">" +
                "<PaymentNS:PaymentType>CREDITDEBIT</PaymentNS:PaymentType>" +
                "<PaymentNS:Amount>" + mProductPurchaseObject.getProduct().getProductTotal() + "</PaymentNS:Amount>" +
                "<PaymentNS:CreditCardDetails xmlns:CreditCardDetailsNS=\"http://creditCardDetails.dalnetix.com/2011/02/01\">" +
                "<CreditCardDetailsNS:AccountNumber>" + TextUtils.htmlEncode(String.valueOf(mProductPurchaseObject.getCreditCardNumber())) + "</CreditCardDetailsNS:AccountNumber>" +
                "<CreditCardDetailsNS:CVV2>" + TextUtils.htmlEncode(String.valueOf(mProductPurchaseObject.getCreditCardCvv())) + "</CreditCardDetailsNS:CVV2>" +
                "<CreditCardDetailsNS:ExpirationDate>" + dateFormat.format(mProductPurchaseObject.getCreditCardExpirationDate()) + "</CreditCardDetailsNS:ExpirationDate>" +
                "<CreditCardDetailsNS:NameOnCard>" + TextUtils.htmlEncode(nameOnCard) + "</CreditCardDetailsNS:NameOnCard>";
        // TokenId is included only for profile-based purchases that carry a token.
        if(mProductPurchaseObject.getTokenId() != null) {
            requestXml += "<CreditCardDetailsNS:TokenId>" + TextUtils.htmlEncode(String.valueOf(mProductPurchaseObject.getTokenId())) + "</CreditCardDetailsNS:TokenId>";
        }
                requestXml += "</PaymentNS:CreditCardDetails>" +

                "<PaymentNS:BillingAddress xmlns:BillingAddressNS=\"http://billingAddress.dalnetix.com/2011/02/01\"><BillingAddressNS:AddressLine1></BillingAddressNS:AddressLine1>";

        // A null postal code omits the element, but an empty string still emits an empty
        // PostalCode; AddressLine1 is always sent empty.
        if(userZip !=null){
            requestXml +="<BillingAddressNS:PostalCode>" + TextUtils.htmlEncode(userZip) + "</BillingAddressNS:PostalCode>";
        }

                requestXml +="</PaymentNS:BillingAddress>" +
                "</completeProductPurchaseParametersNS:Payment>" +

                "<completeProductPurchaseParametersNS:Customer xmlns:CustomerNS=\"http://customer.dalnetix.com/2011/02/01\">" +
                "<CustomerNS:CustomerId>" + currentUser.getCustomerId() + "</CustomerNS:CustomerId>" +
                "<CustomerNS:BirthDate>" + dateFormat.format(currentUser.getBirthDate()) + "</CustomerNS:BirthDate>";
        	// Email is omitted when it is null or empty.
        	if(mProductPurchaseObject.getEmail()!=null && !mProductPurchaseObject.getEmail().equals("")) {
        		requestXml += "<CustomerNS:Email>" + TextUtils.htmlEncode(mProductPurchaseObject.getEmail()) +"</CustomerNS:Email>";
        	}
                requestXml +="</completeProductPurchaseParametersNS:Customer>" +

                "<completeProductPurchaseParametersNS:AppliedAuthorizations xmlns:AppliedAuthorizationsNS=\"http://authorizationData.dalnetix.com/2011/02/01\">" ;
                // The AppliedAuthorizations container is always sent, empty when the list is null
                // or empty; otherwise it holds one AuthorizationData per entry, carrying only the
                // product code.
                if (mProductPurchaseObject.getAuthDataList() != null && ! mProductPurchaseObject.getAuthDataList().isEmpty())
                {
                    for (AuthorizationData authData : mProductPurchaseObject.getAuthDataList()){

                        requestXml += "<AppliedAuthorizationsNS:AuthorizationData>" +
                                "<AppliedAuthorizationsNS:ProductCode>"+TextUtils.htmlEncode(String.valueOf(authData.getProductCode()))+"</AppliedAuthorizationsNS:ProductCode>" +
                                "</AppliedAuthorizationsNS:AuthorizationData>" ;

                    }
                }
                requestXml +="</completeProductPurchaseParametersNS:AppliedAuthorizations>" +

                "</completeProductPurchaseParameters>" +
                "</CompleteProductPurchase>" +
                "</s:Body></s:Envelope>";


        // the request carries card number and CVV, so its content is not logged
        Log.d(TAG, "UserProductPurchase requestXml built");

        String appCookie = mProductPurchaseObject.getCookies();
        // Network and parse failures from SoapService and Persister end up here rather than
        // crashing the task.
        try {
            SoapService authenticateSoapService = new SoapService(targetService,requestXml,appCookie);

            SoapResponse authenticateResult =authenticateSoapService.call();

            createGuestAccountResult = authenticateResult.getResponseXml();
            Log.d(TAG, "UserProductPurchase: "+createGuestAccountResult);

           // Only HTTP 200 is parsed; any other code leaves the response null.
           if ( authenticateResult.getResponseCode()  == 200)
           {
               Log.d(TAG, "UserProductPurchase: 200");
               Serializer serializer = new Persister();
               // A SOAP fault delivered with status 200 still parses, and its Body content is then
               // a Fault with status code -1; the Envelope root is non-strict, so unknown header
               // elements are skipped.
               response = serializer.read(Envelope.class, authenticateResult.getResponseXml());
               Log.d(TAG, "UserProductPurchase: successful");

           }else {
               Log.d(TAG, "GuestPurchaseTask fails");
           }
        } catch (Exception e) {
            mException = e;
            Log.e(TAG, "Exception", e);
        }

        return response;

    }

    @Override
    public void onPostExecute(Envelope response) {
        Log.d(TAG,"UserProductPurchase onPostExecute: " + response);

        // call back
        if (mDelegate != null) {

            // The purchase object is handed back so the delegate knows which purchase finished.
            mDelegate.callbackUserPurchase(response, mException, mProductPurchaseObject);
        }
    }

}
