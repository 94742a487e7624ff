/*
 * Hosts four tabs and puts two of them behind login. initTabHost adds home, custom, activities and
 * profile tabs and puts its own click listener on each tab view. Tabs 1 and 3 open only when uid,
 * read from the user_id preference in onCreate and again in onResume, is non-empty. Otherwise
 * NewLoginActivity is started and the current tab stays. A broadcast with ACTION_TAB_INDEX
 * switches tabs from elsewhere, and closing takes two back presses within two seconds.
 */
package com.lorretix.organization.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.util.TabsUtil;

public class MainTabActivity extends TabActivity {

    private TabHost mTabHost;
    private long exitTime = 0;
    private String uid;//判断是否登陆，登陆后置为用户id，否则为空值
    private String  token;
    public static Context context;
    /**
     * The highest tab index TabReceiver accepts, matching the four tabs added in initTabHost.
     */
    public static int maxTabIndex = 3;
    public static String TAB_INDEX_KEY = "TAB_INDEX_KEY";
    public static String ACTION_TAB_INDEX = "ACTION_TAB_INDEX";
    private TabReceiver mTabReceiver;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)  {

        // All setup sits in one try, so an exception is only printed and the activity stays up,
        // possibly without tabs or the receiver. This is why onDestroy checks mTabReceiver for
        // null.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.main_tab_activity);

            context = this;
            init();
            // Get TabHost Reference
            initTabHost();

            mTabReceiver = new TabReceiver();
            IntentFilter filter = new IntentFilter(MainTabActivity.ACTION_TAB_INDEX);
            this.registerReceiver(mTabReceiver, filter);

        } catch (Exception e) {


            e.printStackTrace();

        }

    }
    
    
    public void init(){
    	uid = ApplicationEnvironment.getInstance().getPreferences()
                .getString("user_id", "");
    	token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
    }

    private void initTabHost() {
        mTabHost = getTabHost();
        TabsUtil.addTab(mTabHost, "首页", R.drawable.tab_nav_index_selector, 0,
                new Intent(this, TabIndexOrgActivity.class));
        TabsUtil.addTab(mTabHost, "定制", R.drawable.tab_nav_dingzhi_selector, 1,
                new Intent(this, TabNeedsListActivity.class));
        TabsUtil.addTab(mTabHost, "活动", R.drawable.tab_nav_huodong_selector, 2,
                new Intent(this, TabAcitivityListActivity.class));
        TabsUtil.addTab(mTabHost, "我的", R.drawable.tab_nav_wode_selector, 3,
                new Intent(this, StudentInfoActivity.class));
        // The bound 4 matches the tabs added above. id is a final copy so each listener keeps its
        // own index.
        for (  int i = 0; i < 4; i++) {
        	final int  id = i;
        	mTabHost.getTabWidget().getChildAt(id).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(id == 0){
						mTabHost.setCurrentTab(0);
					}
					if(id == 1){
						if(!uid.equals("")){
							mTabHost.setCurrentTab(1);
						}else{
							Intent intent = new Intent(MainTabActivity.this,NewLoginActivity.class);
							startActivity(intent);
							 
						}
					}
					if(id == 2){
						mTabHost.setCurrentTab(2);
					}
					if(id == 3){
						if(!uid.equals("")){
							mTabHost.setCurrentTab(3);
						}else{
							Intent intent = new Intent(MainTabActivity.this,NewLoginActivity.class);
							startActivity(intent);
							 
						}
					}
				}
			});
        	
        	
        	mTabHost.getTabWidget().getChildAt(id).setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				}
			});
        	
		}
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (mTabReceiver != null) {
            this.unregisterReceiver(mTabReceiver);
        }

    }
    
    @Override
    protected void onResume() {
    	super.onResume();
     
        // Login state is reread on every resume, so a user_id stored while another activity was on
        // top takes effect on return.
        uid = ApplicationEnvironment.getInstance().getPreferences()
                .getString("user_id", "");
        token = ApplicationEnvironment.getInstance().getPreferences()
                .getString("token", "");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Clears the menu and rebuilds it through onCreateOptionsMenu each time it is about to
    	// show.
    	super.onCreateOptionsMenu(menu);
    	menu.clear();
    	onCreateOptionsMenu(menu);
    	return true;
    }
   
	
	
	@Override  
    public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key-down is sent to onKeyDown and always reported as handled. Key-up and every
		// other key take the normal path.
		boolean result = false;
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN){
			this.onKeyDown(KeyEvent.KEYCODE_BACK, event);
			result = true;
		}else{
			result =super.dispatchKeyEvent(event);
		}
		return result;
		
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// If more than 2000 ms have passed since the last press (always true at first, as
			// exitTime starts at 0), only a toast is shown. A quicker second press calls logout
			// and finishes.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();

				exitTime = System.currentTimeMillis();

			} else {
				logout();
				finish();
			}
			result = true;
		}else{
			result =super.onKeyDown(keyCode, event);
		}
		return result;
		
	}
	
	public void logout(){
	}

    class TabReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {

            // A missing extra defaults to tab 0, and an index above maxTabIndex is ignored.
            int index = intent.getIntExtra(MainTabActivity.TAB_INDEX_KEY, 0);
            if (index <= MainTabActivity.maxTabIndex) {
                mTabHost.setCurrentTab(index);
            }
        }

    }
}
