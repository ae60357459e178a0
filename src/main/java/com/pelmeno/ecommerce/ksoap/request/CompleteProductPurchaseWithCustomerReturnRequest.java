/*
 * Builds the CompleteProductPurchaseWithCustomerReturn call to the order service from the same
 * parameters type, element name and namespace as CompleteProductPurchaseRequest. Only the
 * operation name passed to the base class differs. The endpoint URL comes from the shared app
 * settings on each getUrl call.
 */
package com.pelmeno.ecommerce.ksoap.request;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class CompleteProductPurchaseWithCustomerReturnRequest extends SoapObjectRequestInterface {
	CompleteProductPurchaseParameters mCompleteProductPurchaseParameters;
	
	public CompleteProductPurchaseWithCustomerReturnRequest(CompleteProductPurchaseParameters parameters) {
		super("http://orderservice.dalnetix.com/2011/02/01", "CompleteProductPurchaseWithCustomerReturn");
		mCompleteProductPurchaseParameters = parameters;
	}
	
	@Override
	public String getUrl() {
		return PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getOrderServiceURL();
	}
	
	public CompleteProductPurchaseParameters getCompleteProductPurchaseParameters() {
		return mCompleteProductPurchaseParameters;
	}

	public void setCompleteProductPurchaseParameters(CompleteProductPurchaseParameters completeProdPurchReq) {
		mCompleteProductPurchaseParameters = completeProdPurchReq;
	}
		
	/**
	 * Returns the same parameters object for any index, since only one property is reported.
	 * Throws IllegalStateException if neither the constructor nor the setter supplied parameters.
	 */
	@Override
	public Object getProperty(int index) {
		//Verify that the search criteria has been initialized:
		if (mCompleteProductPurchaseParameters == null)
			throw new IllegalStateException("Search criteria is not specified.");

		return mCompleteProductPurchaseParameters;
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.setType(CompleteProductPurchaseParameters.class);
		info.setName("completeProductPurchaseParameters");
		info.setNamespace("http://orderservice.dalnetix.com/2011/02/01");
	}
}
