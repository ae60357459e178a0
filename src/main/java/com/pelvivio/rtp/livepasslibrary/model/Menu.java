/*
 * Common type for menu entries; getMenuType returns a MenuType value that tells headers from
 * items.
 */
package com.pelvivio.rtp.livepasslibrary.model;

public interface Menu {
	public int getMenuType();
}
