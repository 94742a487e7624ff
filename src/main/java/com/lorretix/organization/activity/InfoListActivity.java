/*
 * Shows four InfoFragment pages in a ViewPager and keeps the page index in step with a group of
 * four radio tabs. Checking a tab moves the pager through the checked-change listener. Settling on
 * a page checks the tab at the same child index through MyOnPageChangeListener, so each control
 * drives the other. The starting tab comes from the "position" intent extra and is applied by a
 * delayed check once the views and listeners exist. The back image simply finishes the activity.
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
import com.lorretix.organization.activity.fragment.InfoFragment;
import com.lorretix.organization.activity.fragment.OrderFragment;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoListActivity extends BaseActivity{
	private ImageView order_back;
	private RadioGroup order_group;
	private RadioButton all_order,jingxingzhong,weifukuan,daipingjia;
	private ViewPager order_pager;
	private Context context;
	private OrderListFragment adapter;
	/**
	 * Tab index taken from the launching intent; it is 0 when the extra is absent.
	 */
	public int position;
	private String uid;
	private String token;
	/**
	 * Serves as both the offscreen page limit and the adapter's page count. With 4 pages and a
	 * limit of 4 pages on each side, every page stays attached once it has been created.
	 */
	private static final  int DEFAULT_OFFSCREEN_PAGES = 4;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infolist);
		context = this;
		// Read before initViews, because initViews chooses the delayed tab check from this value.
		position = getIntent().getIntExtra("position", 0);
		initViews();
		initEvent();
	}
	public void init(){
		
		uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
	}

	public void initViews() {
		order_back = (ImageView) findViewById(R.id.order_back);
		order_group = (RadioGroup) findViewById(R.id.order_group);
		all_order = (RadioButton) findViewById(R.id.all_order);
		jingxingzhong = (RadioButton) findViewById(R.id.jingxingzhong);
		weifukuan = (RadioButton) findViewById(R.id.weifukuan);
		daipingjia  = (RadioButton) findViewById(R.id.daipingjia);
		order_pager  = (ViewPager) findViewById(R.id.order_pager);
		// FragmentPagerAdapter only calls getItem when its FragmentManager holds no fragment for a
		// slot, so each page's InfoFragment is built once and then reused.
		adapter = new OrderListFragment(getSupportFragmentManager());
		order_pager.setAdapter(adapter);
		
		order_pager.setOffscreenPageLimit(DEFAULT_OFFSCREEN_PAGES);
		order_pager.setOnPageChangeListener( new MyOnPageChangeListener());
		// Maps each tab id to page 0 to 3; any other id leaves the pager where it is.
		order_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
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
				default:
					break;
				}
			}
		});
		// check() runs the listener registered just above, so the chosen tab also moves the pager.
		// For example, position 2 checks weifukuan one second after setup, which calls
		// setCurrentItem(2).
		if(position==0){
			order_group.postDelayed(new Runnable() {
				@Override
				public void run() {
					order_group.check(R.id.all_order);
				}
			},1000);
		}else if(position==1){
			order_group.postDelayed(new Runnable() {
				@Override
				public void run() {
					order_group.check(R.id.jingxingzhong);
				}
			},1000);
		}else if(position==2){
			order_group.postDelayed(new Runnable() {
				@Override
				public void run() {
					order_group.check(R.id.weifukuan);
				}
			},1000);
		
		}
	}

	public void initEvent() {
		// The back image is the only view wired to onClickListener.
		order_back.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.order_back:
				finish();
				break;
			
			default:
				break;
			} 
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	private void doLogin(){
		HashMap<String,Object> map = new HashMap<String, Object>();
		map.put("MobileNo", "dad");
		map.put("Password", "");
	
		HashMap<String,Object> mapend = new HashMap<String,Object>();
		mapend.put("methodName","api/app/login2" );
		mapend.put("paramName" ,map);
		
		LKHttpRequest req1 = new  LKHttpRequest(mapend,getLoginHandler()); 
		LKHttpRequestQueue  queue = new LKHttpRequestQueue();
		queue.addHttpRequest(req1).executeQueue("正在登录请稍候...",new LKHttpRequestQueueDone(){
			@Override
			public void onComplete() {
				super.onComplete();
			}
		});
	}
	
	private LKAsyncHttpResponseHandler getLoginHandler(){
		
		return new LKAsyncHttpResponseHandler(){
			@Override
			public void successAction(Object obj) {
				String json = (String)obj;
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg  = jobj.getString("msg");
					if(!code.equals("1")){
						Toast.makeText(InfoListActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Checks the tab whose child index equals the page index, so the group's direct children
		 * must be the four buttons in page order. The check then fires the tab listener, whose
		 * setCurrentItem targets the page already shown.
		 */
		@Override
		public void onPageSelected(int position) {
			((RadioButton) order_group.getChildAt(position)).setChecked(true);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
			
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	}
	/**
	 * Pager adapter with DEFAULT_OFFSCREEN_PAGES slots, each filled by a new InfoFragment given
	 * its slot index.
	 */
	class OrderListFragment extends FragmentPagerAdapter {
		OrderFragment curentFragment;

		public OrderListFragment(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return new InfoFragment(position);
		}

		@Override
		public int getCount() {
			return DEFAULT_OFFSCREEN_PAGES;
		}

	}
}
