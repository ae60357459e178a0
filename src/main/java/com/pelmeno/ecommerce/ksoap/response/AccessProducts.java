/*
 * A list of AccessProduct items for ksoap2, which reads each element through the type and name
 * given below.
 */
package com.pelmeno.ecommerce.ksoap.response;

import com.pelmeno.ecommerce.ksoap.KsoapVector;

import org.ksoap2.serialization.PropertyInfo;

public class AccessProducts extends KsoapVector<AccessProduct> {
	private static final long serialVersionUID = 0L;

	public AccessProducts() {
	}

	@Override
	public void setElementPropertyInfo(PropertyInfo propertyInfo) {
		// Each child element named AccessProduct, with no namespace, is built as an AccessProduct.
		propertyInfo.type = AccessProduct.class;
		propertyInfo.name = "AccessProduct";
		propertyInfo.namespace = "";
	}
}
