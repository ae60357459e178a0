/*
 * Builds the SOAP call that fetches the access summary history for one access code from the CRM
 * user service. The service URL is read from the shared app settings on each getUrl call. The
 * access code is the only parameter and goes out as a single string element.
 */
package com.pelmeno.ecommerce.ksoap.request;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelmeno.ecommerce.ksoap.KsoapSpec;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class RetrieveAccessSummaryHistoryRequest extends SoapObjectRequestInterface
{

	private static final int ACCESS_CODE_INDEX = 0;
	private static final int MAX_INDEX = 1;

	@Override
	public String getUrl()
	{
		return PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getCrmUserServiceURL();
	}

	/**
	 * No setter exists in this class, so the value sent is the one given to the constructor.
	 */
	String mAccessCode;

	public RetrieveAccessSummaryHistoryRequest(String accessCode)
	{
		super("http://RTP.PelmeNo.CrmUserService", "RetrieveAccessSummaryHistory");
		this.mAccessCode = accessCode;
	}

	public String getAccessCode()
	{
		return mAccessCode;
	}

	@Override
	public Object getProperty(int index)
	{

		Object prop = null;
		switch (index)
		{
			case ACCESS_CODE_INDEX:
				// Both lookups pass the code to KsoapSpec.requireValue, so the check runs
				// whichever of value or info the serializer asks for first.
				KsoapSpec.requireValue(mAccessCode, "AccessCode");
				prop = mAccessCode;
				break;

			default:
				throw new IllegalArgumentException("Unknown property index");
		}
		return prop;
	}

	@Override
	public int getPropertyCount()
	{
		return MAX_INDEX;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
	{
		switch (index)
		{
			case ACCESS_CODE_INDEX:
				KsoapSpec.requireValue(mAccessCode, "AccessCode");
				info.setType(String.class);
				// The element name is lowercase accessCode, while the label passed to requireValue
				// is AccessCode.
				info.setName("accessCode");
				info.setNamespace("http://RTP.PelmeNo.CrmUserService");
				break;

			default:
				// Only index 0 exists, because MAX_INDEX is 1.
				throw new IllegalArgumentException("Unknown property index");
		}
	}
}
