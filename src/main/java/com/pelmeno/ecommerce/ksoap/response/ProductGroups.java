/*
 * Typed list of ProductGroup entries; setElementPropertyInfo declares each element as a
 * ProductGroup named "ProductGroup" in the group namespace, the top of the group, category,
 * product nesting.
 */
package com.pelmeno.ecommerce.ksoap.response;

import com.pelmeno.ecommerce.ksoap.KsoapVector;

import org.ksoap2.serialization.PropertyInfo;

public class ProductGroups extends KsoapVector<ProductGroup> {

	private static final long serialVersionUID = 0;

	@Override
	public void setElementPropertyInfo(PropertyInfo property) {
		property.type = ProductGroup.class;
		property.name = "ProductGroup";
		property.namespace = "http://productGroup.vendor.example/2011/02/01";
	};
}
