/*
 * Shows a list of areas fetched from the server every time it loads, with no cached copy.
 * Construction inflates the shared city-list layout, binds the public aList to a CityListAdapter
 * and calls reload. reload clears the list and queues one request whose method name comes from
 * Constants.area(). The reply is parsed into a BaseDataModel<AreaModel>, and its Rows replace the
 * contents of aList before the adapter is notified. A null parse result shows a toast, and
 * malformed JSON is logged, leaving the list unchanged.
 */
package com.lorretix.organization.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lorretix.organization.R;
import com.lorretix.organization.adapter.CityListAdapter;
import com.lorretix.organization.client.Constants;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.AreaModel;
import com.lorretix.organization.model.BaseDataModel;

import java.util.ArrayList;
import java.util.HashMap;

public class CityListView extends LinearLayout {
	private Context context = null;
	private LayoutInflater inflater = null;
	private MyListView mCityLit;
	/**
	 * Shared with the adapter by reference, so it is cleared and refilled in place instead of
	 * being replaced.
	 */
	public ArrayList<AreaModel> aList = new ArrayList<AreaModel>();
	private ProgressDialog pgView;
	private CityListAdapter cityadapter;
	private MyLetterListView letterListView;
	private TextView overlay;
	private OverlayThread overlayThread;
	private Handler handler;
	/**
	 * Overwritten by each reply; holds the latest parsed response, or null after an empty one.
	 */
	private BaseDataModel<AreaModel> baseModel = new BaseDataModel<AreaModel>();

	private int nextPn = 1;
	private int pn = 1;
	private HashMap<String, String> param = new HashMap<String, String>();

	public CityListView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public CityListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		
		inflater = LayoutInflater.from(context);
		// Inflates into this view itself, so the lookups below search the newly added children.
		inflater.inflate(R.layout.view_city_list, this);
		overlay = (TextView) findViewById(R.id.overlay);
		mCityLit = (MyListView) findViewById(R.id.city_list);
		letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
		cityadapter = new CityListAdapter(context,aList);
		mCityLit.setAdapter(cityadapter);
		reload();
	}

	public MyListView getListView() {
		return mCityLit;
	}

	/**
	 * Clearing before the request means the list shows empty until the reply arrives.
	 */
	public void reload() {
		aList.clear();
		refreshPData();
	}

	
	/**
	 * Sends only a method name, with no paramName map, unlike the city request elsewhere in this
	 * package.
	 */
	private void refreshPData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("methodName", Constants.area());
		LKHttpRequest request = new LKHttpRequest(params, getPHandler());
		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		queue.addHttpRequest(request).executeQueue(null,
				new LKHttpRequestQueueDone() {
					@Override
					public void onComplete() {
						super.onComplete();
					}
				});
		
	}

	private LKAsyncHttpResponseHandler getPHandler() {
		return new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				System.out.println(json);
				try {
					Gson gson=new GsonBuilder().disableHtmlEscaping().create();
					// The anonymous TypeToken keeps the generic AreaModel type, so Rows is filled
					// with AreaModel objects rather than maps.
					baseModel=gson.fromJson(json, new TypeToken<BaseDataModel<AreaModel>>(){}.getType());
					// Gson returns null for an empty body, which is the case caught here before
					// Rows is read.
					if (baseModel == null) {
						Toast.makeText(context, "获取异常", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					aList.clear();
					// Only the Rows field of the reply is shown; addAll copies its elements into
					// the shared list.
					aList.addAll(baseModel.Rows);
					cityadapter.notifyDataSetChanged();

				} catch (JsonSyntaxException e) {
					 Log.e("iws", "转化json异常" +e);
				}

			}

		};
	}

	/**
	 * Jumps the list to the first row of the touched letter, using CityListAdapter's static
	 * alphaIndexer; letters with no entry do nothing.
	 */
	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			if (CityListAdapter.alphaIndexer.get(s) != null) {
				int position = CityListAdapter.alphaIndexer.get(s);
				mCityLit.setSelection(position);
				overlay.setText(CityListAdapter.sections[position]);
				overlay.setVisibility(View.VISIBLE);
				handler.removeCallbacks(overlayThread);
				// Reposting after removing the pending hide keeps the overlay up until 1500 ms
				// after the last touch.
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
