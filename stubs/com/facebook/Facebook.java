package com.facebook;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for Facebook's sign-in and photo service, which can't be had here. It signs the user in
 * at once and keeps each post in the app's files, under facebook/: the photo as <id>.jpg and its
 * message as <id>.txt.
 */
public class Facebook {

	private final File folder;
	private boolean signedIn;

	public Facebook(Context context) {
		folder = new File(context.getFilesDir(), "facebook");
	}

	public void signIn() {
		signedIn = true;
	}

	/**
	 * Posts a JPEG photo with a message, which may be null. Returns the post's id.
	 */
	public String postPhoto(byte[] jpeg, String message) throws IOException {
		if (!signedIn || !(folder.isDirectory() || folder.mkdirs())) {
			throw new IOException("Post refused");
		}
		String id = String.valueOf(folder.list().length / 2 + 1);
		write(new File(folder, id + ".jpg"), jpeg);
		write(new File(folder, id + ".txt"), message == null ? new byte[0] : message.getBytes("UTF-8"));
		return id;
	}

	private static void write(File file, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}
}
