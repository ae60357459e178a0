/*
 * Names one zone and holds its runs in a list that starts empty and that callers append to
 * directly.
 */
package com.dalnetix.pelmeno.android.weather.wb.snowreport;

import java.io.Serializable;
import java.util.ArrayList;

public class Zone implements Serializable {
	
	private static final long serialVersionUID = 1511698297378425519L;

	public String name;

	public ArrayList<Run> runs;

	public Zone(String name) {
		this.name = name;
		runs = new ArrayList<Run>();
	}
}
