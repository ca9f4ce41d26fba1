/*
 * Sorts files by last-modified time, newest first. A file that does not exist reports 0 and so
 * sorts last.
 */
package com.km.multiphoto.camera;

import java.io.File;
import java.util.Comparator;

/**
 * Orders photos newest first, by the time each file was last written.
 */
public class SortComparator implements Comparator<File>
{
	@Override
	public int compare( File lhs, File rhs )
	{
		// The arguments are swapped, so a larger (newer) time from rhs puts lhs after it, giving
		// descending order.
		return Long.compare( rhs.lastModified(), lhs.lastModified() );
	}
}
