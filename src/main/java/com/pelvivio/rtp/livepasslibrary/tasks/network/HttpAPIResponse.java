package com.pelvivio.rtp.livepasslibrary.tasks.network;

import java.io.Serializable;

/**
 * Result of an HttpGetAPI request: the HTTP status, the body text and the request's tag. When the
 * request failed, exception is set and the status code stays 0.
 */
public class HttpAPIResponse implements Serializable {
	private static final long serialVersionUID = 3360142906377254817L;

	private int statusCode;
	private String responseData;
	private String requestTag;
	private Exception exception;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode( int statusCode ) {
		this.statusCode = statusCode;
	}

	public String getResponseData() {
		return responseData;
	}

	public void setResponseData( String responseData ) {
		this.responseData = responseData;
	}

	public String getRequestTag() {
		return requestTag;
	}

	public void setRequestTag( String requestTag ) {
		this.requestTag = requestTag;
	}

	public Exception getException() {
		return exception;
	}

	public void setException( Exception exception ) {
		this.exception = exception;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [statusCode=" + statusCode + ", requestTag=" + requestTag
				+ ", exception=" + exception + ", responseData length="
				+ ( responseData == null ? 0 : responseData.length() ) + "]";
	}
}
