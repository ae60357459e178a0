/*
 * Callback contract that receives a guest purchase result, any error, and the purchase object that
 * was used.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce;

import com.pelvivio.rtp.livepasslibrary.ecommerce.response.Envelope;

public interface GuestPurchaseDelegate {
	public void callbackGuestPurchase(Envelope response, Throwable error, GuestPurchaseObject purchaseObject);
}
