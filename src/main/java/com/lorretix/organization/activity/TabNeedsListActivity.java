/*
 * Shows the signed-in organization's needs in a pull-to-refresh list whose rows swipe open to a
 * delete button, and links to publishing a need and to the chat conversation list. The user id and
 * token read from preferences sign every request to the demand list and delete endpoints.
 * Responses are parsed with Gson into a ListBaseModel and appended to needList, the single list
 * that both adapters and all handlers share. The page field holds the next page to request: it is
 * reset to 1 before a full reload and raised by one after each successful load. onResume clears
 * the list and reloads from page 1, so the list is rebuilt every time the screen comes back into
 * view.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorretix.organization.DemoApplication;
import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.ListBaseModel;
import com.lorretix.organization.model.NeedModel;
import com.lorretix.organization.util.Md5SecurityUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TabNeedsListActivity extends BaseActivity {
	private Context context;
	private PullToRefreshListView mPullRefreshListView;
	// 需求列表
	ArrayList<NeedModel> needList = new ArrayList<NeedModel>();
	/**
	 * Holds the most recent parsed page response, and its totalPage decides whether pull-up may
	 * still load. Until the first successful load it is a freshly constructed ListBaseModel.
	 */
	private ListBaseModel<NeedModel> baseModel = new ListBaseModel<NeedModel>();
	private ListView listview;
	private SwipeAdapter swipeAdapter;
	/**
	 * These three values come from shared preferences in init and are empty strings when a key is
	 * missing.
	 */
	private String uid;
	private String token;
	private String imtoken;
	private int pageSize = 10;
	/**
	 * This is the next page to request, not the page on screen. It starts at 1 and grows by one
	 * per successful load.
	 */
	private int page = 1;
	private LinearLayout message_id;
	private ImageView message_icon_id;
	private TextView user_name;
	/**
	 * This image is made visible by the list handler only when needList is still empty after a
	 * successful load.
	 */
	private ImageView nodate;
	private ImageView need_fabu;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_need);

		context = this;
		// The order matters: initEvents attaches listeners to views that initViews looks up.
		// onResume, which runs after onCreate, calls notifyDataSetChanged on the adapter that
		// initViews creates.
		init();
		
		initViews();

		initEvents();
	}

	private void initEvents() {
		need_fabu.setOnClickListener(onClickListener);
		message_id.setOnClickListener(onClickListener);
	}
	public void init() {
		
		// onResume calls init again, so the credentials are re-read and the chat connection is
		// retried each time the screen resumes.
		uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
		imtoken = ApplicationEnvironment.getInstance().getPreferences().getString("imtoken", "");
		connectMessage(imtoken);
	}
	private void connectMessage(String imtoken) {
		// The connection is made only when the current process name equals the package name, so it
		// runs in the main process and is skipped in any other process the app starts.
		if (getApplicationInfo().packageName.equals(DemoApplication.getCurProcessName(getApplicationContext()))) {
			/**
			 * 建立与服务器的连接
			 */
			RongIM.connect(imtoken, new RongIMClient.ConnectCallback() {
				
				/**
				 * Token 错误
				 */
				@Override
				public void onTokenIncorrect() {
					
					Log.d("LoginActivity", "--onTokenIncorrect");
				}
				
				/**
				 * 连接融云成功
				 * 
				 * @param userid
				 *            当前 token 对应的用户 id
				 */
				@Override
				public void onSuccess(String userid) {
					
					Log.d("LoginActivity", "--onSuccess" + userid);
					
					// After a successful connect the unread message total is requested, and the
					// result goes to the callback field below.
					if (RongIM.getInstance() != null)
						
						if (RongIM.getInstance() != null)
						
							RongIM.getInstance().getRongIMClient()
									.getTotalUnreadCount(callback);
						
					
				}
				
				/**
				 * 连接融云失败
				 * 
				 * @param errorCode
				 *            错误码
				 */
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					
					Log.d("LoginActivity", "--onError" + errorCode);
				}
			});
		}
	}
	RongIMClient.ResultCallback<Integer> callback = new RongIMClient.ResultCallback<Integer>() {
		
		@Override
		public void onError(RongIMClient.ErrorCode errorCode) {
			
		}
		
		@Override
		public void onSuccess(Integer count) {
			// The icon is switched only for a positive count. A zero count or an error leaves the
			// icon as it is.
			if (count > 0) {
				message_icon_id.setImageResource(R.drawable.message_show);
				
			}
			
		}
		
	};

	private void initViews() {
		nodate = (ImageView) findViewById(R.id.nodate);
		message_id = (LinearLayout) findViewById(R.id.message_id);
		message_icon_id = (ImageView) findViewById(R.id.message_icon_id);
		
		need_fabu = (ImageView) findViewById(R.id.need_fabu);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_activity_need_list);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down empties the list and shows the empty list at once, then restarts
				// paging at 1 so that loadInfo fetches the first page again.
				needList.clear();
				swipeAdapter.notifyDataSetChanged();
				page = 1;
				loadInfo(); // 下拉刷新
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {

				// Because page is the next page to fetch, loading stops once it passes the total.
				// For example, with totalPage 3, after pages 1 to 3 have loaded page is 4, and 4 >
				// 3 shows the last-page toast.
				if (page > baseModel.totalPage) {
					Toast.makeText(context, "已经最后一页", Toast.LENGTH_SHORT).show();
					// No request is sent on this path, so the refresh indicator is closed by hand
					// after 1000 ms.
					mPullRefreshListView.postDelayed(new Runnable() {

						@Override
						public void run() {
							mPullRefreshListView.onRefreshComplete();
						}

					}, 1000);
				} else {
					loadInfo();

				}
			}

		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {

					}
		});
		// This flips the mode that the layout set: BOTH becomes PULL_FROM_START, and any other
		// mode becomes BOTH.
		mPullRefreshListView.setMode(mPullRefreshListView.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
		listview = mPullRefreshListView.getRefreshableView();
		// This adapter reads needList directly, so the list must be changed before
		// notifyDataSetChanged is called.
		swipeAdapter = new SwipeAdapter(context);
		listview.setAdapter(swipeAdapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is taken from the parent's adapter, not from needList directly, and its
				// id is passed as the "id" extra to ResponeOrgsActivity.
				NeedModel need =(NeedModel) parent.getAdapter().getItem(position);
				Intent intent = new Intent(context, ResponeOrgsActivity.class);
				intent.putExtra("id",need.id);
				startActivity(intent);
			}
		});
		
	}
	private void loadInfoOther() {
		// A TreeMap keeps the keys sorted, so the signature is computed over the parameters in a
		// fixed order. The sign key is added last, so it is not part of its own input.
		TreeMap<String, Object> paramName = new TreeMap<String, Object>();
		// The timestamp is in whole seconds, sent as a string. page and pageSize go in as
		// Integers.
		paramName.put("timestamp", System.currentTimeMillis() / 1000 + "");
		paramName.put("uid", uid);
		paramName.put("token", token);
		paramName.put("is_org", "1");
		paramName.put("page", page);
		paramName.put("pageSize", pageSize);
		paramName.put("sign", Md5SecurityUtil.getSignatureValueMap(paramName));

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("methodName", "api/stu2/demand/list");
		params.put("paramName", paramName);
		LKHttpRequest request = new LKHttpRequest(params, getInfoOtherHandler());
		// This variant passes null where loadInfo passes a message string to executeQueue.
		new LKHttpRequestQueue().addHttpRequest(request).executeQueue(null, new LKHttpRequestQueueDone() {
			@Override
			public void onComplete() {
				super.onComplete();
			}
		});

	}

	private LKAsyncHttpResponseHandler getInfoOtherHandler() {
		return new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				Log.i("json", json);
				try {
					JSONObject response = new JSONObject(json);
					String code = response.getString("code");
					String msg = response.getString("msg");
					if (code.equals("0")) {
						JSONObject rs = response.getJSONObject("rs");
						Gson gson = new GsonBuilder().disableHtmlEscaping().create();
						baseModel = gson.fromJson(rs.toString(), new TypeToken<ListBaseModel<NeedModel>>() {
						}.getType());
						// Unlike loadInfo, this handler replaces the list contents with the
						// returned page instead of appending to them.
						needList.clear();
						needList.addAll(baseModel.list);
						// A new adapter is created and set here on every success, rather than
						// notifying the existing one.
						swipeAdapter = new SwipeAdapter(context);
						listview.setAdapter(swipeAdapter);
						swipeAdapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
						page = page + 1;
					} else if (code.equals("107")) {
						// For code 107 this handler opens LoginUpdateActivity, while the other
						// handlers open NewLoginActivity.
						Intent intent = new Intent(context, LoginUpdateActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private void loadInfo() {
		TreeMap<String, Object> paramName = new TreeMap<String, Object>();
		paramName.put("timestamp", System.currentTimeMillis() / 1000 + "");
		paramName.put("uid", uid);
		paramName.put("token", token);
		paramName.put("is_org", "1");
		paramName.put("page", page);
		paramName.put("pageSize", pageSize);
		paramName.put("sign", Md5SecurityUtil.getSignatureValueMap(paramName));

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("methodName", "api/stu2/demand/list");
		params.put("paramName", paramName);
		LKHttpRequest request = new LKHttpRequest(params, getInfoHandler());
		// The delete and main-list requests pass the same message string to executeQueue, unlike
		// loadInfoOther.
		new LKHttpRequestQueue().addHttpRequest(request).executeQueue("请求中", new LKHttpRequestQueueDone() {
			@Override
			public void onComplete() {
				super.onComplete();
			}
		});

	}

	private LKAsyncHttpResponseHandler getInfoHandler() {
		return new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				Log.i("json", json);
				try {
					JSONObject response = new JSONObject(json);
					String code = response.getString("code");
					String msg = response.getString("msg");
					if (code.equals("0")) {
						JSONObject rs = response.getJSONObject("rs");
						Gson gson = new GsonBuilder().disableHtmlEscaping().create();
						// baseModel is overwritten on each page, so the totalPage used by pull-up
						// always comes from the latest response.
						baseModel = gson.fromJson(rs.toString(), new TypeToken<ListBaseModel<NeedModel>>() {
						}.getType());

						// The page is appended, not replaced. Callers that want a fresh list clear
						// needList and set page to 1 before calling loadInfo, as pull-down, delete
						// and onResume all do.
						needList.addAll(baseModel.list);
						swipeAdapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
						page = page + 1;
						// The check runs after the append, so the empty-state image shows only
						// when the server returned no rows and nothing was loaded before.
						if (needList.size() == 0) {
							nodate.setVisibility(View.VISIBLE);
						}else {
							nodate.setVisibility(View.GONE);
						}

					} else if (code.equals("107")) {
						// Any code other than 0 or 107 shows the server's msg. Both of those paths
						// also close the refresh indicator so that a pull gesture does not stay
						// stuck.
						Intent intent = new Intent(context, NewLoginActivity.class);
						startActivity(intent);
						mPullRefreshListView.onRefreshComplete();
					} else {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						mPullRefreshListView.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	// 删除需求
	public void deleteNeed(String id) {
		// The signature here covers id, timestamp, token and uid in sorted order, with no paging
		// fields.
		TreeMap<String, Object> paramName = new TreeMap<String, Object>();
		paramName.put("timestamp", System.currentTimeMillis() / 1000 + "");
		paramName.put("uid", uid);
		paramName.put("id", id);
		paramName.put("token", token);
		paramName.put("sign", Md5SecurityUtil.getSignatureValueMap(paramName));
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("methodName", "api/stu2/demand/delete");
		params.put("paramName", paramName);

		LKHttpRequest request = new LKHttpRequest(params, getDeleteHandler());
		new LKHttpRequestQueue().addHttpRequest(request).executeQueue("请求中", new LKHttpRequestQueueDone() {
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
					JSONObject response = new JSONObject(json);
					String code = response.getString("code");
					// Only code 0 changes the list. A failure leaves the rows and the page counter
					// as they were.
					if (code.equals("0")) {
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
						// 重新加载列表
						needList.clear();
						swipeAdapter.notifyDataSetChanged();
						// After a delete the whole list is emptied and reloaded from page 1, so the
						// rows show again only once that reload succeeds.
						page = 1;
						loadInfo();
					} else if (code.equals("107")) {
						Intent intent = new Intent(context, NewLoginActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume discards the loaded rows and starts again from page 1.
		needList.clear();
		swipeAdapter.notifyDataSetChanged();
		page = 1;
		init();
		loadInfo();

	}

	/**
	 * This is a plain BaseAdapter over the same needList. It caches each row's views in a tag,
	 * while the ListView is given the SwipeAdapter.
	 */
	class NewProductAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;

		public NewProductAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return needList.size();
		}

		public Object getItem(int location) {
			return needList.get(location);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			AdapterViews adapterViews;
			// A new row is inflated only when there is no recycled view. Otherwise the
			// AdapterViews holder stored in the tag is reused, which avoids repeated findViewById
			// calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.need_list_item_swipe, null);
				adapterViews = new AdapterViews();
				adapterViews.swipe = (SwipeLayout) convertView.findViewById(R.id.swipe);
				adapterViews.jigou_price = (TextView) convertView.findViewById(R.id.jigou_price);
				adapterViews.jigou_remark = (TextView) convertView.findViewById(R.id.jigou_remark);
				adapterViews.jigou_response = (TextView) convertView.findViewById(R.id.jigou_response);
				adapterViews.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
				convertView.setTag(adapterViews);
			} else {
				adapterViews = (AdapterViews) convertView.getTag();
			}

			final NeedModel need = needList.get(position);
			adapterViews.jigou_response.setText("已有" + need.new_resp_num + "个响应");
			adapterViews.jigou_price
					.setText(need.base_price + "/课时-" + need.top_price + "/课时");
			adapterViews.jigou_remark.setText(need.remark);
			// The swipe listener is added on every bind, including for recycled rows. Of its
			// callbacks, only onOpen acts, showing a toast.
			adapterViews.swipe.addSwipeListener(new SwipeLayout.SwipeListener() {

				@Override
				public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
				}

				@Override
				public void onStartOpen(SwipeLayout layout) {
				}

				@Override
				public void onStartClose(SwipeLayout layout) {
				}

				@Override
				public void onOpen(SwipeLayout layout) {
					Toast.makeText(context, "打开了", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
				}

				@Override
				public void onClose(SwipeLayout layout) {
				}

			});
			// A final copy of the holder is captured so that the click listener can close this
			// row's swipe before the delete request is sent.
			final AdapterViews capturedViews = adapterViews;
			adapterViews.tv_delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					capturedViews.swipe.close();
					deleteNeed(need.id);

				}
			});
			return convertView;
		}

		public class AdapterViews {
			public SwipeLayout swipe;
			public TextView jigou_price;
			public TextView jigou_remark;
			public TextView jigou_response;
			public TextView tv_delete;
		}
	}
	/**
	 * BaseSwipeAdapter splits row handling into two calls: generateView inflates the swipe row
	 * once, and fillValues binds a needList entry to it each time the row is shown.
	 */
	class SwipeAdapter extends BaseSwipeAdapter {
		
		public Context mContext;
		
		public SwipeAdapter(Context ctx) {
			mContext=ctx;
		}
		
		@Override
		public int getSwipeLayoutResourceId(int position) {
			// The library finds the SwipeLayout inside each row by this view id.
			return R.id.swipe;
		}
		
		@Override
		public View generateView(final int position, ViewGroup parent) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.need_list_item_swipe, null);
			// The listener only overrides onOpen, and that override does nothing.
			SwipeLayout swipeLayout=(SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
			swipeLayout.addSwipeListener(new SimpleSwipeListener(){
			
				@Override
				public void onOpen(SwipeLayout layout) {
				}
				
				
			});
			return v;
		}

		@Override
		public void fillValues(int position, View convertView) {
			
			
			// Every field is looked up again on each bind, because this adapter keeps no view
			// holder.
			final NeedModel need = needList.get(position);
			TextView jigou_price = (TextView) convertView.findViewById(R.id.jigou_price);
			TextView jigou_remark = (TextView) convertView.findViewById(R.id.jigou_remark);
			TextView jigou_response = (TextView) convertView.findViewById(R.id.jigou_response);
			TextView jigoutype = (TextView) convertView.findViewById(R.id.jigoutype);//地址
			TextView class_type = (TextView) convertView.findViewById(R.id.class_type);
			jigou_response.setText("已有" + need.new_resp_num + "个响应");
			// A null address leaves the address text view as it was.
			if (need.address!=null) {
				jigoutype.setText(need.address);
				
			}
			class_type.setText(need.cat_name);
			jigou_price.setText(need.base_price + "/课时-" + need.top_price + "/课时");
			jigou_remark.setText(need.remark);
			final TextView tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			// The need id is stored on the delete view and read back in the click handler, so a
			// recycled row deletes the need it currently shows, not the one it was first bound to.
			tv_delete.setTag(need.id);
			tv_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteNeed((String) v.getTag());
				}
			});
		}

		@Override
		public int getCount() {
			return needList.size();
		}

		@Override
		public Object getItem(int position) {
			return needList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both views share one listener and are told apart by view id. Any other id does
			// nothing.
			switch (v.getId()) {
			case R.id.need_fabu:
				Intent intent = new Intent(context,PublicNeed.class);
				startActivity(intent);
				break;
			case R.id.message_id://进入消息
				// Tapping the message area reconnects with the stored chat token and, once
				// connected, opens the conversation list.
				connect(imtoken);
				break;
			default:
				break;
			}
		
		}
	};
	private void connect(String mtoken) {
		// The same main-process guard as connectMessage applies here, but a successful connect
		// opens the conversation list instead of querying the unread count.
		if (getApplicationInfo().packageName.equals(DemoApplication.getCurProcessName(getApplicationContext()))) {
			/**
			 * 建立与服务器的连接
			 */
			
			RongIM.connect(mtoken, new RongIMClient.ConnectCallback() {
				
				/**
				 * Token 错误
				 */
				@Override
				public void onTokenIncorrect() {
					
					Log.d("LoginActivity", "--onTokenIncorrect");
				}
				
				/**
				 * 连接融云成功
				 * 
				 * @param userid
				 *            当前 token 对应的用户 id
				 */
				@Override
				public void onSuccess(String userid) {
					
					Log.d("LoginActivity", "--onSuccess" + userid);
					
					if (RongIM.getInstance() != null)
						
						if (RongIM.getInstance() != null)
						
							RongIM.getInstance().startConversationList(TabNeedsListActivity.this);
					
				}
				
				/**
				 * 连接融云失败
				 * 
				 * @param errorCode
				 *            错误码
				 */
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					
					Log.d("LoginActivity", "--onError" + errorCode);
				}
			});
		}
		
	
	}
}
