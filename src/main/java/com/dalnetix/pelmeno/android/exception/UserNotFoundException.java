/*
 * Declares a checked exception type with no fields or constructors of its own.
 */
package com.dalnetix.pelmeno.android.exception;

public class UserNotFoundException extends Exception {
	
}
