/*
 * Carries the three fields of an add-product call (a clear-existing flag, the purchased product
 * and the customer) and exposes them to the ksoap2 serializer through KvmSerializable. The
 * serializer asks getPropertyCount how many fields to write. For each index it then takes the
 * value from getProperty and the element type, name and namespace from getPropertyInfo, so both
 * switches must use the same index constants. The type is only ever sent, because setProperty
 * always throws and it cannot be filled from a response.
 */
package com.pelmeno.ecommerce.ksoap.request;

import com.pelmeno.ecommerce.ksoap.KsoapSpec;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class AddProductParameters implements KvmSerializable {
	//Property indexes:
	private static final int CLEAR_EXISTING_PROD_INDEX = 0;
	private static final int PURCHASED_PROD_INDEX = CLEAR_EXISTING_PROD_INDEX + 1;
	private static final int CUSTOMER_INDEX = PURCHASED_PROD_INDEX + 1;
	private static final int MAX_INDEX = CUSTOMER_INDEX + 1;
	
	//Parameters:
	private boolean mClearProducts;
	private PurchasedProduct mPurchasedProduct;
	private Customer mCustomer;
	
	public AddProductParameters(boolean clearExisting, PurchasedProduct prodOffering, Customer customer) {
		mClearProducts = clearExisting;
		mPurchasedProduct = prodOffering;
		mCustomer = customer;
	}
	
	public boolean getClearExistingProd() {
		return mClearProducts;
	}
	
	public void setClearExistingProd(boolean clearExisting) {
		mClearProducts = clearExisting;
	}
	
	public PurchasedProduct getPurchasedProduct() {
		return mPurchasedProduct;
	}
	
	public void setPurchasedProduct(PurchasedProduct prodOffering) {
		mPurchasedProduct = prodOffering;
	}

	public void setCustomer(Customer customer) {
		mCustomer = customer;
	}
	
	public Customer getCustomer() {
		return mCustomer;
	}
	
	@Override
	public Object getProperty(int index) {
		switch (index) {
		// -----------------------------------------------------------------------
		case CLEAR_EXISTING_PROD_INDEX: return mClearProducts;
		// -----------------------------------------------------------------------
		case PURCHASED_PROD_INDEX:
			// The product is passed to KsoapSpec.requireValue under the label PurchasedProduct
			// before it is returned. The flag and the customer get no such check.
			KsoapSpec.requireValue(mPurchasedProduct, "PurchasedProduct");
			return mPurchasedProduct;
		// -----------------------------------------------------------------------
		case CUSTOMER_INDEX: return mCustomer;
		// -----------------------------------------------------------------------
		default:
			throw new IllegalArgumentException("Unknown property index");
		}
	}

	@Override
	public int getPropertyCount() {
		return MAX_INDEX;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		// -----------------------------------------------------------------------
		case CLEAR_EXISTING_PROD_INDEX:
				info.setType(String.class);
				info.setName("ClearExistingProducts");
				info.setNamespace("http://addProductRequest.dalnetix.com/2011/02/01");
				break;
		// -----------------------------------------------------------------------
		case PURCHASED_PROD_INDEX:
				info.setType(PurchasedProduct.class);
				info.setName("PurchasedProduct");
				info.setNamespace("http://addProductRequest.dalnetix.com/2011/02/01");
				break;
		// -----------------------------------------------------------------------
		case CUSTOMER_INDEX:
			info.setType(Customer.class);
			info.setName("Customer");
			info.setNamespace("http://addProductRequest.dalnetix.com/2011/02/01");
			break;
		// -----------------------------------------------------------------------
		default:
			throw new IllegalArgumentException("Unknown property index");
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		throw new UnsupportedOperationException(AddProductParameters.class + " deserializer is not impleted");
	}
}
