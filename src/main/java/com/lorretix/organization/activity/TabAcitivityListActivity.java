/*
 * Shows a pull-to-refresh grid of activities for the area stored in preferences, ten per page,
 * with pulls enabled from both ends. The page field names the next page to fetch. A header pull
 * clears the list and resets page to 1. A footer pull fetches the next page unless page has passed
 * the server's totalPage. Each successful load appends rows and advances page. Taps open the
 * detail screen with the chosen model, or the login screen when no user id is stored.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.Constants;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.ActivityModel;
import com.lorretix.organization.model.ListBaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "活动" tab: the public activities of the user's area (Constants.Activity), the same rows as
 * MyAcitivityListActivity. Pulling down reloads page 1, pulling up appends the next page.
 */
public class TabAcitivityListActivity extends BaseActivity {
	private Context context;
	private String uid;
	private PullToRefreshGridView mPullRefreshListView;
	private ImageView nodate;
	private List<ActivityModel> acitivityList = new ArrayList<ActivityModel>();
	/**
	 * Replaced by each successful reply; its totalPage decides when footer pulls stop.
	 */
	private ListBaseModel<ActivityModel> baseModel = new ListBaseModel<ActivityModel>();
	private BaseAdapter adapter;
	/**
	 * Next page to request; starts at 1.
	 */
	private int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_activity_list);
		context = this;
		nodate = (ImageView) findViewById(R.id.nodate);
		mPullRefreshListView = (PullToRefreshGridView) findViewById(R.id.refresh_activity_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Header pull: the list is cleared before the request, so the reply for page 1
				// replaces the old rows instead of extending them.
				if (refreshView.isHeaderShown()) {
					acitivityList.clear();
					page = 1;
					loadInfo();
				} else if (page > baseModel.totalPage) {
					Toast.makeText(context, "已经最后一页", Toast.LENGTH_SHORT).show();
					// Ends the pull animation here, because no request will end it.
					mPullRefreshListView.onRefreshComplete();
				} else {
					loadInfo();
				}
			}
		});
		GridView listview = mPullRefreshListView.getRefreshableView();
		adapter = new BaseAdapter() {
			public int getCount() {
				return acitivityList.size();
			}

			public Object getItem(int position) {
				return acitivityList.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Rows are inflated only when there is no view to recycle. Every field is
					// rebound each time, so a recycled row shows its new model.
					convertView = View.inflate(context, R.layout.activity_list_item_update, null);
				}
				ActivityModel model = acitivityList.get(position);
				((TextView) convertView.findViewById(R.id.sho_name)).setText(model.act_name);
				((TextView) convertView.findViewById(R.id.kanid)).setText(model.view_counts);
				((TextView) convertView.findViewById(R.id.share)).setText(model.share_counts);
				ImageLoader.getInstance().displayImage(model.pic, (ImageView) convertView.findViewById(R.id.a_show_image));
				return convertView;
			}
		};
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Signed out, the login page opens instead of the detail, as in MyAcitivityListActivity.
				Intent intent = new Intent(context, uid.length() == 0 ? NewLoginActivity.class : ActivityDetail.class);
				intent.putExtra("model", acitivityList.get(position));
				startActivity(intent);
			}
		});
		// First load, for page 1.
		loadInfo();
	}

	private void loadInfo() {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// A missing area id is sent as an empty string.
		map.put("area_id", ApplicationEnvironment.getInstance().getPreferences().getString("area_id", ""));
		map.put("page", page);
		map.put("pageSize", 10);
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", Constants.Activity);
		mapend.put("paramName", map);
		new LKHttpRequestQueue().addHttpRequest(new LKHttpRequest(mapend, new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				// Ends the pull animation before parsing, so it stops even when the reply is an
				// error or cannot be parsed.
				mPullRefreshListView.onRefreshComplete();
				try {
					JSONObject object = new JSONObject((String) obj);
					if (object.getString("code").equals("0")) {
						// Replaces baseModel with the parsed rs object, so its totalPage matches
						// the latest reply.
						baseModel = new GsonBuilder().disableHtmlEscaping().create().fromJson(
								object.getJSONObject("rs").toString(),
								new TypeToken<ListBaseModel<ActivityModel>>() {}.getType());
						// Appended, not replaced; a header pull has already cleared the list, so
						// page 1 starts fresh and later pages extend it.
						acitivityList.addAll(baseModel.list);
						adapter.notifyDataSetChanged();
						// Advanced only on success, so after a failed request the next pull asks
						// for the same page again.
						page++;
						// The empty-state image shows only when no rows have loaded at all.
						nodate.setVisibility(acitivityList.size() == 0 ? View.VISIBLE : View.GONE);
					} else {
						Toast.makeText(context, object.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		})).executeQueue(null, new LKHttpRequestQueueDone());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so a login or logout on another screen changes where taps lead.
		uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
	}
}
