package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorretix.organization.DemoApplication;
import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.Constants;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.UserModel;
import com.lorretix.organization.util.Md5SecurityUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Student "my" page: shows the profile fetched from api/stu2/user/info and routes each tapped row
 * to its screen. Credentials come from preferences, so an empty uid or token is sent as an empty
 * string, not skipped.
 */
public class StudentInfoActivity extends BaseActivity{
	private RelativeLayout myteacher;
	private RelativeLayout aboutout;//关于我们
	private RelativeLayout kebiao;
	private TextView introduce;
	private RelativeLayout my_info_detail;//个人信息
	private RelativeLayout my_feed_back;
	private LinearLayout my_coupons;//我的卡券
	private LinearLayout my_order_id;//我的订单
	private ImageView message_icon_id;//消息提醒
	private RelativeLayout myclass;//预约课程
	private LinearLayout message_id;//我的消息
	private RelativeLayout myactivity;//我的活动
	private RelativeLayout fankuai;//意见反馈
	private RelativeLayout fefuout;//客服电话
	private TextView user_name;//个人昵称
	private TextView integral;//积分
	private CircularImageView user_icon;//个人头像
	private String uid;
	private String token;
	private String imtoken;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stu_info_update);
		context = this;

		// Order matters: initEvent sets listeners on the views initViews looks up, so swapping
		// them would dereference null fields.
		init();
		initViews();
		initEvent();
	}
	public void init() {
		uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
		imtoken = ApplicationEnvironment.getInstance().getPreferences().getString("imtoken", "");
	}

	public void initViews(){
		message_icon_id = (ImageView)findViewById(R.id.message_icon_id);
		myteacher = (RelativeLayout)findViewById(R.id.myteacher);
		introduce = (TextView)findViewById(R.id.introduce);
		my_info_detail = (RelativeLayout)findViewById(R.id.my_info_detail);
		my_feed_back = (RelativeLayout)findViewById(R.id.my_feed_back);
		my_coupons = (LinearLayout)findViewById(R.id.my_coupons);
		my_order_id = (LinearLayout)findViewById(R.id.my_order_id);
		myclass = (RelativeLayout)findViewById(R.id.anpaiclass);
		kebiao = (RelativeLayout)findViewById(R.id.kebiao);

		fankuai = (RelativeLayout)findViewById(R.id.fankuai);
		user_icon = (CircularImageView)findViewById(R.id.user_icon);
		user_name = (TextView)findViewById(R.id.user_name);
		integral = (TextView)findViewById(R.id.integral);
		message_id = (LinearLayout)findViewById(R.id.message_id);
		myactivity = (RelativeLayout)findViewById(R.id.myactivity);
		kebiao = (RelativeLayout)findViewById(R.id.kebiao);
		fefuout = (RelativeLayout)findViewById(R.id.fefuout);
		aboutout = (RelativeLayout)findViewById(R.id.aboutout);
	}

	public void initEvent(){
		myteacher.setOnClickListener(onClickListener);
		my_info_detail.setOnClickListener(onClickListener);
		my_feed_back.setOnClickListener(onClickListener);
		my_coupons.setOnClickListener(onClickListener);
		my_order_id.setOnClickListener(onClickListener);
		myclass.setOnClickListener(onClickListener);
		message_id.setOnClickListener(onClickListener);
		myactivity.setOnClickListener(onClickListener);
		fankuai.setOnClickListener(onClickListener);
		kebiao.setOnClickListener(onClickListener);
		fefuout.setOnClickListener(onClickListener);
		aboutout.setOnClickListener(onClickListener);
	}
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.about_us:
				Intent aboutUsIntent = new Intent(context, AboutUsActivity.class);
				startActivity(aboutUsIntent);
				break;
			case R.id.qiaodao_id:
				doCheckin();
				break;
			case R.id.my_order_id:
				Intent orderIntent = new Intent(context, MyOrderActivity.class);
				startActivity(orderIntent);
				break;
				case R.id.my_coupons:
				Intent couponsIntent = new Intent(context, MyCouponsActivity.class);
				startActivity(couponsIntent);
				break;
			case R.id.myteacher:
				Intent intent=new Intent(context,MyFllowOrgActivity.class);
				startActivity(intent);
				break;
			case R.id.my_feed_back:
				Intent profileIntent = new Intent(context, FeedBackActivity.class);
				startActivity(profileIntent);
				break;
			case R.id.my_info_detail:
				Intent infoIntent = new Intent(context, MyInfoDetail.class);
				startActivity(infoIntent);
				break;
			case R.id.message_id:
				connect(imtoken);
				break;
			case R.id.anpaiclass:
				Intent classIntent = new Intent(context, PaiKeListActivity.class);
				// The flag is passed as the string "0", not an int, so the receiving screen must
				// read it as a string.
				classIntent.putExtra("flag", "0");
				startActivity(classIntent);
				break;
				case R.id.kebiao:
					Intent intentkebiao = new Intent(context, MyPlan.class);
					startActivity(intentkebiao);
					break;
			case R.id.myactivity:
				Intent activityIntent = new Intent(context, MyAcitivityListActivity.class);
				startActivity(activityIntent);
				break;
				case R.id.fankuai:
					Intent intentfankui=new Intent(context,FeedBackActivity.class);
					startActivity(intentfankui);
					break;
				case R.id.fefuout:
					// ACTION_DIAL only fills in the number in the dialer and leaves the call to
					// the user.
					Intent intentd = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Constants.Phone));
					intentd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intentd);
					break;
				case R.id.aboutout:
					Intent about=new Intent(context,AboutUsActivity.class);
					startActivity(about);
					break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Preferences are read again on every resume, so a login or logout done on another screen
		// is picked up before the profile request is signed.
		init();
		doGet();
		// The unread-count result only changes the icon when the count is above zero; zero or an
		// error leaves it as it is.
		RongIM.getInstance().getRongIMClient().getTotalUnreadCount(callback);
	}

	// 注册token连接融云服务器
	private void connectMessage(String token) {
		// Connects only when the current process name equals the package name, so in any other
		// process of the app this method does nothing.
		if (getApplicationInfo().packageName.equals(DemoApplication.getCurProcessName(getApplicationContext()))) {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onTokenIncorrect() {
					Log.d("LoginActivity", "--onTokenIncorrect");
				}
				@Override
				public void onSuccess(String userid) {
					Log.d("LoginActivity", "--onSuccess" + userid);
					if(RongIM.getInstance() != null){
						RongIM.getInstance().getRongIMClient().getTotalUnreadCount(callback);
					}
				}
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Log.d("LoginActivity", "--onError" + errorCode);
				}
			});
		}
	}
	RongIMClient.ResultCallback<Integer> callback = new RongIMClient.ResultCallback<Integer>() {
		@Override
		public void onSuccess(Integer number) {
			if(number>0){
				message_icon_id.setImageResource(R.drawable.message_show);
			}
		}
		@Override
		public void onError(RongIMClient.ErrorCode errorCode) {
		}
	};


	/**
	 * Connects with the IM token on each tap and opens the conversation list only after the
	 * connection succeeds; a wrong token or an error is only logged.
	 */
	private void connect(String token) {
		if (getApplicationInfo().packageName.equals(DemoApplication.getCurProcessName(getApplicationContext()))) {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onTokenIncorrect() {
					Log.d("LoginActivity", "--onTokenIncorrect");
				}
				@Override
				public void onSuccess(String userid) {
					Log.d("LoginActivity", "--onSuccess" + userid);
					if(RongIM.getInstance() != null){
						RongIM.getInstance().startConversationList(StudentInfoActivity.this);
					}

				}
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Log.d("LoginActivity", "--onError" + errorCode);
				}
			});
		}
	}
	private void doCheckin() {
		// TreeMap keeps the keys sorted, so the signature is computed over timestamp, token, uid
		// in a fixed order. "sign" is put in after signing, so it is never part of its own input.
		TreeMap<String, Object> map = new TreeMap<>();
		// Unix time in seconds, e.g. 1700000000123 ms becomes "1700000000".
		map.put("timestamp", "" + System.currentTimeMillis() / 1000);
		map.put("uid", uid);
		map.put("token", token);
		String sign = Md5SecurityUtil.getSignatureValueMap(map);
		map.put("sign", sign);

		HashMap<String, Object> mapend = new HashMap<>();
		mapend.put("methodName", "api/stu2/user/checkin");
		mapend.put("paramName", map);
		LKHttpRequest req1 = new LKHttpRequest(mapend, getCheckinHandler());
		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		queue.addHttpRequest(req1).executeQueue("正在登录请稍候...", new LKHttpRequestQueueDone() {
			@Override
			public void onComplete() {
				super.onComplete();
			}
		});
	}

	private LKAsyncHttpResponseHandler getCheckinHandler(){
		return new LKAsyncHttpResponseHandler(){
			@Override
			public void successAction(Object obj){
				// Only a non-zero code is shown to the user; success is silent. A reply without
				// "code" or "msg" throws JSONException, which is only printed.
				String json = (String) obj;
				try{
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					if(!code.equals("0")){
						Toast.makeText(StudentInfoActivity.this, msg, Toast.LENGTH_LONG).show();
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private void doQuit() {
		TreeMap<String, Object> map = new TreeMap<>();
		map.put("timestamp", "" + System.currentTimeMillis() / 1000);
		map.put("uid", uid);
		map.put("token", token);

		String sign = Md5SecurityUtil.getSignatureValueMap(map);
		map.put("sign", sign);

		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/stu2/user/logout");
		mapend.put("paramName", map);
		LKHttpRequest req1 = new LKHttpRequest(mapend, getQuitHandler());
		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		queue.addHttpRequest(req1).executeQueue("正在登录请稍候...", new LKHttpRequestQueueDone() {
			@Override
			public void onComplete() {
				super.onComplete();
			}
		});
	}
	private LKAsyncHttpResponseHandler getQuitHandler() {
		return new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					// The four keys are emptied in one commit; the view is refreshed only if the
					// commit reports success, and then init reloads the now empty credentials.
					if (code.equals("0")) {
						SharedPreferences.Editor editor = ApplicationEnvironment.getInstance().getPreferences().edit();

						editor.putString("user_id", "");
						editor.putString("imtoken", "");
						editor.putString("token", "");
						editor.putString("user_model", "");
						boolean saved = editor.commit();
						if (saved) {
							Toast.makeText(context, "成功退出", Toast.LENGTH_SHORT).show();
							init();
							doGet();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	


	private void doGet() {
		TreeMap<String, Object> map = new TreeMap<>();
		map.put("timestamp", "" + System.currentTimeMillis() / 1000);
		map.put("uid", uid);
		map.put("token", token);

		String sign = Md5SecurityUtil.getSignatureValueMap(map);
		map.put("sign", sign);

		HashMap<String, Object> mapend = new HashMap<>();
		mapend.put("methodName", "api/stu2/user/info");
		mapend.put("paramName", map);
		LKHttpRequest req1 = new LKHttpRequest(mapend, getGetHandler());
		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		queue.addHttpRequest(req1).executeQueue("正在登录请稍候...", new LKHttpRequestQueueDone() {
			@Override
			public void onComplete() {
				super.onComplete();
			}
		});
	}

	private LKAsyncHttpResponseHandler getGetHandler(){
		return new LKAsyncHttpResponseHandler(){
			@Override
			public void successAction(Object obj){
				String json = (String) obj;
				try{
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					// "msg" is read before the code is checked, so even a successful reply without
					// it fails parsing and leaves the view unchanged.
					String msg = jobj.getString("msg");
					if(code.equals("0")) {
						JSONObject ojbect = jobj.getJSONObject("rs");
						// The date format must match the server's date strings, or Gson fails
						// while parsing the model.
						Gson gson = new GsonBuilder().disableHtmlEscaping()
								.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						UserModel userModel = gson.fromJson(ojbect.toString(), UserModel.class);
						// The app icon stands in for an empty, loading or failing avatar;
						// resetViewBeforeLoading clears the old image so a stale avatar is not
						// shown during the load.
						ImageLoader.getInstance().displayImage(userModel.avatar, user_icon,
								new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.app_tubiao)
										.showImageOnFail(R.drawable.app_tubiao)
										.showImageOnLoading(R.drawable.app_tubiao).resetViewBeforeLoading(true)
										.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
										.displayer(new FadeInBitmapDisplayer(100)).build(),
								new SimpleImageLoadingListener());
						user_name.setText(userModel.nickname);
						introduce.setText(userModel.introduce);
						// The score is shown with the unit appended, e.g. 120 becomes "120积分".
						integral.setText(userModel.integral + "积分");
					}else if (code.equals("107")){
						Intent intent= new Intent(context,NewLoginActivity.class);
						startActivity(intent);
					}else if(code.equals("103")){
						Intent intent = new Intent(context, NewLoginActivity.class);
						startActivity(intent);
					}
					else{
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
