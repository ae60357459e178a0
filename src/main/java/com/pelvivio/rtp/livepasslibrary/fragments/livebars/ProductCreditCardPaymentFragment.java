/*
 * Runs the credit-card payment step for a single product: it reads the product and an optional
 * shopping cart from the fragment arguments, shows the product total, and on onPurchase starts a
 * guest or a signed-in purchase task depending on whether the cached current user is a guest. Both
 * paths attach a cookie header built from the authentication service's session cookies, and the
 * guest path falls back to the web service's guest cookies when there are none. Results arrive in
 * callbackGuestPurchase or callbackUserPurchase. Each callback hides the progress indicator,
 * updates the cached user, and then either shows a receipt and sets activity result 1 or shows a
 * generic failure dialog. mAuthData is filled once from the cart and later read by onPurchase and
 * by the nested PurchaseTask.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.ecommerce.GuestPurchaseDelegate;
import com.pelvivio.rtp.livepasslibrary.ecommerce.GuestPurchaseObject;
import com.pelvivio.rtp.livepasslibrary.ecommerce.GuestPurchaseTask;
import com.pelvivio.rtp.livepasslibrary.ecommerce.ProductPurchaseObject;
import com.pelvivio.rtp.livepasslibrary.ecommerce.UserPurchaseDelegate;
import com.pelvivio.rtp.livepasslibrary.ecommerce.UserPurchaseTask;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.Envelope;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.CompleteProductPurchaseResponse;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.CompleteProductPurchaseWithCustomerReturnResponse;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.CompleteProductPurchaseWithCustomerReturnResult;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.Customer;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.UserProfile;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.UserProfiles;
import com.pelvivio.rtp.livepasslibrary.settings.FeedCache;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.cache.GuestHistoryList;
import com.pelvivio.rtp.livepasslibrary.settings.cache.GuestPurchaseEvent;
import com.pelmeno.ecommerce.application.ProductService;
import com.pelmeno.ecommerce.ksoap.request.BillingAddress;
import com.pelmeno.ecommerce.ksoap.request.CompleteProductPurchaseParameters;
import com.pelmeno.ecommerce.ksoap.request.CreditCardDetails;
import com.pelmeno.ecommerce.ksoap.request.Payment;
import com.pelmeno.ecommerce.ksoap.response.AuthorizationData;
import com.pelmeno.ecommerce.ksoap.response.CompleteProductPurchaseResult;
import com.pelmeno.ecommerce.ksoap.response.Product;
import com.pelmeno.ecommerce.ksoap.response.ShoppingCart;
import com.pelmeno.ecommerce.service.PelmeNoWebService;
import com.dalnetix.pelmeno.user.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ProductCreditCardPaymentFragment extends CreditCardPaymentFragment implements
		GuestPurchaseDelegate, UserPurchaseDelegate {
    private static final String TAG = "ProductCreditCardPaymentFragment";

    /**
     * Argument keys; both values are read with getSerializable, so callers must put a Serializable
     * Product and ShoppingCart under these names.
     */
    public static final String EXTRA_PRODUCT = "product";
    public static final String EXTRA_SHOPPING_CART = "shopping_cart";

    private Product mProduct;
    /**
     * Starts empty and is replaced by the cart's required authorizations when a cart carries them;
     * onPurchase checks it for both null and empty before converting it.
     */
    private List<AuthorizationData> mAuthData = new ArrayList<AuthorizationData>();
    /**
     * One task per purchase path; starting a new purchase of the same kind cancels the earlier
     * task first.
     */
    private GuestPurchaseTask mPurchaseTask;
    private UserPurchaseTask mUserPurchaseTask;

    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            Bundle data = getArguments();
            if (data != null) {
                    mProduct = (Product)data.getSerializable(EXTRA_PRODUCT);
                    Log.d(TAG, "PurchaseFlow get product: " + mProduct);
                    ShoppingCart mShoppingCart = (ShoppingCart)data.getSerializable(EXTRA_SHOPPING_CART);
                    if (mShoppingCart!=null && mShoppingCart.getRequiredAuthorizations()!=null) {
                        mAuthData = mShoppingCart.getRequiredAuthorizations().getAuthData();
                        for (AuthorizationData authData : mAuthData) {
                            // Each authorization entry has its text cleared, so no text from the
                            // cart goes along with these entries when they are sent.
                            authData.setText(null);
                        }
                    }
                    Log.d(TAG, "AuthorizationData:" + mAuthData);
            }

            // The total comes straight from the product rather than from a calculation, so the
            // total-calculation progress is switched off at once.
            getTotalView().setText(mProduct.getFormattedTotal());
            showTotalCalcProgress(false);

    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) allows the running guest task's thread to be interrupted when the fragment
        // is destroyed.
        if (mPurchaseTask!=null)
            mPurchaseTask.cancel(true);
    }

    @Override
    public void onPurchase(String nameOnCard, String creditCard, Date expDate, String cvv, String zipCode, String email) {

	    // Guard against a missing price, checked before any progress is shown or any request is
	    // started.
	    if (mProduct.getProductTotal()==null) {
	        showError(getString(R.string.err_invalid_price), getString(R.string.msg_product_price_not_set));
	        return;
	    }
        
        getCreditCardFragment().showPurchaseProgress(true);

        // Build a cookie header from the authentication session cookies
        String appcookie = null;
        // Builds "name=value;" for each cookie with no spaces; for example, cookies a=1 and b=2
        // give "a=1;b=2;". With no cookie array, appcookie stays null and each path handles that
        // separately below.
        Cookie[] cookies = PelmeNoCache.sharedCache().getAuthenticateService().getCookies();
        if (cookies!=null) {
            StringBuilder cookieBuilder = new StringBuilder();
            for (Cookie cookie : cookies) {
                cookieBuilder.append(cookie.getName()+"="+cookie.getValue()+";");
            }
            appcookie = cookieBuilder.toString();
        }
        // The guest flag of the cached current user alone chooses between the guest task and the
        // user task.
        if (PelmeNoCache.sharedCache().getCurrentUser().isGuest()) {
            if (mPurchaseTask!=null) {
            	mPurchaseTask.cancel(true);
            }
            getCreditCardFragment().showPurchaseProgress(true);
            GuestPurchaseObject purchaseObj = new GuestPurchaseObject();
            // Session cookies take precedence; only without them are the web service's guest
            // cookies used.
            if (appcookie!=null) {
                purchaseObj.setCookies(appcookie);
                Log.d(TAG, "Guest Purchase Set auth cookie");
            }
            else {
                PelmeNoWebService webService = ProductService.getInstance().getPelmeNoWebService();
                purchaseObj.setCookies(webService.getGuestCookies());
                Log.d(TAG, "Guest Purchase Set guest cookie");
            }
            purchaseObj.setCreditCardCvv(cvv);
            purchaseObj.setCreditCardExpirationDate(expDate);
            purchaseObj.setCreditCardNumber(creditCard);
            purchaseObj.setEmail(email);
            purchaseObj.setNameOnCreditCard(nameOnCard);
            purchaseObj.setPostalCode(zipCode);
            purchaseObj.setProduct(mProduct);
            // Passing this as the delegate routes the outcome to callbackGuestPurchase.
            mPurchaseTask = new GuestPurchaseTask(this);
            mPurchaseTask.execute(purchaseObj);
            
        }
        else {
            if (mUserPurchaseTask!=null) {
                mUserPurchaseTask.cancel(true);
            }            
            
            // Converts each response-side AuthorizationData into the library's own
            // AuthorizationData, copying only the product code; when there is nothing to convert,
            // auths stays null rather than becoming an empty list.
            List<com.pelvivio.rtp.livepasslibrary.ecommerce.AuthorizationData> auths = null;
            if (mAuthData!=null && !mAuthData.isEmpty()) {
                auths = new ArrayList<com.pelvivio.rtp.livepasslibrary.ecommerce.AuthorizationData>();
                for (AuthorizationData aData : mAuthData) {
                    com.pelvivio.rtp.livepasslibrary.ecommerce.AuthorizationData authData = 
                            new com.pelvivio.rtp.livepasslibrary.ecommerce.AuthorizationData();
                    authData.setProductCode(aData.getProductCode());
                    auths.add(authData);
                }
            }
            
            // Unlike the guest path, the card details go in through the constructor, along with
            // the converted authorizations and the product.
            mUserPurchaseTask = new UserPurchaseTask(nameOnCard, creditCard, expDate, cvv, zipCode, email, auths, mProduct);
            if (appcookie!=null) {
                Log.d(TAG, "ProductPurchase Set auth cookie");
                mUserPurchaseTask.setAppCookie(appcookie);
            }
            // The delegate is set before execution so that callbackUserPurchase receives the
            // outcome.
            mUserPurchaseTask.setDelegate(this);
            // Use the thread pool on API 13 and later
            if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.HONEYCOMB_MR1) {
                mUserPurchaseTask.execute();
            }
            else {
                mUserPurchaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Override()
    public void callbackGuestPurchase(Envelope result, Throwable e, GuestPurchaseObject obj) {
    	// Progress is hidden first, so every branch below, success or failure, ends with the
    	// indicator off.
    	getCreditCardFragment().showPurchaseProgress(false);
        if (result != null) {
            // Only a content status code of 3 leads to the cast to the customer-return response;
            // any other code falls through to the failure dialog.
            if (result.getBody().getContent().getStatusCode() == 3) {
                CompleteProductPurchaseWithCustomerReturnResponse response = (CompleteProductPurchaseWithCustomerReturnResponse)
                		result.getBody().getContent();
                String orderId = response.getResult().getOrderId();
                int status = response.getResult().getStatus();
                CompleteProductPurchaseWithCustomerReturnResult purchasedResult = response.getResult();
                // Success needs a non-empty order id and a result status of 0; for example, order
                // id "A1" with status 0 succeeds, while the same id with status 2 shows the
                // failure dialog.
                if (orderId != null && !orderId.equals("") && status == 0) {
                    Log.d(TAG, "Guest Purchase, orderId=" + orderId + ", status=" + status);
                    Customer customer = purchasedResult.getCustomer();
                    // Stores the customer id returned by the server on the cached current user.
                    PelmeNoCache.sharedCache().getCurrentUser().setCustomerId(customer.getCustomerId());
                    GuestPurchaseEvent purchasedEvent = new GuestPurchaseEvent();
                    purchasedEvent.setCustomer(customer);
                    
                    GuestHistoryList guestPurchase = (GuestHistoryList) FeedCache.sharedCache().getFeedsFromCache("GuestPurchasedHistoryList", 1);
                    if (guestPurchase == null) guestPurchase = new GuestHistoryList(new ArrayList<GuestPurchaseEvent>());
                    
                    if (guestPurchase.getGuestProductList() == null) guestPurchase.setGuestProductList(new ArrayList<GuestPurchaseEvent>());

                    UserProfiles userProfiles = purchasedResult.getProfiles();
                    if (userProfiles != null) {
                    	PelmeNoCache.sharedCache().getCurrentUser().setUserprofiles(userProfiles.toUserProfiles());
                    	if (userProfiles.getUserProfiles() != null) {
                    	// When several profiles have an access code or a pass media code, the last
                    	// such profile wins, because each match overwrites the previous one on the
                    	// event.
                    	for (UserProfile up : userProfiles.getUserProfiles()) {
                    		if (up.getAccessCode() != null || up.getPassMediaCode() != null) {
                    			purchasedEvent.setProfile(up);
                    		}
                    	}
                    	}
                    }

                    guestPurchase.getGuestProductList().add(purchasedEvent);
                    // Writes the whole history back under the same key it was read from, so
                    // earlier guest purchases are kept.
                    FeedCache.sharedCache().cacheFeeds("GuestPurchasedHistoryList", guestPurchase);

                    // The receipt email is the one the guest entered, taken from the purchase
                    // object.
                    showReceipt(orderId, mProduct, obj.getEmail(), purchasedResult.getFormattedReceiptText());
                    Toast.makeText(getActivity(), getString(R.string.msg_purchase_successful), Toast.LENGTH_LONG).show();
            		// Result code 1 tells the host activity that a purchase completed.
            		getActivity().setResult(1);
                } else {
                    String msg = getString(R.string.err_purchase_failed_msg);
                    showError(getString(R.string.err_purchase_failed), msg);
                }

            } else {
                String msg = getString(R.string.err_purchase_failed_msg);
                showError(getString(R.string.err_purchase_failed), msg);
            }
        } else {
            String msg = getString(R.string.err_purchase_failed_msg);
            if (e!=null) {
                // The empty-string concatenation keeps a null exception message from being passed
                // to Log.w.
                Log.w(TAG, "" + e.getMessage());
            }
            showError(getString(R.string.err_purchase_failed), msg);
        }
    }

    @Override()
    public void callbackUserPurchase(Envelope result, Throwable e, ProductPurchaseObject obj) {
    	getCreditCardFragment().showPurchaseProgress(false);
        // Unlike the guest callback, this one also treats a non-null exception as failure even
        // when a result came back.
        if (result != null && e == null) {
            // Only content status code 7 is cast to CompleteProductPurchaseResponse; there is no
            // order-id or status check beyond this code, unlike the guest path.
            if (result.getBody().getContent().getStatusCode() == 7) {
            	CompleteProductPurchaseResponse response = (CompleteProductPurchaseResponse)
                		result.getBody().getContent();
	
                UserProfiles userprofiles = response.getResult().getUserProfiles();
                if (userprofiles!=null) {
                    // Signed-in purchases update the pass profiles, while guest purchases update
                    // the user profiles through setUserprofiles.
                    PelmeNoCache.sharedCache().getCurrentUser().setPassProfiles(userprofiles.toUserProfiles());
                }
                showReceipt(response.getResult().getOrderId(), mProduct, obj.getEmail(), response.getResult().getFormattedReceiptText());
                Toast.makeText(getActivity(), getString(R.string.msg_purchase_successful), Toast.LENGTH_LONG).show();
        		getActivity().setResult(1);
            } else {
                String msg = getString(R.string.err_purchase_failed_msg);
                showError(getString(R.string.err_purchase_failed), msg);
            }

        } else {
            String msg = getString(R.string.err_purchase_failed_msg);
            if (e!=null) {
                Log.w(TAG, "" + e.getMessage());
            }
            showError(getString(R.string.err_purchase_failed), msg);
        }
    }

    /**
     * Performs a purchase through the web service on a background thread; setPurchaseDetails must
     * be called before execute, otherwise every card field is null, and the Integer parameters are
     * ignored.
     */
    private class PurchaseTask extends AsyncTask<Integer, Void, CompleteProductPurchaseResult> {
    	
        private String mNameOnCard, mCreditCardNumber, mCvv, mZipCode, mEmail;
        private Date mExpDate;
        private Throwable mException;
        
        
        public void setPurchaseDetails(String nameOnCard, String creditCard, Date expDate, String cvv, String zipCode, String email) {
            mNameOnCard = nameOnCard;
            mCreditCardNumber = creditCard;
            mExpDate = expDate;
            mCvv = cvv;
            mZipCode = zipCode;
            mEmail = email;
        }
    	
    	@Override
    	protected void onPreExecute() {
    		getCreditCardFragment().showPurchaseProgress(true);
    	}
    	
		@Override
		protected CompleteProductPurchaseResult doInBackground(
				Integer... passcodes) {
            Log.d(TAG, "PurchaseTask doInBackground");
			CompleteProductPurchaseResult result = null;
			try {
                CreditCardDetails creditCard = new CreditCardDetails(mCreditCardNumber, mCvv, mExpDate, mNameOnCard);
                // The billing address carries only the postal code, with an empty string in its
                // first field.
                BillingAddress billingAddress = new BillingAddress("", mZipCode);
                // The payment is typed "CREDITDEBIT" and charges the product total checked in
                // onPurchase.
                Payment payment = new Payment("CREDITDEBIT", mProduct.getProductTotal(), creditCard, billingAddress);
                
	            PelmeNoWebService webService = ProductService.getInstance().getPelmeNoWebService();
	            User currentUser = webService.getUser();
	
	            com.pelmeno.ecommerce.ksoap.request.Customer customer;
                // A guest customer is built with name fields from the web service's user, while a
                // signed-in customer gets only the id, birth date and entered email.
                if (currentUser.isGuest()) {
                    customer = new com.pelmeno.ecommerce.ksoap.request.Customer(currentUser.getCustomerId(),
                            currentUser.getBirthDate(), mEmail,
                            currentUser.getFirstName(), currentUser.getMIName(),
                            currentUser.getLastName());
                } else {
                    customer = new com.pelmeno.ecommerce.ksoap.request.Customer(currentUser.getCustomerId(),
                            currentUser.getBirthDate(), mEmail);
                }

                // mAuthData is sent as-is in its response-side type, including the text cleared in
                // onActivityCreated.
                CompleteProductPurchaseParameters wsParam = new CompleteProductPurchaseParameters(payment, customer, mAuthData);
	
	            // The endpoint is chosen by the cached user's guest flag, while the customer's
	            // shape above depends on the web service user's flag.
	            if (PelmeNoCache.sharedCache().getCurrentUser().isGuest()) {
	                result = webService.guestPurchaseProduct(wsParam);
	            } else {
	                result = webService.purchaseProduct(wsParam);
	            }
                
			} catch (Exception e) {
                // The exception is stored rather than rethrown; result stays null, and
                // onPostExecute then takes the failure branch and logs the message.
                mException = e;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(CompleteProductPurchaseResult result) {
    		getCreditCardFragment().showPurchaseProgress(false);
            if (result != null) {
                // The customer id is saved whenever the result is the customer-return type, before
                // its status is checked, so a failed status still updates it.
                if (result instanceof com.pelmeno.ecommerce.ksoap.response.CompleteProductPurchaseWithCustomerReturnResult) {
                    PelmeNoCache.sharedCache().getCurrentUser().setCustomerId(((com.pelmeno.ecommerce.ksoap.response.CompleteProductPurchaseWithCustomerReturnResult) result).getCustomer().getCustomerId());
                }

                // Status 0 means success; any other value logs the server message and shows the
                // generic failure dialog.
                if (result.getStatus() == 0) {
                	com.pelmeno.ecommerce.ksoap.response.UserProfiles userprofiles = result.getUserProfiles();
                    if (userprofiles!=null) {
                        PelmeNoCache.sharedCache().getCurrentUser().setPassProfiles(userprofiles);
                    }
                    showReceipt(result.getOrderId(), mProduct, mEmail, result.getFormattedReceiptText());
                        Toast.makeText(getActivity(), getString(R.string.msg_purchase_successful), Toast.LENGTH_LONG).show();
                		getActivity().setResult(1);

                } else {
                    String msg = getString(R.string.err_purchase_failed_msg);
                    Log.w(TAG, result.getMessage());
                    showError(getString(R.string.err_purchase_failed), msg);
                }

            } else {
                String msg = getString(R.string.err_purchase_failed_msg);
				if (mException!=null) {
					Log.w(TAG, "" + mException.getMessage());
				}
                showError(getString(R.string.err_purchase_failed), msg);
            }
		}
    	
    }

}
