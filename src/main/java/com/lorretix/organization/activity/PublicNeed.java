/*
 * Lets a user publish a tutoring demand by choosing a town from an area popup, choosing a course
 * in CourseCategoryActivity, and entering a low price, a high price and a remark. onCreate reads
 * user_id, token and area_id from preferences, binds views and listeners, then requests the area
 * list. That response builds the popup menu, and each pick in it sets town_id. The publish click
 * checks town_id, course_id and the prices before doCommit sends a signed request; its handler
 * closes the screen on success or opens the login screen on code 107.
 */
package com.lorretix.organization.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.AreaLeft;
import com.lorretix.organization.model.AreaRight;
import com.lorretix.organization.model.CourseSencondModel;
import com.lorretix.organization.util.Md5SecurityUtil;
import com.lorretix.organization.util.OnArea;
import com.lorretix.organization.view.SortByAreaPublic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicNeed extends Activity{
	private ImageView btn_back;
	private RelativeLayout select_tag;
	private SortByAreaPublic area_view;
	private TextView fabu;
	/**
	 * Refilled from each successful area list response and then passed to the popup constructor.
	 */
	ArrayList<AreaLeft> areafirstList=new ArrayList<AreaLeft>();
	private String token;
	private String uid;
	private Context context;
	/**
	 * Stays null until a town is picked in the popup, and the publish check reads null as no area
	 * selected.
	 */
	private String town_id;
	
	private EditText zuigaoprice;
	private EditText zuidiprice;
	private String zdiPrice ;
	private String zgaoPrice;
	
	private RelativeLayout course_type;
	private TextView course_name;
	/**
	 * Stays empty until onActivityResult stores the picked course id, and while it is empty
	 * publishing is blocked.
	 */
	private String course_id="";
	
	private String area_id;
	private EditText my_content;
	private TextView course_title;
	/**
	 * Request code for the course picker, which onActivityResult matches to know a course came
	 * back.
	 */
	protected static final int MYNEED = 23;
	protected String remark="";
	
	/**
	 * Restores full window opacity when the area popup closes, undoing the 0.7 dimming applied
	 * when it opens.
	 */
	public PopupWindow.OnDismissListener MyDisscussListnerArea=new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			backgroundAlpha(1);
		}
	};
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				// Leaving asks for confirmation first: the positive button finishes the activity,
				// while the negative one only closes the dialog.
				new  AlertDialog.Builder(PublicNeed.this)
				.setTitle("提示")// 
				.setMessage("确认放弃当前发布的内容么？")//
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {//设置确定按钮

					@Override
					public void onClick(DialogInterface dialog, int which) {

						finish();
						
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {//设置取消按钮

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					dialog.dismiss();
					}
				})
				.show();
			
				break;
			case R.id.select_tag:
				// area_view is created only after the area list request returns code "0", so
				// clicks before that do nothing.
				if (area_view!=null) {
					area_view.showMenu();
					backgroundAlpha(0.7f);
				}
				break;
			case R.id.course_type:
				Intent intent=new Intent(context,CourseCategoryActivity.class);
				// The picker opens with a "from" extra of 1 and returns its pick through
				// onActivityResult under MYNEED.
				intent.putExtra("from", 1);
				startActivityForResult(intent, MYNEED);
				break;
				
			case R.id.fabu:
				// The inputs are read at click time, so doCommit sends exactly the values that
				// passed the checks below.
				zdiPrice =zuidiprice.getText().toString();
				zgaoPrice = zuigaoprice.getText().toString();
				remark=my_content.getText().toString();
				// The checks run in a fixed order and only the first failure is shown: area, then
				// course, then both prices present, then low not above high. For example, low "50"
				// and high "30" fail the last check because 50.0 > 30.0, while equal prices pass.
				if (town_id==null) {
					Toast.makeText(context, "请选择发布区域", Toast.LENGTH_SHORT).show();
				}else if (course_id.length()==0) {
					Toast.makeText(context, "请选择课程", Toast.LENGTH_SHORT).show();
				}else if (zdiPrice == null || zdiPrice.length() == 0
						|| zgaoPrice == null || zgaoPrice.length() == 0) {
					Toast.makeText(PublicNeed.this, "请输入正确的起始价格", Toast.LENGTH_SHORT).show();
				} else if (zdiPrice != null && zgaoPrice != null
						&& Double.parseDouble(zdiPrice) > Double.parseDouble(zgaoPrice)) {
					Toast.makeText(PublicNeed.this, "请输入正确的起始价格", Toast.LENGTH_SHORT).show();
				}else {
					doCommit();
				}
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_org_need);
		context = this;
		// init must run before loadInfo, which sends the area_id that init reads, and initViews
		// must run before initEvent, which attaches listeners to the views found there.
		init();
		initViews();
		initEvent();
		loadInfo();
	}
	public void init() {
		// Missing preferences fall back to empty strings, and those are sent as they are.
		uid = ApplicationEnvironment.getInstance().getPreferences()
				.getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences()
				.getString("token", "");
		area_id=ApplicationEnvironment.getInstance().getPreferences()
				.getString("area_id", "");
	}
	public void initViews() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		select_tag = (RelativeLayout) findViewById(R.id.select_tag);
		course_title=(TextView) findViewById(R.id.course_title);
		course_type = (RelativeLayout) findViewById(R.id.course_type);
		course_name = (TextView) findViewById(R.id.course_name);
		zuidiprice = (EditText) findViewById(R.id.zuidiprice);
		zuigaoprice = (EditText) findViewById(R.id.zuigaoprice);
		fabu = (TextView) findViewById(R.id.fabu);
		my_content = (EditText) findViewById(R.id.my_content);
	}
	public void initEvent() {
		btn_back.setOnClickListener(onClickListener);
		select_tag.setOnClickListener(onClickListener);
		course_type.setOnClickListener(onClickListener);
		fabu.setOnClickListener(onClickListener);
	}
	
	/**************************************************数据请求操作*************************************************/

	private void loadInfo(){
		
		TreeMap<String, Object> maparea = new TreeMap<String, Object>();
		maparea.put("area_id",area_id);
		HashMap<String, Object>areareq=new HashMap<String, Object>();
		areareq.put("methodName", "api/app/areaList");
		areareq.put("paramName", maparea);
		// The response goes to getAreaHandler, which builds the area popup from it.
		LKHttpRequest reqArea=new LKHttpRequest(areareq, getAreaHandler());
		new LKHttpRequestQueue().addHttpRequest(reqArea).executeQueue("请求中", new LKHttpRequestQueueDone() {
			@Override
			public void onComplete() {
				super.onComplete();
			}
		});
	}
	private LKAsyncHttpResponseHandler getAreaHandler() {
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					jobj.getString("msg");
					// Only code "0" rebuilds the popup; any other code, or JSON that fails to
					// parse, leaves area_view as it was.
					if (code.equals("0")) {
						JSONArray array = jobj.getJSONArray("rs");
						Gson gson = new GsonBuilder()
								.disableHtmlEscaping()
								.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						// Clearing first keeps a repeated load from appending a second copy of the
						// previous list.
						areafirstList.clear();
						areafirstList.addAll(gson
								.fromJson(array.toString(),
										new TypeToken<ArrayList<AreaLeft>>() {
										}.getType()));
						area_view = new SortByAreaPublic(
								getApplicationContext(), select_tag,
								new OnArea() {
									@Override
									public void onPopupMenuClick(AreaRight itemModel) {
										// The title joins the text selected on the popup's first
										// level with the picked item's name, and the item's id
										// becomes the town sent on publish.
										String show_name=area_view.adapter.getSelectText();
										course_title.setText(show_name+itemModel.name);
										town_id = itemModel.id;
									}

									
								}, areafirstList, MyDisscussListnerArea);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	/**
	 * Sets the alpha of the whole window; it is called with 0.7 when the area popup opens and with
	 * 1 when it closes.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();// 获取窗口属性
		lp.alpha = bgAlpha;// 设置窗口透明度，0.0为完全透明，1.0为完全不透明
		getWindow().setAttributes(lp);// 将修改后的属性应用到窗口
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	private void doCommit() {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// Seconds since the epoch, as a string; for example, 1700000123456 ms becomes
		// "1700000123".
		map.put("timestamp",
				"" + (System.currentTimeMillis() / 1000));
		map.put("uid", uid);
		map.put("token", token);
		map.put("cat_id", course_id);		
		map.put("town_id", town_id);
		map.put("base_price", zdiPrice);
		map.put("top_price", zgaoPrice);
		map.put("remark", remark);
		// The signature is computed from the entries present at this point, so it is added last;
		// TreeMap keeps the keys in sorted order.
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/stu2/demand/add2");
		mapend.put("paramName", map);
		LKHttpRequest req1 = new LKHttpRequest(mapend,
				getCommitHandler());
		new LKHttpRequestQueue().addHttpRequest(req1).executeQueue(
				"正在登录请稍候...", new LKHttpRequestQueueDone() {
					@Override
					public void onComplete() {
						super.onComplete();
					}
				});
	}
	private LKAsyncHttpResponseHandler getCommitHandler() {
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					// Code "0" confirms publishing and closes the screen, and "107" opens
					// NewLoginActivity while this screen stays open. Any other code shows the
					// server's msg.
					if (code.equals("0")) {
						Toast.makeText(context, "发布成功",
								Toast.LENGTH_SHORT).show();
						finish();
					} else if (code.equals("107")) {
						Intent intent = new Intent(context,
								NewLoginActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(PublicNeed.this, msg,
								Toast.LENGTH_SHORT).show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A cancelled pick leaves the previously chosen course untouched.
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case MYNEED:
				// The picker returns a CourseSencondModel in the "model" extra: its id becomes
				// course_id, which unblocks the course check on publish, and its cat_name is
				// shown.
				CourseSencondModel model=(CourseSencondModel) data.getSerializableExtra("model");
				course_id=model.id;
				course_name.setText(model.cat_name);
				break;
			default:
				break;
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	}
