/*
 * Shows the signed-in user's profile and lets them change gender, birthday and avatar here, while
 * the nickname, name and address rows open other activities. On create and on every resume the uid
 * and token are reloaded from preferences and an info request is sent; its handler fills the
 * views, the avatar, userModel and the sex code. Gender and birthday choices write into the views
 * and then call doUpdate, which sends the current text of those views, so the views hold the
 * form's state. Avatar changes go from a camera or gallery result through CropActivity under
 * request code 231 to doUpdateFile, which uploads the cropped file and reloads the info on
 * success. Each request is a TreeMap of parameters signed by Md5SecurityUtil and wrapped with a
 * method path in an LKHttpRequest.
 */
package com.lorretix.organization.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.imagecrop.CropActivity;
import com.lorretix.organization.model.UserModel;
import com.lorretix.organization.util.FileUtil;
import com.lorretix.organization.util.ImageUtil;
import com.lorretix.organization.util.Md5SecurityUtil;
import com.lorretix.organization.view.CircleImageView;
import com.lorretix.organization.view.SelectBirthWindow;
import com.lorretix.organization.view.SelectPicPopupWindow;
import com.lorretix.organization.view.SexAlert;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoDetail extends Activity {
	private Context context;
	private ImageView btn_back;
	private RelativeLayout update_address;

	/**
	 * Avatar view, filled by ImageLoader in getInfoHandler from userModel.avatar.
	 */
	private CircleImageView my_image;

	/**
	 * doUpdate reads nickname, myname and my_age back as text, so whatever these show is what gets
	 * saved; myname shows and sends the introduce field.
	 */
	private TextView  my_adres, myname, nickname,
			my_phone, my_age, mysex;
	/**
	 * Gender code sent by doUpdate: "0" is female, "1" is male and "2" is secret, matching the
	 * labels in the dialog and in getInfoHandler. The info reply and the gender dialog set it.
	 */
	private String sex = "2";

	private RelativeLayout age_out, nick_out, sex_id, name_out, image_out;

	/**
	 * Set only from a successful info reply and passed as the "model" extra to the nickname and
	 * name screens; it stays null until that first reply arrives.
	 */
	private UserModel userModel;
	/**
	 * Built anew on each tap of the avatar row; itemsOnClickOther dismisses it and picks camera or
	 * gallery.
	 */
	protected SelectPicPopupWindow menuWindow; // 弹出框

    //身份信息
    private String uid;
    private String token;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_detail);
		context = this;
		// Must run before doGetInfo, because every request reads uid and token from these fields.
		init();

		initViews();
		initEvent();
		doGetInfo();
	}

    /**
     * Runs in onCreate and again in onResume, so values stored in preferences while another
     * activity was in front are seen here.
     */
    public void init(){
        uid= ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
        token=ApplicationEnvironment.getInstance().getPreferences().getString("token","");

    }

	public void initViews() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		update_address= (RelativeLayout) findViewById(R.id.update_address);
		my_image = (CircleImageView) findViewById(R.id.my_image);
		nickname = (TextView) findViewById(R.id.nickname);
		my_phone = (TextView) findViewById(R.id.my_phone);
		myname = (TextView) findViewById(R.id.myname);
		mysex = (TextView) findViewById(R.id.mysex);
		my_age = (TextView) findViewById(R.id.my_age);
		my_adres = (TextView) findViewById(R.id.my_adres);
		image_out = (RelativeLayout) findViewById(R.id.image_out);
		nick_out = (RelativeLayout) findViewById(R.id.nick_out);
		name_out = (RelativeLayout) findViewById(R.id.name_out);
		sex_id = (RelativeLayout) findViewById(R.id.sex_id);
		age_out = (RelativeLayout) findViewById(R.id.age_out);
	}

	/**
	 * All rows share one listener, which switches on the view id.
	 */
	public void initEvent() {
		update_address.setOnClickListener(onClickListener);
		btn_back.setOnClickListener(onClickListener);
		image_out.setOnClickListener(onClickListener);
		nick_out.setOnClickListener(onClickListener);
		name_out.setOnClickListener(onClickListener);
		sex_id.setOnClickListener(onClickListener);
		age_out.setOnClickListener(onClickListener);

	}


	@Override
	protected void onResume() {
		// Android calls this right after onCreate too, so on first start the info request is sent
		// from both; on return from the nickname, name or address screens it reloads the profile.
		super.onResume();
		init();
		doGetInfo();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.update_address:
				Intent intent=new Intent(context,AddressListActivity.class);
				startActivity(intent);
			break;
			case R.id.image_out:
				// itemsOnClickOther is the listener for the popup's buttons, not itemsOnClick.
				menuWindow = new SelectPicPopupWindow(context, itemsOnClickOther);
				menuWindow
						.showAtLocation(image_out,
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

				break;
			case R.id.btn_back:
				finish();
				break;
			case R.id.nick_out:
				Intent intentNick = new Intent(context,
						MyInfoUpdateNick.class);
				intentNick.putExtra("model", userModel);
				startActivity(intentNick);
				break;
			case R.id.sex_id:

				// Each of the three options sets the label and the code before calling doUpdate,
				// since doUpdate reads the sex field at the moment it is called.
				final SexAlert dialog = new SexAlert(context);
				dialog.femal.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mysex.setText("女");
						sex = "0";
					    dialog.dissmiss();
                         doUpdate();
					}
				});
				dialog.male.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mysex.setText("男");
						sex = "1";
						dialog.dissmiss();
                        doUpdate();
                    }
				});

				dialog.unknow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mysex.setText("保密");
						sex = "2";
						dialog.dissmiss();
						doUpdate();
                    }
				});
				dialog.show();

				break;
			case R.id.age_out:
				// The window's buttons report to itemsBirthOnClick, which reads the chosen date
				// back from this field.
				selectBirthWindow = new SelectBirthWindow(context,itemsBirthOnClick);
				selectBirthWindow
						.showAtLocation(age_out,
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

				break;
			case R.id.name_out:
                // MyInfoDetail.this is the same object as context, so this matches the nickname
                // case.
                Intent intentName = new Intent(MyInfoDetail.this, MyInfoUpdateName.class);
                intentName.putExtra("model", userModel);
                startActivity(intentName);
                break;

			}

		}
	};

    private SelectBirthWindow selectBirthWindow;


    // 为弹出窗口实现监听类
    private View.OnClickListener itemsBirthOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // The window is dismissed for any button; only the confirm id leads to a save.
            selectBirthWindow.dismiss();
            switch (v.getId()) {
                case R.id.city_confirmid:
                    String datestr = selectBirthWindow.getDatestr();
                    // With no date from the window, "1996-01-01" is both shown and sent.
                    if (datestr == null) {
                        datestr = "1996-01-01";
                    }
                    // The text must be set before doUpdate, which reads the birthday from my_age.
                    my_age.setText(datestr);
                    doUpdate();
                    break;
                default:
                    break;
            }
        }
    };

    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClickOther = new View.OnClickListener() {

        public void onClick(View v) {
            // Camera goes through takeCapture, which stores the photo path in filePath for
            // onActivityResult; gallery goes through ImageUtil.fromLocal.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    takeCapture();
                    break;
                case R.id.btn_pick_photo:
                    fromLocal();
                    break;
                default:
                    break;
            }
        }
    };

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// Both camera files format the same date1, so they share one stamp; hh is the
				// 12-hour field.
				SimpleDateFormat format1 = new SimpleDateFormat("MMddhhmmss");
				Date date1 = new Date();
				File file1 = new File(Environment.getExternalStorageDirectory()
						+ File.separator + format1.format(date1) + "image.jpg");
				// imageUri is the camera's output target; imageCropUri is the target cropImg
				// writes to.
				imageUri = Uri.fromFile(file1);

				File file2 = new File(Environment.getExternalStorageDirectory()
						+ File.separator + format1.format(date1)
						+ "image_other.jpg");
				imageCropUri = Uri.fromFile(file2);
				takeCameraOnly(imageUri);
				break;
			case R.id.btn_pick_photo:
				SimpleDateFormat format2 = new SimpleDateFormat("MMddhhmmss");

				Date date2 = new Date();
				File file3 = new File(Environment.getExternalStorageDirectory()
						+ File.separator + format2.format(date2)
						+ "image_other2.jpg");
				imageCropUri = Uri.fromFile(file3);

				Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT,
						null);
				intentFromGallery.setType("image/*"); // 设置文件类型
				// Request code RESULT_ALBUM_CROP_PATH, which is 22.
				startActivityForResult(intentFromGallery, RESULT_ALBUM_CROP_PATH);
				break;
			default:
				break;
			}
		}


	};
    private Uri imageCropUri;
    private Uri imageUri;

    /**
	 * 返回打开相机或相册的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 拍照结果
                case 99 :
                    // Uses the path takeCapture stored earlier; the file's orientation is reset in
                    // place before it is handed to the crop screen.
                    if (FileUtil.isExist(filePath)) {
                        ImageUtil.resetImageOrientation(filePath);
                        transfer(CropActivity.class, filePath, "PATH",
                                231);
                    }
                    break;

                // 裁剪结果
                case 231 :
                    // CropActivity returns the cropped file's path under the "bitmap" extra;
                    // doUpdateFile uploads from uploadPath, so it is stored there first.
                    String path = data.getStringExtra("bitmap");
                    System.out.println("path:"+path);
                    uploadPath = path;
                    doUpdateFile();
                    break;
                // 相册选择结果
                case 98 :
                    String data_path = data.getDataString();
                    if (data_path.contains("file://")) {
                        data_path = data_path.replace("file://", "");
                        filePath = data_path;
                        transfer(CropActivity.class, filePath, "PATH",
                                231);

                    } else {
                        // A content URI is resolved through the content resolver; Audio.Media.DATA
                        // names the same _data column as the image table.
                        Uri uri = data.getData();
                        if (uri != null) {
                            Log.i("uri", uri.toString());
                            String[] filePathColumn = {MediaStore.Audio.Media.DATA, MediaStore.Images.Media.MIME_TYPE};
                            Cursor c = this.getContentResolver().query(uri, null,
                                    null, null, null);
                            if (c != null) {
                                if (c.moveToFirst()) {
                                    int columnIndex = c.getColumnIndex(filePathColumn[0]);
                                    int mimeTypeCol = c.getColumnIndex(filePathColumn[1]);
                                    // A negative index means the cursor has no such column, and
                                    // filePath then keeps whatever it held before.
                                    if (columnIndex >= 0) {
                                        filePath = c.getString(columnIndex);
                                    }

                                    String mimeString = " ";
                                    if (mimeTypeCol >= 0) {
                                        mimeString = c.getString(mimeTypeCol);
                                    }
                                    c.close();
                                    if (filePath != null) {
                                        transfer(CropActivity.class, filePath, "PATH",
                                                231);

                                    }
                                }
                            }
                        }
                    }


                    break;
                default :
                    break;
            }
        }
	}

    /**
     * Puts funNo as a string extra under the key funName and starts cls for a result; an exception
     * such as a missing activity is logged and dropped, so no result comes back.
     */
    public void transfer(Class<?> cls, String funNo, String funName, int requestCode) {
        try {
            Intent intent = new Intent(MyInfoDetail.this, cls);
            intent.putExtra(funName, funNo);
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Log.e("transfer", e.toString());
        }

    }


    private String file_path = "";
    // 上传头像
    private void doUpdateFile() {
        // TreeMap iterates its keys in sorted order; the sign covers timestamp, uid and token
        // only, because the file is added after it.
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        // Seconds since the epoch as a string, for example 1234567890 ms becomes "1234567".
        map.put("timestamp", "" + System.currentTimeMillis() / 1000 + "");
        map.put("uid", uid);
        map.put("token", token);
        map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));
        // 传文件
        File file1 = new File(uploadPath);
        map.put("file", file1);
        Map<String, Object> mapend = new HashMap<String, Object>();
        mapend.put("methodName", "api/stu2/user/update_avatar");
        mapend.put("paramName", map);
        LKHttpRequest req1 = new LKHttpRequest(mapend, getUpdateFileHandler());
        // This request passes a message text as the first argument, where doGetInfo and doUpdate
        // pass null.
        new LKHttpRequestQueue().addHttpRequest(req1).executeQueue(
                "正在登录请稍候...", new LKHttpRequestQueueDone() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                });
    }

    private LKAsyncHttpResponseHandler getUpdateFileHandler() {
        return new LKAsyncHttpResponseHandler() {
            @Override
            public void successAction(Object obj) {
                // Code "0" shows a toast and reloads the info so the new avatar appears; any other
                // code shows the server's msg. A reply missing code or msg throws JSONException,
                // which is only printed.
                String json = (String) obj;
                try {
                    JSONObject jobj = new JSONObject(json);
                    String code = jobj.getString("code");
                    String msg = jobj.getString("msg");
                    if(code.equals("0")){
                        Toast.makeText(MyInfoDetail.this,"修改成功",Toast.LENGTH_SHORT).show();
                        doGetInfo();
                    }else{
                        Toast.makeText(MyInfoDetail.this,msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private static final int RESULT_CAMERA_ONLY = 100;
    private static final int RESULT_CAMERA_CROP_PATH_RESULT = 301;
    /**
     * The request code used by the gallery pick in itemsOnClick.
     */
    protected static final int RESULT_ALBUM_CROP_PATH = 22;

    /**
     * filePath is shared by takeCapture and the result branches; uploadPath is set only from the
     * crop result.
     */
    private String filePath;
    private String uploadPath;


    // 拍照
    private void takeCapture() {
        // The returned path is kept so onActivityResult can find the photo once the capture
        // returns.
        filePath = ImageUtil.getPicture(MyInfoDetail.this);
    }

    // 从相册选择图片
    private void fromLocal() {
        ImageUtil.fromLocal(MyInfoDetail.this);
    }

    /**
     * 调用相机拍照
     * @param imageUri 照片保存位置
     */
    private void takeCameraOnly(Uri imageUri) {
        // With EXTRA_OUTPUT the camera writes the photo to imageUri, and the result arrives under
        // RESULT_CAMERA_ONLY, which is 100.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, RESULT_CAMERA_ONLY);
    }

    public void cropImg(Uri uri) {
        // Asks a crop activity for a square 700 by 700 JPEG written to imageCropUri, which must be
        // set before this call; the result comes under 301.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 700);
        intent.putExtra("outputY", 700);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, RESULT_CAMERA_CROP_PATH_RESULT);
    }

    // 获取用户信息
    private void doGetInfo() {
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        map.put("timestamp", "" + System.currentTimeMillis() / 1000 + "");
        map.put("uid", uid);
        map.put("token", token);
        // Signed the same way as the other requests: timestamp in seconds, uid and token, then
        // sign over those three.
        map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));
        Map<String, Object> mapend = new HashMap<String, Object>();
        mapend.put("methodName", "api/stu2/user/info");
        mapend.put("paramName", map);
        LKHttpRequest req1 = new LKHttpRequest(mapend, getInfoHandler());
        new LKHttpRequestQueue().addHttpRequest(req1).executeQueue(
                null, new LKHttpRequestQueueDone() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                });
    }

    private LKAsyncHttpResponseHandler getInfoHandler() {
        return new LKAsyncHttpResponseHandler() {
            @Override
            public void successAction(Object obj) {
                String json = (String) obj;
                try {
                    JSONObject jobj = new JSONObject(json);
                    String code = jobj.getString("code");
                    String msg = jobj.getString("msg");
                    if(code.equals("0")){
                        // The "rs" object is mapped to UserModel by Gson; HTML escaping is off and
                        // date fields are parsed with the given pattern.
                        JSONObject ojbect = jobj.getJSONObject("rs");

                        Gson gson = new GsonBuilder()
                                .disableHtmlEscaping()
                                .setDateFormat("yyyy-MM-dd HH:mm:ss").create();

                        userModel = gson.fromJson(ojbect.toString(),UserModel.class);
                        // The app icon is shown while loading, on an empty URI and on failure;
                        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
                        ImageLoader.getInstance().displayImage(
                                userModel.avatar,
                                my_image,
                                new DisplayImageOptions.Builder()
                                        .showImageForEmptyUri(R.drawable.app_tubiao)
                                        .showImageOnFail(R.drawable.app_tubiao)
                                        .showImageOnLoading(R.drawable.app_tubiao)
                                        .resetViewBeforeLoading(true)
                                        .cacheOnDisk(true)
                                        .bitmapConfig(Bitmap.Config.RGB_565)
                                        .considerExifParams(true)
                                        .displayer(new FadeInBitmapDisplayer(100))
                                        .build(),
                                new SimpleImageLoadingListener());

                        nickname.setText(userModel.nickname);
                        my_phone.setText(userModel.phone);
                        myname.setText(userModel.introduce);
                        String gender = userModel.gender;
                        // sex takes the server's code so a later doUpdate from the birthday picker
                        // resends the same gender; a code other than "0", "1" or "2" leaves
                        // mysex's text unchanged.
                        sex = gender;
                        switch (gender) {
                            case "1":
                                mysex.setText("男");
                                break;
                            case "0":
                                mysex.setText("女");
                                break;
                            case "2":
                                mysex.setText("保密");
                                break;
                        }
                        my_age.setText(userModel.birthday);
                        my_adres.setText(userModel.address);
                    }else if(code.equals("107")){
                        Intent intent=new Intent(context,NewLoginActivity.class);
                        startActivity(intent);
                    }else{
                        Toast.makeText(MyInfoDetail.this,msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
    /**
     * Sends every editable field at once, read from the views, so choosing male sends gender "1"
     * together with the current nickname, introduce and birthday texts.
     */
    private void doUpdate() {


        TreeMap<String, Object> map = new TreeMap<String, Object>();
        map.put("timestamp", "" + System.currentTimeMillis() / 1000 + "");
        map.put("uid", uid);
        map.put("token", token);
        map.put("nickname", nickname.getText().toString());
        map.put("introduce", myname.getText().toString());
        map.put("gender",sex);
        map.put("birthday",my_age.getText().toString());
        // Added last so the signature covers all six fields above.
        map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));
        Map<String, Object> mapend = new HashMap<String, Object>();
        mapend.put("methodName", "api/stu2/user/update_info");
        mapend.put("paramName", map);
        LKHttpRequest req1 = new LKHttpRequest(mapend, getUpdateHandler());
        new LKHttpRequestQueue().addHttpRequest(req1).executeQueue(
                null, new LKHttpRequestQueueDone() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                });
    }
    /**
     * Only shows a toast; unlike the avatar upload, it does not reload the info, since the views
     * already show the new values.
     */
    private LKAsyncHttpResponseHandler getUpdateHandler() {
        return new LKAsyncHttpResponseHandler() {
            @Override
            public void successAction(Object obj) {
                String json = (String) obj;
                try {
                    JSONObject jobj = new JSONObject(json);
                    String code = jobj.getString("code");
                    String msg = jobj.getString("msg");
                    if(code.equals("0")){
                        Toast.makeText(MyInfoDetail.this,"修改成功",Toast.LENGTH_SHORT).show();

                    }else{
                        Toast.makeText(MyInfoDetail.this,msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
