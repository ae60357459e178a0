package com.pelvivio.rtp.livepasslibrary.ecommerce;

import java.util.List;

/**
 * Input of a signed-in user's purchase (UserPurchaseTask): everything a guest purchase has, plus
 * the stored card's token id (null for a typed-in card) and the applied authorizations.
 */
public class ProductPurchaseObject extends GuestPurchaseObject {

	private String tokenId;
	private List<AuthorizationData> authDataList;

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public List<AuthorizationData> getAuthDataList() {
		return authDataList;
	}

	public void setAuthDataList(List<AuthorizationData> authDataList) {
		this.authDataList = authDataList;
	}
}
