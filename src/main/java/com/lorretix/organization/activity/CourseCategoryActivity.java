/*
 * Two-level course category picker with a list of first-level categories and a grid of their
 * children that is rebuilt each time a parent is selected. Categories are fetched once in
 * onCreate. The response refills the shared firstList behind the list adapter and then preselects
 * the parent given by the "postion" extra. Tapping a child either returns it to the caller as a
 * result or opens the search list for it, depending on the "from" extra.
 */
package com.lorretix.organization.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorretix.organization.R;
import com.lorretix.organization.adapter.CourseFirstAdapter;
import com.lorretix.organization.adapter.CourseSecondAdapter;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.CourseFirstModel;
import com.lorretix.organization.model.CourseSencondModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseCategoryActivity extends BaseActivity {
 	private ListView listView;
	private GridView subListView;
	private ImageView  btn_back;
	private CourseFirstAdapter myAdapter;
	private CourseSecondAdapter subAdapter;
	private Context context;
	/**
	 * 1 returns the picked child with RESULT_OK; 0, the default, opens SearchListActivityUpdate;
	 * any other value makes child taps do nothing.
	 */
	private int from;
	/**
	 * Index of the parent to preselect once data arrives; it defaults to 0, the first category.
	 */
	private int postion;
	/**
	 * The adapter holds this same list instance, so the handler's clear and addAll appear after
	 * notifyDataSetChanged without building a new adapter.
	 */
	ArrayList<CourseFirstModel> firstList=new ArrayList<CourseFirstModel>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);	
		context=this;
		from=getIntent().getIntExtra("from", 0);
		postion=getIntent().getIntExtra("postion", 0);
		init();
		// Created before getData so the handler always has an adapter to notify; init must run
		// first because listView is looked up there.
		myAdapter = new CourseFirstAdapter(context, firstList);
	    listView.setAdapter(myAdapter);
	    btn_back=(ImageView)findViewById(R.id.btn_back);
	    btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    		@Override
	    		public void onItemClick(AdapterView<?> parent, final View view,
	    				 int position, long id) {
	    	    myAdapter.setSelectedPosition(position);
	    		// Invalidates the rows so the highlight moves to the newly selected parent.
	    		myAdapter.notifyDataSetInvalidated();
	    		final	CourseFirstModel model=(CourseFirstModel) myAdapter
	    					.getItem(position);
	    		// A fresh child adapter is built per tap; model is captured as final, so the grid
	    		// listener below indexes the children of the parent tapped here.
	    		subAdapter=new CourseSecondAdapter(CourseCategoryActivity.this,
	    				model.children);
	    		subListView.setAdapter(subAdapter);
	    		subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    				@Override
	    				public void onItemClick(AdapterView<?> parent, View view,
	    						int position, long id) {
	    					// Example: with from 1, a tap on child 2 returns children.get(2) as
	    					// the "model" extra and closes; with from 0 it opens the search list
	    					// with that child's id and cat_name and also closes.
	    					if(from==1){
	    						CourseSencondModel item = model.children.get(position);
	    						Intent intent = new Intent();
	    						intent.putExtra("model", item);
	    						CourseCategoryActivity.this.setResult(Activity.RESULT_OK, intent);
	    						finish();
	    					}else if(from==0){
	    						CourseSencondModel item = model.children.get(position);
	    						Intent intent = new Intent(context,SearchListActivityUpdate.class);
	    						intent.putExtra("cat_id", item.id);
								intent.putExtra("cat_name", item.cat_name);
	                            startActivity(intent);
	    						finish();
	    					}
	    	            }
	    	        }
	    		);
	    			}
	    		}
	    );
		getData();
	}

	
	private void getData() {
		// The request carries only a method name and no parameters.
		HashMap<String, Object> mapend=new HashMap<>();
		mapend.put("methodName",
		 "api/app/catgroud");
		LKHttpRequest req1 = new LKHttpRequest(mapend,
				getCategoryHandler());
		LKHttpRequestQueue req_queue1 = new LKHttpRequestQueue();
		// The string is the progress text shown while the categories load.
		req_queue1.addHttpRequest(req1).executeQueue("请求数据中",
				new LKHttpRequestQueueDone() {
					@Override
					public void onComplete() {
						super.onComplete();
					}
				});

	}
	private void init() {
		listView = (ListView) findViewById(R.id.listView);
		subListView = (GridView) findViewById(R.id.subListView);
	}
	/**
	 * Repeats the tap logic for a given index, so the grid is filled and the highlight set without
	 * a user tap.
	 */
	private void selectDefult(int postion){
    			myAdapter.setSelectedPosition(postion);
        		myAdapter.notifyDataSetInvalidated();
        		final CourseFirstModel model=(CourseFirstModel) myAdapter
        					.getItem(postion);
        	   subAdapter=new CourseSecondAdapter(CourseCategoryActivity.this,
        				firstList.get(postion).children);
    		   subListView.setAdapter(subAdapter);
               subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    				@Override
    				public void onItemClick(AdapterView<?> parent, View view,
    						int position, long id) {
    					if(from==1){
    						CourseSencondModel item = model.children.get(position);
    						Intent intent = new Intent();
    						intent.putExtra("model", item);
    						CourseCategoryActivity.this.setResult(Activity.RESULT_OK, intent);
    						finish();
    					}else if(from==0){
    						CourseSencondModel item = model.children.get(position);
    						Intent intent = new Intent(context,SearchListActivityUpdate.class);
    						intent.putExtra("cat_id", item.id);
							intent.putExtra("cat_name", item.cat_name);
                            startActivity(intent);
    						finish();
    					}
    	            }
    	        }
    		);
	}
	private LKAsyncHttpResponseHandler getCategoryHandler() {
		return new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				String json=(String)obj;
				try {
					JSONObject jobj=new JSONObject(json);
					String code=jobj.getString("code");
					String msg=jobj.getString("msg");
					// Any code other than "0" is ignored silently, leaving the list as it was.
					if(code.equals("0")){
						JSONArray array=jobj.getJSONArray("rs");
						Gson gson = new
								GsonBuilder().disableHtmlEscaping()
								.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						// Clearing first keeps a repeated response from duplicating entries.
						firstList.clear();
						firstList.addAll(gson.fromJson(array.toString(), new TypeToken<ArrayList<CourseFirstModel>>() {}.getType()));
						myAdapter.notifyDataSetChanged();
						// Preselects only when the index exists: postion 2 with five categories
						// selects the third, while with two categories nothing is selected and the
						// grid stays empty.
						if(postion<firstList.size()){
							selectDefult(postion);
						}
					}
				} catch (JSONException e) {
					// Bad JSON is only logged, and the list keeps whatever it held before.
					e.printStackTrace();
				}
			}
		};
	}
}
