/*
 * Records a file's last-modified time as a Date. A missing file gives 0, which is the epoch.
 */
package com.braberex.std;

public class FileStat {
	
	public Date mtime;
	
	public FileStat(java.io.File f) {
		mtime = Date.fromTime(f.lastModified());
	}

}
