package com.pelvivio.rtp.livepasslibrary.ecommerce;

import com.pelvivio.rtp.livepasslibrary.ecommerce.response.Envelope;

/**
 * Callback contract that receives the access summary history envelope from its task.
 */
public interface RetrieveAccessSummaryHistoryDelegate {
	public void retrieveAccessSummaryHistory(Envelope response);
}
