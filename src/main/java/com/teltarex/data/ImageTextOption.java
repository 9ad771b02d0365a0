package com.teltarex.data;

import android.graphics.drawable.Drawable;

/**
 * A navigation drawer option: an icon and a title.
 */
public class ImageTextOption {

	private Drawable icon;
	private String title;

	public ImageTextOption(Drawable icon, String title) {
		this.icon = icon;
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}
}
