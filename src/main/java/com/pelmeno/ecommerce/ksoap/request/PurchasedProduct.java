/*
 * Describes one purchased line for a purchase request: the product date, a quantity and the
 * Product being bought. These are given to the ksoap2 serializer as three slots. The date goes out
 * as formatted text, the quantity as an Integer and the product as a nested object. Product is the
 * class from the response package, used again here on the request side.
 */
package com.pelmeno.ecommerce.ksoap.request;

import com.pelmeno.ecommerce.ksoap.KsoapSpec;
import com.pelmeno.ecommerce.ksoap.response.Product;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class PurchasedProduct implements KvmSerializable 
{

	private static final int PRODUCT_DATE_INDEX = 0;
	private static final int QUANTITY_INDEX  = 1;
	private static final int PRODUCT_INDEX       = 2;
	private static final int MAX_INDEX       = 3;
	
	private Product mProduct;
	private Date mProductDate;
	/**
	 * A primitive, so it cannot be missing: it defaults to 0, and getProperty boxes it to an
	 * Integer.
	 */
	private int mQuantity;
	
	public PurchasedProduct(Date date, int quantity, Product product)
	{
		mProductDate = date;
		mQuantity = quantity;
		mProduct = product;
	}

	public Date getProductDate() 
	{
		return mProductDate;
	}

	public void setProductDate(Date productDate)
	{
		this.mProductDate = productDate;
	}

	public int getQuantity()
	{
		return mQuantity;
	}

	public void setQuantity(int quantity) 
	{
		this.mQuantity = quantity;
	}

	public Product getProduct() 
	{
		return mProduct;
	}

	public void setProduct(Product product) 
	{
		this.mProduct = product;
	}
	
	@Override
	public Object getProperty(int index) 
	{
		Object prop = null;
		switch (index)
		{
			case PRODUCT_DATE_INDEX:
				// Only the date is passed to KsoapSpec.requireValue; quantity and product are
				// returned without checks.
				KsoapSpec.requireValue(mProductDate, "ProductDate");
				prop = KsoapSpec.DATE_FORMATTER.format(mProductDate);
				break;
			case QUANTITY_INDEX:
				prop = mQuantity;
				break;
			case PRODUCT_INDEX:
				prop = mProduct;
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
			info.setType(String.class);
			info.setName("ProductDate");
			info.setNamespace("http://purchaseProductRequest.dalnetix.com/2011/02/01");
			break;
		case QUANTITY_INDEX:
			// Integer matches the boxed int that getProperty returns for this slot.
			info.setType(Integer.class);
			info.setName("Quantity");
			info.setNamespace("http://purchaseProductRequest.dalnetix.com/2011/02/01");
			break;
		case PRODUCT_INDEX:
			// Typed as Product, so the serializer writes it as a nested element rather than a
			// scalar value.
			info.setType(Product.class);
			info.setName("Product");
			info.setNamespace("http://purchaseProductRequest.dalnetix.com/2011/02/01");
			break;
		default:
			throw new IllegalArgumentException("Unknown property index");

		}
	}
	@Override
	public void setProperty(int index, Object property)
	{
		// Purchased lines are only written out; reading one back throws here.
		throw new UnsupportedOperationException(PurchasedProduct.class + " deserializer is not impleted");
	}
}
