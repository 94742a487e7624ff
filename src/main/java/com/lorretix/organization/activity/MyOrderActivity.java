/*
 * Shows the user's orders as four pages in a ViewPager, one OrderFragment per status, with a
 * RadioGroup of tabs kept in step with the pager. Checking a tab moves the pager to its index.
 * Swiping calls onPageSelected, which checks the tab at the same child index. The "position"
 * intent extra picks the starting tab. getTotal, called through Callbacks, sets a tab's label for
 * the given order status.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lorretix.organization.R;
import com.lorretix.organization.activity.fragment.Callbacks;
import com.lorretix.organization.activity.fragment.OrderFragment;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity implements Callbacks {

	/**
	 * Equals the page count, so all four order pages stay alive while the user switches tabs.
	 */
	private static final int DEFAULT_OFFSCREEN_PAGES = 4;

	private Context context;
	private ImageView order_back;

	public int position;

	private RadioGroup order_group;
	private RadioButton all_order;// 全部
	private RadioButton jingxingzhong;// 进行中
	private RadioButton weifukuan;// 未付款
	private RadioButton daipingjia;// 待评价
	private ViewPager order_pager;

	private String uid;
	private String token;
	private OrderListFragment adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		context = this;
		// Defaults to 0, the all-orders tab.
		position = getIntent().getIntExtra("position", 0);
		initViews();
		initEvent();
	}

	/**
	 * Loads uid and token from preferences. onCreate does not call it.
	 */
	public void init() {
		uid = ApplicationEnvironment.getInstance().getPreferences()
				.getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences()
				.getString("token", "");
	}

	public void initViews() {
		order_back = (ImageView) findViewById(R.id.order_back);

		order_group = (RadioGroup) findViewById(R.id.order_group);
		all_order = (RadioButton) findViewById(R.id.all_order);
		jingxingzhong = (RadioButton) findViewById(R.id.jingxingzhong);
		weifukuan = (RadioButton) findViewById(R.id.weifukuan);
		daipingjia = (RadioButton) findViewById(R.id.daipingjia);
		order_pager = (ViewPager) findViewById(R.id.order_pager);

		adapter = new OrderListFragment(getSupportFragmentManager());
		// The adapter is set before any tab is checked below, because checking fires the listener
		// that moves the pager.
		order_pager.setAdapter(adapter);
		order_pager.setOffscreenPageLimit(DEFAULT_OFFSCREEN_PAGES);
		order_pager.setOnPageChangeListener(new MyOnPageChangeListener());

		order_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps tabs to pages. This order must match the child order of
						// order_group, since onPageSelected maps back by child index.
						switch (checkedId) {
						case R.id.all_order:
							order_pager.setCurrentItem(0);
							break;
						case R.id.jingxingzhong:
							order_pager.setCurrentItem(1);
							break;
						case R.id.weifukuan:
							order_pager.setCurrentItem(2);
							break;
						case R.id.daipingjia:
							order_pager.setCurrentItem(3);
							break;
						}
					}
				});

		// Checking a button fires the listener above, so position 1 opens page 1. Only 0, 1 and 2
		// are handled; any other value checks no tab and the pager stays on its first page.
		if (position == 0) {
			order_group.check(R.id.all_order);
		} else if (position == 1) {
			order_group.check(R.id.jingxingzhong);
		} else if (position == 2) {
			order_group.check(R.id.weifukuan);
		}
	}

	public void initEvent() {
		order_back.setOnClickListener(onClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.order_back:
				finish();
				break;
			}
		}
	};

	/**
	 * Sends fixed MobileNo and Password values to the login endpoint in a plain HashMap, with no
	 * timestamp, token or sign.
	 */
	private void doLogin() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("MobileNo", "dad");
		map.put("Password", "");

		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/app/login2");
		mapend.put("paramName", map);

		LKHttpRequest req1 = new LKHttpRequest(mapend, getLoginHandler());
		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		queue.addHttpRequest(req1).executeQueue("正在登录请稍候...",
				new LKHttpRequestQueueDone() {

					@Override
					public void onComplete() {
						super.onComplete();
					}
				});
	}

	private LKAsyncHttpResponseHandler getLoginHandler() {
		return new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				String json = (String) obj;
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					// Here success is code "1". Any other code toasts the server's message, and
					// success does nothing further.
					if (!code.equals("1")) {
						Toast.makeText(MyOrderActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			((RadioButton) order_group.getChildAt(position)).setChecked(true);
		}
	}

	class OrderListFragment extends FragmentPagerAdapter {
		OrderFragment curentFragment;

		public OrderListFragment(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when the FragmentManager does not already
			// hold the fragment for that index, so each page is built once and is passed its page
			// index.
			return new OrderFragment(position);
		}

		@Override
		public int getCount() {
			// Must match the four tabs in order_group.
			return 4;
		}
	}

	@Override
	public void getTotal(int total, int order_status) {
		// total is not read. Status 1, 2 or 3 sets the in-progress, unpaid or to-review tab label
		// to its fixed text, and any other status changes nothing.
		if (order_status == 1) {
			jingxingzhong.setText("进行中");
		} else if (order_status == 2) {
			weifukuan.setText("未付款");
		} else if (order_status == 3) {
			daipingjia.setText("待评价");
		}
	}

}
