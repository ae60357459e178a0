/*
 * Wraps an AddProductParameters as the single child element of the AddProduct call to the order
 * service. The endpoint URL is read again from the shared app settings on every getUrl call rather
 * than being held by the request.
 */
package com.pelmeno.ecommerce.ksoap.request;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/**
 * Represents a request to add a product to the cart
 */
public class AddProductRequest extends SoapObjectRequestInterface {
	private AddProductParameters mAddProductParameters;	

	public AddProductRequest(AddProductParameters parameters) {
		super("http://orderservice.dalnetix.com/2011/02/01", "AddProduct");
		mAddProductParameters = parameters;
	}
	
	@Override
	public String getUrl() {
		return PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getOrderServiceURL();
	}
	
	/**
	 * The index is ignored because getPropertyCount reports exactly one property. A null
	 * parameters object from the constructor raises IllegalStateException here.
	 */
	@Override
	public Object getProperty(int index) {

		//Verify that the search criteria has been initialized:
		if (mAddProductParameters == null)
			throw new IllegalStateException("Search criteria is not specified.");

		//Return search criteria:
		return mAddProductParameters;
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.setType(AddProductParameters.class);
		info.setName("addProductParameters");
		info.setNamespace("http://orderservice.dalnetix.com/2011/02/01");
	}
}
