/*
 * Declares an empty class with no fields or methods.
 */
package com.dalnetix.pelmeno.android;

public class OldFeedRegistry {
}
