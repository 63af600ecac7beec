package com.velridor.model;

import android.graphics.Bitmap;

/**
 * One tile of a saved-file grid: the thumbnail, its file name and whether it is selected.
 */
public class ImageItem {

	private Bitmap image;
	private String title;
	/**
	 * Tiles start unselected; only setSelected changes this.
	 */
	private boolean selected = false;

	public ImageItem(Bitmap image, String title) {
		// The bitmap is kept as given, not copied.
		this.image = image;
		this.title = title;
	}

	public Bitmap getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
