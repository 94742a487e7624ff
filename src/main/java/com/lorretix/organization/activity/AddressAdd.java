/*
 * Lets the user add a shipping address by choosing a region from a city popup, typing a detailed
 * address and optionally marking it as default. On creation it reads uid and token, wires the
 * views and requests the region list, whose handler fills provinceList for the popup. Picking a
 * city in the popup stores its parent id and own id as province and city. Saving validates region
 * and detail text, then posts a signed add-address request and closes the screen when the server
 * reports success.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.lorretix.organization.model.CityItem;
import com.lorretix.organization.model.Province;
import com.lorretix.organization.util.Md5SecurityUtil;
import com.lorretix.organization.util.OnPopCityClick;
import com.lorretix.organization.view.CityPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdd extends BaseActivity {
	private ImageView btn_back, save_address;
	private CheckBox is_default;
	private Context context;
	private String uid, token;
	private EditText detail_address;
	private TextView select_addr;
	/**
	 * 1 when the default checkbox is ticked, 0 otherwise; it starts at 0 until the box changes.
	 */
	public int default_addr;
	private RelativeLayout select_tag;
	/**
	 * Both come from the popup pick: addr_prov is the chosen item's parent_id and addr_city its
	 * id.
	 */
	public String addr_prov, addr_city;
	protected String detail_text;
	private CityPopWindow pop;
	public CityItem cityItem;
	/**
	 * Filled by the region response and passed to the popup each time it opens.
	 */
	ArrayList<Province> provinceList = new ArrayList<Province>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_add);
		context = this;
		init();
		initViews();
		initEvent();
		// The region request is issued before the popup exists; the popup only reads provinceList
		// when opened.
		doGetArea();
		pop = new CityPopWindow(context,new OnPopCityClick() {
			
			@Override
			public void onPopupMenuClick(CityItem itemModel) {
				select_addr.setText(itemModel.full_name);
				addr_prov = itemModel.parent_id;
				addr_city = itemModel.id;
			}
		});
	}
	
	public void init() {
		uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
	}
	
	public void initViews() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		is_default = (CheckBox) findViewById(R.id.is_default);
		save_address = (ImageView) findViewById(R.id.save_address);
		detail_address = (EditText) findViewById(R.id.detail_address);
		
		select_addr = (TextView) findViewById(R.id.select_addr);
		select_tag = (RelativeLayout) findViewById(R.id.select_tag);
	}
	
	public void initEvent() {
		btn_back.setOnClickListener(onClickListener);
		is_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					default_addr = 1;
				}else{
					default_addr = 0;
				}
			}
		});
		save_address.setOnClickListener(onClickListener);
		select_tag.setOnClickListener(onClickListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void doSaveAddress(){
		TreeMap<String, Object> map = new TreeMap<String,Object>();
		// Keys are sorted by the TreeMap, and the signature is computed over all of them before
		// "sign" is added; default_addr goes in as an Integer rather than a string.
		map.put("timestamp", System.currentTimeMillis() / 1000 + "");
		map.put("uid", uid);
		map.put("token", token);
		map.put("addr_prov", addr_prov);
		map.put("addr_city", addr_city);
		map.put("detail_addr", detail_text);
		map.put("default_addr", default_addr);
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));

		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/stu2/user/add_address");
		mapend.put("paramName", map);

		LKHttpRequest req1 = new LKHttpRequest(mapend, saveHandler());
		new LKHttpRequestQueue().addHttpRequest(req1).executeQueue(null,
				new LKHttpRequestQueueDone() {

					@Override
					public void onComplete() {
						super.onComplete();

					}
				});
	}
	private LKAsyncHttpResponseHandler saveHandler() {
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				JSONObject jobj;
				try {
					jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					if (code.equals("0")) {
						// A code of "0" closes the screen; any other code shows the server's
						// message and keeps the form.
						finish();
					} else {
						Toast.makeText(AddressAdd.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.select_tag:
				// The popup opens only after the region list has arrived with at least one
				// province; earlier taps do nothing.
				if (pop != null && provinceList.size()!=0) {
					pop.builder(provinceList);
					pop.show();
				}
				break;
			case R.id.save_address:
				// Validation order: a missing region is reported first, then empty detail text;
				// only when both pass is the request sent.
				detail_text = detail_address.getText().toString();
				if(addr_prov==null||addr_prov.length()==0){
					Toast.makeText(context, "请选择地区", Toast.LENGTH_SHORT).show();
				}else if (detail_text.length()==0) {
					Toast.makeText(context, "请填写详细地址", Toast.LENGTH_SHORT).show();
				}else {
					doSaveAddress();
				}
				break;
			}
		}
	};
	
	private void doGetArea() {

		// The region request has no parameter map and no signature.
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/app/reg_area");
		LKHttpRequest req1 = new LKHttpRequest(mapend, getHandler());
		new LKHttpRequestQueue().addHttpRequest(req1).executeQueue(null,
				new LKHttpRequestQueueDone() {

					@Override
					public void onComplete() {
						super.onComplete();

					}
				});

	}

	private LKAsyncHttpResponseHandler getHandler() {
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				JSONObject jobj;
				try {
					jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					if (code.equals("0")) {
						// Clearing first means a repeated response replaces the list rather than
						// appending duplicates.
						provinceList.clear();
						JSONArray jsonArray =jobj.getJSONArray("rs");
						// HTML escaping is disabled so characters such as '<' or '&' in region
						// names are not turned into escape sequences during Gson processing.
						Gson gson = new GsonBuilder().disableHtmlEscaping().create();
						provinceList.addAll(gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<Province>>() {}.getType()));
					} else {
						Toast.makeText(AddressAdd.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

}
