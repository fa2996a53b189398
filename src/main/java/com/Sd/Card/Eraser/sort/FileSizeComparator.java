/*
 * Sorts file names in one directory by current size on disk, smallest first, resolving each name
 * against the stored directory on every comparison.
 */
package com.Sd.Card.Eraser.sort;

import java.io.File;
import java.util.Comparator;

public class FileSizeComparator implements Comparator{

	String directory;
	
	public FileSizeComparator(String directory) {
		this.directory = directory;
	}

	/**
	 * Orders names by byte length; a missing file reports 0.
	 */
	public int compareSizes(String arg0, String arg1) {
		File file1 = new File(directory + File.separator + arg0);
		File file2 = new File(directory + File.separator + arg1);
		Long size1 = file1.length();
		Long size2 = file2.length();
		// Long.compareTo avoids the overflow that subtraction could cause, and equal sizes give 0.
		return size1.compareTo(size2);
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareSizes((String) arg0, (String) arg1);
	}

}
