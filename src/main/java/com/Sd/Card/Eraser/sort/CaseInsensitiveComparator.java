/*
 * Orders String elements alphabetically ignoring case, using compareToIgnoreCase; each element
 * must be a non-null String.
 */
package com.Sd.Card.Eraser.sort;

import java.util.Comparator;

public class CaseInsensitiveComparator implements Comparator {

	public int compareIgnoreCase(String arg0, String arg1) {
		return arg0.compareToIgnoreCase(arg1);
	}

	@Override
	public int compare(Object arg0, Object arg1) {

		return compareIgnoreCase((String) arg0, (String) arg1);
	}

}
