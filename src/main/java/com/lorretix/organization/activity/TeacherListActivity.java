/*
 * Sets up a teacher list screen with two tabs, one opening a filter popup and one opening an order
 * menu. onCreate fills order_itemlist before initViews because the MenuHelper is built with that
 * list. The SelectPop receives five radio group listeners, each of which toasts the checked
 * button's text or a fixed message when nothing is checked, plus a cancel action that resets it
 * and a confirm action that dismisses it. The tab click listener opens whichever popup belongs to
 * the clicked tab.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.ItemModel;
import com.lorretix.organization.util.OnMenuClick;
import com.lorretix.organization.view.MenuHelper;
import com.lorretix.organization.view.SelectPop;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherListActivity extends BaseActivity {
	
	
   private  Context     context ;
   private  TextView tab_select_id  ;
   private  TextView tab_order_id  ;
   private  MenuHelper select_pop_view ;
   private  SelectPop select_pop;
   /**
    * Passed by reference to MenuHelper, so it must be filled before initViews runs.
    */
   private  ArrayList<ItemModel> order_itemlist = new  ArrayList<ItemModel>();
   private  String token  , uid ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_list);
		context =  this ; 
		// Adds two ItemModel entries built from the same fixed values.
		for(int  i  = 0 ; i <2   ; i++){
			ItemModel   model  =  new  ItemModel("1","asdfasd");
			order_itemlist.add(model);
		}
		initViews();
		initEvent();
	}

	/**
	 * Reads the stored user id and token, defaulting each to an empty string.
	 */
	public void init(){
		this.uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		this.token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
	}

	public void  initViews(){
		tab_select_id   = (TextView) this.findViewById(R.id.tab_select_id);
		tab_order_id = (TextView) this.findViewById(R.id.tab_order_id);
		
		// The menu is anchored to the order tab; its item click callback is empty, so choosing an
		// item triggers nothing here.
		select_pop_view  =  new	MenuHelper( context,tab_order_id,new  OnMenuClick() {
			@Override
			public void onPopupMenuClick(ItemModel itemModel) {
			}
		}, order_itemlist,null  ); 
		
	   // The popup is anchored to the filter tab and takes, in order, five radio listeners, a
	   // cancel listener, a confirm listener and a final null argument.
	   select_pop = new SelectPop(context, tab_select_id, new  RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// When no button is checked the group reports -1, findViewById returns null for it,
			// and the else branch shows the fixed message.
			RadioButton  radioButton = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
			Log.i("adfasd","asdfasd");
			if(radioButton!= null ){
				Toast.makeText(context, radioButton.getText().toString(), Toast.LENGTH_LONG).show(); 
			}else{
				Toast.makeText(context, "参数变为0", Toast.LENGTH_LONG).show();
			}
		}
	}, 
	                            new  RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			RadioButton  radioButton = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
			if(radioButton!= null ){
				Toast.makeText(context, radioButton.getText().toString(), Toast.LENGTH_LONG).show(); 
			}else{
				Toast.makeText(context, "参数变为0", Toast.LENGTH_LONG).show();
			}
		}
	},    new  RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			RadioButton  radioButton = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
			if(radioButton!= null ){
				Toast.makeText(context, radioButton.getText().toString(), Toast.LENGTH_LONG).show(); 
			}else{
				Toast.makeText(context, "参数变为0", Toast.LENGTH_LONG).show();
			}
		}
	},
	new  RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			RadioButton  radioButton = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
			if(radioButton!= null ){
				Toast.makeText(context, radioButton.getText().toString(), Toast.LENGTH_LONG).show(); 
			}else{
				Toast.makeText(context, "参数变为0", Toast.LENGTH_LONG).show();
			}
		}
	},new  RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			RadioButton  radioButton = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
			if(radioButton!= null ){
				Toast.makeText(context, radioButton.getText().toString(), Toast.LENGTH_LONG).show(); 
			}else{
				Toast.makeText(context, "参数变为0", Toast.LENGTH_LONG).show();
			}
		}
	},new  View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Cancel clears the choices through reset.
			Toast.makeText(context, "取消", Toast.LENGTH_SHORT).show();
			// reset is called on the field, so this relies on select_pop having been assigned by
			// the time the popup is shown.
			TeacherListActivity.this.select_pop.reset();
		}
	},
	new  View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Toast.makeText(context, "确定", Toast.LENGTH_SHORT).show();
			// Dismisses the popup window held by the SelectPop itself rather than anything owned
			// by this activity.
			if(select_pop != null ){
				TeacherListActivity.this.select_pop.popupWindow.dismiss();
			}
		}
	},null);
	
	}
	
	
	public void  initEvent(){
		tab_select_id.setOnClickListener(this.onClickListener);
		tab_order_id.setOnClickListener(this.onClickListener);
	}
	
	private   View.OnClickListener onClickListener =  new  View.OnClickListener() {
		
		@Override
		public void onClick(View v) {  
			switch (v.getId()) {
			// The null checks guard clicks that would arrive before initViews assigned the popups.
			case R.id.tab_select_id:{
				if(select_pop != null ){
				        select_pop.showMenu();
			    }
		     
		    };break;
		    case R.id.tab_order_id:{
		    	if(select_pop_view  !=  null ){
		    		select_pop_view.showMenu();
		    	}
		    	break ;
		    }
			
		    
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void doLogin(){
		// A plain HashMap keeps no key order and the request carries no signature, unlike the
		// signed calls that use a TreeMap.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("MobileNo", "dad");
		map.put("Password", "");
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/app/login2");
		mapend.put("paramName", map);

		LKHttpRequest req1 = new LKHttpRequest(mapend, getLoginHandler());
		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		queue.addHttpRequest(req1).executeQueue("正在登录请稍候...", new LKHttpRequestQueueDone(){
			@Override
			public void onComplete() {
				super.onComplete();
			}
		});
	}

	private LKAsyncHttpResponseHandler getLoginHandler()
	{
		return new LKAsyncHttpResponseHandler(){
			@Override
			public void successAction(Object obj) {
				String json = (String)obj;
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					// Here "1" counts as success, so the server's msg is toasted only for other
					// codes.
					if(!code.equals("1")){
						Toast.makeText(TeacherListActivity.this,msg,Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	

}
