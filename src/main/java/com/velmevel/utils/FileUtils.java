/*
 * Streams one file into another through an 8 KB buffer. Try-with-resources closes both streams
 * even when reading or writing throws, and the target's folder must already exist.
 */
package com.velmevel.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Copies the bytes of from into to, replacing what to held. Throws when either side fails.
	 */
	public static void copy(File from, File to) throws IOException {
		try (InputStream is = new FileInputStream(from); OutputStream os = new FileOutputStream(to)) {
			byte[] buf = new byte[8192];
			int len;
			while ((len = is.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
		}
	}
}
