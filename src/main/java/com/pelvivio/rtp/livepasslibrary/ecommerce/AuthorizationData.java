package com.pelvivio.rtp.livepasslibrary.ecommerce;

import java.io.Serializable;

/**
 * An authorization applied to a purchase: the plain twin of the ksoap
 * com.pelmeno.ecommerce.ksoap.response.AuthorizationData, of which only the product code is sent
 * (as AppliedAuthorizations/AuthorizationData/ProductCode).
 */
public class AuthorizationData implements Serializable {

	private static final long serialVersionUID = -4530731994021874164L;

	private String productCode;

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	@Override
	public String toString() {
		return "AuthorizationData, productCode=" + productCode;
	}
}
