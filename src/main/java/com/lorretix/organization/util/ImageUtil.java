/*
 * Helpers for getting a photo: they start the camera or the gallery with request codes 99 and 98,
 * whose results the caller's onActivityResult handles. A further helper rewrites a camera JPEG
 * upright using its EXIF tag. For the camera, the caller must keep the returned path, because the
 * photo is written to that file.
 */
package com.lorretix.organization.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	/**
	 * Opens the camera (request code 99), which writes the photo to a new file in the app's
	 * pictures folder. Returns that file's path.
	 */
	public static String getPicture(Activity activity) {
		// The name comes from the current milliseconds, so each call aims at a new file; nothing
		// is written here.
		File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes the full-size photo to this file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, 99);
		// The path is returned at once, before any photo exists; the file has content only after
		// the camera returns successfully.
		return file.getAbsolutePath();
	}

	/**
	 * Opens the gallery (request code 98); the picked image comes back as the result's data URI.
	 */
	public static void fromLocal(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, 98);
	}

	/**
	 * Rewrites the JPEG at path upright, following its EXIF orientation. Upright files are left
	 * alone.
	 */
	public static void resetImageOrientation(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Every other tag, including the mirrored ones, leaves degree at 0 and the file
			// untouched.
			int degree = 0;
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
			if (degree == 0) {
				return;
			}
			// Decodes at full size, because the pixels are written back to the same file.
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			Matrix matrix = new Matrix();
			// For example, ORIENTATION_ROTATE_90 turns the image 90 degrees clockwise, so
			// 4000×3000 becomes 3000×4000.
			matrix.postRotate(degree);
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
					matrix, true);
			// Overwrites the original. Bitmap.compress writes no EXIF data, so the orientation tag
			// is gone and a second call finds the file upright and does nothing.
			FileOutputStream out = new FileOutputStream(path);
			rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			// A failure to read or write is only printed, and the caller is not told.
			e.printStackTrace();
		}
	}
}
