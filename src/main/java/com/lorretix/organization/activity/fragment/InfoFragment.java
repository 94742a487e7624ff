/*
 * Shows a paged, pull-to-refresh list of information entries of one type and opens an entry's
 * detail screen on tap. onActivityCreated restores the type from the arguments, sets up the
 * refresh listener and a one-column grid backed by orderList, then loads the first page. Each
 * successful response appends its items to orderList and advances page. Pulling the header clears
 * the list and restarts from page 1; pulling the footer loads the next page until page passes the
 * response's totalPage.
 */
package com.lorretix.organization.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lorretix.organization.R;
import com.lorretix.organization.activity.NewLoginActivity;
import com.lorretix.organization.activity.ZXDetailActivity;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.InfoModel;
import com.lorretix.organization.model.ListBaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the fragment keep its one-argument constructor without a lint error; the system recreates
 * it through the no-argument one.
 */
@SuppressLint("ValidFragment")
public class InfoFragment extends Fragment{
	private Context context;
	private View mRootView;
	private GridView listview;
	/**
	 * Pull-to-refresh wrapper; listview is the GridView inside it, obtained through
	 * getRefreshableView.
	 */
	private PullToRefreshGridView mPullRefreshListView;
	private NewProductAdapter newproductAdapter;
    
	private String uid;
	private String token;
	private int type = 1;
	/**
	 * Number of the next page to fetch: starts at 1, rises after each successful load and returns
	 * to 1 on a header pull.
	 */
	private int page = 1;
	private int pageSize = 10;
	private int order_status;
	public int total = 0;
	
	/** The system recreates the fragment through this one, with the arguments it was given. */
	public InfoFragment()
	{
	}
	
	/**
	 * The argument is stored in order_status and sent as the request's type parameter. It is kept in
	 * the arguments too, from which onActivityCreated reads it back.
	 */
	public InfoFragment(int type)
	{
		order_status = type;
		Bundle args = new Bundle();
		args.putInt("order_status", type);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		mRootView = View.inflate(getActivity(), R.layout.activity_fragment_order_list, null);
		return mRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Bundle.getInt gives 0 when the key is absent.
		order_status = getArguments().getInt("order_status");
		
		init();
		
		mPullRefreshListView = (PullToRefreshGridView) mRootView.findViewById(R.id.pull_refresh_order_list);
		
		// Flips whatever mode the layout set. A view already in BOTH is left with pull-from-start
		// only, and any other mode becomes BOTH, which enables the footer pull that loads more
		// pages.
		mPullRefreshListView.setMode(mPullRefreshListView.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START: PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(
			new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(PullToRefreshBase<GridView> refreshView) {
						// The label shows the current date and time, abbreviated, as the last
						// update.
						String label = DateUtils.formatDateTime(context,System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						// Pulling the header reloads from the first page; pulling the footer loads the next page
						if (refreshView.isHeaderShown()) {
							// Emptied and redrawn at once so the old rows vanish before page 1
							// arrives.
							orderList.clear();
							newproductAdapter.notifyDataSetChanged();
								page = 1;
								loadInfo();
							} else {
								// page already points past the last loaded page. With totalPage 3
								// and pages 1 to 3 loaded, page is 4 and the pull ends with a
								// last-page toast. onRefreshComplete is called here because no
								// request will stop the indicator.
								if(page > baseModel.totalPage){
									Toast.makeText(context, "已经最后一页",Toast.LENGTH_SHORT).show();
									mPullRefreshListView.onRefreshComplete();
								} else {
									loadInfo();
								}
								
							}
					}
				});
		
		mPullRefreshListView.setOnLastItemVisibleListener( new PullToRefreshBase.OnLastItemVisibleListener() { 
			public void onLastItemVisible() {
				
			}
		}); 
		
		
		listview = mPullRefreshListView.getRefreshableView();
		// A single column makes the grid lay out like a list.
		listview.setNumColumns(1);
		newproductAdapter = new NewProductAdapter(context);
		listview.setAdapter(newproductAdapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				InfoModel order = (InfoModel) parent.getAdapter().getItem(position);
				Intent intent = new Intent(context, ZXDetailActivity.class);
				intent.putExtra("id", order.id);
				intent.putExtra("title", order.title);
				startActivity(intent);
			}
		});
		
		loadInfo();
	}

	/**
	 * Reads page when called, so a footer pull after two successful loads asks for page 3 with 10
	 * items and the stored type.
	 */
	private void loadInfo(){
		final TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("page", page);
		map.put("pageSize", pageSize);
		map.put("type", order_status);
		final HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/stu2/index/information");
		mapend.put("paramName", map);
		LKHttpRequest req1 = new LKHttpRequest(mapend,getOrderHandler());
		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		queue.addHttpRequest(req1);
		queue.executeQueue("正在登录请稍候...", new LKHttpRequestQueueDone() {

			@Override
			public void onComplete() {
				super.onComplete();
			}
		});

	}
	
	/**
	 * Each branch and the JSONException catch call onRefreshComplete, so the pull indicator stops
	 * on these outcomes.
	 */
	private LKAsyncHttpResponseHandler getOrderHandler(){
		return new LKAsyncHttpResponseHandler(){

			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					// getString throws JSONException when msg is missing, which sends even a code
					// "0" response to the catch without loading anything.
					String msg = jobj.getString("msg");
					if (code.equals("0")) {
						JSONObject jsonObject = jobj.getJSONObject("rs");
						Gson gson = new GsonBuilder().disableHtmlEscaping().create();
						// Replaced on each success, so totalPage in the footer check comes from
						// the latest response.
						baseModel = gson.fromJson(jsonObject.toString(), new TypeToken<ListBaseModel<InfoModel>>() {}.getType());   
						// Appends rather than replaces; only the header pull clears the list
						// beforehand.
						orderList.addAll(baseModel.list);
						newproductAdapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
						// Advanced only on success, so a failed load is retried with the same page
						// on the next footer pull.
						page ++;
					}else if(code.equals("107")){
						mPullRefreshListView.onRefreshComplete();
						Intent intent = new Intent(context, NewLoginActivity.class);
						startActivity(intent);
					} else {
						mPullRefreshListView.onRefreshComplete();
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					mPullRefreshListView.onRefreshComplete();
					e.printStackTrace();
				}
			}
		};
	}
	
	
	private ListBaseModel<InfoModel> baseModel = new ListBaseModel<InfoModel>();
	
	/**
	 * Backing list of NewProductAdapter; it grows with each loaded page and is cleared only by a
	 * header pull.
	 */
	public ArrayList<InfoModel> orderList = new ArrayList<InfoModel>();
	
	public void init(){
		uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");

	}

	class NewProductAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private Context context;
		public NewProductAdapter(Context context){
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final AdapterViews viewHolder;
			// Child views are looked up only when a row is first inflated; recycled rows reuse the
			// holder kept in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.info_list_item, null);
				viewHolder = new AdapterViews();
				viewHolder.info_image = (ImageView) convertView.findViewById(R.id.info_image);
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (AdapterViews) convertView.getTag();
			}
			InfoModel order = orderList.get(position);
			viewHolder.title.setText(order.title);
			viewHolder.time.setText(order.create_time);
			
			// The loader shows app_tubiao while loading, for an empty URI and on failure, and
			// caches the result in memory and on disk. RGB_565 uses 2 bytes per pixel instead of
			// ARGB_8888's 4, and IN_SAMPLE_INT downsamples by a whole-number factor.
			ImageLoader.getInstance().displayImage(order.pic,
					viewHolder.info_image, new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.app_tubiao)
			.showImageForEmptyUri(R.drawable.app_tubiao)
			.showImageOnFail(R.drawable.app_tubiao)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build(), null);
			
			return convertView;
		}
		
		/**
		 * Holder cached in each row's tag so getView skips findViewById on recycled rows.
		 */
		public class AdapterViews {
			public TextView title;
			public TextView time;
			public ImageView info_image;
		}

	}

}
