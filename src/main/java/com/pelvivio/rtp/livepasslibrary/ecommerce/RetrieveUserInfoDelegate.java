package com.pelvivio.rtp.livepasslibrary.ecommerce;

import com.pelvivio.rtp.livepasslibrary.ecommerce.response.Envelope;

/**
 * Callback contract that receives the user info envelope, or null when retrieval failed.
 */
public interface RetrieveUserInfoDelegate {
	public void completeRetrieveUserInfo(Envelope envelope);
}
