/*
 * Application object shared across components, holding the backup list, gallery entries and hidden
 * files; BackupService casts the app context to it and zips getBackup(). Each list is null until
 * its setter runs.
 */
package com.velmevel.secretgallery.vo;

import android.app.Application;

import java.io.File;
import java.util.List;

public class SharedData extends Application {
	private List<File> backup;

	private List<GalleryVO> galleryList;

	private List<File> hiddenList;

	public List<File> getBackup() {
		return backup;
	}

	public void setBackup(List<File> backup) {
		this.backup = backup;
	}

	public List<GalleryVO> getGalleryList() {
		return galleryList;
	}

	public void setGalleryList(List<GalleryVO> galleryList) {
		this.galleryList = galleryList;
	}

	public List<File> getHiddenList() {
		return hiddenList;
	}

	public void setHiddenList(List<File> hiddenList) {
		this.hiddenList = hiddenList;
	}

}
