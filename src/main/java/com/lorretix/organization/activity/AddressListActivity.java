/*
 * Shows the signed-in user's saved addresses in a list and reloads them from the server each time
 * the screen resumes, so changes made in the add or edit screens appear on return. onCreate reads
 * the user id and token from shared preferences, then attaches an inner adapter that renders the
 * shared addresslist field. Each row has an edit action, which passes its model to AddressUpdate,
 * and a delete action, which sends a signed request and fetches the list again when the server
 * returns code "0". Every request is signed by putting the parameters in a sorted map and adding a
 * sign value that Md5SecurityUtil computes from them.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.lorretix.organization.model.AddressListModel;
import com.lorretix.organization.util.Md5SecurityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListActivity extends BaseActivity {

	private Context context;
	/**
	 * Backing data for NewProductAdapter. The fetch handler clears and refills this same list
	 * object in place, so the adapter never needs a new reference and only has to be told with
	 * notifyDataSetChanged.
	 */
	public ArrayList<AddressListModel> addresslist = new ArrayList<AddressListModel>();
	private String uid;
	private String token;
	private ImageView backid;
	private ImageView add_pic;
	private ListView address_list;
	private NewProductAdapter newproductAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_address_list);

		context = AddressListActivity.this;

		// init must run first so that uid and token are set before any request is made, and
		// initViews must come before initEvent because initEvent attaches listeners to the views
		// it finds.
		init();
		initViews();
		initEvent();

	}

	public void init() {
		SharedPreferences preferences = ApplicationEnvironment.getInstance()
				.getPreferences();
		// If a preference is missing, the empty-string default is what gets signed and sent.
		uid = preferences.getString("user_id", "");
		token = preferences.getString("token", "");
	}

	public void initViews() {
		backid = (ImageView) findViewById(R.id.backid);
		add_pic = (ImageView) findViewById(R.id.add_pic);

		address_list = (ListView) findViewById(R.id.address_list);

		newproductAdapter = new NewProductAdapter(context);
		address_list.setAdapter(newproductAdapter);
	}

	public void initEvent() {
		backid.setOnClickListener(onClickListener);
		add_pic.setOnClickListener(onClickListener);
	}

	// button监听事件
	private android.view.View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent it;
			switch (v.getId()) {
			case R.id.backid:
				finish();
				break;
			case R.id.add_pic:
				it = new Intent(context, AddressAdd.class);
				AddressListActivity.this.startActivity(it);
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();

		// Fetching here rather than in onCreate refreshes the list on first display and again
		// after returning from AddressAdd or AddressUpdate.
		doGetAddress();
	}

	private void doGetAddress() {
		// A TreeMap keeps its keys sorted, so the signer always sees the entries in the same
		// order. sign is put last, so it is not part of its own input.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("timestamp",
				System.currentTimeMillis() / 1000 + "");
		map.put("uid", uid);
		map.put("token", token);
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));

		@SuppressWarnings("rawtypes")
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		String url = "api/stu2/user/address";
		mapend.put("methodName", url);
		mapend.put("paramName", map);
		LKHttpRequest req1 = new LKHttpRequest(mapend, getAddressHandler());

		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		// The fetch passes a message string to executeQueue, while the delete call passes null.
		queue.addHttpRequest(req1).executeQueue("正在登录请稍候...",
				new LKHttpRequestQueueDone() {

					@Override
					public void onComplete() {
						super.onComplete();
					}
				});
	}

	private LKAsyncHttpResponseHandler getAddressHandler() {
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				// The reply is parsed as a JSON object with code, msg and, on success, an rs
				// array. A missing code or msg key throws JSONException, which is only printed,
				// and the list stays as it was.
				String json = (String) obj;
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");

					// Only code "0" counts as success. Any other code shows msg in a toast and
					// keeps the previous rows.
					if (code.equals("0")) {
						JSONArray array = jobj.getJSONArray("rs");
						// Clearing before addAll replaces the rows instead of appending to them,
						// so repeated resumes do not duplicate entries.
						addresslist.clear();
						// Gson maps each rs element onto AddressListModel fields by name.
						// disableHtmlEscaping only changes serialisation, so it has no effect on
						// this parse.
						Gson gson = new GsonBuilder().disableHtmlEscaping()
								.create();
						addresslist.addAll(gson.fromJson(array.toString(),
								new TypeToken<ArrayList<AddressListModel>>() {
								}.getType()));
						newproductAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(AddressListActivity.this, msg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	// 本地adapter
	class NewProductAdapter extends BaseAdapter {
		/**
		 * The adapter holds no data of its own: its count, items and rows all read the enclosing
		 * activity's addresslist.
		 */
		private LayoutInflater inflater;
		private Context context;

		public NewProductAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return addresslist.size();
		}

		@Override
		public Object getItem(int location) {
			return addresslist.get(location);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change whenever the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			AdapterViews views;
			// A fresh row inflates the layout once and keeps its child views in the tag. A
			// recycled row reads them back from the tag, so findViewById runs only for new rows.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.address_list_item,
						null);
				views = new AdapterViews();
				views.detail_address = (TextView) convertView
						.findViewById(R.id.detail_address);
				views.is_default = (CheckBox) convertView
						.findViewById(R.id.is_default);
				views.update_address = (ImageView) convertView
						.findViewById(R.id.update_address);
				views.delete_address = (ImageView) convertView
						.findViewById(R.id.delete_address);
				convertView.setTag(views);
			} else {
				views = (AdapterViews) convertView.getTag();
			}

			final AddressListModel addressModel = addresslist.get(position);
			views.detail_address.setText(addressModel.detail_addr);
			// Any default_addr value other than "0" counts as the default address; for example,
			// "1" checks the box.
			if (addressModel.default_addr.equals("0")) {
				views.is_default.setChecked(false);
			} else {
				views.is_default.setChecked(true);
			}
			
			// Listeners are set again on every bind because a recycled row would otherwise keep a
			// listener that captured an earlier row's model.
			views.update_address.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(AddressListActivity.this,
							AddressUpdate.class);
					// The model is passed as a serializable extra, and AddressUpdate reads it back
					// with getSerializableExtra under the same key.
					it.putExtra("AddressListModel", addressModel);
					AddressListActivity.this.startActivity(it);
				}
			});
			views.delete_address.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteAddress(addressModel.id);
				}
			});

			return convertView;
		}

		/**
		 * Uses the same signing scheme as doGetAddress, with the address id added before sign so
		 * that the signature covers it.
		 */
		private void deleteAddress(final String address_id) {
			TreeMap<String, Object> map = new TreeMap<String, Object>();
			map.put("timestamp",
					System.currentTimeMillis() / 1000 + "");
			map.put("uid", uid);
			map.put("token", token);
			map.put("id", address_id);
			map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));

			@SuppressWarnings("rawtypes")
			HashMap<String, Object> mapend = new HashMap<String, Object>();
			String url = "api/stu2/user/delete_addr";
			mapend.put("methodName", url);
			mapend.put("paramName", map);
			LKHttpRequest req1 = new LKHttpRequest(mapend, getDeleteHandler());

			LKHttpRequestQueue queue = new LKHttpRequestQueue();
			queue.addHttpRequest(req1).executeQueue(null,
					new LKHttpRequestQueueDone() {

						@Override
						public void onComplete() {
							super.onComplete();
						}
					});
		}

		private LKAsyncHttpResponseHandler getDeleteHandler() {
			return new LKAsyncHttpResponseHandler() {

				@Override
				public void successAction(Object obj) {
					String json = (String) obj;
					try {
						JSONObject jobj = new JSONObject(json);
						String code = jobj.getString("code");
						String msg = jobj.getString("msg");

						// On success the whole list is fetched again rather than the row being
						// removed locally, so the display matches what the server holds.
						if (code.equals("0")) {
							doGetAddress();
						} else {
							Toast.makeText(AddressListActivity.this, msg, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
		}

		/**
		 * Holds one row's child views and is stored as that row's tag.
		 */
		public class AdapterViews {
			public TextView detail_address;
			public CheckBox is_default;
			public ImageView update_address;
			public ImageView delete_address;

		}
	}
}
