/*
 * Shows a grid of 21 placeholder cells, each sized from the screen width, and also holds the
 * login, register and forgot-password handlers. onCreate fills acitivityList and then attaches the
 * adapter, which uses that list only for its size. A login request is sent only when both fields
 * are non-empty. A response code of "1" stores the entered credentials in preferences and closes
 * the screen.
 */
package com.lorretix.organization.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.Modle;
import com.lorretix.organization.util.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowGridViewActivity extends BaseActivity{
	
	private MyAdapter adapter;
	private Context context;
	private EditText username,userpwd;
	private TextView login_btn_textview;
	private LinearLayout  forgetpw_btn,register_btn;	
	private List <Modle>acitivityList = new ArrayList<Modle>();
	/**保存登录用户名*/
	private String username_text;
	/**保存登录密码*/
	private String userpwd_text;
	/**忘记密码*/
	public static final String forgetTag="com.lorretix.organization.organization.activity.forgetActivity";
	/**注册*/
	public static final String registerTag="com.lorretix.organization.organization.activity.registerActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gridview);
		// Fills the list with 21 entries, giving 21 grid cells; each entry has is_up set to true.
		for(int i=0;i<21;i++){
			Modle modle = new Modle();
			modle.is_up = true;
			acitivityList.add(modle);
		}
		context = this;
		initViews();
	}
	
	public void initViews(){
		
		GridView grid = (GridView) findViewById(R.id.show_grid);
		adapter =new MyAdapter(context);
		grid.setAdapter(adapter);
		// notifyDataSetChanged is called right after the adapter is attached.
		adapter.notifyDataSetChanged();
	}

	public void initEvent(){
		login_btn_textview.setOnClickListener(onClickListener);
		forgetpw_btn.setOnClickListener(onClickListener);
		register_btn.setOnClickListener(onClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}	
	public void doForgetPassWord(){
		// Opens RegisterActivity for both forgot-password and registration; the "Tag" extra
		// (forgetTag or registerTag) tells them apart.
		Intent intent = new Intent(this, RegisterActivity.class);
		intent.putExtra("Tag", forgetTag);
		startActivity(intent);
	}
	private  View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Chooses the action by the clicked view's id; unknown ids do nothing.
			switch (v.getId()) {
			case R.id.ab_login_btn_id:
				doLogin();
				break;
			case R.id.ab_register_btn_id:
				goToRegister();
				break;
			case R.id.ab_forgetpw_btn_id:
				doForgetPassWord();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 执行登录
	 */
	private void doLogin() {
		// Copied into fields so that the login handler can save exactly what was submitted once
		// the response arrives.
		username_text = username.getText().toString();
		userpwd_text = userpwd.getText().toString();
		if (checkNameAndPwdValue(username_text,userpwd_text)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Sent as MobileNo and Password under the login2 endpoint, using the same
			// methodName/paramName envelope.
			map.put("MobileNo", username.getText().toString());
			map.put("Password", userpwd.getText().toString());
			HashMap<String,Object> mapend=new HashMap<String,Object>();
			mapend.put("methodName","api/app/login2");
			mapend.put("paramName", map);
			LKHttpRequest req1 = new LKHttpRequest(mapend, getLoginHandler());
			LKHttpRequestQueue queue = new LKHttpRequestQueue();
			queue.addHttpRequest(req1)
			.executeQueue("正在登录请稍候...", new LKHttpRequestQueueDone() {
				@Override
				public void onComplete() {
					super.onComplete();
				}
			});
		}
	}
	
	/**
	 * 跳转注册
	 */
	private void goToRegister(){
		Intent intent = new Intent(this, RegisterActivity.class);
		intent.putExtra("Tag", registerTag);
		startActivity(intent);
	}
	/**
	 * Returns true only when both values are non-empty. The username is checked first, so when
	 * both are empty only the username prompt appears.
	 */
	private boolean checkNameAndPwdValue(String username,String userpwd){
		if (username.length() == 0) {
			showToast("请输入用户名");

		} else if (userpwd.length() == 0) {
			showToast("请输入密码");
		} else {
			return true;
		}
		return false;
	}
	private LKAsyncHttpResponseHandler getLoginHandler() {
		return new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object o) {
				String json = (String) o;
				JSONObject jobj;
				try {
					jobj = new JSONObject(json);
					
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					// Here "1" means success. commit writes the preferences before finish closes
					// the screen; any other code only shows msg.
					if (code.equals("1")) {
						SharedPreferences.Editor editor = ApplicationEnvironment.getInstance().getPreferences().edit();
						editor.putString("username", username_text);
						editor.putString("password", userpwd_text);
						editor.commit();
						finish();
					}else{
						Toast.makeText(ShowGridViewActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}	

	public class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Activity context;
		/**构造函数*/
		public MyAdapter(Context context){
			// The constructor casts its Context to Activity, so passing anything that is not an
			// Activity throws ClassCastException.
			this.context=(Activity)context;
			inflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return acitivityList.size();
		}
		@Override
		public Object getItem(int location) {
			return acitivityList.get(location);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			AdapterViews views = null;
			if (convertView == null) {
				convertView=inflater.inflate(R.layout.coure,null);
				views = new AdapterViews();
				views.coure = (TextView) convertView.findViewById(R.id.show_id);
				convertView.setTag(views);
			}else {
				views = (AdapterViews) convertView.getTag();
			}
			Modle modle = acitivityList.get(position);

			// Each cell is a square one eighth of the screen width
			int fill_width = ScreenUtil.getWindowsWidth(context);

			ViewGroup.LayoutParams layoutParams = views.coure.getLayoutParams();
			layoutParams.height = fill_width/8;
			layoutParams.width = fill_width/8;
			views.coure.setLayoutParams(layoutParams);
			// One-pixel padding on every side; the same LayoutParams object is then set on the
			// cell itself as well as on its text view.
			convertView.setPadding(1,1,1,1);
			convertView.setLayoutParams(layoutParams);

			return convertView;
		}
		/**
		 * Holds the cell's text view so recycled cells skip findViewById.
		 */
		public class AdapterViews {
			public TextView coure;
		}
	}
}
