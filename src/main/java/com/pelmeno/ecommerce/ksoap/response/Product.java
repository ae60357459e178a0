/*
 * Holds one product exchanged over SOAP through ksoap2's KvmSerializable, with five wire
 * properties addressed by the index constants: code, currency symbol, description, price and short
 * description. ksoap2 asks getPropertyCount, then getPropertyInfo for each index's element name
 * and type, and calls getProperty or setProperty with that same index, so the constants tie the
 * three switches together. Price travels as a plain decimal string and is parsed back into a
 * BigDecimal. Tax and total are held locally only, and the formatting getters prefix the currency
 * symbol to a two-decimal rendering.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class Product implements KvmSerializable, Serializable {

	private static final long serialVersionUID = 7613945981100365460L;
	
	/**
	 * Each index must mean the same property in getProperty, getPropertyInfo and setProperty;
	 * MAX_INDEX is the property count, so a new property goes before it and MAX_INDEX must rise by
	 * one.
	 */
	private static final int CODE_INDEX = 0;
	private static final int SYMBOL_INDEX = 1;
	private static final int DESCR_INDEX = 2;
	private static final int PRICE_INDEX = 3;
	private static final int SHORTDESCRIPTION_INDEX = 4;
	private static final int MAX_INDEX = 5;

	/**
	 * Defaults of empty strings and zero let formatting and toString work on an instance built by
	 * the no-arg constructor before any property is set.
	 */
	private String mCode = "";
	private String mSymbol = "";
	private String mDescription = "";
	private BigDecimal mPrice = BigDecimal.ZERO;
	private String mShortDescription = "";

	/**
	 * Tax and total lie outside the index range, so ksoap2 never reads or writes them; callers
	 * fill them through setProductTax and setProductTotal.
	 */
	private BigDecimal mProductTax = BigDecimal.ZERO;
	private BigDecimal mProductTotal = BigDecimal.ZERO;

	public Product() {
	}

	/**
	 * Stores the given references as they are, so a null price here replaces the zero default.
	 */
	public Product(String code, String symbol, String descr, BigDecimal price,
			String shortDescription) {
		mCode = code;
		mSymbol = symbol;
		mDescription = descr;
		mPrice = price;
		mShortDescription = shortDescription;
	}

	@Override
	public String toString() {
		String outTxt;
		// Labels and values are paired by position, so both arrays must keep the same length and
		// order; the result looks like "Product:\n{mCode:A1; mSymbol:£; ...}" with "; " only
		// between pairs.
		String label[] = { "mCode", "mSymbol", "mDescription", "mPrice",
				"mShortDescription",  "mProductTax", "mProductTotal" };
		Object data[] = { mCode, mSymbol, mDescription, mPrice,
				mShortDescription , mProductTax, mProductTotal};

		String rval = this.getClass().getSimpleName() + ":\n{";
		for (int i = 0; i < label.length; i++) {
			outTxt = label[i] + ":" + data[i];
			if (i > 0)
				rval += "; ";
			rval += outTxt;
		}

		return (rval + "}");
	}

	public void setSymbol(String mSymbol) {
		this.mSymbol = mSymbol;
	};

	public String getCode() {
		return mCode;
	}

	public String getFormattedPrice() {
		// The pattern forces grouping and exactly two decimals: price 1234.5 with symbol "£" gives
		// "£1,234.50" where the default locale groups with commas and uses a dot as the decimal
		// separator. A new formatter is built on each call.
		DecimalFormat mNumberFormat = new DecimalFormat("#,##0.00");
		return mSymbol + mNumberFormat.format(mPrice);
	}
	
	public String getFormattedTax() {
		DecimalFormat mNumberFormat = new DecimalFormat("#,##0.00");
		return mSymbol + mNumberFormat.format(mProductTax);
	}
	
	public String getFormattedTotal() {
		DecimalFormat mNumberFormat = new DecimalFormat("#,##0.00");
		return mSymbol + mNumberFormat.format(mProductTotal);
	}

	public String getSymbol() {
		return mSymbol;
	}

	public void getSymbol(String symbol) {
		mSymbol = symbol;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String descr) {
		mDescription = descr;
	}

	public String getShortDescription() {
		return mShortDescription;
	}

	public void setShortDescription(String descr) {
		mShortDescription = descr;
	}

	public BigDecimal getPrice() {
		return mPrice;
	}

	public void setPrice(BigDecimal price) {
		mPrice = price;
	}

	public BigDecimal getProductTax() {
		return mProductTax;
	}
	
	public void setProductTax(BigDecimal mProductTax) {
		this.mProductTax = mProductTax;
	}
	
	public BigDecimal getProductTotal() {
		return mProductTotal;
	}
	
	public void setProductTotal(BigDecimal mProductTotal) {
		this.mProductTotal = mProductTotal;
	}

	@Override
	public Object getProperty(int index) {
		Object obj;

		switch (index) {
		case CODE_INDEX:
			obj = mCode;
			break;
		case SYMBOL_INDEX:
			obj = mSymbol;
			break;
		case DESCR_INDEX:
			obj = mDescription;
			break;
		case PRICE_INDEX:
			// Rounds half-up to two places and writes the rounded value back into mPrice, so
			// reading this property changes the field: 12.345 becomes 12.35 and is sent as
			// "12.35".
			mPrice = mPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
			obj = mPrice.toPlainString();
			break;
		case SHORTDESCRIPTION_INDEX:
			obj = mShortDescription;
			break;

		default:
			// Indices outside 0..4 are rejected, matching the count of five returned by
			// getPropertyCount.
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
			info.setNamespace("http://product.vendor.example/2011/02/01");
			info.setType(String.class);
			break;
		case SYMBOL_INDEX:
			info.setName("CurrencySymbol");
			info.setNamespace("http://product.vendor.example/2011/02/01");
			info.setType(String.class);
			break;
		case DESCR_INDEX:
			info.setName("Description");
			info.setNamespace("http://product.vendor.example/2011/02/01");
			info.setType(String.class);
			break;
		case PRICE_INDEX:
			info.setName("Price");
			info.setNamespace("http://product.vendor.example/2011/02/01");
			// Price is declared as a String on the wire, matching the string getProperty returns
			// and the string setProperty parses.
			info.setType(String.class);
			break;
		case SHORTDESCRIPTION_INDEX:
			info.setName("ShortDescription");
			info.setNamespace("http://product.vendor.example/2011/02/01");
			info.setType(String.class);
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
		case SYMBOL_INDEX:
			mSymbol = (String) obj;
			break;
		case DESCR_INDEX:
			mDescription = (String) obj;
			break;
		case PRICE_INDEX:
			// The value must be a String holding a decimal number; any other type fails the cast
			// and malformed text throws NumberFormatException. The scale is kept as received until
			// getProperty rounds it.
			mPrice = new BigDecimal((String) obj);
			break;
		case SHORTDESCRIPTION_INDEX:
			mShortDescription = (String) obj;
			break;

		default:
			throw new IllegalArgumentException("Illegal property index");
		}
	}
}
