/*
 * Robolectric tests that drive MainActivity through its buttons and check the image-number label,
 * saved files, MediaStore inserts, toasts and started intents. They also launch FacebookActivity
 * with the intent that MainActivity starts, and inspect the facebook folder it writes.
 */
package com.mironia.bct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.algonyx.birthdayfacebook.FacebookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * setup() runs create, start and resume, so views exist before any click. JUnit makes a new
	 * test instance per test, so each test gets its own activity.
	 */
	private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	private final MainActivity activity = controller.get();
	/**
	 * Captured once, so it still names the original directory after blockStorage redirects
	 * external storage.
	 */
	private final File root = Environment.getExternalStorageDirectory();

	/**
	 * The label reads current number over total, for example "1/92".
	 */
	private String label(Activity a) {
		return ((TextView) a.findViewById(R.id.imageNumberTextViewId)).getText().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Returns the dialog that the share button has just opened.
	 */
	private Dialog share() {
		click(R.id.shareButtonId);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Sizes the buffer from available() and reads once, so it assumes the whole content is
	 * available in one read.
	 */
	private static byte[] read(InputStream in) throws Exception {
		byte[] data = new byte[in.available()];
		in.read(data);
		in.close();
		return data;
	}

	@Test
	public void startShowsFirstPicture() throws Exception {
		// The label shows 92 pictures in total, starting at number 1.
		assertEquals("1/92", label(activity));
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.currentImageViewId)).getDrawable()).getBitmap();
		assertTrue(shown.sameAs(BitmapFactory.decodeStream(activity.getAssets().open("images/bct1.jpg"))));
		assertFalse(shown.sameAs(BitmapFactory.decodeStream(activity.getAssets().open("images/bct2.jpg"))));
	}

	@Test
	public void nextAndPreviousWrapAround() {
		// Previous from 1 wraps to 92, and next from 92 wraps back to 1.
		click(R.id.previousButtonId);
		assertEquals("92/92", label(activity));
		click(R.id.nextButtonId);
		assertEquals("1/92", label(activity));
		click(R.id.nextButtonId);
		assertEquals("2/92", label(activity));
		click(R.id.previousButtonId);
		assertEquals("1/92", label(activity));
	}

	@Test
	public void pauseKeepsPictureForNextStart() {
		click(R.id.nextButtonId);
		click(R.id.nextButtonId);
		// Two next clicks move from 1 to 3. The stored index must be 3 after the activity is torn
		// down, and a freshly built activity must show "3/92".
		controller.pause().stop().destroy();
		assertEquals(3, activity.getSharedPreferences(Constants.PREFS_NAME, 0).getInt(Constants.IMAGE_INDEX, 0));
		assertEquals("3/92", label(Robolectric.buildActivity(MainActivity.class).setup().get()));
	}

	@Test
	public void saveWritesPictureToGallery() {
		click(R.id.nextButtonId);
		click(R.id.saveButtonId);
		// After one next click, image 2 is shown. The saved file is expected at bct1/bct12.jpg
		// under the storage root, with the same name recorded in MediaStore.
		assertTrue(new File(root, "bct1/bct12.jpg").length() > 0);
		assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
		assertEquals("bct12.jpg", shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
	}

	/**
	 * Makes blocked a plain file and points storage at blocked/sdcard. Any directory creation
	 * there then fails, because the parent is not a directory.
	 */
	private void blockStorage() throws Exception {
		File blocked = new File(root, "blocked");
		blocked.createNewFile();
		ShadowEnvironment.setExternalStorageDirectory(new File(blocked, "sdcard").toPath());
	}

	@Test
	public void saveStopsWhenFolderCannotBeMade() throws Exception {
		blockStorage();
		click(R.id.saveButtonId);
		assertEquals("Make Directory failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareDialogCancels() {
		Dialog dialog = share();
		assertEquals("Share via", shadowOf(dialog).getTitle());
		assertNotNull(dialog.findViewById(R.id.dialogEmailButtonId));
		assertNotNull(dialog.findViewById(R.id.dialogShareFacebookButtonId));
		dialog.findViewById(R.id.dialogCancelButtonId).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void emailAttachesPictureAndRemovesIt() throws Exception {
		click(R.id.nextButtonId);
		share().findViewById(R.id.dialogEmailButtonId).performClick();
		// Email writes the shown image, number 2, to the original storage root as bct2.jpg.
		File file = new File(root, "bct2.jpg");
		assertTrue(file.length() > 0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("Email", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("image/jpeg", email.getType());
		assertEquals("Cat Wallpapers", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Uri.fromFile(file), email.getParcelableExtra(Intent.EXTRA_STREAM));
		// Delivering a cancelled result for the chooser must delete the attachment.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertFalse(file.exists());
		// With storage blocked, the email attempt must end in the "Failed" toast.
		blockStorage();
		share().findViewById(R.id.dialogEmailButtonId).performClick();
		assertEquals("Failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookPostsPictureShown() throws Exception {
		click(R.id.nextButtonId);
		share().findViewById(R.id.dialogShareFacebookButtonId).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FacebookActivity.class.getName(), intent.getComponent().getClassName());
		// The started intent is reused with a message added and launched by hand, so the Facebook
		// path runs with the same image number.
		intent.putExtra(Constants.facebookMessageKey, "Hello");
		FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, intent).setup().get();
		// The folder starts empty, so Facebook.postPhoto gives id 0/2+1 = 1 and writes 1.jpg and
		// 1.txt.
		File posts = new File(facebook.getFilesDir(), "facebook");
		assertArrayEquals(read(facebook.getAssets().open("images/bct2.jpg")), read(new FileInputStream(new File(posts, "1.jpg"))));
		assertEquals("Hello", new String(read(new FileInputStream(new File(posts, "1.txt"))), "UTF-8"));
		assertEquals("Posted to Facebook", ShadowToast.getTextOfLatestToast());
		// True because onCreate calls finish after posting.
		assertTrue(facebook.isFinishing());
	}

	@Test
	public void menuInflates() {
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.menu_settings));
	}
}
