/*
 * Loads the image at the PATH extra downsampled and shows it. On confirm, it cuts out the centred
 * square, shrinks it to MAX_SIZE when it is larger, writes it as a PNG into the cache directory
 * and returns the file's path. The bitmap decoded in onCreate is the only shared state, and crop
 * reads it.
 */
package com.lorretix.organization.imagecrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorretix.organization.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the picture at extra "PATH" and, on confirm, saves its centred square (at most 700×700)
 * to a new file, answering RESULT_OK with that file's path under "bitmap".
 */
public class CropActivity extends Activity {
	private static final int MAX_SIZE = 700;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		String path = getIntent().getStringExtra("PATH");
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image's dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Decode at the smallest power-of-two scale whose short side still reaches MAX_SIZE.
		int side = Math.min(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		// For example, a 3000×2000 photo has side 2000. Since 2000/2 = 1000 ≥ 700, inSampleSize
		// becomes 2; then 2000/4 = 500 < 700 stops the loop, so the image decodes at 1500×1000.
		while (side / (options.inSampleSize * 2) >= MAX_SIZE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		// Returns null when the file cannot be decoded, and crop checks for that case.
		bitmap = BitmapFactory.decodeFile(path, options);
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(bitmap);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.crop_confirm).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				crop();
			}
		});
	}

	private void crop() {
		if (bitmap == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// The offsets centre the square on the longer axis; for 1500×1000 it starts at x 250, y 0.
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		if (side > MAX_SIZE) {
			// Only shrinks: a 1000 square becomes 700, while a square smaller than 700 keeps its
			// size.
			square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
		}
		// The timestamp in the name gives each crop its own file.
		File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect here.
			square.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// The extra is named bitmap, but it carries the file path rather than image data.
		setResult(RESULT_OK, new Intent().putExtra("bitmap", file.getAbsolutePath()));
		finish();
	}
}
