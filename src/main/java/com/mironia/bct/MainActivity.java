/*
 * Browses a fixed set of bundled JPEG assets one at a time, with next and previous buttons that
 * wrap around at both ends. The user can save the shown image to external storage, or share it by
 * email or through FacebookActivity. The current index is kept in imageCounter: onCreate restores
 * it from shared preferences and onPause writes it back, so reopening resumes at the last image.
 * Every navigation step reloads currentBitmap from assets, and the save and share paths compress
 * that same bitmap. Email sharing writes a temporary file that onActivityResult later deletes,
 * rebuilding its name from the same pattern.
 */
package com.mironia.bct;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.algonyx.birthdayfacebook.FacebookActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends Activity implements OnClickListener {

	/**
	 * Highest asset number. Images are numbered 1 to MAX_IMAGE, and navigation wraps between these
	 * two ends.
	 */
	public static final int MAX_IMAGE = 92;
	private Button saveButton, shareButton;
	private Button nextBtn, previousBtn;
	private final String imagePrefix = "bct";
	private TextView imageNumberTv;
	private ImageView currentIv;
	/**
	 * 1-based number of the shown asset. It is also persisted and handed to the sharing paths.
	 */
	private int imageCounter;
	private static final String TAG = "Main";
	/**
	 * Set only from getBitmapFromAsset, so it is null when that asset could not be opened.
	 */
	private Bitmap currentBitmap;
	/**
	 * Lets onActivityResult recognise the return from the email chooser.
	 */
	private static final int MAIL_RQST = 88;

	private SharedPreferences preferences;
	private Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		preferences = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
		editor = preferences.edit();

		// Defaults to 1 on first launch. A stored value is used unchanged.
		imageCounter = preferences.getInt(Constants.IMAGE_INDEX, 1);

		initView();

	}

	private void initView() {
		nextBtn = (Button) findViewById(R.id.nextButtonId);
		previousBtn = (Button) findViewById(R.id.previousButtonId);
		saveButton = (Button) findViewById(R.id.saveButtonId);
		shareButton = (Button) findViewById(R.id.shareButtonId);
		imageNumberTv = (TextView) findViewById(R.id.imageNumberTextViewId);
		currentIv = (ImageView) findViewById(R.id.currentImageViewId);

		nextBtn.setOnClickListener(this);
		previousBtn.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		// This relies on imageCounter having been restored in onCreate before initView runs.
		currentBitmap = getBitmapFromAsset(imageCounter);
		currentIv.setImageBitmap(currentBitmap);
		imageNumberTv.setText(imageCounter + "/" + MAX_IMAGE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextButtonId:
			showNextImage();
			break;
		case R.id.previousButtonId:
			showPreviousImage();
			break;
		case R.id.shareButtonId:
			showShareDialog();
			break;
		case R.id.saveButtonId:
			saveImage();
			break;
		}

	}

	/**
	 * Steps back one image. From image 1 it wraps to MAX_IMAGE, so 5 becomes 4 and 1 becomes 92.
	 */
	private void showPreviousImage() {
		if (imageCounter > 1) {
			imageCounter--;
			currentBitmap = getBitmapFromAsset(imageCounter);
			currentIv.setImageBitmap(currentBitmap);
			imageNumberTv.setText(imageCounter + "/" + MAX_IMAGE);
		} else {
			imageCounter = MAX_IMAGE;
			currentBitmap = getBitmapFromAsset(imageCounter);
			currentIv.setImageBitmap(currentBitmap);
			imageNumberTv.setText(imageCounter + "/" + MAX_IMAGE);
		}
	}

	/**
	 * Steps forward one image. From MAX_IMAGE it wraps to 1, so 91 becomes 92 and 92 becomes 1.
	 */
	private void showNextImage() {

		if (imageCounter < MAX_IMAGE) {
			imageCounter++;
			currentBitmap = getBitmapFromAsset(imageCounter);
			currentIv.setImageBitmap(currentBitmap);
			imageNumberTv.setText(imageCounter + "/" + MAX_IMAGE);
		} else {
			imageCounter = 1;
			currentBitmap = getBitmapFromAsset(imageCounter);
			currentIv.setImageBitmap(currentBitmap);
			imageNumberTv.setText(imageCounter + "/" + MAX_IMAGE);
		}

	}

	/**
	 * Writes the shown bitmap as a JPEG at quality 85 under the external storage root, then
	 * registers it with MediaStore so gallery apps can list it.
	 */
	private void saveImage() {
		String root = Environment.getExternalStorageDirectory().toString();
		// The folder name is the prefix plus "1", giving "bct1". It is created on demand, and the
		// save stops with a toast if creation fails.
		File myDir = new File(root, "/"+imagePrefix+"1");
		if (!myDir.exists()) {
			if (!myDir.mkdirs()) {
				Toast.makeText(this, "Make Directory failed", Toast.LENGTH_LONG).show();
				return;
			}
		}
		// The name joins the prefix, "1" and the counter, so image 12 becomes bct1/bct112.jpg.
		// Saving the same image again overwrites that file.
		File file = new File(root, "/"+imagePrefix+"1/" + imagePrefix +"1"+ imageCounter + ".jpg");
		try {
			FileOutputStream fOut = new FileOutputStream(file);
			currentBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
			fOut.flush();
			fOut.close();

			// insertImage adds the written file to the media store, using its file name as both
			// title and description.
			MediaStore.Images.Media.insertImage(this.getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
			Toast.makeText(MainActivity.this, "Saved!", Toast.LENGTH_LONG).show();
		} catch (FileNotFoundException e) {
			Toast.makeText(MainActivity.this, "Failed", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} catch (IOException e) {
			Toast.makeText(MainActivity.this, "Failed", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// commit writes synchronously, so the next onCreate can read this index back and resume
		// here.
		editor.putInt(Constants.IMAGE_INDEX, imageCounter);
		editor.commit();

	}

	/**
	 * Shows a dialog with email, Facebook and cancel choices. Each choice closes the dialog after
	 * it acts.
	 */
	private void showShareDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getString(R.string.shareVia));
		dialog.setContentView(R.layout.share_dialog);
		dialog.show();

		Button emailBtn = (Button) dialog.findViewById(R.id.dialogEmailButtonId);
		Button cancelBtn = (Button) dialog.findViewById(R.id.dialogCancelButtonId);
		Button facebookBtn = (Button) dialog.findViewById(R.id.dialogShareFacebookButtonId);

		emailBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String root = Environment.getExternalStorageDirectory().toString();
					// A temporary file directly in the storage root, such as bct7.jpg for image 7.
					// onActivityResult rebuilds this path from imageCounter to delete it, so the
					// counter must not change in between.
					File file = new File(root, imagePrefix + imageCounter + ".jpg");
					FileOutputStream fOut = new FileOutputStream(file);
					currentBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
					fOut.flush();
					fOut.close();

					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("image/jpeg");
					emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));

					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Cat Wallpapers");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
					// Started for a result so that the MAIL_RQST return triggers the cleanup in
					// onActivityResult.
					startActivityForResult(Intent.createChooser(emailIntent, "Email"), MAIL_RQST);
				} catch (FileNotFoundException e) {
					Toast.makeText(MainActivity.this, "Failed", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} catch (IOException e) {
					Toast.makeText(MainActivity.this, "Failed", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

				// The dialog closes whether or not the file was written.
				dialog.cancel();
			}
		});
		facebookBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				post2FaceBook();
				dialog.cancel();
			}
		});
		
		cancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

	}

	/**
	 * Starts FacebookActivity with the current image number under KEY_IMAGE_COUNT.
	 */
	private void post2FaceBook() {

		/**
		 * Post on Facebook
		 */
		Intent intent = new Intent(MainActivity.this, FacebookActivity.class);

		intent.putExtra(Constants.KEY_IMAGE_COUNT, imageCounter);
		startActivity(intent);
	}

	/**
	 * Opens "images/bct<counter>.jpg" from the assets and decodes it, so counter 3 reads
	 * images/bct3.jpg. On an IOException it logs the path and returns null.
	 */
	private Bitmap getBitmapFromAsset(int counter) {
		Bitmap bitmap = null;
		AssetManager am = getAssets();
		InputStream istr;
		try {
			istr = am.open("images/" + imagePrefix + counter + ".jpg");
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();

		} catch (IOException e) {
			Log.d(TAG, "Image Not Found: images/" + imagePrefix + counter + ".jpg");
			e.printStackTrace();
		}

		return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The file is deleted whatever resultCode the chooser returns.
		if (requestCode == MAIL_RQST) { // email transfer finished: remove the temporary image
			String root = Environment.getExternalStorageDirectory().toString();
			File file = new File(root, imagePrefix + imageCounter + ".jpg");
			file.delete();
		}

	}
}
