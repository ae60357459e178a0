package com.pelmeno.ecommerce.service;

import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelmeno.ecommerce.ksoap.DotNetSoapSerializationEnvelope;
import com.pelmeno.ecommerce.ksoap.request.AddProductParameters;
import com.pelmeno.ecommerce.ksoap.request.AddProductRequest;
import com.pelmeno.ecommerce.ksoap.request.CompleteProductPurchaseParameters;
import com.pelmeno.ecommerce.ksoap.request.CompleteProductPurchaseRequest;
import com.pelmeno.ecommerce.ksoap.request.CompleteProductPurchaseWithCustomerReturnRequest;
import com.pelmeno.ecommerce.ksoap.request.CompleteStoredValuePurchaseParameters;
import com.pelmeno.ecommerce.ksoap.request.CompleteStoredValuePurchaseRequest;
import com.pelmeno.ecommerce.ksoap.request.Customer;
import com.pelmeno.ecommerce.ksoap.request.GetProductsRequest;
import com.pelmeno.ecommerce.ksoap.request.GetRfidProductsRequest;
import com.pelmeno.ecommerce.ksoap.request.ProductSearchCriteria;
import com.pelmeno.ecommerce.ksoap.request.RetrieveAccessSummaryHistoryRequest;
import com.pelmeno.ecommerce.ksoap.request.RetrieveDailyAccessScanHistoryRequest;
import com.pelmeno.ecommerce.ksoap.request.RetrieveIndividualAccessScanHistoryRequest;
import com.pelmeno.ecommerce.ksoap.request.RetrieveIpCodeRequest;
import com.pelmeno.ecommerce.ksoap.request.RetrievePrepaidAccessProductsRequest;
import com.pelmeno.ecommerce.ksoap.request.RetrieveResortChargeTransactionHistoryRequest;
import com.pelmeno.ecommerce.ksoap.request.RetrieveUserProfilesRequest;
import com.pelmeno.ecommerce.ksoap.request.RetrieveUserProfilesSubrequest;
import com.pelmeno.ecommerce.ksoap.request.RfidReloadProductSearchCriteria;
import com.pelmeno.ecommerce.ksoap.response.AccessProduct;
import com.pelmeno.ecommerce.ksoap.response.AccessProducts;
import com.pelmeno.ecommerce.ksoap.response.AddProductResponse;
import com.pelmeno.ecommerce.ksoap.response.AddProductResult;
import com.pelmeno.ecommerce.ksoap.response.AuthorizationData;
import com.pelmeno.ecommerce.ksoap.response.ClubProfile;
import com.pelmeno.ecommerce.ksoap.response.CompleteProductPurchaseResponse;
import com.pelmeno.ecommerce.ksoap.response.CompleteProductPurchaseResult;
import com.pelmeno.ecommerce.ksoap.response.CompleteProductPurchaseWithCustomerReturnResponse;
import com.pelmeno.ecommerce.ksoap.response.CompleteProductPurchaseWithCustomerReturnResult;
import com.pelmeno.ecommerce.ksoap.response.CompleteStoredValuePurchaseResponse;
import com.pelmeno.ecommerce.ksoap.response.CompleteStoredValuePurchaseResult;
import com.pelmeno.ecommerce.ksoap.response.CreditCardProfile;
import com.pelmeno.ecommerce.ksoap.response.CustomerResponse;
import com.pelmeno.ecommerce.ksoap.response.EmailProfile;
import com.pelmeno.ecommerce.ksoap.response.EmployeeProfile;
import com.pelmeno.ecommerce.ksoap.response.GetProductsResponse;
import com.pelmeno.ecommerce.ksoap.response.GetProductsResult;
import com.pelmeno.ecommerce.ksoap.response.GetRfidProductsResponse;
import com.pelmeno.ecommerce.ksoap.response.GetRfidProductsResult;
import com.pelmeno.ecommerce.ksoap.response.NonLoadedAccessProfile;
import com.pelmeno.ecommerce.ksoap.response.PassMediaProfile;
import com.pelmeno.ecommerce.ksoap.response.Product;
import com.pelmeno.ecommerce.ksoap.response.ProductCategories;
import com.pelmeno.ecommerce.ksoap.response.ProductCategory;
import com.pelmeno.ecommerce.ksoap.response.ProductGroup;
import com.pelmeno.ecommerce.ksoap.response.ProductGroups;
import com.pelmeno.ecommerce.ksoap.response.Products;
import com.pelmeno.ecommerce.ksoap.response.PurchaseProductResponse;
import com.pelmeno.ecommerce.ksoap.response.PurchasedProducts;
import com.pelmeno.ecommerce.ksoap.response.RequiredAuthorizations;
import com.pelmeno.ecommerce.ksoap.response.RetrieveAccessSummaryHistoryResponse;
import com.pelmeno.ecommerce.ksoap.response.RetrieveAccessSummaryHistoryResult;
import com.pelmeno.ecommerce.ksoap.response.RetrieveDailyAccessSummaryHistoryResponse;
import com.pelmeno.ecommerce.ksoap.response.RetrieveDailyAccessSummaryHistoryResult;
import com.pelmeno.ecommerce.ksoap.response.RetrieveIndividualAccessScanHistoryResponse;
import com.pelmeno.ecommerce.ksoap.response.RetrieveIndividualAccessScanHistoryResult;
import com.pelmeno.ecommerce.ksoap.response.RetrieveIpCodeResponse;
import com.pelmeno.ecommerce.ksoap.response.RetrievePrepaidAccessProductsResponse;
import com.pelmeno.ecommerce.ksoap.response.RetrievePrepaidAccessProductsResult;
import com.pelmeno.ecommerce.ksoap.response.RetrieveResortChargeTransactionHistoryResponse;
import com.pelmeno.ecommerce.ksoap.response.RetrieveResortChargeTransactionHistoryResult;
import com.pelmeno.ecommerce.ksoap.response.RetrieveUserProfilesResponse;
import com.pelmeno.ecommerce.ksoap.response.RetrieveUserProfilesResult;
import com.pelmeno.ecommerce.ksoap.response.ScanDailyHistory;
import com.pelmeno.ecommerce.ksoap.response.ScanDailyHistoryEntry;
import com.pelmeno.ecommerce.ksoap.response.ScanHistory;
import com.pelmeno.ecommerce.ksoap.response.ScanHistoryEntry;
import com.pelmeno.ecommerce.ksoap.response.ScanSummaries;
import com.pelmeno.ecommerce.ksoap.response.ScanSummary;
import com.pelmeno.ecommerce.ksoap.response.ShoppingCart;
import com.pelmeno.ecommerce.ksoap.response.StoredValueProfile;
import com.pelmeno.ecommerce.ksoap.response.StoredValueProfileWorkaround;
import com.pelmeno.ecommerce.ksoap.response.Transaction;
import com.pelmeno.ecommerce.ksoap.response.Transactions;
import com.pelmeno.ecommerce.ksoap.response.UserProfiles;
import com.pelmeno.ecommerce.ksoap.response.UserPropertyProfile;
import com.dalnetix.pelmeno.android.util.XmlUtils;
import com.dalnetix.pelmeno.user.AuthenticationException;
import com.dalnetix.pelmeno.user.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every request method is synchronized on the instance, or delegates to one that is, so one
 * instance sends at most one request at a time. Overloads that call each other re-enter the same
 * monitor, which Java allows.
 */
public class PelmeNoWebService {

	/**
	 * Used both as the log tag and as the tag passed to Log.isLoggable. Older Android releases
	 * reject isLoggable tags longer than 23 characters; this one has 17.
	 */
	private static final String TAG = "PelmeNoWebService";
	
    /**
     * Holds a cookie string exactly as given by setGuestCookies. The request methods below send
     * cookies obtained from getCookies, not this value.
     */
    private String guestCookies;
    
	public String getGuestCookies() {
		return guestCookies;
	}

	public void setGuestCookies(String cookies) {
		guestCookies = cookies;
	}
	
	/**
	 * Evaluated once, when the instance is constructed. Raising the log level for the tag later
	 * only affects instances created afterwards. This flag gates dumpTransport, dumpSoapFault and
	 * the transport's debug field.
	 */
	boolean mDebug = Log.isLoggable(TAG, Log.DEBUG);

	/**
	 * Create a Customer from a User object
	 * @param user the user to convert, may be null
	 * @param useNullForGuest if true, no Customer is created for a guest user
	 * @return a Customer object, or null
	 */
	public static Customer getCustomer(User user, boolean useNullForGuest) {
		Customer customer = null;
		// A registered (non-guest) user always yields a Customer with id, birth date and email,
		// whatever useNullForGuest says. For example, a logged-in user with id "C1" gives
		// Customer("C1", birthDate, email) even when the flag is true.
		if (user != null && !user.isGuest()) {
			customer = new Customer(user.getCustomerId(), 
					user.getBirthDate(),
					user.getEmailAddress());
		} else if (useNullForGuest) {
			// Guest user
		} else if (user != null && user.getCustomerId() != null) {
			// Reached only for a guest or null user when useNullForGuest is false. A guest that
			// already carries a customer id is still sent as a Customer; a guest without an id, or
			// a null user, falls through and yields null.
			customer = new Customer(user.getCustomerId(), 
					user.getBirthDate(),
					user.getEmailAddress());
		}
		// getProducts passes true, so guests browse without a customer. getRfidProducts and
		// addProduct pass false, so a guest with a customer id is identified to the server.
		return customer;
	}

	public String getUserName() {
		// Reads the current user from the shared cache on every call; this instance keeps no copy.
		return PelmeNoCache.sharedCache().getCurrentUser().getUserName();
	}
	
	public User getUser() throws AuthenticationException {
		// Returns whatever user the cache holds. getRfidProducts and retrievePrepaidAccessProducts
		// treat a null result as not logged in and return null without a request.
		return PelmeNoCache.sharedCache().getCurrentUser();
	}

	public Cookie[] getCookies() throws AuthenticationException {
		// With no authenticate service, this logs an error and returns null. That null then flows
		// into the transport call as the cookies argument.
		if (PelmeNoCache.sharedCache().getAuthenticateService() == null) {
			Log.e(TAG, "PelmeNo.getInstance().getAuthenticateService() is null");
			return null;
		}
		return PelmeNoCache.sharedCache().getAuthenticateService().getCookies();
	}

    /*
     * Resets the cookies. Called after receiving a {@link SoapFault}
     */
	private void resetCookies() {
		// Discards the authenticate service's cookies. Each cookie-bearing request method calls it
		// before rethrowing a SoapFault, so the next getCookies reads the state left after the
		// reset.
		PelmeNoCache.sharedCache().getAuthenticateService().resetCookies();
	}
	
    /**
     * Prints the raw request and response XML, formatted by XmlUtils, only when debug logging is
     * enabled. Each dump is checked for null separately, so a call that failed before any response
     * arrived still logs the request it sent.
     */
    private void dumpTransport(ProxySoapTransport aht) {
		if (mDebug) {
			if (aht.requestDump != null) {
				Log.d(TAG, XmlUtils.format(aht.requestDump));
			}
			if (aht.responseDump != null) {
				Log.d(TAG, XmlUtils.format(aht.responseDump));
			}
		}
    }

    public void dumpSoapFault(SoapFault soapFault) {
		if (mDebug) {
			Log.w(TAG, "SoapFault:");
			String msg = soapFault.getMessage();
			// The fault message is logged in chunks of at most 100 characters, each indented by
			// three spaces, so that long server stack traces stay readable in logcat.
			int sz = 100;
			int idx = 0;
			// Worked example: a 250-character message gives the chunks 0–100 and 100–200. The
			// third pass finds 200 + 100 > 250, shrinks sz to 50 and logs 200–250. idx then
			// reaches 250 and the loop ends. An empty message logs only the "SoapFault:" header.
			while (idx < msg.length()) {
				if (idx + sz > msg.length()) {
					sz = msg.length() - idx;
				}
				String line = msg.substring(idx, idx + sz);
				Log.w(TAG, "   " + line);
				idx += sz;
			}
		}
	}

    /**
     * Both the response wrapper and its nested result share one namespace. Without these mappings,
     * ksoap2 would build generic SoapObjects and the cast in retrieveIpCode would fail with a
     * ClassCastException.
     */
    protected void addRetrieveIpCodeMappings(SoapSerializationEnvelope envelope) {
    	envelope.addMapping("http://mediaservice.dalnetix.com/2012/01/00", "RetrieveIpCodeResponse", RetrieveIpCodeResponse.class);
    	envelope.addMapping("http://mediaservice.dalnetix.com/2012/01/00", "RetrieveIpCodeResult", RetrieveIpCodeResponse.RetrieveIpCodeResult.class);
    }
    
    /**
     * The only operation here that neither reads the current user nor sends session cookies. It
     * looks up a media code by the given lookup type.
     */
    public synchronized RetrieveIpCodeResponse.RetrieveIpCodeResult retrieveIpCode(
            String mediadLookupType, String mediaCode) throws AuthenticationException, XmlPullParserException, IOException
    {
    	SoapSerializationEnvelope envelope = new DotNetSoapSerializationEnvelope();
    	addRetrieveIpCodeMappings(envelope);
    	RetrieveIpCodeRequest request = new RetrieveIpCodeRequest(new RetrieveIpCodeRequest.Request(mediadLookupType, mediaCode)); 
    	envelope.setOutputSoapObject(request);
	    	// The endpoint comes from the request object, not from this class, so each request
	    	// type decides which service host it talks to.
	    	ProxySoapTransport aht = new ProxySoapTransport(request.getUrl());
    	aht.debug = mDebug;
    	try {
    		// Cookies are passed as null here, and the final flag is false, as in the order and
    		// profile calls.
    		aht.call("http://mediaservice.dalnetix.com/2012/01/00/MediaLookupService/RetrieveIpCode", envelope, null, false);
    	} finally {
    		// Runs in finally so that the traffic of a failed call, when the transport kept any,
    		// is still logged before the exception propagates.
    		dumpTransport(aht);
    	}
    	// ksoap2 stores a server Fault element in bodyIn instead of throwing it. SoapFault extends
    	// IOException, so rethrowing it satisfies the throws clause. Cookies are not reset here
    	// because none were sent.
    	if (envelope.bodyIn instanceof SoapFault) {
    		SoapFault soapFault = (SoapFault)envelope.bodyIn;
    		dumpSoapFault(soapFault);
    		throw soapFault;
    	}
    	// The body's class name is logged on every call, whatever the debug flag; the full body is
    	// printed only when debug is enabled.
    	Log.d(TAG, "envelope.bodyIn class name=" + envelope.bodyIn.getClass().getName());
    	if (mDebug) {
    		Log.d(TAG, "envelope.bodyIn=" + envelope.bodyIn);
    	}
    	// This cast relies on the mappings registered at the top of the method. Any other body
    	// type throws a ClassCastException.
    	RetrieveIpCodeResponse retrieveIpCodeResponse = (RetrieveIpCodeResponse)envelope.bodyIn;
    	return retrieveIpCodeResponse.getResult();
    }

    /**
     * These mappings build the catalog tree level by level: response, result, group list, group,
     * category list, category, product list and product, each in its own namespace. A missing link
     * leaves that subtree as a generic SoapObject, which the typed getters further up will not
     * see.
     */
    protected void addGetProductsMappings(SoapSerializationEnvelope envelope) {
    	envelope.addMapping("http://productservice.dalnetix.com/2011/02/01", "GetProductsResponse", GetProductsResponse.class);
	    envelope.addMapping("http://productservice.dalnetix.com/2011/02/01", "GetProductsResult", GetProductsResult.class);
	    envelope.addMapping("http://productSearchResults.dalnetix.com/2011/02/01", "ProductGroupList", ProductGroups.class);
	    envelope.addMapping("http://productGroup.dalnetix.com/2011/02/01", "ProductGroup", ProductGroup.class);
	    envelope.addMapping("http://productGroup.dalnetix.com/2011/02/01", "ProductCategories", ProductCategories.class);
	    envelope.addMapping("http://productCategory.dalnetix.com/2011/02/01", "ProductCategory", ProductCategory.class);
	    envelope.addMapping("http://productCategory.dalnetix.com/2011/02/01", "Products", Products.class);
	    envelope.addMapping("http://product.dalnetix.com/2011/02/01", "Product", Product.class);
    }
    
    public synchronized GetProductsResult getProducts(ProductSearchCriteria criteria) 
    			throws AuthenticationException, XmlPullParserException, IOException 
    {
		// The user and cookies are read before the envelope is built. Both come from the shared
		// cache at the moment of the call.
		User cuser = getUser();
		Cookie[] cookies = getCookies();
    
		SoapSerializationEnvelope envelope = new DotNetSoapSerializationEnvelope();
		addGetProductsMappings(envelope);
    	// With useNullForGuest set to true, a guest sends no customer. A registered user is sent
    	// with id, birth date and email only. In both cases this replaces whatever customer the
    	// criteria carried, and it mutates the caller's criteria object.
    	criteria.setCustomer(getCustomer(cuser, true));
		GetProductsRequest request = new GetProductsRequest(criteria);
		envelope.setOutputSoapObject(request);
		ProxySoapTransport aht = new ProxySoapTransport(request.getUrl());
		aht.debug = mDebug;
		try {
			// Cookies are sent here, and the final flag is true, as in the history and
			// prepaid-product reads.
			aht.call("http://productservice.dalnetix.com/2011/02/01/ProductService/GetProducts", envelope, cookies, true);
		} finally {
			dumpTransport(aht);
		}
		if (envelope.bodyIn instanceof SoapFault) {
			SoapFault soapFault = (SoapFault)envelope.bodyIn;
			dumpSoapFault(soapFault);
			// The cookies are cleared before the fault is rethrown, so the caller sees the fault
			// while the session state is already reset.
			resetCookies();
			throw soapFault;
		}
		GetProductsResponse getProductsResponse = (GetProductsResponse)envelope.bodyIn;
		return getProductsResponse.getResult();
    }
    
    /**
     * Builds search criteria for the given start date. When the cached user, guest or not, has a
     * customer id, it also attaches a Customer that includes first, middle and last name.
     */
    synchronized public GetProductsResult getProducts(Date startDate) throws AuthenticationException, 
			XmlPullParserException, IOException 
    {
		Log.d(TAG, "getProducts:");

		User cuser = getUser();
		Customer customer = null;
		if (cuser != null && cuser.getCustomerId() != null) {
			customer = new Customer(
					cuser.getCustomerId(), 
					cuser.getBirthDate(),
					cuser.getEmailAddress(), 
					cuser.getFirstName(), 
					cuser.getMIName(),
					cuser.getLastName());
		}
		
		// Re-enters the synchronized criteria overload, which performs the actual request.
		return getProducts(new ProductSearchCriteria(startDate, customer));
    }

    public synchronized GetProductsResult getProducts() throws AuthenticationException, 
			XmlPullParserException, IOException 
    {
    	// Uses the current time as the search start date.
    	return getProducts(new Date());
    }

    /**
     * GetRfidProducts
     */
    protected void addGetRfidProductsMappings(SoapSerializationEnvelope envelope) {
    	envelope.addMapping("http://productservice.dalnetix.com/2011/02/01", "GetRfidProductsResponse", GetRfidProductsResponse.class);
	    envelope.addMapping("http://productservice.dalnetix.com/2011/02/01", "GetRfidProductsResult", GetRfidProductsResult.class);
	    envelope.addMapping("http://rfidProductSearchResults.dalnetix.com/2011/02/01", "ProductList", Products.class);
	    envelope.addMapping("http://product.dalnetix.com/2011/02/01", "Product", Product.class);
    }
    
    public synchronized GetRfidProductsResult getRfidProducts(RfidReloadProductSearchCriteria criteria) 
						throws AuthenticationException, XmlPullParserException, IOException 
    {
		User cuser = getUser();
		// Unlike getProducts, this overload returns null without any network call when no user is
		// cached.
		if (cuser == null) {
			return null; // Not logged in
		}
		Cookie[] cookies = getCookies();
    
		SoapSerializationEnvelope envelope = new DotNetSoapSerializationEnvelope();
		addGetRfidProductsMappings(envelope);
    	// Both fields are filled from the current user, overriding whatever the caller placed in
    	// the criteria. useNullForGuest is false, so a guest with a customer id is still
    	// identified.
    	criteria.setCustomer(getCustomer(cuser, false));
    	criteria.setRfid(cuser.getRfid());
		GetRfidProductsRequest request = new GetRfidProductsRequest(criteria);
		envelope.setOutputSoapObject(request);
		ProxySoapTransport aht = new ProxySoapTransport(request.getUrl());
		aht.debug = mDebug;
		try {
			aht.call("http://productservice.dalnetix.com/2011/02/01/ProductService/GetRfidProducts", envelope, cookies, true);
		} finally {
			dumpTransport(aht);
		}
		if (envelope.bodyIn instanceof SoapFault) {
			SoapFault soapFault = (SoapFault)envelope.bodyIn;
			dumpSoapFault(soapFault);
			resetCookies();
			throw soapFault;
		}
		GetRfidProductsResponse getRfidProductsResponse = (GetRfidProductsResponse)envelope.bodyIn;
		return getRfidProductsResponse.getResult();
    }
    
    synchronized public GetRfidProductsResult getRfidProducts(Date startDate) throws AuthenticationException, XmlPullParserException, IOException {
		User cuser = getUser();
		Customer customer = null;
		if (cuser != null && cuser.getCustomerId() != null) {
			customer = new Customer(
					cuser.getCustomerId(), 
					cuser.getBirthDate(),
					cuser.getEmailAddress(), 
					cuser.getFirstName(), 
					cuser.getMIName(),
					cuser.getLastName());
		}
		
		// The customer and RFID built or left unset here are then filled from the current user by
		// the criteria overload.
		return getRfidProducts(new RfidReloadProductSearchCriteria(startDate, null, customer));
    }

    public synchronized GetRfidProductsResult getRfidProducts() throws AuthenticationException, XmlPullParserException, IOException 
    {
    	// Uses the current time as the search start date.
    	return getRfidProducts(new Date());
    }


	/**
	 * Adds mappings related to AddProduct
	 * @param envelope the envelope where we want to register those mappings
	 */
	protected void addAddProductMappings(SoapSerializationEnvelope envelope) {
		// These map the add-to-cart response: the result wrapper, the shopping cart with its
		// purchased products and required authorizations, and the individual purchase-product and
		// authorization entries.
		envelope.addMapping("http://addProductResults.dalnetix.com/2011/02/01", "ShoppingCart", ShoppingCart.class);
		envelope.addMapping("http://product.dalnetix.com/2011/02/01", "Product", Product.class);
		envelope.addMapping("http://purchaseProductResponse.dalnetix.com/2011/02/01", "PurchaseProductResponse", PurchaseProductResponse.class);
		envelope.addMapping("http://addProductResults.dalnetix.com/2011/02/01", "PurchasedProducts", PurchasedProducts.class);
		envelope.addMapping("http://addProductResults.dalnetix.com/2011/02/01", "ShoppingCart", ShoppingCart.class);
		envelope.addMapping("http://shoppingCart.dalnetix.com/2011/02/01", "RequiredAuthorizations", RequiredAuthorizations.class);
		envelope.addMapping("http://authorizationData.dalnetix.com/2011/02/01", "AuthorizationData", AuthorizationData.class);
		envelope.addMapping("http://orderservice.dalnetix.com/2011/02/01", "AddProductResult", AddProductResult.class);
		envelope.addMapping("http://orderservice.dalnetix.com/2011/02/01", "AddProductResponse", AddProductResponse.class);
	}

	/**
	 * Calls the AddProduct service
	 * @param parameters add products parameters to request (including quantity, product id, etc.)
	 * @return AddProductResult the result of add products service
	 * @throws AuthenticationException if not an authenticated user
	 * @throws XmlPullParserException 
	 * @throws IOException 
	 */
	public synchronized AddProductResult addProduct(AddProductParameters parameters) 
			throws AuthenticationException, XmlPullParserException, IOException 
	{
		// getUser is read only to derive the customer. No null check is made here, unlike
		// getRfidProducts.
		User cuser = getUser();
		Cookie[] cookies = getCookies();

		SoapSerializationEnvelope envelope = new DotNetSoapSerializationEnvelope();
		addAddProductMappings(envelope);
		// Attaches the customer to the caller's parameters object, overwriting any customer it
		// already carried.
		parameters.setCustomer(getCustomer(cuser, false));
		AddProductRequest request = new AddProductRequest(parameters);
		envelope.setOutputSoapObject(request);

		ProxySoapTransport aht = new ProxySoapTransport(request.getUrl());
		aht.debug = mDebug;
		try {
			// Cookies are sent, and the final flag is false, as in the other order operations.
			aht.call("http://orderservice.dalnetix.com/2011/02/01/OrderService/AddProduct", envelope, cookies, false);
		} finally {
			dumpTransport(aht);
		}
		if (envelope.bodyIn instanceof SoapFault) {
			SoapFault soapFault = (SoapFault)envelope.bodyIn;
			dumpSoapFault(soapFault);
			resetCookies();
			throw soapFault;
		}
		AddProductResponse addProductResponse = (AddProductResponse)envelope.bodyIn;
		return addProductResponse.getResult();
	}

    /**
    * Mappings related to PurchaseProductWithCustomerReturn
    */
   private SoapSerializationEnvelope getPurchaseProductWithCustomerReturnEnvelop() {

	    // Registers the same profile mappings as getPurchaseProductEnvelop, plus a Customer
	    // element mapped to CustomerResponse, because this operation also returns customer data.
	    // This helper returns a new envelope, unlike the add*Mappings helpers, which fill one
	    // supplied by the caller.
	    SoapSerializationEnvelope envelope = new DotNetSoapSerializationEnvelope();
	    envelope.addMapping("http://orderservice.dalnetix.com/2011/02/01", "CompleteProductPurchaseWithCustomerReturnResult", CompleteProductPurchaseWithCustomerReturnResult.class);
	    envelope.addMapping("http://orderservice.dalnetix.com/2011/02/01", "CompleteProductPurchaseWithCustomerReturnResponse", CompleteProductPurchaseWithCustomerReturnResponse.class);
	    envelope.addMapping("http://creditCardProfile.dalnetix.com/2011/02/01", "CreditCardProfile", CreditCardProfile.class);
	    envelope.addMapping("http://storedValueProfile.dalnetix.com/2011/02/01", "StoredValueProfile", StoredValueProfile.class);
	    envelope.addMapping("http://passMediaProfile.dalnetix.com/2011/02/01", "PassMediaProfile", PassMediaProfile.class);
	    envelope.addMapping("http://emailProfile.dalnetix.com/2011/02/01", "EmailProfile", EmailProfile.class);
	    envelope.addMapping("http://nonloadedAccessProfile.dalnetix.com/2011/02/01", "NonLoadedAccessProfile", NonLoadedAccessProfile.class);
	    envelope.addMapping("http://userProfiles.dalnetix.com/2011/02/01", "UserProfiles", UserProfiles.class);
	    envelope.addMapping("http://completeOrderResults.dalnetix.com/2012/01/01", "Customer", CustomerResponse.class);
	   
	    return envelope;
	}

	/**
	 * Never reads the current user. All customer details must already be in the parameters, and
	 * the response carries the resulting customer back.
	 */
	public synchronized CompleteProductPurchaseWithCustomerReturnResult guestPurchaseProduct(CompleteProductPurchaseParameters parameters) 
			throws AuthenticationException, XmlPullParserException, IOException 
	{
		// Session cookies are still sent, and they are cleared on a fault as in the other calls.
		Cookie[] cookies = getCookies();
		
		SoapSerializationEnvelope envelope = getPurchaseProductWithCustomerReturnEnvelop();
	    CompleteProductPurchaseWithCustomerReturnRequest request = new CompleteProductPurchaseWithCustomerReturnRequest(parameters);
	    envelope.setOutputSoapObject(request);
	    ProxySoapTransport aht = new ProxySoapTransport(request.getUrl());
	    aht.debug = mDebug;
	    try {
	    	aht.call("http://orderservice.dalnetix.com/2011/02/01/OrderService/CompleteProductPurchaseWithCustomerReturn", envelope, cookies, false);    
	    } finally {
	    	dumpTransport(aht);
	    }
	    if(envelope.bodyIn instanceof  SoapFault) {
	    	SoapFault soapFault = (SoapFault)envelope.bodyIn;
	    	dumpSoapFault(soapFault);
	    	resetCookies();
	    	throw soapFault;
	    }
	    // The response class name is logged on every call, whatever the debug flag.
	    Log.d(TAG, "envelope.bodyIn:" + envelope.bodyIn.getClass().getName());
	    CompleteProductPurchaseWithCustomerReturnResponse completeProductPurchaseWithCustomerReturnResponse = (CompleteProductPurchaseWithCustomerReturnResponse)envelope.bodyIn;
	    return completeProductPurchaseWithCustomerReturnResponse.getResult();
	}

     /**
      * Mappings related to PurchaseProduct
      * @return the envelope with those mappings registered
      */
     private SoapSerializationEnvelope getPurchaseProductEnvelop() {
	   // Builds a fresh envelope with the result wrapper and every profile type that a completed
	   // purchase can return. It is private, so only purchaseProduct uses it.
	   SoapSerializationEnvelope envelope = new DotNetSoapSerializationEnvelope();
	   envelope.addMapping("http://orderservice.dalnetix.com/2011/02/01", "CompleteProductPurchaseResult", CompleteProductPurchaseResult.class);
	   envelope.addMapping("http://orderservice.dalnetix.com/2011/02/01", "CompleteProductPurchaseResponse", CompleteProductPurchaseResponse.class);
	   envelope.addMapping("http://creditCardProfile.dalnetix.com/2011/02/01", "CreditCardProfile", CreditCardProfile.class);
	   envelope.addMapping("http://storedValueProfile.dalnetix.com/2011/02/01", "StoredValueProfile", StoredValueProfile.class);
	   envelope.addMapping("http://passMediaProfile.dalnetix.com/2011/02/01", "PassMediaProfile", PassMediaProfile.class);
	   envelope.addMapping("http://emailProfile.dalnetix.com/2011/02/01", "EmailProfile", EmailProfile.class);
	   envelope.addMapping("http://nonloadedAccessProfile.dalnetix.com/2011/02/01", "NonLoadedAccessProfile", NonLoadedAccessProfile.class);
	   envelope.addMapping("http://userProfiles.dalnetix.com/2011/02/01", "UserProfiles", UserProfiles.class);
	   return envelope;
     }

    /**
     * Calls the CompleteProductPurchase service
     * @param parameters the parameters of the purchase
     * @return result of the purchase
     * @throws AuthenticationException
     * @throws XmlPullParserException
     * @throws IOException
     */
    public synchronized CompleteProductPurchaseResult purchaseProduct(CompleteProductPurchaseParameters parameters) 
    		throws AuthenticationException, XmlPullParserException, IOException 
    {
		// The parameters are sent unchanged. Unlike addProduct, no customer is derived from the
		// cached user here.
		Cookie[] cookies = getCookies();
		 SoapSerializationEnvelope envelope = getPurchaseProductEnvelop();
		 CompleteProductPurchaseRequest request = new CompleteProductPurchaseRequest(parameters); 
		 envelope.setOutputSoapObject(request);
		 ProxySoapTransport aht = new ProxySoapTransport(request.getUrl());
		 aht.debug = mDebug;
		 try {
		     aht.call("http://orderservice.dalnetix.com/2011/02/01/OrderService/CompleteProductPurchase", envelope, cookies, false);
		 } finally {
			 dumpTransport(aht);
		 }
		 if(envelope.bodyIn instanceof  SoapFault) {
			 SoapFault soapFault = (SoapFault)envelope.bodyIn;
			 dumpSoapFault(soapFault);
			 resetCookies();
			 throw soapFault;
		 }
		 CompleteProductPurchaseResponse completeProductPurchaseResponse = (CompleteProductPurchaseResponse)envelope.bodyIn;
		 return completeProductPurchaseResponse.getResult();
    }

    /**
     * Registers mappings related to PurchaseStoredValue in the envelope passed as argument.
     * @param envelope the envelope where we want to add those mappings
     */
    protected void addPurchaseStoredValueMappings(SoapSerializationEnvelope envelope) {
        // A StoredValueProfile element in the purchase-response namespace maps to
        // StoredValueProfileWorkaround, not to StoredValueProfile. The profile calls register
        // StoredValueProfile under a different namespace, so the two mappings can coexist.
        envelope.addMapping("http://purchaseStoredValueResponse.dalnetix.com/2011/02/01", "StoredValueProfile", StoredValueProfileWorkaround.class);
        envelope.addMapping("http://orderservice.dalnetix.com/2011/02/01", "CompleteStoredValuePurchaseResult", CompleteStoredValuePurchaseResult.class);
        envelope.addMapping("http://orderservice.dalnetix.com/2011/02/01", "CompleteStoredValuePurchaseResponse", CompleteStoredValuePurchaseResponse.class);
    }

    /**
     * Calls the PurchaseStoredValue service
     * @param parameters the purchase stored value parameters necessary for the request
     * @return CompleteStoredValuPurchaseResult the result of the purchase stored value service call
     */
    public synchronized CompleteStoredValuePurchaseResult purchaseStoredValue(CompleteStoredValuePurchaseParameters parameters) 
    		throws AuthenticationException, XmlPullParserException, IOException 
    {
		Cookie[] cookies = getCookies();
    
		// The only operation here that uses a plain ksoap2 envelope with the SOAP 1.0 version
		// constant instead of DotNetSoapSerializationEnvelope. Switching the envelope class
		// changes how the request is serialized.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		addPurchaseStoredValueMappings(envelope);
		CompleteStoredValuePurchaseRequest request = new CompleteStoredValuePurchaseRequest(parameters);
		envelope.setOutputSoapObject(request);
		ProxySoapTransport aht = new ProxySoapTransport(request.getUrl());
		aht.debug = mDebug;
		try {
			aht.call("http://orderservice.dalnetix.com/2011/02/01/OrderService/CompleteStoredValuePurchase", envelope, cookies, false);
		} finally {
			dumpTransport(aht); 
		}
		if (envelope.bodyIn instanceof SoapFault) {
			SoapFault soapFault = (SoapFault)envelope.bodyIn;
			dumpSoapFault(soapFault);
			resetCookies();
			throw soapFault;
		}
		CompleteStoredValuePurchaseResponse response = (CompleteStoredValuePurchaseResponse)envelope.bodyIn;
		return response.getResult();
    }

    /**
     * Covers every profile type that the wrappers below may request, plus the result and response
     * wrappers in the user service namespace.
     */
    protected void addRetreiveUserProfilesMappings(SoapSerializationEnvelope envelope) {
    	envelope.addMapping("http://creditCardProfile.dalnetix.com/2011/02/01", "CreditCardProfile", CreditCardProfile.class);
	    envelope.addMapping("http://storedValueProfile.dalnetix.com/2011/02/01", "StoredValueProfile", StoredValueProfile.class);
	    envelope.addMapping("http://passMediaProfile.dalnetix.com/2011/02/01", "PassMediaProfile", PassMediaProfile.class);
	    envelope.addMapping("http://nonloadedAccessProfile.dalnetix.com/2011/02/01", "NonLoadedAccessProfile", NonLoadedAccessProfile.class);
	    envelope.addMapping("http://emailProfile.dalnetix.com/2011/02/01", "EmailProfile", EmailProfile.class);
	    envelope.addMapping("http://EmployeeProfile.dalnetix.com/2011/02/01", "EmployeeProfile", EmployeeProfile.class);
	    envelope.addMapping("http://ClubProfile.dalnetix.com/2011/02/01", "ClubProfile", ClubProfile.class);
	    envelope.addMapping("http://UserPropertyProfile.dalnetix.com/2011/02/01", "UserPropertyProfile", UserPropertyProfile.class);
	    envelope.addMapping("http://userProfiles.dalnetix.com/2011/02/01", "UserProfiles", UserProfiles.class);
	    envelope.addMapping("http://RTP.PelmeNo.CrmUserService", "RetrieveUserProfilesResult", RetrieveUserProfilesResult.class);
	    envelope.addMapping("http://RTP.PelmeNo.CrmUserService", "RetrieveUserProfilesResponse", RetrieveUserProfilesResponse.class);
    }

    /**
     * Calls the Service retrieveUserProfiles with the given profile names
     * @throws AuthenticationException
     * @throws XmlPullParserException
     * @throws IOException
     */
    private synchronized RetrieveUserProfilesResult retrieveUserProfiles(List<String> profileNames)
    			throws AuthenticationException, XmlPullParserException, IOException 
    {
		// This method is private; callers reach it only through the named wrappers below, which
		// fix the list of profile names.
		Log.d(TAG, "RetrieveUserProfilesResult start retrieveUserProfiles");
		
		User cuser = getUser();
		Cookie[] cookies = getCookies();
		SoapSerializationEnvelope envelope = new DotNetSoapSerializationEnvelope();
		addRetreiveUserProfilesMappings(envelope);
		// The customer id comes from the cached user, and the profile names are sent in the order
		// given.
		RetrieveUserProfilesSubrequest subrequest = new RetrieveUserProfilesSubrequest(cuser.getCustomerId(), profileNames);
		RetrieveUserProfilesRequest request = new RetrieveUserProfilesRequest(subrequest);
		envelope.setOutputSoapObject(request);
		ProxySoapTransport aht = new ProxySoapTransport(request.getUrl());
		aht.debug = mDebug;
		try {
			aht.call("http://RTP.PelmeNo.CrmUserService/ICrmUserService/RetrieveUserProfiles", envelope, cookies, false);
			Log.d(TAG, "RetrieveUserProfilesResult aht.call without error");
		} catch (IOException e) {
			Log.e(TAG, "RetrieveUserProfilesResult Exception",e);
			throw e;
		} catch (XmlPullParserException e) {
			Log.e(TAG, "RetrieveUserProfilesResult Exception",e);
			throw e;
		} finally {
			dumpTransport(aht); 
		}
		if (envelope.bodyIn instanceof SoapFault) {
			SoapFault soapFault = (SoapFault)envelope.bodyIn;
			dumpSoapFault(soapFault);
			resetCookies();
			// The fault is logged at error level in addition to the debug-only dump, so it appears
			// even without debug logging.
			Log.e(TAG, "RetrieveUserProfilesResult Exception",soapFault);
			throw soapFault;
		}
		RetrieveUserProfilesResponse response = (RetrieveUserProfilesResponse)envelope.bodyIn;
		RetrieveUserProfilesResult retrieveUserProfilesResult = response.getResult();
		// The full result is logged only when debug is enabled.
		if (mDebug) {
			Log.d(TAG, "RetrieveUserProfilesResult get retrieveUserProfiles " + retrieveUserProfilesResult);
		}
		return retrieveUserProfilesResult; 			
    }


    /**
     * Retrieves the Credit Card Profile of the current User
     * @throws AuthenticationException
     * @throws XmlPullParserException
     * @throws IOException
     */
    public RetrieveUserProfilesResult retrieveCreditCardProfile() throws AuthenticationException, XmlPullParserException, IOException {
    	// Not synchronized itself; the lock is taken inside retrieveUserProfiles.
    	List<String> profiles = new ArrayList<String>();
		profiles.add("CreditCardProfile");
    	return retrieveUserProfiles(profiles);
    }
    
    public RetrieveUserProfilesResult retrieveRestrictedAccessProfiles() throws AuthenticationException, XmlPullParserException, IOException {
    	// Requests three profile names in one call: employee, club and user property.
    	List<String> profiles = new ArrayList<String>();
		profiles.add("EmployeeProfile");
		profiles.add("ClubProfile");
		profiles.add("UserPropertyProfile");
		return retrieveUserProfiles(profiles);
    }

    /**
     * Retrieves the Pass Media Profile of the current User.
     * @throws AuthenticationException
     * @throws XmlPullParserException
     * @throws IOException
     */
    public RetrieveUserProfilesResult retrievePassMediaProfile() throws AuthenticationException, XmlPullParserException, IOException {
    	// Requests a single profile name, so the result is expected to carry only pass media data.
    	List<String> profiles = new ArrayList<String>();
		profiles.add("PassMediaProfile");
    	return retrieveUserProfiles(profiles);
    }

    /**
     * Retrieves all the user profiles that may be returned
     * @throws AuthenticationException
     * @throws XmlPullParserException
     * @throws IOException
     */
    public RetrieveUserProfilesResult retrieveAllUserProfiles() throws AuthenticationException, XmlPullParserException, IOException {
    	// Requests seven profile names in a single call.
    	List<String> profiles = new ArrayList<String>();
    	profiles.add("CreditCardProfile");
    	profiles.add("StoredValueHistoryProfile");
    	profiles.add("PassMediaProfile");
    	profiles.add("EmployeeProfile");
    	profiles.add("ClubProfile");
    	profiles.add("UserPropertyProfile");
    	profiles.add("NonLoadedAccessProfile");
    	return retrieveUserProfiles(profiles);
    }
    
    public RetrieveUserProfilesResult retrieveFinancialUserProfiles() throws AuthenticationException, XmlPullParserException, IOException {
    	// Requests the two financial profiles: credit card and stored value history.
    	List<String> profiles = new ArrayList<String>();
    	profiles.add("CreditCardProfile");
    	profiles.add("StoredValueHistoryProfile");
    	return retrieveUserProfiles(profiles);
    }
    
    protected void addRetreivePrepaidAccessProductsMappings(SoapSerializationEnvelope envelope){
    	// The empty namespace matches the access product elements, which arrive without a
    	// namespace, while the wrappers are qualified by the user service namespace.
    	envelope.addMapping("", "AccessProduct", AccessProduct.class);
    	envelope.addMapping("", "AccessProducts", AccessProducts.class);
	    envelope.addMapping("http://RTP.PelmeNo.CrmUserService", "RetrievePrepaidAccessProductsResult", RetrievePrepaidAccessProductsResult.class);
	    envelope.addMapping("http://RTP.PelmeNo.CrmUserService", "RetrievePrepaidAccessProductsResponse", RetrievePrepaidAccessProductsResponse.class);
    }
    
    /**
     * Retrieves the prepaid access products of the current user.
     * @return the access products, or null if there is no current user
     * @throws AuthenticationException
     * @throws XmlPullParserException
     * @throws IOException
     */
    public synchronized AccessProducts retrievePrepaidAccessProducts() throws AuthenticationException, XmlPullParserException, IOException {
	    User cuser = getUser();
	    // Returns null with no request when no user is cached.
	    if (cuser == null) {
	    	return null; // Not logged in
	    }
		Cookie[] cookies = getCookies();
		SoapSerializationEnvelope envelope = new DotNetSoapSerializationEnvelope();
		addRetreivePrepaidAccessProductsMappings(envelope);
		// Reads the cached user again rather than reusing cuser; both reads go to the same cache.
		RetrievePrepaidAccessProductsRequest request = new RetrievePrepaidAccessProductsRequest(getUser().getCustomerId());
		envelope.setOutputSoapObject(request);
		ProxySoapTransport aht = new ProxySoapTransport(request.getUrl());
		aht.debug = mDebug;
		try {
			// Cookies are sent, with the final flag true.
			aht.call("http://RTP.PelmeNo.CrmUserService/ICrmUserService/RetrievePrepaidAccessProducts", envelope, cookies, true);
		} finally {
			dumpTransport(aht);
	    }
		if (envelope.bodyIn instanceof SoapFault) {
			SoapFault soapFault = (SoapFault)envelope.bodyIn;
			dumpSoapFault(soapFault);
			resetCookies();
			throw soapFault;
			}
		RetrievePrepaidAccessProductsResponse response = (RetrievePrepaidAccessProductsResponse)envelope.bodyIn;
		RetrievePrepaidAccessProductsResult result = response.getResult();	
		// Only the access product list is handed back; the rest of the result object is dropped.
		return result.getAccessProducts(); 		 
    }
    
    protected void addRetrieveResortChargeTransationHistoryMappings(SoapSerializationEnvelope envelope){
    	// The unqualified TransactionHistory element maps to the Transactions list class, and each
    	// Transaction element to its item class.
    	envelope.addMapping("", "Transaction", Transaction.class);
    	envelope.addMapping("", "TransactionHistory", Transactions.class);
	   	envelope.addMapping("http://RTP.PelmeNo.CrmUserService", "RetrieveResortChargeTransactionHistoryResult", RetrieveResortChargeTransactionHistoryResult.class);
	    envelope.addMapping("http://RTP.PelmeNo.CrmUserService", "RetrieveResortChargeTransactionHistoryResponse", RetrieveResortChargeTransactionHistoryResponse.class);
    }
    
    /**
     * Retrieves a user's Resort Charge Credit card Transactions.
     * The SOAP request sends the CustomerId and the resort charge payment code. 
     * @throws AuthenticationException
     * @throws XmlPullParserException
     * @throws IOException
     */
    public synchronized Transactions retrieveResortChargeTransationHistory() throws AuthenticationException, XmlPullParserException, IOException {
		// Cookies are read before the user here, the reverse of the other methods. Both are plain
		// cache reads.
		Cookie[] cookies = getCookies();
		User cuser = getUser();
		SoapSerializationEnvelope envelope = new DotNetSoapSerializationEnvelope();
		addRetrieveResortChargeTransationHistoryMappings(envelope);
		// Sends the customer id and the resort charge payment code, both taken from the cached
		// user.
		RetrieveResortChargeTransactionHistoryRequest request = new RetrieveResortChargeTransactionHistoryRequest(cuser.getCustomerId(), cuser.getResortChargePaymentCode());
		envelope.setOutputSoapObject(request);
		ProxySoapTransport aht = new ProxySoapTransport(request.getUrl());
		aht.debug = mDebug;
		try {
			aht.call("http://RTP.PelmeNo.CrmUserService/ICrmUserService/RetrieveResortChargeTransactionHistory", envelope, cookies, true);
		} finally {
			dumpTransport(aht);
	    }
		if (envelope.bodyIn instanceof SoapFault) {
			SoapFault soapFault = (SoapFault)envelope.bodyIn;
			dumpSoapFault(soapFault);
			resetCookies();
			throw soapFault;
		}
		RetrieveResortChargeTransactionHistoryResponse response = (RetrieveResortChargeTransactionHistoryResponse)envelope.bodyIn;
		RetrieveResortChargeTransactionHistoryResult result = response.getResult();	
		// Only the transaction list is returned to the caller.
		return result.getTransactions(); 		 
    }

    protected void addRetrieveAccessSummaryHistoryMappings(SoapSerializationEnvelope envelope){
    	// Registers ScanSummary.ENTRY_MARSHAL under a qualified name built from the marshal
    	// class's own package and class name, rather than a service namespace, so that ksoap2 uses
    	// that marshal for the type.
    	envelope.addMapping(ScanSummary.ScanEntryMarshal.class.getPackage().getName(), 
    			ScanSummary.ScanEntryMarshal.class.getName(),
    			ScanSummary.ScanEntryMarshal.class,
    			ScanSummary.ENTRY_MARSHAL);
    	// The element name Scan maps to ScanSummary here, but to different classes in the daily
    	// and individual history calls. Each call builds its own envelope, so these registrations
    	// never collide.
    	envelope.addMapping("", "Scan", ScanSummary.class);
    	envelope.addMapping("", "ScanSummaryHistory", ScanSummaries.class);
	    envelope.addMapping("http://RTP.PelmeNo.CrmUserService", "RetrieveAccessSummaryHistoryResult", RetrieveAccessSummaryHistoryResult.class);
	    envelope.addMapping("http://RTP.PelmeNo.CrmUserService", "RetrieveAccessSummaryHistoryResponse", RetrieveAccessSummaryHistoryResponse.class);
    }
    
    /**
     * Retrieves the scan summary history for the given access code. 
     * @param accessCode
     * @throws AuthenticationException
     * @throws XmlPullParserException
     * @throws IOException
     */
    public synchronized ScanSummaries retrieveAccessSummaryHistory(String accessCode) throws AuthenticationException, 
			XmlPullParserException, IOException 
    {
	    Cookie[] cookies = getCookies();
	    SoapSerializationEnvelope envelope = new DotNetSoapSerializationEnvelope();
	    addRetrieveAccessSummaryHistoryMappings(envelope);
	    // The access code comes from the caller; this operation reads no user data, only cookies.
	    RetrieveAccessSummaryHistoryRequest request = new RetrieveAccessSummaryHistoryRequest(accessCode);
	    envelope.setOutputSoapObject(request);
	    ProxySoapTransport aht = new ProxySoapTransport(request.getUrl());
	    aht.debug = mDebug;
		try {
			aht.call("http://RTP.PelmeNo.CrmUserService/ICrmUserService/RetrieveAccessSummaryHistory", envelope, cookies, true);
		} finally {
			dumpTransport(aht);
	    }
		if (envelope.bodyIn instanceof SoapFault) {
			SoapFault soapFault = (SoapFault)envelope.bodyIn;
			dumpSoapFault(soapFault);
			resetCookies();
			throw soapFault;
		}
		RetrieveAccessSummaryHistoryResponse response = (RetrieveAccessSummaryHistoryResponse)envelope.bodyIn;
		RetrieveAccessSummaryHistoryResult result = response.getResult();	
		// Only the scan summary list is returned.
		return result.getScanSummaries(); 		 
    }

    /**
     * This registers the daily-history types and is used by retrieveDailyAccessScanHistory.
     */
    protected void addRetrieveDailyAccessScanHistoryMappings(SoapSerializationEnvelope envelope){
    	// The four-argument addMapping also registers the entry marshal, so each unqualified Scan
    	// element is decoded by ScanDailyHistoryEntry's marshal.
    	envelope.addMapping("", "Scan", ScanDailyHistoryEntry.class, ScanDailyHistoryEntry.SCAN_DAILY_HISTORY_ENTRY_MARSHAL);
    	envelope.addMapping("", "ScanDailyHistory", ScanDailyHistory.class);
	    envelope.addMapping("http://RTP.PelmeNo.CrmUserService", "RetrieveDailyAccessSummaryHistoryResult", RetrieveDailyAccessSummaryHistoryResult.class);
	    envelope.addMapping("http://RTP.PelmeNo.CrmUserService", "RetrieveDailyAccessSummaryHistoryResponse", RetrieveDailyAccessSummaryHistoryResponse.class);
    }

    /**
     * Retrieves the Daily Access Scan History for the given access code.  
     * @param accessCode
     * @throws AuthenticationException
     * @throws XmlPullParserException
     * @throws IOException
     */
    public synchronized ScanDailyHistory retrieveDailyAccessScanHistory(String accessCode) throws AuthenticationException, 
			XmlPullParserException, IOException 
    {
	    Cookie[] cookies = getCookies();
	    SoapSerializationEnvelope envelope = new DotNetSoapSerializationEnvelope();
	    addRetrieveDailyAccessScanHistoryMappings(envelope);
	    RetrieveDailyAccessScanHistoryRequest request = new RetrieveDailyAccessScanHistoryRequest(accessCode);
	    envelope.setOutputSoapObject(request);
	    ProxySoapTransport aht = new ProxySoapTransport(request.getUrl());
	    aht.debug = mDebug;
		try {
			// The SOAPAction and the response types use the name DailyAccessSummaryHistory, while
			// the request class and this method use DailyAccessScanHistory. The action string must
			// match the server's, not the method name.
			aht.call("http://RTP.PelmeNo.CrmUserService/ICrmUserService/RetrieveDailyAccessSummaryHistory", envelope, cookies, true);
		} finally {
			dumpTransport(aht);
	    }
		if (envelope.bodyIn instanceof SoapFault) {
			SoapFault soapFault = (SoapFault)envelope.bodyIn;
			dumpSoapFault(soapFault);
			resetCookies();
			throw soapFault;
		}
		RetrieveDailyAccessSummaryHistoryResponse response = (RetrieveDailyAccessSummaryHistoryResponse)envelope.bodyIn;
		RetrieveDailyAccessSummaryHistoryResult result = response.getResult();	
		// Returns only the daily scan history from the result.
		return result.getScanHistory(); 		 
    }
    
    /**
     * This registers the individual scan history types.
     */
    protected void addRetrieveIndividualAccessScanHistoryMappings(SoapSerializationEnvelope envelope){
    	// Here Scan maps to ScanHistoryEntry with its own marshal, the third distinct meaning of
    	// that element in this class.
    	envelope.addMapping("", "Scan", ScanHistoryEntry.class, ScanHistoryEntry.SCAN_HISTORY_ENTRY_MARSHAL);
    	envelope.addMapping("", "ScanHistory", ScanHistory.class);
	    envelope.addMapping("http://RTP.PelmeNo.CrmUserService", "RetrieveIndividualAccessScanHistoryResult", RetrieveIndividualAccessScanHistoryResult.class);
	    envelope.addMapping("http://RTP.PelmeNo.CrmUserService", "RetrieveIndividualAccessScanHistoryResponse", RetrieveIndividualAccessScanHistoryResponse.class);
    }

    /**
     * Retrieves a History of all the Scans for the given access code.    
     * @param accessCode
     * @throws AuthenticationException
     * @throws XmlPullParserException
     * @throws IOException
     */
    public synchronized ScanHistory retrieveIndividualAccessScanHistory(String accessCode) throws AuthenticationException, 
			XmlPullParserException, IOException 
    {
	    Cookie[] cookies = getCookies();
	    SoapSerializationEnvelope envelope = new DotNetSoapSerializationEnvelope();
	    addRetrieveIndividualAccessScanHistoryMappings(envelope);
	    RetrieveIndividualAccessScanHistoryRequest request = new RetrieveIndividualAccessScanHistoryRequest(accessCode);
	    envelope.setOutputSoapObject(request);
	    ProxySoapTransport aht = new ProxySoapTransport(request.getUrl());
	    aht.debug = mDebug;
		try {
			// Cookies are sent, with the final flag true, like the other history reads.
			aht.call("http://RTP.PelmeNo.CrmUserService/ICrmUserService/RetrieveIndividualAccessScanHistory", envelope, cookies, true);
		} finally {
			dumpTransport(aht);
	    }
		if (envelope.bodyIn instanceof SoapFault) {
			SoapFault soapFault = (SoapFault)envelope.bodyIn;
			dumpSoapFault(soapFault);
			resetCookies();
			throw soapFault;
		}
		RetrieveIndividualAccessScanHistoryResponse response = (RetrieveIndividualAccessScanHistoryResponse)envelope.bodyIn;
		RetrieveIndividualAccessScanHistoryResult result = response.getResult();	
		// Returns only the per-scan history list from the result.
		return result.getScanHistory(); 		 
    }
}
