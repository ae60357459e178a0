/*
 * Abstract callback that subclasses implement to receive a feed's name and data.
 */
package com.dalnetix.pelmeno.android;

public abstract class OldFeedUpdateListener {

	public abstract void onFeedUpdated(String feedName, String feedData);
	
}
