/*
 * Edits one existing address received as a serialized AddressListModel extra: the user can change
 * the region, the detail text and the default flag, then the change is posted and the screen
 * closes on success. onCreate reads the credentials, fills the form from the model, starts loading
 * the full region list, and builds a CityPopWindow whose pick callback overwrites addr_prov and
 * addr_city. The region picker opens only once that list has loaded into provinceList. Saving
 * checks the region and the detail text, then sends a signed update carrying the model's id. The
 * loaded region list is also cached as JSON in preferences under areastr.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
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
import com.wx.wheelview.widget.WheelView;
import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.AddressListModel;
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

public class AddressUpdate extends BaseActivity {

	private Context context;
	private String uid;

	private String token;
	/**
	 * addr_prov and addr_city start as the model's stored ids and are replaced by whatever the
	 * picker returns. Both must be non-empty before the address can be saved.
	 */
	private String addr_prov;
	private String addr_city;
	private TextView address_detail;
	private AddressListModel address_model;

	private ImageView btn_back;
	private RelativeLayout select_tag;
	private CheckBox is_default;
	private ImageView save_address;
	private EditText detail_address;

	/**
	 * Mirrors the checkbox as 1 or 0. It goes into the parameter map as a boxed Integer, not as a
	 * string.
	 */
	public int default_addr;

	protected String detail_text;

	/**
	 * Filled by the area response and handed to the popup. It stays empty until that request
	 * succeeds.
	 */
	ArrayList<Province> provinceList = new ArrayList<Province>();

	private CityPopWindow pop;

	private String areastr = "";
	public CityItem cityItem;
	private WheelView mainWheelView;
	private WheelView subWheelView;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.address_update);

		context = AddressUpdate.this;
		Intent intent = getIntent();
		// The extra must be present, because initViews reads address_model straight away.
		address_model = (AddressListModel) intent.getSerializableExtra("AddressListModel");
		

		init();
		initViews();
		initEvent();

		// The area request runs asynchronously, so a tap on the region row before it succeeds
		// finds provinceList empty.
		doGetArea();

		// 地址选择窗口
		pop = new CityPopWindow(context, new OnPopCityClick() {

			@Override
			public void onPopupMenuClick(CityItem itemModel) {
				// The picked item's parent_id is used as the province and its own id as the city,
				// and its full_name replaces the displayed region text.
				address_detail.setText(itemModel.full_name);
				addr_prov = itemModel.parent_id;
				addr_city = itemModel.id;
			}
		});
	}

	public void init() {
		SharedPreferences preferences = ApplicationEnvironment.getInstance()
				.getPreferences();
		uid = preferences.getString("user_id", "");
		token = preferences.getString("token", "");
		// The cached area JSON is read into areastr, but the list the picker shows always comes
		// from the fresh request.
		areastr = preferences.getString("areastr", "");
	}

	public void initViews() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		select_tag = (RelativeLayout) findViewById(R.id.select_tag);
		is_default= (CheckBox) findViewById(R.id.is_default);
		save_address= (ImageView) findViewById(R.id.save_address);
		detail_address = (EditText) findViewById(R.id.detail_address);
		address_detail= (TextView) findViewById(R.id.address_detail);
		
		// As on the list screen, only "0" means "not default". default_addr is set together with
		// the box so that it is correct even if the user never touches the checkbox.
		if(address_model.default_addr.equals("0")){
			default_addr=0;
			is_default.setChecked(false);
		}else{
			is_default.setChecked(true);
			default_addr=1;
		}
		detail_address.setText(address_model.detail_addr);
		// The displayed text is the province name followed directly by the city name with no
		// separator; for example, "A" and "B" give "AB".
		address_detail.setText(address_model.prov_name+address_model.city_name);
		addr_prov=address_model.addr_prov;
		addr_city=address_model.addr_city;
	}

	public void initEvent() {
		btn_back.setOnClickListener(onClickListener);
		
		// This listener is attached after initViews has set the initial checked state, so that
		// earlier setChecked call does not reach it.
		is_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					default_addr=1;
				}else{
					default_addr=0;
				}
			}
		});
		
		save_address.setOnClickListener(onClickListener);
		select_tag.setOnClickListener(onClickListener);
	}

	// button监听事件
	private android.view.View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.select_tag:

				// 地址选择窗口
				if (pop == null || provinceList.size() == 0) {
				} else {
					pop.builder(provinceList);
					pop.show();
				}
				break;
			case R.id.save_address:
				// The text is not trimmed, so a detail made only of spaces passes the length
				// check.
				detail_text=detail_address.getText().toString();
				// The region is checked first, so when both the region and the detail are empty
				// only the region toast appears.
				if (addr_prov == null || addr_city == null
						|| addr_prov.length() == 0 || addr_city.length() == 0) {
					Toast.makeText(context,
							"请选择地区",
							Toast.LENGTH_SHORT).show();
				} else {
					if (detail_text.length() == 0) {
						Toast.makeText(context,
								"请填写详细地址", Toast.LENGTH_SHORT).show();
					} else {
						doUpdateAddress();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void doUpdateAddress() {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("timestamp",
				System.currentTimeMillis() / 1000 + "");
		map.put("uid", uid);
		map.put("token", token);
		map.put("addr_prov", addr_prov);
		map.put("addr_city", addr_city);
		map.put("id", address_model.id);
		map.put("detail_addr", detail_text);
		map.put("default_addr", default_addr);
		// id, detail_addr and default_addr are all in the map before sign is computed, so each one
		// is part of the signed set.
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));

		@SuppressWarnings("rawtypes")
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		String url = "api/stu2/user/update_addr";
		mapend.put("methodName", url);
		mapend.put("paramName", map);
		LKHttpRequest req1 = new LKHttpRequest(mapend, saveHandler());

		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		queue.addHttpRequest(req1).executeQueue(null,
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
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");

					// On code "0" the screen closes, and AddressListActivity fetches again in
					// onResume, which is how the edit shows up in the list.
					if (code.equals("0")) {
						finish();
					} else {
						Toast.makeText(AddressUpdate.this, msg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	// 获取全部地区
	private void doGetArea() {
		@SuppressWarnings("rawtypes")
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		// Unlike the user calls, this request carries no paramName and no sign.
		String url = "api/app/reg_area";
		mapend.put("methodName", url);
		LKHttpRequest req1 = new LKHttpRequest(mapend, getHandler());

		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		queue.addHttpRequest(req1).executeQueue(null,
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
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					Log.e("msg", json);
					if (code.equals("0")) {
						provinceList.clear();
						JSONArray jsonArray = jobj.getJSONArray("rs");
						Gson gson = new GsonBuilder()
								.disableHtmlEscaping().create();
						provinceList.addAll(gson.fromJson(
								jsonArray.toString(),
								new TypeToken<ArrayList<Province>>() {
								}.getType()));

						SharedPreferences.Editor editor = ApplicationEnvironment
								.getInstance().getPreferences().edit();
						// The parsed list is serialised again with the same Gson and committed
						// synchronously under areastr, replacing any earlier cache.
						editor.putString("areastr",
								gson.toJson(provinceList));
						editor.commit();

					} else {
						Toast.makeText(AddressUpdate.this, msg, Toast.LENGTH_SHORT)
								.show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}


}
