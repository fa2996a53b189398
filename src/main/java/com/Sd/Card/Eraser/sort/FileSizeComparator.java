package com.Sd.Card.Eraser.sort;

import java.io.File;
import java.util.Comparator;

public class FileSizeComparator implements Comparator{

	String directory;
	
	public FileSizeComparator(String directory) {
		this.directory = directory;
	}

	/**
	 * Orders names by byte length; the variables hold lengths despite their names, and a missing
	 * file reports 0.
	 */
	public int compareSizes(String arg0, String arg1) {
		File file1 = new File(directory + File.separator + arg0);
		File file2 = new File(directory + File.separator + arg1);
		Long modifiedDate1 = file1.length();
		Long modifiedDate2 = file2.length();
		return modifiedDate1.compareTo(modifiedDate2);
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareSizes((String) arg0, (String) arg1);
	}

}
