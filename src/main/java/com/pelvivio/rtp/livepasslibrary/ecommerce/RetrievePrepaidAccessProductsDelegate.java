package com.pelvivio.rtp.livepasslibrary.ecommerce;

import com.pelvivio.rtp.livepasslibrary.ecommerce.response.Envelope;

/**
 * Callback contract that receives the prepaid access products envelope, or null when retrieval
 * failed.
 */
public interface RetrievePrepaidAccessProductsDelegate {
	public void completeRetrievePrepaidAccessProducts(Envelope response);
}
