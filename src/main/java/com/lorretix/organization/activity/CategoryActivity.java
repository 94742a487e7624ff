/*
 * Shows a two-level category picker: a list of first-level categories and a grid of second-level
 * ones, both fetched from the server. onCreate binds the first-level adapter, selectDefult binds
 * the grid and marks row 0, and then getData requests both levels. Tapping a first-level row
 * refetches that category's second level into the shared secondList. Tapping a grid cell returns
 * its second-level id as the activity result and closes the screen. The response handlers fill
 * firstList and secondList, which the adapters read, and then notify the adapters.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.lorretix.organization.R;
import com.lorretix.organization.adapter.CategoryFirstAdapter;
import com.lorretix.organization.adapter.SubCategoryAdapter;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.CategoryModel;
import com.lorretix.organization.view.CategoryListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends BaseActivity {

	private Context context;

	private CategoryListView listView;
	private GridView subListView;

	private CategoryFirstAdapter myAdapter;
	private SubCategoryAdapter subAdapter;

	ArrayList<CategoryModel> firstList = new ArrayList<CategoryModel>();
	ArrayList<CategoryModel> secondList = new ArrayList<CategoryModel>();

	/**
	 * Six selector drawables, handed to CategoryFirstAdapter together with firstList.
	 */
	int[] images = new int[] {

	R.drawable.category_1_selector,

	R.drawable.category_2_selector,

	R.drawable.category_3_selector,

	R.drawable.category_4_selector,

	R.drawable.category_5_selector,

	R.drawable.category_6_selector,

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		context = this;
		init();

		myAdapter = new CategoryFirstAdapter(getApplicationContext(),
				firstList, images);
		listView.setAdapter(myAdapter);
		// selectDefult creates subAdapter, which getSecondHandler notifies, so it is set up before
		// getData issues the requests.
		selectDefult();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Marks the tapped row and invalidates the list so the rows redraw their selected
				// state. It then loads the second level for that row's first-level id.
				myAdapter.setSelectedPosition(position);
				myAdapter.notifyDataSetInvalidated();

				CategoryModel model = (CategoryModel) myAdapter.getItem(position);
				getSecondData(model.getCategoryFirstId());
			}
		});
		
		getData();
	}

	private void getData() {

		// 获取分类数据
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The first second-level request uses the fixed first-level id "001" rather than an id
		// from the list, because firstList has not been filled yet when this runs.
		map.put("categoryFirstID", "001");

		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "index/categorySecond.do");
		mapend.put("paramName", map);
		LKHttpRequest req2 = new LKHttpRequest(mapend, getSecondHandler());

		HashMap<String, Object> mapend1 = new HashMap<String, Object>();
		mapend1.put("methodName", "index/categoryFirst.do");

		LKHttpRequest req1 = new LKHttpRequest(mapend1, getDataHandler());
		LKHttpRequestQueue queue = new LKHttpRequestQueue();

		// req1 (the first level) is passed to the queue before req2 (the second level for "001").
		queue.addHttpRequest(req1, req2).executeQueue("\ufffd\ufffd\ufffd\u06b5\ufffd\u00bc\ufffd\ufffd\ufffd\u053a\ufffd...",
				new LKHttpRequestQueueDone() {
					@Override
					public void onComplete() {
						// 如果全部成功
						super.onComplete();
					}
				});

	}
	
	/**
	 * Builds the same pair of requests as getData, with the same fixed "001" second-level id.
	 */
	private void getAllData(){
		// 获取分类数据
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("categoryFirstID", "001");
		
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "index/categorySecond.do");
		mapend.put("paramName", map);
		LKHttpRequest req2 = new LKHttpRequest(mapend, getSecondHandler());
		
		HashMap<String, Object> mapend1 = new HashMap<String, Object>();
		mapend1.put("methodName", "index/categoryFirst.do");
		
		LKHttpRequest req1 = new LKHttpRequest(mapend1, getDataHandler());
		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		
		queue.addHttpRequest(req1, req2).executeQueue("\ufffd\ufffd\ufffd\u06b5\ufffd\u00bc\ufffd\ufffd\ufffd\u053a\ufffd...",
				new LKHttpRequestQueueDone() {
			@Override
			public void onComplete() {
				// 如果全部成功
				super.onComplete();
			}
		});
		
	}

	private void getSecondData(String firstId) {

		// 获取二级分类数据
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("categoryFirstID", firstId);

		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "index/categorySecond.do");
		mapend.put("paramName", map);
		LKHttpRequest req2 = new LKHttpRequest(mapend, getSecondHandler());
		LKHttpRequestQueue queue = new LKHttpRequestQueue();

		// Passes null where getData passes a progress text.
		queue.addHttpRequest(req2).executeQueue(null,
				new LKHttpRequestQueueDone() {
					@Override
					public void onComplete() {
						// 如果全部成功
						super.onComplete();
					}
				});

	}

	private LKAsyncHttpResponseHandler getDataHandler() {
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				try {
					JSONObject jsonObject = new JSONObject(json);
					String code = jsonObject.getString("code");
					// Only code "1" is handled; any other code leaves firstList and the list
					// unchanged. A missing key makes getString or getJSONArray throw
					// JSONException, which is only printed.
					if (code.equals("1")) {

						JSONArray jsonArray = jsonObject
								.getJSONArray("categoryFirst");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject itemObject = (JSONObject) jsonArray
									.get(i);
							CategoryModel model = new CategoryModel();
							model.setCategoryFirstId(itemObject
									.getString("categoryFirstID"));
							model.setCategoryFirstName(itemObject
									.getString("categoryFirstName"));
							// Appends without clearing firstList, so rows from repeated successful
							// responses accumulate.
							firstList.add(model);
						}

						myAdapter.notifyDataSetChanged();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private LKAsyncHttpResponseHandler getSecondHandler() {
		return new LKAsyncHttpResponseHandler() {

			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				try {
					JSONObject jsonObject = new JSONObject(json);
					String code = jsonObject.getString("code");
					if (code.equals("1")) {

						// Clearing first makes the grid show only the latest response. For
						// example, tapping a different first-level row replaces the cells rather
						// than adding to them.
						secondList.clear();
						JSONArray jsonArray = jsonObject
								.getJSONArray("categorySecond");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject itemObject = (JSONObject) jsonArray
									.get(i);
							CategoryModel model = new CategoryModel();
							model.setCategorySecondId(itemObject
									.getString("categorySecondID"));
							model.setCategorySecondName(itemObject
									.getString("categorySecondName"));
							secondList.add(model);
						}

						subAdapter.notifyDataSetChanged();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private void init() {
		listView = (CategoryListView) findViewById(R.id.listView);
		subListView = (GridView) findViewById(R.id.subListView);
	}

	private void selectDefult() {
		myAdapter.setSelectedPosition(0);
		myAdapter.notifyDataSetInvalidated();

		subAdapter = new SubCategoryAdapter(getApplicationContext(), secondList);
		subListView.setAdapter(subAdapter);
		subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Returns the tapped second-level id to the caller under "category_second_id" with
				// RESULT_OK, then closes this screen.
				CategoryModel model = (CategoryModel) parent.getAdapter().getItem(position);
				Toast.makeText(context, model.getCategorySecondName(), Toast.LENGTH_LONG).show();
				
				Intent data = new Intent();
				data.putExtra("category_second_id", model.getCategorySecondId());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
	
	/**
	 * Keeps models whose first-level id is exactly three characters and skips any already in the
	 * result, as judged by equals. For example, ids "001", "00101" and "001" give one entry if the
	 * two "001" models are equal, or two if they are not. A null id throws NullPointerException.
	 */
	public ArrayList<CategoryModel> getFirst(ArrayList<CategoryModel> alllist) {
		ArrayList<CategoryModel> list = new ArrayList<CategoryModel>();

		for (CategoryModel model : alllist) {

			if (model.getCategoryFirstId().length() == 3) {
				if(!list.contains(model)){
					list.add(model);
				}
			}

		}
		return list;
	}

}
