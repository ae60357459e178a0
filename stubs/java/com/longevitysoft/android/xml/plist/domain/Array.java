/* Stand-in for the longevitysoft android-xml-plist library (not served by any registry): a plist <array>. */
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;
import java.util.List;

public class Array extends PListObject implements Iterable<PListObject> {
	private static final long serialVersionUID = 3186371436493405339L;

	private final List<PListObject> items = new ArrayList<PListObject>();

	public Array() {
		super(PListObjectType.ARRAY);
	}

	public PListObject get(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public boolean add(PListObject item) {
		return items.add(item);
	}

	public java.util.Iterator<PListObject> iterator() {
		return items.iterator();
	}
}
