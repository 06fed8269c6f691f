/*
 * Loads bitmaps upright by their EXIF orientation, and downloads files into a local folder.
 * getFixedBitmap decodes a file, maps its orientation tag to 0, 90, 180 or 270 degrees and hands
 * that to rotate.
 */
package com.velmevel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ImageUtils {
	public static Bitmap getFixedBitmap(String filePath, Bitmap bitmap) {
		Bitmap newBitmap = null;

		try {
			ExifInterface exif = new ExifInterface(filePath);

			int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			int exifDegree = exifOrientationToDegrees(exifOrientation);

			newBitmap = rotate(bitmap, exifDegree);

		} catch (IOException e) {
			// When the EXIF data can't be read, the result is null even if a bitmap was decoded.
			e.printStackTrace();
		}

		return newBitmap;
	}

	public static Bitmap getFixedBitmap(String filePath, Options option) {
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, option);
		return getFixedBitmap(filePath, bitmap);
	}

	public static Bitmap getFixedBitmap(String filePath) {
		return getFixedBitmap(filePath, BitmapFactory.decodeFile(filePath));
	}

	public static int exifOrientationToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		// Flipped, transposed and unknown tags all count as 0, so those images stay unrotated.
		return 0;
	}

	public static Bitmap rotate(Bitmap bitmap, int degree) {
		if (degree != 0 && bitmap != null) {
			Matrix m = new Matrix();
			// The rotation is about the center, and createBitmap sizes the output to the rotated
			// bounds, e.g. a 400x300 bitmap at 90 degrees becomes 300x400.
			m.setRotate(degree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
			try {
				Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bitmap != converted) {
					// The source is recycled once a new bitmap exists, so callers must use only
					// the returned one.
					bitmap.recycle();
					bitmap = converted;
				}
			} catch (OutOfMemoryError e) {

			}
		}
		// On OutOfMemoryError, zero degrees or a null bitmap, the input comes back unchanged.
		return bitmap;
	}

	public static File download(Context context, String address, String localPath) throws IOException {
		if (!localPath.endsWith("/")) {
			localPath += "/";
		}

		URL url = new URL(address);
		String tempStr = url.toString();
		// The file name is the text after the last slash, e.g. an address ending in /img/photo.jpg
		// saves as localPath + photo.jpg; an existing file of that name is overwritten.
		String fileNm = tempStr.split("/")[tempStr.split("/").length - 1];
		File fileDir = new File(localPath);
		if (!fileDir.isDirectory()) {
			fileDir.mkdirs();
		}

		File file = new File(localPath + fileNm);

		InputStream is = url.openStream();

		OutputStream os = null;
		try {
			os = new FileOutputStream(file);

			final int BUFFER_SIZE = 4096;
			byte[] bytes = new byte[BUFFER_SIZE];
			int length;
			while ((length = is.read(bytes, 0, BUFFER_SIZE)) != -1) {
				os.write(bytes, 0, length);
			}
		} finally {
			if (os != null) {
				os.close();
			}
			is.close();
		}

		MediaScannerWrapper mediaScannerWrapper = new MediaScannerWrapper(context, localPath + fileNm, "*.*");
		mediaScannerWrapper.scan();

		return file;
	}
}
