/*
 * Callback contract that receives a user purchase result, any error, and the product purchase
 * object involved.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce;

import com.pelvivio.rtp.livepasslibrary.ecommerce.response.Envelope;

public interface UserPurchaseDelegate {
	public void callbackUserPurchase(Envelope finalResponse, Throwable error, ProductPurchaseObject purchaseObject);
}
