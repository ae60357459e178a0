/*
 * Builds the SOAP call for the daily access history of one access code, sent to the CRM user
 * service. The URL is taken from the shared app settings each time getUrl runs. The operation name
 * handed to the base request is what selects the service call; the access code goes out as its
 * only string element.
 */
package com.pelmeno.ecommerce.ksoap.request;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelmeno.ecommerce.ksoap.KsoapSpec;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class RetrieveDailyAccessScanHistoryRequest extends SoapObjectRequestInterface
{

	private static final int ACCESS_CODE_INDEX = 0;
	private static final int MAX_INDEX = 1;

	@Override
	public String getUrl()
	{
		return PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getCrmUserServiceURL();
	}

	/**
	 * No setter exists in this class, so the code comes from the constructor.
	 */
	String mAccessCode;

	public RetrieveDailyAccessScanHistoryRequest(String accessCode)
	{
		super("http://RTP.PelmeNo.CrmUserService", "RetrieveDailyAccessSummaryHistory");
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
				// The value lookup and the info lookup both pass the code to
				// KsoapSpec.requireValue, so the check does not depend on the order the serializer
				// uses.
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
				// The element name uses lowercase accessCode, unlike the AccessCode label passed
				// to requireValue.
				info.setName("accessCode");
				info.setNamespace("http://RTP.PelmeNo.CrmUserService");
				break;

			default:
				// Any index other than 0 is rejected, since the count is 1.
				throw new IllegalArgumentException("Unknown property index");
		}
	}
}
