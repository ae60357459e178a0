/*
 * Holds one product group as three indexed ksoap2 properties: code, description and its
 * ProductCategories list. Together with ProductCategory and Product it forms the nesting group,
 * categories, products, and each list type names its element class so ksoap2 can descend level by
 * level. The constructor creates an empty category list, so getProductCategories returns a list
 * before setProperty supplies the deserialized one.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class ProductGroup implements KvmSerializable {

	/**
	 * Indices 0-2 must match across the three switches; MAX_INDEX 3 is the property count.
	 */
	private static final int CODE_INDEX = 0;
	private static final int DESCR_INDEX = 1;
	private static final int CATEGORIES_INDEX = 2;
	private static final int MAX_INDEX = 3;

	private String mCode;
	private String mDescription;
	private ProductCategories mCategories;

	public ProductGroup() {
		mCategories = new ProductCategories();
	}

	public String getCode() {
		return mCode;
	};

	public String getDescription() {
		return mDescription;
	}

	public ProductCategories getProductCategories() {
		return mCategories;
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
		case CATEGORIES_INDEX:
			// The category list is returned as an object, and its elements are described by
			// ProductCategories.setElementPropertyInfo.
			obj = mCategories;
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
			info.setNamespace("http://productGroup.vendor.example/2011/02/01");
			info.setType(String.class);
			break;
		case DESCR_INDEX:
			info.setName("Description");
			info.setNamespace("http://productGroup.vendor.example/2011/02/01");
			info.setType(String.class);
			break;
		case CATEGORIES_INDEX:
			info.setName("ProductCategories");
			info.setNamespace("http://productGroup.vendor.example/2011/02/01");
			// Declaring ProductCategories as the type makes ksoap2 read this element as the
			// category list.
			info.setType(ProductCategories.class);
			break;

		default:
			throw new IllegalArgumentException("Illegal property index");
		}
	}

	@Override
	public void setProperty(int index, Object obj) {
		switch (index) {
		case CODE_INDEX:
			mCode = (String) obj;
			break;
		case DESCR_INDEX:
			mDescription = (String) obj;
			break;
		case CATEGORIES_INDEX:
			// Replaces the constructor's empty list; a value of another type throws
			// ClassCastException.
			mCategories = (ProductCategories) obj;
			break;

		default:
			throw new IllegalArgumentException("Illegal property index");
		}
	}

}
