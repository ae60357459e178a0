/*
 * Typed list of ProductCategory entries; setElementPropertyInfo tells ksoap2 that each element is
 * a ProductCategory named "ProductCategory" in the category namespace.
 */
package com.pelmeno.ecommerce.ksoap.response;

import com.pelmeno.ecommerce.ksoap.KsoapVector;

import org.ksoap2.serialization.PropertyInfo;

public class ProductCategories  extends KsoapVector<ProductCategory>{

	private static final long serialVersionUID = 0;
	
	public void setElementPropertyInfo(PropertyInfo property) {
		property.type = ProductCategory.class;
		property.name = "ProductCategory";
		property.namespace = "http://productCategory.vendor.example/2011/02/01";
	};	
}
