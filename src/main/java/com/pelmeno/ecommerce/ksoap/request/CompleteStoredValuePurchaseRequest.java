/*
 * Sends a CompleteStoredValuePurchaseParameters as the only child of the
 * CompleteStoredValuePurchase call to the order service. The endpoint URL comes from the shared
 * app settings on each getUrl call. The parameters object can be swapped through the setter until
 * its properties are read.
 */
package com.pelmeno.ecommerce.ksoap.request;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class CompleteStoredValuePurchaseRequest extends SoapObjectRequestInterface {
	CompleteStoredValuePurchaseParameters mCompleteStoredValuePurchaseParameters;
	
	public CompleteStoredValuePurchaseRequest(CompleteStoredValuePurchaseParameters parameters) {
		super("http://orderservice.dalnetix.com/2011/02/01", "CompleteStoredValuePurchase");
		mCompleteStoredValuePurchaseParameters = parameters;
	}
	
	@Override
	public String getUrl() {
		return PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getOrderServiceURL();
	}
	
	public CompleteStoredValuePurchaseParameters getCompleteStoredValuePurchaseParameters() {
		return mCompleteStoredValuePurchaseParameters;
	}

	public void setCompleteStoredValuePurchaseParameters(CompleteStoredValuePurchaseParameters completeProdPurchReq) {
		mCompleteStoredValuePurchaseParameters = completeProdPurchReq;
	}
		
	/**
	 * Returns the parameters for any index because getPropertyCount reports one, and null
	 * parameters raise IllegalStateException. Reading the amount from these parameters later
	 * rounds their stored value to two decimals.
	 */
	@Override
	public Object getProperty(int index) {
		//Verify that the search criteria has been initialized:
		if (mCompleteStoredValuePurchaseParameters == null)
			throw new IllegalStateException("Search criteria is not specified.");

		return mCompleteStoredValuePurchaseParameters;
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.setType(CompleteStoredValuePurchaseParameters.class);
		info.setName("completeStoredValuePurchaseParameters");
		info.setNamespace("http://orderservice.dalnetix.com/2011/02/01");
	}
}
