/*
 * Holds the result of a product purchase as five indexed ksoap2 properties: date, quantity, tax
 * amount, total price and the purchased Product. The scalar values travel as strings. The date
 * goes through KsoapSpec.DATE_FORMATTER, the quantity through Integer.parseInt, and the money
 * amounts as plain decimal strings rounded to two places on output. The nested Product is passed
 * to ksoap2 as an object and serialized through its own property methods.
 */
package com.pelmeno.ecommerce.ksoap.response;

import com.pelmeno.ecommerce.ksoap.KsoapSpec;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class PurchaseProductResponse implements KvmSerializable {

	private static final int PROD_DATE_INDEX = 0;
	private static final int QUANTITY_INDEX = 1;
	private static final int TAX_AMOUNT_INDEX = 2;
	private static final int TOTAL_PRICE_INDEX = 3;
	private static final int PRODUCT_INDEX = 4;
	private static final int MAX_INDEX = 5;

	/**
	 * Fields stay null, and the quantity stays 0, until setProperty fills them; getProperty for
	 * the date, tax and total needs those fields set first.
	 */
	private Date mProductDate;
	private int mQuantity;
	private BigDecimal mTaxAmount;
	private BigDecimal mTotalPrice;
	private Product mProduct;

	public PurchaseProductResponse() {
	}

	public Date getProductDate() {
		return mProductDate;
	}

	public int getQuantity() {
		return mQuantity;
	}

	public BigDecimal getTotalPrice() {
		return mTotalPrice;
	}

	public Product getProduct() {
		return mProduct;
	}
	
	public BigDecimal getTaxAmount() {
		return mTaxAmount;
	}

	@Override
	public Object getProperty(int index) {
		Object obj;

		switch (index) {
		case PROD_DATE_INDEX:
			// Formats with the same shared formatter that setProperty parses with, so the date
			// text keeps one format both ways.
			obj = KsoapSpec.DATE_FORMATTER.format(mProductDate);
			break;
		case QUANTITY_INDEX:
			obj = mQuantity;
			break;
		case TAX_AMOUNT_INDEX:
			// Half-up rounding to two places is written back into the field: 3.125 becomes 3.13
			// and is sent as "3.13".
			mTaxAmount = mTaxAmount.setScale(2, BigDecimal.ROUND_HALF_UP);
			obj = mTaxAmount.toPlainString();
			break;
		case TOTAL_PRICE_INDEX:
			mTotalPrice = mTotalPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
			obj = mTotalPrice.toPlainString();
			break;
		case PRODUCT_INDEX:
			obj = mProduct;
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
		case PROD_DATE_INDEX:
			info.setName("ProductDate");
			info.setNamespace("http://purchaseProductResponse.vendor.example/2011/02/01");
			// Each scalar, the quantity included, is declared as String, matching the string
			// values setProperty parses.
			info.setType(String.class);
			break;
		case QUANTITY_INDEX:
			info.setName("Quantity");
			info.setNamespace("http://purchaseProductResponse.vendor.example/2011/02/01");
			info.setType(String.class);
			break;
		case TAX_AMOUNT_INDEX:
			info.setName("TaxAmount");
			info.setNamespace("http://purchaseProductResponse.vendor.example/2011/02/01");
			info.setType(String.class);
			break;
			
		case TOTAL_PRICE_INDEX:
			info.setName("TotalPrice");
			info.setNamespace("http://purchaseProductResponse.vendor.example/2011/02/01");
			info.setType(String.class);
			break;
		case PRODUCT_INDEX:
			info.setName("Product");
			info.setNamespace("http://purchaseProductResponse.vendor.example/2011/02/01");
			info.setType(Product.class);
			break;

		default:
			throw new IllegalArgumentException("Illegal property index");
		}
	}

	@Override
	public void setProperty(int index, Object obj) {
		switch (index) {
		case PROD_DATE_INDEX:
			try {
				// On unparseable text the stack trace is printed and mProductDate keeps its
				// previous value, which is null on a fresh instance, so parsing the rest of the
				// response goes on.
				mProductDate = KsoapSpec.DATE_FORMATTER.parse((String) obj);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		case QUANTITY_INDEX:
			// The text must be a base-10 int: "3" gives 3, while "3.0" or an empty string throws
			// NumberFormatException.
			mQuantity = Integer.parseInt((String) obj);
			break;
		case TAX_AMOUNT_INDEX:
			mTaxAmount = new BigDecimal((String) obj);
			break;
		case TOTAL_PRICE_INDEX:
			mTotalPrice = new BigDecimal((String) obj);
			break;
		case PRODUCT_INDEX:
			// The nested Product arrives already built by ksoap2; another type throws
			// ClassCastException.
			mProduct = (Product) obj;
			break;

		default:
			throw new IllegalArgumentException("Illegal property index");
		}
	}
	

	@Override
	public String toString() {
		String outTxt;
		// Same "Name:\n{label:value; ...}" layout as Product; the nested Product prints through
		// its own toString.
		String label[] = { "mProductDate", "mQuantity", "mTaxAmount", "mTotalPrice", "mProduct" };
		Object data[] = { mProductDate, mQuantity, mTaxAmount, mTotalPrice, mProduct };
		
		String rval = this.getClass().getSimpleName() + ":\n{";				
		for (int i = 0; i < label.length; i++) {
			outTxt = label[i] + ":" + data[i];
			if (i > 0)
				rval += "; ";
			rval += outTxt;
		}
		return  (rval + "}");
	}
}
