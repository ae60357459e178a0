/*
 * Wraps a single PurchaseProductResponse as the only ksoap2 property of a container element.
 * getPropertyCount reports one, and getProperty, getPropertyInfo and setProperty ignore the index,
 * so any index maps to that one response. The constructor supplies an empty response, which
 * setProperty replaces with the deserialized one.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class PurchasedProducts implements KvmSerializable {
	
	private PurchaseProductResponse mPurchaseProductResponse;

	
	public PurchasedProducts() {
		
		mPurchaseProductResponse = new PurchaseProductResponse();
	}
	
	public PurchaseProductResponse getPurchaseProductResponse() {
	    return mPurchaseProductResponse;
	}
	
	@Override
	public Object getProperty(int index) {
		return mPurchaseProductResponse;
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info) {
		
		
		info.setName("PurchaseProductResponse");
		info.setNamespace("http://purchaseProductResponse.vendor.example/2011/02/01");
		info.setType(PurchaseProductResponse.class);
	}

	@Override
	public void setProperty(int index, Object obj) {
		// Any index overwrites the same field; a value that is not a PurchaseProductResponse
		// throws ClassCastException.
		this.mPurchaseProductResponse = (PurchaseProductResponse) obj;
	}

	@Override
	public String toString() {
		String outTxt;
		String label[] = { "mPurchaseProductResponse" };
		Object data[] = { mPurchaseProductResponse };

		// Produces "PurchasedProducts:\n{mPurchaseProductResponse:...}", with the nested response
		// printed through its own toString.
		String rval = this.getClass().getSimpleName() + ":\n{";
		for (int i = 0; i < label.length; i++) {
			outTxt = label[i] + ":" + data[i];
			if (i > 0)
				rval += "; ";
			rval += outTxt;
		}

		return (rval + "}");
	}
}
