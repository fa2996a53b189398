/*
 * Sorts file names in the stored directory by last-modified time, oldest first, rereading
 * timestamps from the file system on every comparison.
 */
package com.Sd.Card.Eraser.sort;

import java.io.File;
import java.util.Comparator;

public class ModifiedDateComparator implements Comparator {

	String directory;
	
	public ModifiedDateComparator(String directory) {
		this.directory = directory;
	}

	public int compareModified(String arg0, String arg1) {
		
		File file1 = new File(directory + File.separator + arg0);
		File file2 = new File(directory + File.separator + arg1);
		Long modifiedDate1 = file1.lastModified();
		Long modifiedDate2 = file2.lastModified();
		// File.lastModified gives 0 for a missing file, so such names sort first.
		return modifiedDate1.compareTo(modifiedDate2);
	}

	@Override
	public int compare(Object arg0, Object arg1) {

		return compareModified((String) arg0, (String) arg1);
	}

}
