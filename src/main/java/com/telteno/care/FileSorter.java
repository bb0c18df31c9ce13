package com.telteno.care;

import java.io.File;
import java.util.Comparator;

/**
 * Sorts the microSD listing newest first: its file names start with their date and time, so the
 * names compare in time order.
 */
public class FileSorter implements Comparator<File> {

	public FileSorter(int type) {
	}

	public int compare(File f1, File f2) {
		return f2.getName().compareTo(f1.getName());
	}
}
