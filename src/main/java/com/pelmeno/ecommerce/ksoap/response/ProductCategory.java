/*
 * Holds one product category as three indexed ksoap2 properties: code, description and its
 * Products list. The display color is held locally and is not serialized. The constructor sets a
 * default color and an empty Products list, so getProducts has a list before deserialization.
 * setProperty then replaces that list with the one ksoap2 builds.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class ProductCategory implements KvmSerializable {

	/**
	 * The three switches share indices 0-2; MAX_INDEX 3 is the property count.
	 */
	private static final int CODE_INDEX = 0;
	private static final int DESCR_INDEX = 1;
	private static final int PRODUCTS_INDEX = 2;
	private static final int MAX_INDEX = 3;

	private String mCode;
	private String mDescription;
	private Products mProducts;
	private int mColor;

	public ProductCategory() {
		// Default color is a packed ARGB int with the alpha byte at 0xff (fully opaque); setColor
		// overrides it.
		mColor = 0xff333333;
		mProducts = new Products();
	};

	public String getCode() {
		return mCode;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String descr) {
		mDescription = descr;
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public Products getProducts() {
		return mProducts;
	}

	@Override
	public Object getProperty(int index) {
		Object obj;

		switch (index) {
		case CODE_INDEX:
			obj = mCode;
			break;
		case DESCR_INDEX:
			obj = mDescription;
			break;
		case PRODUCTS_INDEX:
			// The nested list is handed to ksoap2 as an object, and its elements are described by
			// Products.setElementPropertyInfo.
			obj = mProducts;
			break;

		default:
			throw new IllegalArgumentException("Illegal property index");
		}
		return obj;
	}

	@Override
	public int getPropertyCount() {
		return MAX_INDEX;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info) {
		switch (index) {
		case CODE_INDEX:
			info.setName("Code");
			info.setNamespace("http://productCategory.vendor.example/2011/02/01");
			info.setType(String.class);
			break;
		case DESCR_INDEX:
			info.setName("Description");
			info.setNamespace("http://productCategory.vendor.example/2011/02/01");
			info.setType(String.class);
			break;
		case PRODUCTS_INDEX:
			info.setName("Products");
			info.setNamespace("http://productCategory.vendor.example/2011/02/01");
			// Declaring Products as the type makes ksoap2 build a Products vector for this element
			// rather than a plain string.
			info.setType(Products.class);
			break;

		default:
			throw new IllegalArgumentException("Illegal property index");
		}
	}

	@Override
	public void setProperty(int index, Object obj) {
		switch (index) {
		case CODE_INDEX:
			mCode = (String)obj;
			break;
		case DESCR_INDEX:			
			mDescription = (String)obj;
			break;
		case PRODUCTS_INDEX:
			// Replaces the list created by the constructor; a value that is not a Products throws
			// ClassCastException.
			mProducts = (Products) obj;
			break;

		default:
			throw new IllegalArgumentException("Illegal property index");
		}
	}
}
