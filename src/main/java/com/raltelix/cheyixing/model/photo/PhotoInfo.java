/*
 * Wraps a single photo path, which the no-argument constructor leaves null.
 */
package com.raltelix.cheyixing.model.photo;

public class PhotoInfo {

	public PhotoInfo() {
	}

	public PhotoInfo(String photoPath) {
		this.photoPath = photoPath;
	}

	public String photoPath;
}
