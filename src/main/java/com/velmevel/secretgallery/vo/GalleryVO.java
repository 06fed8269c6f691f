/*
 * Carries what one folder row needs. LayoutActivity passes null as the bitmap for a folder with no
 * files, so readers of getBitmap must accept null.
 */
package com.velmevel.secretgallery.vo;

import android.graphics.Bitmap;

/**
 * One folder row: its name, its path and the thumbnail of its first file.
 */
public class GalleryVO {
	private String name;
	private String path;
	private Bitmap bitmap;

	public GalleryVO(String name, String path, Bitmap bitmap) {
		this.name = name;
		this.path = path;
		this.bitmap = bitmap;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
