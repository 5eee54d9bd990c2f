/*
 * Names the preference file and the keys that store and pass the current image number.
 */
package com.mironia.bct;

public interface Constants {
	public static final String PREFS_NAME = "com.mironia.vd1";
	public static final String facebookMessageKey = "facebookmessagekey";
	public static final String KEY_IMAGE_COUNT = "image_count_key";
	public static final String IMAGE_INDEX = "image_index_key";
}
