/*
 * Loads the bundled JPEG for the image number in the intent, posts it with the optional message
 * through a signed-in Facebook client, shows a toast with the outcome and closes itself. The whole
 * picture is read into memory before any network object is made, so a missing asset fails before
 * sign-in.
 */
package com.algonyx.birthdayfacebook;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.Facebook;
import com.mironia.bct.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Posts images/bct<n>.jpg, n being the image number under Constants.KEY_IMAGE_COUNT, to Facebook
 * with the message under Constants.facebookMessageKey if the intent holds one, then finishes.
 */
public class FacebookActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no extra the number defaults to 1, which opens images/bct1.jpg.
		int imageCount = getIntent().getIntExtra(Constants.KEY_IMAGE_COUNT, 1);
		String message = getIntent().getStringExtra(Constants.facebookMessageKey);
		try {
			InputStream istr = getAssets().open("images/bct" + imageCount + ".jpg");
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at end of stream, which ends the loop.
			for (int n; (n = istr.read(buffer)) > 0;) {
				jpeg.write(buffer, 0, n);
			}
			istr.close();

			Facebook facebook = new Facebook(this);
			// Sign-in must come first: the shown Facebook.postPhoto throws IOException unless
			// signIn was called.
			facebook.signIn();
			facebook.postPhoto(jpeg.toByteArray(), message);
			Toast.makeText(this, "Posted to Facebook", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(this, "Failed", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		// Runs on success and on failure, so the activity never stays on screen.
		finish();
	}
}
