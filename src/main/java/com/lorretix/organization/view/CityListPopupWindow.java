/*
 * Shows a list of cities loaded from a cached copy or from the server, with an optional item-click
 * listener. Construction inflates the layout, binds the public aList to a CityListPopUpAdapter and
 * loads at once. loadData first reads the "cityList" JSON string from the app preferences. Only
 * when nothing is stored does it queue a "city/getRegion.do" request; its handler fills aList from
 * the reply and writes the list back to the same key. After the first successful reply, later
 * loads come from preferences. aList is always refilled in place, so the adapter keeps working on
 * the same list object.
 */
package com.lorretix.organization.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorretix.organization.R;
import com.lorretix.organization.adapter.CityListAdapter;
import com.lorretix.organization.adapter.CityListPopUpAdapter;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.City;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityListPopupWindow extends LinearLayout {
	private Context context = null;
	private LayoutInflater inflater = null;
	private MyListView mCityLit;
	/**
	 * Shared with the adapter by reference; every load clears and refills this instance rather
	 * than assigning a new one.
	 */
	public ArrayList<City> aList = new ArrayList<City>();
	private ProgressDialog pgView;
	private CityListPopUpAdapter cityadapter;
	private MyLetterListView letterListView;
	private TextView overlay;
	private OverlayThread overlayThread;
	private Handler handler;
	private AdapterView.OnItemClickListener clickListener;

	private int nextPn = 1;
	private int pn = 1;
	private HashMap<String, String> param = new HashMap<String, String>();

	public CityListPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * The listener is stored before initView because initView installs it on the list; the
	 * AttributeSet constructor leaves it null, so rows there get no click handler.
	 */
	public CityListPopupWindow(Context context,
			AdapterView.OnItemClickListener clickListener) {
		super(context);
		this.context = context;
		this.clickListener = clickListener;
		initView();
	}

	private void initView() {
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_city_list, this);
		overlay = (TextView) findViewById(R.id.overlay);
		mCityLit = (MyListView) findViewById(R.id.city_list);
		letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
		cityadapter = new CityListPopUpAdapter(context, aList);
		mCityLit.setAdapter(cityadapter);
		mCityLit.setOnItemClickListener(clickListener);
		reload();
	}

	public MyListView getListView() {
		return mCityLit;
	}

	/**
	 * On the network path the list stays empty until the reply arrives; on the cache path loadData
	 * clears it again before refilling.
	 */
	public void reload() {
		aList.clear();
		loadData(1);
	}

	private LKAsyncHttpResponseHandler getPHandler() {
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				System.out.println(json);
				try {
					JSONObject jsonobj = new JSONObject(json);
					// The code is compared as a string, so only a literal "1" counts as success;
					// any other value shows the server's "msg" text as a toast.
					if (jsonobj.getString("code").equals("1")) {
						JSONArray jsonArray = jsonobj.getJSONArray("cityList");
						Gson gson = new GsonBuilder().disableHtmlEscaping()
								.create();
						// Clearing first makes the reply replace the list rather than append to
						// it.
						aList.clear();
						aList.addAll(gson.fromJson(jsonArray.toString(),
								new TypeToken<ArrayList<City>>() {
								}.getType()));
						cityadapter.notifyDataSetChanged();
						// cache the city list so later loads skip the request
						SharedPreferences.Editor e = ApplicationEnvironment.getInstance()
								.getPreferences().edit();
						// The list is written back with the same Gson instance, and this is the
						// value loadData reads on its next call.
						e.putString("cityList", gson.toJson(aList));
						e.commit();
					} else {
						Toast.makeText(context, jsonobj.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};
	}

	/**
	 * The page argument does not affect the request or the cache lookup.
	 */
	public void loadData(int page) {

		String json = ApplicationEnvironment.getInstance().getPreferences()
				.getString("cityList", "");
		// getString returns the default given here when no list has been cached yet.
		if (json.length() == 0) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// The request body is nested: methodName names the endpoint and paramName carries this
			// map of its parameters.
			hashMap.put("levelType", 3);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("methodName", "city/getRegion.do");
			params.put("paramName", hashMap);
			LKHttpRequest request = new LKHttpRequest(params, getPHandler());
			LKHttpRequestQueue queue = new LKHttpRequestQueue();
			queue.addHttpRequest(request).executeQueue(null,
					new LKHttpRequestQueueDone() {

						@Override
						public void onComplete() {
							super.onComplete();
						}

					});
		} else {
			aList.clear();
			// Gson needs the TypeToken to rebuild a typed ArrayList<City> instead of a list of
			// generic maps.
			aList.addAll(new Gson().fromJson(json,
					new TypeToken<ArrayList<City>>() {
					}.getType()));
			cityadapter.notifyDataSetChanged();
		}

	}

	/**
	 * Maps a touched index letter to a list position through CityListAdapter's static
	 * alphaIndexer; letters with no entry are ignored.
	 */
	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			if (CityListAdapter.alphaIndexer.get(s) != null) {
				int position = CityListAdapter.alphaIndexer.get(s);
				mCityLit.setSelection(position);
				overlay.setText(CityListAdapter.sections[position]);
				overlay.setVisibility(View.VISIBLE);
				handler.removeCallbacks(overlayThread);
				// Removing the pending hide before posting again keeps the overlay visible until
				// 1500 ms after the last letter change.
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}

	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}
}
