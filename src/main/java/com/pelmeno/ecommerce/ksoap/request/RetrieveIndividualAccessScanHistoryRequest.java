/*
 * Builds the SOAP call for the individual access scan history of one access code, sent to the CRM
 * user service. The endpoint URL comes from the shared app settings each time getUrl is called.
 * The request has a single string parameter, the access code, which the constructor fixes because
 * no setter exists.
 */
package com.pelmeno.ecommerce.ksoap.request;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelmeno.ecommerce.ksoap.KsoapSpec;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class RetrieveIndividualAccessScanHistoryRequest extends SoapObjectRequestInterface
{

	private static final int ACCESS_CODE_INDEX = 0;
	private static final int MAX_INDEX = 1;

	@Override
	public String getUrl()
	{
		return PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getCrmUserServiceURL();
	}

	/**
	 * Set by the constructor; this class has no method that changes it.
	 */
	String mAccessCode;

	public RetrieveIndividualAccessScanHistoryRequest(String accessCode)
	{
		super("http://RTP.PelmeNo.CrmUserService", "RetrieveIndividualAccessScanHistory");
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
				// The code is passed to KsoapSpec.requireValue in both lookups, so the check does
				// not depend on whether value or info is read first.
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
				// The element name starts lowercase, accessCode, while the requireValue label is
				// AccessCode.
				info.setName("accessCode");
				info.setNamespace("http://RTP.PelmeNo.CrmUserService");
				break;

			default:
				// Only index 0 is valid, as MAX_INDEX is 1.
				throw new IllegalArgumentException("Unknown property index");
		}
	}
}
