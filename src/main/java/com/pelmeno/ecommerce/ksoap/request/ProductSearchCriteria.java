/*
 * Wraps the date and customer that make up a product search and gives them to the ksoap2
 * serializer as two slots in their own namespace. The date goes out as formatted text, and the
 * customer as a nested Customer object that writes its own fields in turn. GetProductsRequest
 * sends it as its single child element.
 */
package com.pelmeno.ecommerce.ksoap.request;

import com.pelmeno.ecommerce.ksoap.KsoapSpec;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class ProductSearchCriteria implements KvmSerializable 
{	
	private static final int PRODUCT_DATE_INDEX = 0;
	private static final int CUSTOMER_INDEX  = 1;
	private static final int MAX_INDEX       = 2;
	
	private Customer mCustomer;
	private Date mProductDate;
	
	/**
	 * The date may be null here; it is checked only when getProperty formats it.
	 */
	public ProductSearchCriteria(Date date, Customer customer)
	{
		mProductDate = date;
		
		mCustomer    = customer;
	}
	
	public void setDate(Date date)
	{
		mProductDate = date;
	}
	
	public Date getDate()
	{
		return mProductDate;
	}
	
	public void setCustomer(Customer customer)
	{
		mCustomer = customer;
	}
	
	public Customer getCustomer()
	{
		return mCustomer;
	}
	
	@Override
	public Object getProperty(int index) 
	{
		Object prop = null;
		switch (index)
		{
			case PRODUCT_DATE_INDEX:
				KsoapSpec.requireValue(mProductDate, "ProductDate");
				// The Date is turned into text by the shared formatter before it reaches the
				// serializer.
				prop = KsoapSpec.DATE_FORMATTER.format(mProductDate);
				break;
			case CUSTOMER_INDEX:
				// A null customer is returned unchanged; this slot has no check.
				prop = mCustomer;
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
		case PRODUCT_DATE_INDEX:
			// Declared as String because getProperty returns the formatted date, not the Date
			// object.
			info.setType(String.class);
			info.setName("ProductDate");
			info.setNamespace("http://productSearchCriteria.dalnetix.com/2011/02/01");
			break;
		case CUSTOMER_INDEX:
			info.setType(Customer.class);
			info.setName("Customer");
			info.setNamespace("http://productSearchCriteria.dalnetix.com/2011/02/01");
			break;
		default:
			throw new IllegalArgumentException("Unknown property index");

		}
	}
	@Override
	public void setProperty(int index, Object property)
	{
		// Search criteria are only written out; reading one back throws here.
		throw new UnsupportedOperationException(ProductSearchCriteria.class + " deserializer is not impleted");
	}
}
