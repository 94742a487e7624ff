/*
 * Exercises the profile detail screen. Every test starts from open(), which signs in, opens
 * MyInfoDetail and waits until both profile requests are done, so the shown text has settled.
 * Edits go through separate edit screens, a popup date picker, a gender dialog, and an avatar flow
 * that picks or shoots a picture, crops it in CropActivity and uploads it. Each test checks both
 * the store's user map and the text gathered from the decor view. MediaStoreStandIn answers the
 * platform's scan call on the camera path, and picture() writes the image files the flows read.
 */
package com.lorretix.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lorretix.organization.activity.StudentInfoActivityTest.opened;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorretix.organization.R;
import com.lorretix.organization.ServerTestBase;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.imagecrop.CropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyInfoDetailTest extends ServerTestBase {

	/**
	 * Kept so that tests can pause and resume the same activity to make it ask for the profile
	 * again.
	 */
	private ActivityController<MyInfoDetail> controller;
	private MyInfoDetail detail;
	/**
	 * The store's map for user 1, read after each save to see what the server wrote.
	 */
	private Map<String, Object> user;

	@Before
	public void open() throws Exception {
		signInDemoUser();
		user = server.store.userById("1");
		controller = Robolectric.buildActivity(MyInfoDetail.class).setup();
		detail = controller.get();
		waitFor("the profile", () -> shown().contains("演示用户"));
		// onCreate and onResume each ask for the profile: the later answer would overwrite the edits below
		waitForRequests();
		// This is the baseline profile in the form texts() returns it, fields joined by " | ",
		// which the later edits are compared against.
		assertTrue(shown(), shown().contains("演示用户 | 手机号 | 13800000000 | 个人简介 | 热爱学习 | 性别 | 男 | 生日 | 2000-01-01 | 地址 | 广东省 广州市 天河区体育西路100号"));
	}

	/**
	 * Reads from the window's decor view, so the labels and values of every row come back as one
	 * string.
	 */
	private String shown() {
		return texts(detail.getWindow().getDecorView());
	}

	/** Nickname and introduction each on their own screen, then shown again on the profile. */
	@Test
	public void nicknameAndIntroductionAreEditedOnTheirScreens() throws Exception {
		// Each row gives the view to tap, the edit screen it must open, the value the field starts
		// with, the user field it saves to, and the toast an empty field gives.
		Object[][] edits = { { R.id.nick_out, MyInfoUpdateNick.class, "演示用户", "nickname", "请填写昵称" },
				{ R.id.name_out, MyInfoUpdateName.class, "热爱学习", "introduce", "请填写个人简介" } };
		for (Object[] e : edits) {
			Intent it = opened(detail.findViewById((Integer) e[0]));
			assertEquals(((Class<?>) e[1]).getName(), it.getComponent().getClassName());
			// The intent captured from the tap is replayed into a new edit activity, so it gets
			// the same extras the detail screen sent.
			Activity edit = Robolectric.buildActivity(((Class<?>) e[1]).asSubclass(Activity.class), it).setup().get();
			EditText field = edit.findViewById(R.id.nick_name);
			assertEquals(e[2], field.getText().toString());
			// Submitting empty must only toast the row's prompt. The value is then set to 新的 plus
			// the field name, so e[3] also gives the expected stored value, for example
			// 新的nickname.
			field.setText("");
			opened(edit.findViewById(R.id.update_info));
			assertEquals(e[4], ShadowToast.getTextOfLatestToast());
			field.setText("新的" + e[3]);
			opened(edit.findViewById(R.id.update_info));
			waitFor("saved", edit::isFinishing);
			assertEquals("新的" + e[3], user.get(e[3]));
		}
		// Gender must still be 1 after both saves, so neither edit may reset other fields.
		assertEquals("1", user.get("gender"));
		// Pausing and resuming makes the screen ask for the profile again and show the saved
		// texts.
		controller.pause().resume();
		waitFor("the new texts", () -> shown().contains("新的nickname | 手机号 | 13800000000 | 个人简介 | 新的introduce"));
	}

	/** A birthday change keeps the gender the server holds; the gender dialog changes it. */
	@Test
	public void birthdayAndSexAreSaved() throws Exception {
		// updateDate takes a zero-based month, so 2001, 4, 9 must be stored as 2001-05-09.
		detail.findViewById(R.id.age_out).performClick();
		((DatePicker) popup().getContentView().findViewById(R.id.birth_date_picker)).updateDate(2001, 4, 9);
		popup().getContentView().findViewById(R.id.city_confirmid).performClick();
		waitFor("birthday saved", () -> ShadowToast.shownToastCount() == 1);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2001-05-09", user.get("birthday"));
		assertEquals("1", user.get("gender"));
		// The female choice in the dialog then moves gender from 1 to 0, and the shown text must
		// carry both changes.
		detail.findViewById(R.id.sex_id).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.female).performClick();
		waitFor("sex saved", () -> ShadowToast.shownToastCount() == 2);
		assertEquals("0", user.get("gender"));
		assertTrue(shown(), shown().contains("女 | 生日 | 2001-05-09"));
	}

	/** Refused for an old token, the profile loads with the new one once the user signs in again. */
	@Test
	public void afterSigningInAgainTheProfileLoads() throws Exception {
		// The server does not know this token, so the profile request is refused and the screen
		// must start the sign-in activity.
		ApplicationEnvironment.getInstance().getPreferences().edit().putString("token", "old").commit();
		ActivityController<MyInfoDetail> c = Robolectric.buildActivity(MyInfoDetail.class).setup();
		waitForRequests();
		assertEquals(NewLoginActivity.class.getName(), next().getComponent().getClassName());
		signInDemoUser();
		// After signing in again, pause and resume make the same activity reload the profile with
		// the new token.
		c.pause().resume();
		waitFor("the profile", () -> texts(c.get().getWindow().getDecorView()).contains("演示用户"));
	}

	/** Gallery pick, crop, upload, shown. */
	@Test
	public void avatarFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
		// A 900 by 1200 PNG is written to the cache dir first, because the pick result below
		// points at this file.
		File picture = picture(new File(detail.getCacheDir(), "picked.png"), Bitmap.CompressFormat.PNG);
		detail.findViewById(R.id.image_out).performClick();
		popup().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The pick request is answered with a file Uri of the picture, as a gallery would return
		// it.
		shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		croppedUploadedAndShown(picture);
	}

	/** Camera shot, crop, upload, shown. */
	@Test
	public void avatarFromTheCameraIsCroppedUploadedAndShown() throws Exception {
		// Registered under the media store authority so that the camera launch can get its content
		// Uri from call().
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		detail.findViewById(R.id.image_out).performClick();
		popup().getContentView().findViewById(R.id.btn_take_photo).performClick();
		ShadowActivity.IntentForResult shot = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// the camera writes the photo to the file getPicture named
		File photo = picture(new File(MediaStoreStandIn.scanned), Bitmap.CompressFormat.JPEG);
		// The capture result carries no data, so the screen must find the photo through the file
		// it named itself.
		shadowOf(detail).receiveResult(shot.intent, Activity.RESULT_OK, null);
		croppedUploadedAndShown(photo);
	}

	/**
	 * Stands in for the media store: for a target SDK below 30 the platform asks it ("scan_file")
	 * for a content:// Uri in place of a file:// capture target before the camera starts.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Static so that the test, which never holds the provider instance, can read the path
		 * after the launch.
		 */
		static String scanned;

		/**
		 * Records the path argument and returns a fixed content Uri under EXTRA_STREAM; the other
		 * provider methods return empty results.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
			return out;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static File picture(File file, Bitmap.CompressFormat format) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 900 by 1200 ARGB bitmap is compressed at quality 100 in the given format;
			// only its size and format matter.
			Bitmap.createBitmap(900, 1200, Bitmap.Config.ARGB_8888).compress(format, 100, out);
		}
		return file;
	}

	private void croppedUploadedAndShown(File picture) throws Exception {
		// The crop request must carry the picture's path in the PATH extra, which shows that the
		// pick or shot was resolved to that file.
		ShadowActivity.IntentForResult crop = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(picture.getPath(), crop.intent.getStringExtra("PATH"));
		CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
		cropper.findViewById(R.id.crop_confirm).performClick();
		assertTrue(cropper.isFinishing());
		Intent cropped = shadowOf(cropper).getResultIntent();
		// The cropper's result code and intent are fed back as the reply to the crop request.
		shadowOf(detail).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), cropped);
		// The upload counts as done once the store holds a non-empty avatar for the user.
		waitFor("avatar uploaded", () -> user.get("avatar") != null && !"".equals(user.get("avatar")));
		ImageView avatar = detail.findViewById(R.id.my_image);
		// the placeholder is 48 px; the cropped 700 px upload comes back from the server decoded for the 56 dp view
		waitFor("the new avatar shown", () -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() >= 56);
	}
}
