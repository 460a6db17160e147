/*
 * Queries MediaStore for external images in the Camera bucket, newest ID first, and keeps their
 * file paths in a static list that getImagePaths hands out. loadImages must run before the list
 * holds anything.
 */
package com.app.skzq.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class ImageUtils {

	private static List<String> imagePaths = new ArrayList<String>();

	public static void loadImages(ContentResolver cr) {
		// The list is cleared first so that a reload replaces the paths rather than appending to
		// them. getImagePaths returns this same list object, so earlier callers see the change.
		imagePaths.clear();
		String[] projection = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.ORIENTATION, };

		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				"bucket_display_name = 'Camera'", null,
				MediaStore.Images.Media._ID + " desc");
		if (cur.moveToFirst()) {
			String imgPath;
			int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
			do {
				imgPath = cur.getString(dataColumn);
				imagePaths.add(imgPath);
			} while (cur.moveToNext());
		}
		cur.close();
	}

	public static List<String> getImagePaths() {
		return imagePaths;
	}

	public final static String IMAGE_PATH = "IMAGE_PATH";

	public final static String IMAGE_ID = "IMAGE_ID";

	public final static String IMAGE_COUNTS = "IMAGE_COUNTS";

	public final static String IMAGE_POSITION = "IMAGE_POSITION";
}
