package com.pelmeno.ecommerce.ksoap.response;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Two properties, ProductCode and Text, both in the authorization data namespace.
 */
public class AuthorizationData implements KvmSerializable, Serializable {
	private static final long serialVersionUID = 5545221001296179704L;
	//The unique ID of the product the user received authorization to purchase
	private static final int CODE_INDEX = 0;
	//The formatted confirmation text associated with the product seat eligibility check; this will 
	//be a small block of HTML-formatted text that can be rendered on-screen to the user when 
	//confirming or denying their authorization and eligibility to purchase the requested item
	private static final int TEXT_INDEX = 1;
    private static final int MAX_INDEX = TEXT_INDEX + 1;
    
	/**
	 * Both start empty so getFormattedText works before any property is set. A null from setText
	 * or setProperty makes getFormattedText throw.
	 */
	private String mCode = "", mText = "";
	/**
	 * Matches an opening or closing input tag. [^><]* stops before any other angle bracket, so one
	 * match never spans two tags.
	 */
	private static String fLINK = "<[\\/]{0,1}input[^><]*>";
	/**
	 * The replacement is empty, so matched tags are removed entirely.
	 */
	private static String fFRAGMENT = "";

	public AuthorizationData() {
        //does nothing
    }
	
	public AuthorizationData (String productCode, String text) {
		mCode = productCode;
		mText = text;
	}
	
	public String toString() {
		StringBuffer buff = new StringBuffer();
		String eol = "\n";
		buff.append("AuthorizationData");
		buff.append("{").append(eol);
		buff.append("\tmCode=").append(mCode).append(",").append(eol);
		buff.append("\tmText=").append(mText).append(eol);
		buff.append("}");
		return buff.toString();
	}
	
	public String getProductCode() {
		return mCode;
	}
	
	/**
	 * Returns the text with its HTML input tags removed.
	 */
	public String getFormattedText() {
		// Example: <p>Ok<input type="button"/></p> becomes <p>Ok</p>. Other HTML is kept.
		Pattern pattern = Pattern.compile(fLINK);
		Matcher matcher = pattern.matcher(mText);
		return matcher.replaceAll(fFRAGMENT);
	}

	public String getText() {
		return mText;
	}
	
	public void setProductCode(String code) {
		mCode = code;
	}
	
	public void setText(String text) {
		mText = text;
	}
	
	@Override
	public Object getProperty(int index) {
		Object rval;
		switch (index) {
		case CODE_INDEX:
			rval = mCode;
			break;
		case TEXT_INDEX:
			rval = mText;
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}
		return rval;
	}

	@Override
	public int getPropertyCount() {
		return  MAX_INDEX;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case CODE_INDEX:
			info.setName("ProductCode");
			info.setNamespace("http://authorizationData.dalnetix.com/2011/02/01");
			info.setType(String.class);
			break;
		case TEXT_INDEX:
			info.setName("Text");
			info.setNamespace("http://authorizationData.dalnetix.com/2011/02/01");
			info.setType(String.class);
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index)
		{
		case CODE_INDEX:
			mCode = (String)value;
			break;
		case TEXT_INDEX:
			mText = (String)value;
			break;
		default:
			throw new IllegalArgumentException("Illegal property index");
		}		
	}
}
