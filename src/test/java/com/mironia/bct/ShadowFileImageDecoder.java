package com.mironia.bct;

import android.graphics.ImageDecoder;
import android.graphics.ImageDecoder.Source;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Test-host fix, not app code: Robolectric's legacy graphics on SDK 35 lacks the file descriptor
 * decoder that MediaStore.Images.Media.insertImage uses when the app saves; this one reads the file
 * through the stream decoder.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

	@Implementation
	protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, Source src) {
		return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
	}
}
