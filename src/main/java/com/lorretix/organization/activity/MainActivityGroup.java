/*
 * Supplies its parent group with a layout and four parallel five-entry arrays: item view ids,
 * icons, labels and activity classes, matched by position. AboutMine backs both the second and
 * third items. The back key also becomes a press-twice-to-exit gesture that finishes every active
 * BaseActivity and ends the process.
 */
package com.lorretix.organization.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lorretix.organization.R;

import java.util.ArrayList;

public class MainActivityGroup extends AbsActivityGroup {
	
	private long exitTimeMillis = 0; //再按一次退出程序初始值为0

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	protected int getLayoutResourceId() {
		return R.layout.main_activitygroup;
	}

	@Override
	protected int[] getImageWithTextViewIds() {
		return new int[] {R.id.item_1,R.id.item_2,R.id.item_3,R.id.item_4,R.id.item_5};
	}

	@Override
	protected int[] getImageWithTextViewImageIds() {
		return new int[] {R.drawable.scroll_icon_button_1,R.drawable.scroll_icon_button_2,R.drawable.scroll_icon_button_3,R.drawable.scroll_icon_button_4,R.drawable.scroll_icon_button_5};
	}

	@Override
	protected String[] getImageWithTextViewTexts() {
		return new String[] {"首页","搜索","个人中心","收藏","更多"};
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends Activity>[] getClasses() {
		return new Class[]{IndexShowActivity.class, AboutMine.class,AboutMine.class,RequirementActivity.class,AutoScrollViewPagerDemo.class};
	}
	
	
	
	@Override  
    public boolean dispatchKeyEvent(KeyEvent event) { //在按下手机返回键拦截事件中分发事件 
		
		boolean result = false;
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN){
			
			long nowTime = System.currentTimeMillis();
			// A second back press within 2000 ms of the previous one exits; otherwise a toast is
			// shown and the time is recorded. Because exitTimeMillis starts at 0, the first press
			// always shows the toast. Back key-up events go to the parent.
			if((nowTime-exitTimeMillis) <= 2000){
				
			     ArrayList<BaseActivity>  list = BaseActivity.getAllActiveActivity();
			     
			     for (BaseActivity activity : list) {
			     	activity.finish();
				}
			     
				System.exit(0);
			}else{
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTimeMillis = System.currentTimeMillis();
			}
		}else{
			result =super.dispatchKeyEvent(event);
		}
		return result;
		
	} 
}
