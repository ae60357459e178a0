/*
 * Menu entry that holds only a header string and reports the header type value, 1.
 */
package com.pelvivio.rtp.livepasslibrary.model;

public class MenuHeader implements Menu {
	
	@Override
	public int getMenuType() {
		return MenuType.MenuHeader.getValue();
	}
	
	public MenuHeader(String header) {
		this.header = header;
	}
	
	private final String header;
	
	public String getHeader() {
		return header;
	}
}
