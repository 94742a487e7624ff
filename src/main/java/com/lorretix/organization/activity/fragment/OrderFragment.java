/*
 * Lists the stored user's orders for one status tab as a paged list with pull to refresh.
 * onActivityCreated reads uid and token from the shared preferences, wires up the list and loads
 * the first page. loadOrders and deleteOrder both start from the same timestamped, signed map and
 * go through send. Their OrderHandler subclasses update orderList, the adapter and total, then
 * report total to the host Activity. A tap opens an order's detail screen, and a long press asks
 * for confirmation before deleting the order.
 */
package com.lorretix.organization.activity.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorretix.organization.R;
import com.lorretix.organization.activity.NewLoginActivity;
import com.lorretix.organization.activity.StuOrderDetailActivity;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.Constants;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.ListBaseModel;
import com.lorretix.organization.model.OrgOrderModel;
import com.lorretix.organization.util.Md5SecurityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of MyOrderActivity. order_status is the tab: 0 all, 1 in progress, 2 unpaid, 3 to
 * comment. The host hears the total through Callbacks.getTotal.
 */
@SuppressLint("ValidFragment")
public class OrderFragment extends Fragment {
	private Context context;
	private View mRootView;
	private PullToRefreshListView mPullRefreshListView;
	private OrderAdapter adapter;
	private String uid;
	private String token;
	/**
	 * The next page to request. It starts at 1, rises by one after each page that loads, and goes
	 * back to 1 on a header pull.
	 */
	private int page = 1;
	private int pageSize = 10;
	private int order_status;
	/**
	 * The count reported to the host: totalRow from the last loaded page, minus one for each
	 * delete since then.
	 */
	public int total = 0;
	/**
	 * The last page's answer; its totalPage decides when a footer pull stops fetching. Until the
	 * first answer arrives it is a fresh ListBaseModel.
	 */
	private ListBaseModel<OrgOrderModel> baseModel = new ListBaseModel<OrgOrderModel>();
	/**
	 * Every loaded order, with pages appended in the order they arrive. The adapter reads this
	 * list directly.
	 */
	public ArrayList<OrgOrderModel> orderList = new ArrayList<OrgOrderModel>();

	/** The system recreates the fragment through this one, with the arguments it was given. */
	public OrderFragment() {
	}

	/**
	 * The tab goes into the arguments as well as the field, because onActivityCreated reads it
	 * back from the arguments; a fragment recreated through the empty constructor therefore keeps
	 * its tab.
	 */
	public OrderFragment(int position) {
		order_status = position;
		Bundle args = new Bundle();
		args.putInt("order_status", position);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		mRootView = View.inflate(getActivity(), R.layout.fragment_stu_order_list, null);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read from the arguments rather than the field, so this also works after the system
		// recreates the fragment.
		order_status = getArguments().getInt("order_status");
		// A missing user_id or token comes back as an empty string and is sent that way.
		uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
		mPullRefreshListView = (PullToRefreshListView) mRootView.findViewById(R.id.pull_refresh_order_list);
		// BOTH turns on the header pull (reload from the start) and the footer pull (next page).
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Header pull: clear the old rows first so the reload does not append to them,
				// then fetch page 1 again.
				if (refreshView.isHeaderShown()) {
					orderList.clear();
					adapter.notifyDataSetChanged();
					page = 1;
					loadOrders();
				} else if (page > baseModel.totalPage) {
					// Footer pull past the last page closes the indicator without sending a
					// request. For example, with totalPage 3 and pages 1 to 3 loaded, page is 4,
					// so this branch runs.
					Toast.makeText(context, "已经最后一页", Toast.LENGTH_SHORT).show();
					mPullRefreshListView.onRefreshComplete();
				} else {
					loadOrders();
				}
			}
		});
		ListView listview = mPullRefreshListView.getRefreshableView();
		adapter = new OrderAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Asking the list's own adapter rather than orderList lets the ListView allow for
				// any header rows it places in front.
				OrgOrderModel order = (OrgOrderModel) parent.getAdapter().getItem(position);
				Intent intent = new Intent(context, StuOrderDetailActivity.class);
				intent.putExtra("id", order.id);
				startActivity(intent);
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Declared final so that the dialog's button listener can hand this order to
				// deleteOrder.
				final OrgOrderModel order = (OrgOrderModel) parent.getAdapter().getItem(position);
				new AlertDialog.Builder(context).setMessage("确定删除该订单？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								deleteOrder(order);
							}
						}).setNegativeButton("取消", null).show();
				return true;
			}
		});
		// Loads the first page. Every later load comes from a pull.
		loadOrders();
	}

	/**
	 * Builds the base fields for every request: the time in whole seconds as text, plus uid and
	 * token. A TreeMap keeps its keys sorted, so both the signing and the form fields in
	 * LKHttpRequest see the entries in key order.
	 */
	private TreeMap<String, Object> signedMap() {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("timestamp", System.currentTimeMillis() / 1000 + "");
		map.put("uid", uid);
		map.put("token", token);
		return map;
	}

	private void send(String method, TreeMap<String, Object> map, LKAsyncHttpResponseHandler handler) {
		// The signature covers the map as it stands before sign is added, and sign is then sent
		// along with the other fields. Anything put into the map after this point would not be
		// covered.
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", method);
		mapend.put("paramName", map);
		// Each call runs its own queue of one request with no progress dialog. The done callback
		// only runs the default, so all real work happens in the handler.
		new LKHttpRequestQueue().addHttpRequest(new LKHttpRequest(mapend, handler)).executeQueue(null,
				new LKHttpRequestQueueDone() {
					@Override
					public void onComplete() {
						super.onComplete();
					}
				});
	}

	/**
	 * Requests page number page, of pageSize orders, for this tab. The numbers become text when
	 * the form is built.
	 */
	private void loadOrders() {
		TreeMap<String, Object> map = signedMap();
		map.put("page", page);
		map.put("pageSize", pageSize);
		map.put("order_status", order_status);
		send(Constants.ORDERLIST, map, new OrderHandler() {
			@Override
			void onOk(JSONObject jobj) throws JSONException {
				// Parses the rs object into baseModel, replacing the previous page's paging data.
				baseModel = new GsonBuilder().disableHtmlEscaping().create().fromJson(jobj.getJSONObject("rs").toString(),
						new TypeToken<ListBaseModel<OrgOrderModel>>() {}.getType());
				orderList.addAll(baseModel.list);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				// page advances only after a successful load, so a rejected answer makes the next
				// footer pull ask for the same page again.
				page++;
				// total follows the server's totalRow, not orderList's size, which counts only the
				// pages loaded so far. For example, totalRow 23 with one page loaded reports 23
				// while the list holds 10.
				total = baseModel.totalRow;
				reportTotal();
			}
		});
	}

	/**
	 * Deletes one order on the server. The row is removed locally only after a code "0" answer.
	 */
	private void deleteOrder(final OrgOrderModel order) {
		TreeMap<String, Object> map = signedMap();
		map.put("order_id", order.id);
		send(Constants.DeleteOrder, map, new OrderHandler() {
			@Override
			void onOk(JSONObject jobj) {
				orderList.remove(order);
				adapter.notifyDataSetChanged();
				// The count is adjusted locally instead of reloading. The next page load resets it
				// to totalRow.
				total--;
				reportTotal();
			}
		});
	}

	/**
	 * Only a host that implements Callbacks is told the count. Once the fragment is detached,
	 * getActivity() is null and the instanceof test is false, so the call is skipped.
	 */
	private void reportTotal() {
		if (getActivity() instanceof Callbacks) {
			((Callbacks) getActivity()).getTotal(total, order_status);
		}
	}

	/** Code "0" goes to onOk, "107" to the login screen, any other code shows msg; both end a pull. */
	abstract class OrderHandler extends LKAsyncHttpResponseHandler {
		/**
		 * Runs only for code "0". A JSONException thrown here is caught in successAction and only
		 * printed.
		 */
		abstract void onOk(JSONObject jobj) throws JSONException;

		@Override
		public void successAction(Object obj) {
			try {
				// The body arrives as a String from LKAsyncHttpResponseHandler. getString reads
				// code as text, so a numeric 0 in the JSON also matches "0".
				JSONObject jobj = new JSONObject((String) obj);
				String code = jobj.getString("code");
				if (code.equals("0")) {
					onOk(jobj);
				} else if (code.equals("107")) {
					startActivity(new Intent(context, NewLoginActivity.class));
					mPullRefreshListView.onRefreshComplete();
				} else {
					Toast.makeText(context, jobj.getString("msg"), Toast.LENGTH_SHORT).show();
					mPullRefreshListView.onRefreshComplete();
				}
			} catch (JSONException e) {
				// A body that is not JSON, or that lacks code or msg, ends here after printing the
				// stack trace; onRefreshComplete is not called on this path.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rows read orderList directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	class OrderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int location) {
			return orderList.get(location);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row view is inflated once and then reused. Every field is set again below, so
				// a recycled row shows nothing from its previous order.
				convertView = LayoutInflater.from(context).inflate(R.layout.stu_order_list_item, null);
			}
			OrgOrderModel order = orderList.get(position);
			((TextView) convertView.findViewById(R.id.order_org_name)).setText(order.name);
			((TextView) convertView.findViewById(R.id.order_course_name)).setText(order.cat_name);
			((TextView) convertView.findViewById(R.id.order_num)).setText(order.course_num + "课时");
			((TextView) convertView.findViewById(R.id.order_price)).setText(order.ord_price + "元");
			((TextView) convertView.findViewById(R.id.order_time)).setText(order.ord_time);
			// ord_state "0" means unpaid and "1" in progress. Any other state is decided by
			// is_comment: "0" is waiting for a comment, anything else is complete. For example,
			// state "2" with is_comment "1" shows as complete.
			String state = "0".equals(order.ord_state) ? "未付款" : "1".equals(order.ord_state) ? "进行中"
					: "0".equals(order.is_comment) ? "待评价" : "交易完成";
			((TextView) convertView.findViewById(R.id.order_state)).setText(state);
			// The app icon is shown while the logo loads, when the logo is empty and when loading
			// fails. Images are cached both in memory and on disk.
			ImageLoader.getInstance().displayImage(order.logo, (ImageView) convertView.findViewById(R.id.order_logo),
					new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.app_tubiao)
							.showImageForEmptyUri(R.drawable.app_tubiao).showImageOnFail(R.drawable.app_tubiao)
							.cacheInMemory(true).cacheOnDisk(true).build());
			return convertView;
		}
	}
}
