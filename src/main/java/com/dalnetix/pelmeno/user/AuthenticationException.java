package com.dalnetix.pelmeno.user;

/**
 * Thrown when signing in fails: rejected credentials, an error answer from the service, or a
 * response that cannot be read (then the cause is attached).
 */
public class AuthenticationException extends Exception {

	private static final long serialVersionUID = -6391021864473952208L;

	public AuthenticationException(String message) {
		super(message);
	}

	public AuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}
}
