package com.ralnevan.rn;

/**
 * Result of an HttpHelper request: the HTTP status code and the body text.
 */
public class Response {
	private final int httpResponseCode;
	private final String responseMessage;

	public Response(int httpResponseCode, String responseMessage) {
		this.httpResponseCode = httpResponseCode;
		this.responseMessage = responseMessage;
	}

	public int getHttpResponseCode() {
		return httpResponseCode;
	}

	/**
	 * The response body (of the error stream for codes of 400 and up), "" when there is none.
	 */
	public String getResponseMessage() {
		return responseMessage;
	}
}
