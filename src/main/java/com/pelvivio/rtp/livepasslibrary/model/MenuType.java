package com.pelvivio.rtp.livepasslibrary.model;

/**
 * Kinds of menu rows. getMenuType returns the int values given here, not the ordinals.
 */
public enum MenuType {
	MenuHeader(1),		// Menu header type 
	MenuItem(0); 		// Normal menu item type
	
	private int value;
	
	MenuType(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
}
