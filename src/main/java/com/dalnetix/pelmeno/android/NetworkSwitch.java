/*
 * Holds one global flag, NETWORK, starting true; it is public, static and not final, so any code
 * may change it.
 */
package com.dalnetix.pelmeno.android;

public class NetworkSwitch {
	
	public static boolean NETWORK = true;

}
