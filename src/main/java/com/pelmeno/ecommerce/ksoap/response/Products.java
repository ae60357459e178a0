/*
 * Typed list of Product entries; setElementPropertyInfo declares each element as a Product named
 * "Product" in the product namespace, used by ProductCategory.
 */
package com.pelmeno.ecommerce.ksoap.response;

import com.pelmeno.ecommerce.ksoap.KsoapVector;

import org.ksoap2.serialization.PropertyInfo;

public class Products extends KsoapVector<Product> {

	private static final long serialVersionUID = 0;

	public void setElementPropertyInfo(PropertyInfo property) {
		property.type = Product.class;
		property.name = "Product";
		property.namespace = "http://product.vendor.example/2011/02/01";
	};
}
