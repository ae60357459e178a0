/*
 * Callback pair: processSuccess receives data and originalURL; processFailure receives an error
 * message.
 */
package com.dalnetix.pelmeno.android;

public interface PelmeNoWSListener {
	
	public void processSuccess(final String data, final String originalURL);
	
	public void processFailure(String errorMessage);

}
