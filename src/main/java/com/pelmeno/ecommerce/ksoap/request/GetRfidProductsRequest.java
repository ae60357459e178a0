/*
 * Builds the SOAP request for the RFID reload product lookup, which uses the same product service
 * endpoint as the plain product search. It sends one RfidReloadProductSearchCriteria as its only
 * element. The criteria can be given to the constructor or replaced later through the setter, but
 * it must be non-null when serialization starts.
 */
package com.pelmeno.ecommerce.ksoap.request;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetRfidProductsRequest extends SoapObjectRequestInterface
{

	public GetRfidProductsRequest(RfidReloadProductSearchCriteria rfidReloadProductSearchCriteria)
	{
		super("http://productservice.dalnetix.com/2011/02/01", "GetRfidProducts");
		mRfidReloadSearchCriteria = rfidReloadProductSearchCriteria;
	}
	
	@Override
	public String getUrl()
	{
		return PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getProductServiceURL();
	}
	
	RfidReloadProductSearchCriteria mRfidReloadSearchCriteria;
	
	public void setRfidReloadSearchCriteria(RfidReloadProductSearchCriteria rfidReloadSearchCriteria)
	{
		mRfidReloadSearchCriteria = rfidReloadSearchCriteria;
	}
	
	public RfidReloadProductSearchCriteria getRfidReloadSearchCriteria()
	{
		return mRfidReloadSearchCriteria;
	}

	@Override
	public Object getProperty(int index) 
	{
		// The check runs on each property read, so setting the criteria back to null makes
		// serialization fail.
		if (mRfidReloadSearchCriteria == null)
		{
			throw new IllegalStateException("Search criteria is not specified.");
		}
		
		// Only one slot exists, so every index returns the same criteria object.
		switch (index)
		{
			default:
				return mRfidReloadSearchCriteria;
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
		// Every index describes the single criteria element. Its element name starts with a
		// lowercase letter, unlike the class name.
		switch (index) 
		{
			default:
				info.setType(RfidReloadProductSearchCriteria.class);
				info.setName("rfidReloadProductSearchCriteria");
				info.setNamespace("http://productservice.dalnetix.com/2011/02/01");
				break;
		}
		
	}
}
