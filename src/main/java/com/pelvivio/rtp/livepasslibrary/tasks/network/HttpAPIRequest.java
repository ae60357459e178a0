package com.pelvivio.rtp.livepasslibrary.tasks.network;

/**
 * One GET for HttpGetAPI: the URL and a tag that comes back in the HttpAPIResponse, so a caller
 * with several requests can tell the answers apart.
 */
public class HttpAPIRequest {
	private String url;
	private String requestTag;

	public String getUrl() {
		return url;
	}

	public void setUrl( String url ) {
		this.url = url;
	}

	public String getRequestTag() {
		return requestTag;
	}

	public void setRequestTag( String requestTag ) {
		this.requestTag = requestTag;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [url=" + url + ", requestTag=" + requestTag + "]";
	}
}
