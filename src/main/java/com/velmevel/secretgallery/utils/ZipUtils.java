/*
 * Packs a list of files into one archive, AlpSecretGallery.zip in the app folder, and returns a
 * list holding that archive's path. Each file becomes one entry, copied in 8 KB chunks. A file
 * that fails is printed and skipped, while any other failure ends the archive early.
 */
package com.velmevel.secretgallery.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

import com.velmevel.secretgallery.vo.ConstValues;

public class ZipUtils {
	public List<File> zip(List<File> fileList) {
		List<File> result = new ArrayList<File>();
		ZipArchiveOutputStream zos = null;
		FileInputStream fis = null;

		try {
			File zipPath = new File(ConstValues.MAIN_PATH + "AlpSecretGallery.zip");
			if (!zipPath.exists()) {
				zipPath.createNewFile();
			}

			// The path is added before anything is written, so the list holds it even when zipping
			// failed.
			result.add(zipPath);

			zos = new ZipArchiveOutputStream(new FileOutputStream(zipPath));
			zos.setEncoding("UTF-8");
			byte[] buf = new byte[8192];
			for (File file : fileList) {
				try {
					String name = file.getName();
					// Only the bare name is kept, so two files named alike in different folders
					// give two entries with the same name.
					ZipArchiveEntry ze = new ZipArchiveEntry(name);
					zos.putArchiveEntry(ze);

					fis = new FileInputStream(file);
					int len = 0;
					while ((len = fis.read(buf, 0, buf.length)) >= 0) {
						zos.write(buf, 0, len);
					}
					zos.closeArchiveEntry(); // 닫기
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (null != fis)
							fis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != zos) {
					zos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}
}
