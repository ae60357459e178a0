/*
 * A KsoapVector of ScanSummary objects: each element is declared as a ScanSummary read from an
 * element named Scan with an empty namespace.
 */
package com.pelmeno.ecommerce.ksoap.response;

import com.pelmeno.ecommerce.ksoap.KsoapVector;

import org.ksoap2.serialization.PropertyInfo;

public class ScanSummaries extends KsoapVector<ScanSummary> {

	private static final long serialVersionUID = 0L;


	@Override
	public void setElementPropertyInfo(PropertyInfo info) {
		info.type = ScanSummary.class;
		info.name = "Scan";
		info.namespace = "";
	}
	
}
