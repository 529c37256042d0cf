/*
 * Carries an album's title and its picture count, both fixed when the object is built.
 */
package com.ixvetec.model.beans;

public class Album {

	private final String title;
	private final int picturecount;

	public Album(String title, int picturecount) {
		this.title = title;
		this.picturecount = picturecount;
	}

	public String getTitle() {
		return title;
	}

	public int getPicturecount() {
		return picturecount;
	}
}
