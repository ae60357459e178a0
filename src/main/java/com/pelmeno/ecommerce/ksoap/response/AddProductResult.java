/*
 * Carries the outcome of an add-product call: a numeric status, a message, the updated shopping
 * cart and the purchased products. ksoap2 fills the four indexed properties through setProperty,
 * after matching element names and namespaces from getPropertyInfo. Status and message use the
 * response-base namespace, and the cart and products use the add-product-results namespace. The
 * cart and product list start as empty instances, so their getters return an object until
 * setProperty replaces them.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class AddProductResult implements KvmSerializable {

	private int mStatus;
	private String mMessage;
	/**
	 * Starts empty rather than null, so callers can use it when the response carries no cart
	 * element.
	 */
	private ShoppingCart mShoppingCart = new ShoppingCart();
	private PurchasedProducts mPurchasedProducts = new PurchasedProducts();
	private static final int STATUS_INDEX = 0;
	private static final int MESSAGE_INDEX = 1;
	private static final int SHOPPING_CART_INDEX = 2;
	private static final int PURCHASED_PRODUCTS_INDEX = 3;
	private static final int MAX_INDEX = PURCHASED_PRODUCTS_INDEX + 1;

	/**
	 * @return the status
	 */
	public int getStatus() {
		return mStatus;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return mMessage;
	}

	/**
	 * @return the shoppingCart
	 */
	public ShoppingCart getShoppingCart() {
		return mShoppingCart;
	}

	/**
	 * @return the purchasedProducts
	 */
	public PurchasedProducts getPurchasedProducts() {
		return mPurchasedProducts;
	}

	@Override
	public Object getProperty(int index) {
		Object rval;
		switch (index) {
		case STATUS_INDEX:
			// The int is boxed to Integer, matching the Integer type declared in getPropertyInfo.
			rval = this.mStatus;
			break;
		case MESSAGE_INDEX:
			rval = this.mMessage;
			break;
		case SHOPPING_CART_INDEX:
			rval = this.mShoppingCart;
			break;
		case PURCHASED_PRODUCTS_INDEX:
			rval = this.mPurchasedProducts;
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}
		return rval;
	}

	@Override
	public int getPropertyCount() {
		return MAX_INDEX;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case STATUS_INDEX:
			info.setName("ResponseStatus");
			info.setNamespace("http://responseBase.dalnetix.com/2011/02/01");
			// Declared as Integer, so setProperty receives an Integer that it unboxes into
			// mStatus.
			info.setType(Integer.class);
			break;
		case MESSAGE_INDEX:
			info.setName("Message");
			info.setNamespace("http://responseBase.dalnetix.com/2011/02/01");
			info.setType(String.class);
			break;
		case SHOPPING_CART_INDEX:
			info.setName("ShoppingCart");
			info.setNamespace("http://addProductResults.dalnetix.com/2011/02/01");
			info.setType(ShoppingCart.class);
			break;
		case PURCHASED_PRODUCTS_INDEX:
			info.setName("PurchasedProducts");
			info.setNamespace("http://addProductResults.dalnetix.com/2011/02/01");
			info.setType(PurchasedProducts.class);
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}		
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case STATUS_INDEX:
			// The unboxing requires a non-null Integer; a null value throws NullPointerException
			// here.
			this.mStatus = (Integer) value;
			break;
		case MESSAGE_INDEX:
			this.mMessage = (String) value;
			break;
		case SHOPPING_CART_INDEX:
			// Replaces the empty default with whatever ksoap2 built, including null if that is
			// what arrives.
			this.mShoppingCart = (ShoppingCart) value;
			break;
		case PURCHASED_PRODUCTS_INDEX:
			this.mPurchasedProducts = (PurchasedProducts) value;
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}		
	}

	@Override
	public String toString() {
        // Same layout as the other response classes: the class name, then "label:value" pairs
        // joined by "; " inside braces. The label and fields arrays must stay aligned.
        String rval = this.getClass().getSimpleName() + ":\n{";

        String[] label = {
				"mStatus",
				"mMessage",
				"mShoppingCart",
				"mPurchasedProducts",
        };
        
        Object[] fields = {
				mStatus,
				mMessage,
				mShoppingCart,
				mPurchasedProducts,
        };
        
        for (int i = 0; i<label.length; i++) {
			String outTxt = label[i] + ":" + fields[i];
			if (i > 0) {
				rval += "; ";
			}
			rval += outTxt;
  		}
        
        rval += "}";
		
		return rval;
	}
}
