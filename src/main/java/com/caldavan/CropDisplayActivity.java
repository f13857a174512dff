/*
 * Loads a picture from a content URI extra, or else from a fixed file in the app's external files
 * directory, then cuts its centre square and shows it. Done saves the square through
 * FileDataManager and records the saved path in preferences. It then starts an avatar upload on
 * the account and registers this activity as the account's avatar listener. The activity finishes
 * with RESULT_OK when the upload reports back, whether or not it succeeded.
 */
package com.caldavan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.caldavan.cache.SavePreference;
import com.caldavan.data.file.FileDataManager;
import com.caldavan.util.Util;

import java.io.File;
import java.io.InputStream;

/** Crops the picked or taken picture to the square avatar, saves it and uploads it. */
public class CropDisplayActivity extends Activity implements WLG_Account.AvatarListener {

	private static final int SIZE_DISPLAY = 400;
	private Bitmap display;
	private ProgressDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_display);
		// A null here means the picture could not be opened or decoded; the activity closes before
		// wiring either button.
		display = CropSquare(LoadPicture());
		if (display == null) {
			Util.DEBUG_TOAST(this, "Can't open this picture.");
			finish();
			return;
		}
		((ImageView) findViewById(R.id.crop_display_image)).setImageBitmap(display);
		findViewById(R.id.crop_display_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.crop_display_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SaveDisplay();
			}
		});
	}

	/** The gallery's picture (extra display_uri), else the camera's file. */
	private Bitmap LoadPicture() {
		Uri uri = getIntent().getParcelableExtra("display_uri");
		if (uri == null)
			return BitmapFactory.decodeFile(getExternalFilesDir(null) + File.separator + "tempdis" + ".jpg");
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			Bitmap b = BitmapFactory.decodeStream(in);
			in.close();
			return b;
		} catch (Exception e) {
			return null;
		}
	}

	/** The centre square of the picture, at most SIZE_DISPLAY pixels wide. */
	private static Bitmap CropSquare(Bitmap src) {
		if (src == null)
			return null;
		int side = Math.min(src.getWidth(), src.getHeight());
		// Example: a 1200x800 picture gives side 800 and origin (200, 0), and since 800 > 400 it
		// is then scaled to 400x400; a 300x500 picture yields an unscaled 300x300 square from (0,
		// 100).
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
		return side > SIZE_DISPLAY ? Bitmap.createScaledBitmap(square, SIZE_DISPLAY, SIZE_DISPLAY, true) : square;
	}

	private void SaveDisplay() {
		WLG_Account account = WLG_Account.getInstance(getApplicationContext());
		FileDataManager mData = new FileDataManager(getApplicationContext(), account.getUserID(), account.getPair_id());
		String path = mData.SaveDisplayToFile(getApplicationContext(), display, account.getUsername());
		// An empty path stops the flow before the preference is written or any upload starts.
		if (path.length() == 0) {
			Util.DEBUG_TOAST(this, "Can't save this picture.");
			return;
		}
		SavePreference.SavePathDisplay(getApplicationContext(), account.getUsername(), path);
		loading = ProgressDialog.show(this, "", "Uploading...");
		// The listener is set before UploadAvatar so that the result callback reaches this
		// activity.
		account.setOnAvatarListener(this);
		account.UploadAvatar(path);
	}

	@Override
	public void onUploadAvatar(int isSuccess) {
		if (loading != null && loading.isShowing())
			loading.dismiss();
		// Only 1 counts as success; any other value just adds a toast, and the result is still
		// RESULT_OK.
		if (isSuccess != 1)
			Util.DEBUG_TOAST(getApplicationContext(), "Your picture could not be uploaded.");
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onDownloadAvatar(boolean isSuccess, Bitmap avatar) {
	}
}
