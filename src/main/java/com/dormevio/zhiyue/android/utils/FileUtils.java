/*
 * Copies files and deletes the filtered children of a directory, using IOUtils for the byte copy
 * and a recursive delete.
 */
package com.dormevio.zhiyue.android.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public static void copyFile(File src, File dst) throws IOException {
		// The mkdirs result is not checked; if the parent cannot be made, FileOutputStream throws
		// instead.
		dst.getParentFile().mkdirs();
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			IOUtils.copy(in, out);
		}
	}

	/**
	 * Deletes every child the filter accepts (directories with their contents) and keeps the rest.
	 */
	public static void cleanDirectory(File dir, FileFilter filter) throws IOException {
		File[] files = dir.listFiles(filter);
		if (files == null)
			throw new IOException("Failed to list " + dir);
		for (File f : files)
			delete(f);
	}

	private static void delete(File f) throws IOException {
		File[] children = f.listFiles();
		// Children go first because a directory is only removed once empty; a plain file lists as
		// null and skips this.
		if (children != null)
			for (File c : children)
				delete(c);
		if (!f.delete() && f.exists())
			throw new IOException("Unable to delete " + f);
	}
}
