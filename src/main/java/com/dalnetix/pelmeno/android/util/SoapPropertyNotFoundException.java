package com.dalnetix.pelmeno.android.util;

/**
 * Thrown when a SOAP response has no property of the requested name.
 */
public class SoapPropertyNotFoundException extends Exception {

	private static final long serialVersionUID = 4471283046402390217L;

	private final String property;

	public SoapPropertyNotFoundException(String property, String message) {
		super("Property '" + property + "' not found: " + message);
		this.property = property;
	}

	public String getProperty() {
		return property;
	}
}
