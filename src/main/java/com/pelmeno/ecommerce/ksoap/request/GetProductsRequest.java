/*
 * Builds the SOAP request for the product search operation, carrying one ProductSearchCriteria as
 * its only child element. That criteria object then serializes its own date and customer. The
 * endpoint is read from the shared app settings on every getUrl call, so a settings change applies
 * to the next request.
 */
package com.pelmeno.ecommerce.ksoap.request;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetProductsRequest extends SoapObjectRequestInterface
{
	ProductSearchCriteria mSearchCriteria;
	
	@Override
	public String getUrl()
	{
		return PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getProductServiceURL();
	}
	
	public GetProductsRequest(ProductSearchCriteria productSearchCriteria)
	{
		super("http://productservice.dalnetix.com/2011/02/01", "GetProducts");
		mSearchCriteria = productSearchCriteria;
	}
	
	public void setSearchCriteria(ProductSearchCriteria searchCriteria)
	{
		mSearchCriteria = searchCriteria;
	}
	
	public ProductSearchCriteria getSearchCriteria()
	{
		return mSearchCriteria;
	}

	@Override
	public Object getProperty(int index) 
	{
		// A request without criteria fails when serialized instead of sending an empty body.
		if (mSearchCriteria == null)
		{
			throw new IllegalStateException("Search criteria is not specified.");
		}
		
		// With one slot, every index maps to the criteria; the count of 1 keeps the serializer at
		// index 0.
		switch (index)
		{
			default:
				return mSearchCriteria;
		}
	}

	@Override
	public int getPropertyCount() 
	{
		return 1;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) 
	{
		switch (index) 
		{
			default:
				info.setType(ProductSearchCriteria.class);
				info.setName("productSearchCriteria");
				info.setNamespace("http://productservice.dalnetix.com/2011/02/01");
				break;
		}
	}
}
