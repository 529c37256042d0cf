/*
 * Decides whether a file may be attached by looking only at the text after its last dot.
 */
package com.ixvetec.model.beans;

import java.util.List;
import java.util.Locale;

/**
 * The file extensions that the board takes as attachments.
 */
public class AttachmentTypeInfoResponse {

	private final List<String> extensions;

	public AttachmentTypeInfoResponse(List<String> extensions) {
		this.extensions = extensions;
	}

	public boolean isAllowed(String fileName) {
		int dot = fileName.lastIndexOf('.');
		// "Photo.Backup.JPG" is checked as "jpg", and a name with no dot is refused. Entries in
		// the list must be lowercase to ever match.
		return dot >= 0 && extensions.contains(fileName.substring(dot + 1).toLowerCase(Locale.US));
	}
}
