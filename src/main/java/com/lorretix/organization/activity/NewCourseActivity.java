/*
 * Shows one course's detail page in a WebView, which is loaded from the server using the course,
 * user and organization ids from the launching intent and the stored login values. The page talks
 * back through a bridge object named "android": its sendDate call delivers the course as JSON,
 * which is parsed into classModel and decides whether the trial-lesson button is shown and what a
 * tap on it does. The bottom buttons post a signed trial request, open a RongIM private chat or
 * conversation list, or start the order screen with classModel. Login values are read in init
 * before initViews builds the URL, so onCreate must keep that order.
 */
package com.lorretix.organization.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lorretix.organization.DemoApplication;
import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.ClassModel;
import com.lorretix.organization.util.Md5SecurityUtil;
import com.lorretix.organization.view.ShiTingAlert;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one course; onCreate reads the intent extras, then runs init, initViews and
 * initEvent in that order.
 */
@SuppressLint("NewApi")
public class NewCourseActivity extends BaseActivity{
	/**
	 * Raw intent extras "id", "tilte" and "org_id", each null when the launcher omits it; id is
	 * sent as cat_id in the page URL and as course_id in trial requests.
	 */
	private String	id,tilte,org_id;//课程ID
	private LinearLayout shiting,zixun,goumai_id,message_id;//试听按钮，资讯,购买
	private TextView shiting_text,course_title_id;
	private PullToRefreshWebView pullwebview;
	private WebView webview;
	private	ImageView btn_back;
	/**
	 * Read from preferences in init with "" as default, so a user who never logged in sends an
	 * empty uid and token; imtoken is used only to connect the chat client.
	 */
	private String uid,token,imtoken;
	private Context	context;
	/**
	 * Null until the page calls sendDate; it drives the trial-button logic and is passed as the
	 * "model" extra to the order screen.
	 */
	private ClassModel	classModel;
	/**
	 * The context is stored before init so that the listeners and dialogs created later can use
	 * it; init must come before initViews because the page URL needs uid.
	 */
	@SuppressLint({ "NewApi", "JavascriptInterface" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.org_course_item);
		context=this;
		id	=	getIntent().getStringExtra("id"); 
		tilte	=	getIntent().getStringExtra("tilte"); 
		org_id	=	getIntent().getStringExtra("org_id");
		this.init();
		this.initViews();
		this.initEvent();
	}
	
	/**
	 * Runs only from onCreate, so a login made while this screen stays open is not picked up by
	 * it.
	 */
	public	void	init (){
		this.uid        =        ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		this.token        =        ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
		this.imtoken        =        ApplicationEnvironment.getInstance().getPreferences().getString("imtoken", "");
	}
	
	
	public	void	initViews(){
		message_id	=	(LinearLayout)this.findViewById(R.id.message_id);
		btn_back    =(ImageView)findViewById(R.id.btn_back);
		shiting_text =(TextView)findViewById(R.id.shiting_text);
		course_title_id =(TextView)findViewById(R.id.course_title_id);
		this.shiting        =    (LinearLayout)findViewById(R.id.shiting);
		this.goumai_id        =    (LinearLayout)findViewById(R.id.goumai_id);
		this.zixun        =    (LinearLayout)findViewById(R.id.zixun);
		this.webview        =    (WebView)this.findViewById(R.id.org_detail);
		
      webview.getSettings().setJavaScriptEnabled(true);
      
      // The page load starts under this cache mode, which is then replaced by LOAD_DEFAULT further
      // down.
      webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
      webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级 
      webview.getSettings().setSupportMultipleWindows(true);//支持多窗口
      webview.requestFocus(View.FOCUS_DOWN);//设置焦点为底
      webview.setWebViewClient(new WebViewClient() {
          public void onPageStarted(WebView view, String url, Bitmap favicon) {
               super.onPageStarted(view, url, favicon);
          }

          public void onPageFinished(WebView view, String url) {
                 super.onPageFinished(view, url);
                 // After every finished load, including pages reached through links, this runs the
                 // page's own forAndroid function.
                 view.loadUrl("javascript:forAndroid()");
          }

          public void onLoadResource(WebView view, String url) {
               super.onPageFinished(view, url);
          }

          public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                  super.onReceivedError(view, errorCode, description, failingUrl);
          }
       });
	       
	       // On key-down, the back key steps back through the WebView history and consumes the
	       // event; with no history it returns false so the activity receives the key.
	       webview.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean result = false;
					if(event.getAction()== KeyEvent.ACTION_DOWN){
						if(keyCode==KeyEvent.KEYCODE_BACK){
							if(NewCourseActivity.this.webview.canGoBack() == true){
								NewCourseActivity.this.webview.goBack();
								result = true;
							}
						}
					}
					return result;
				
				}
			});
	      // Example: id "5", uid "" and org_id "3" give hostname +
	      // "api/stu2/org/course_details?cat_id=5&uid=&org_id=3"; a missing extra appears as the
	      // text null.
	      webview.loadUrl(ApplicationEnvironment.getInstance().getHostName() + "api/stu2/org/course_details?cat_id="+id+"&uid="+uid+"&org_id="+org_id);;
	      WebSettings webSettings =webview.getSettings();  
          webSettings.setJavaScriptEnabled(true);  
          webSettings.setDatabaseEnabled(true);  
          webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
          webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);  
          // App-private directory used for the WebView database storage that is enabled just
          // above.
          String databasePath = this.getApplicationContext()  
                   .getDir("database", Context.MODE_PRIVATE).getPath();  
          webSettings.setDatabasePath(databasePath);  
          try {  
                   // Only an exact RELEASE of "2.3" sets the flag; "2.3.3" and other point
                   // releases do not, and the bridge is added for them.
                   if (Build.VERSION.RELEASE.equals("2.3")) {  
                             this.javascriptInterfaceBroken = true;  
                   }  
          } catch (Exception e) {  
          }  
          // 页面 JS 通过 "android" 调用本地方法
          if (!this.javascriptInterfaceBroken) {  
              // On API 17 and later, page script can reach only those bridge methods that are
              // marked @JavascriptInterface.
              webview.addJavascriptInterface(new TheJavascriptInterface(this),"android" );  
        } 
          final Activity activity = this;  
          webview.setWebChromeClient(new WebChromeClient() {  
                  public void onProgressChanged(WebView view, int progress) {  
                           // Activities and WebViews measure progress with different scales.  
                          activity.setProgress(progress * 1000);  
                   }  
                   public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {  
                            // Grants 5 * 1024 * 1024 = 5,242,880 bytes whenever the page database
                            // exceeds its quota, whatever size the page estimated.
                            quotaUpdater.updateQuota(5 * 1024 * 1024);  
                  }  
           });  
	        course_title_id.setText(tilte);
		
	}
	/**
	 * Defaults to false, so the bridge is added unless the version check sets it.
	 */
	private boolean javascriptInterfaceBroken;  
	
	/**
	 * All five buttons share onClickListener, which dispatches on view id; sendDate later replaces
	 * the trial button's listener.
	 */
	public	void	initEvent(){
		this.shiting.setOnClickListener(onClickListener);
		this.goumai_id.setOnClickListener(onClickListener);
		this.zixun.setOnClickListener(onClickListener);
		this.btn_back.setOnClickListener(onClickListener);
		this.message_id.setOnClickListener(onClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
      /**
       * Holds the activity as mContext and uses it to start screens and show toasts.
       */
      public  class TheJavascriptInterface {  
          Context mContext;  
          /** Instantiate the interface and set the context */  
          TheJavascriptInterface(Context c) {  
              mContext = c;  
          }  
          @JavascriptInterface
         public  void  showToast( String name ) {
              Intent intent = new Intent(this.mContext, IndexShowActivity.class);
              intent.putExtra("TipValue", name);
              this.mContext.startActivity(intent);
         }
          public  void  startNewPage( String  name) {
             
         }
         public  void  startPay( String  json) {
             
         }
          public  void  finish() {
         }
          public  void  preferrence() {
              Intent intent = new Intent(this.mContext, IndexShowActivity.class);
              this.mContext.startActivity(intent);
         }
          @JavascriptInterface
         public  void  startActivityProductShow( String  name ) {
              Toast.makeText(this.mContext, name, Toast.LENGTH_SHORT).show();
         }
          @JavascriptInterface
         public  void  sendDate( String  json ) {
        	  GsonBuilder gsonb = new GsonBuilder();
        	  gsonb.disableHtmlEscaping();
        	  Gson gson = gsonb.create();
        	  // Assigned on the bridge thread before the runnable is posted, so the runnable reads
        	  // this page's model.
        	  NewCourseActivity.this.classModel	= 	gson.fromJson(json.toString(), ClassModel.class);;
        	  runOnUiThread(new Runnable() { public void run() { // the bridge is called on the WebView's own thread; views change on the main one
        	  // Example: is_try "1" with is_apply "0" shows the button and makes a tap open the
        	  // confirm dialog; is_apply "1" relabels the button as booked, and a tap then only
        	  // shows a toast; any other is_try hides it. An is_apply other than "0" or "1" keeps
        	  // the earlier listener, which calls doFllow.
        	  if(null!=classModel.is_try && classModel.is_try.equals("1")){
        		  shiting.setVisibility(View.VISIBLE);
        		  if(classModel.is_apply.equals("0")){//未申请试听
        			  shiting.setClickable(true);
        			  shiting.setOnClickListener(new View.OnClickListener() {
  						
  						@Override
  						public void onClick(View arg0) {
  							// Cancel only dismisses the dialog; confirm dismisses it and then
  							// sends the trial request.
  							ShiTingAlert dialog=new ShiTingAlert(context);
  							dialog.quxiao.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dissmiss();
									
								}
							});
  							dialog.commitbutton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dissmiss();
									tryShiting();
								
								}
							});
  							dialog.show();
  						}
  					});
        		  }else if(classModel.is_apply.equals("1")){//已申请试听
        			  shiting_text.setText("已预约试听");
      				  shiting.setOnClickListener(new View.OnClickListener() {
      					
      					@Override
      					public void onClick(View v) {
      						Toast.makeText(context, "已经申请试听", Toast.LENGTH_SHORT).show();
      					}
      				  });
        		  }
        	  }else{
        		  shiting.setVisibility(View.GONE);
        	  }
        	  }});
         }
    } 
      
      /**
       * Parameters go into a TreeMap so the keys stay sorted, and sign is computed before it is
       * added, so it covers timestamp, uid, token, course_id and org_id but not itself.
       */
      private void	tryShiting(){
    	  TreeMap<String ,Object	>	bodyParams;
  		bodyParams	=	new	TreeMap<String,Object>();
  		// Seconds since the epoch as a string; for example, 1234567 ms gives "1234".
  		bodyParams.put("timestamp", System.currentTimeMillis()/1000+"");
  		bodyParams.put("uid", uid);
  		bodyParams.put("token", token);
  		bodyParams.put("course_id", this.id);
  		bodyParams.put("org_id", this.org_id);
  		bodyParams.put("sign",Md5SecurityUtil.getSignatureValueMap(bodyParams));
  		HashMap<String,Object>	 paramsMap	=	new HashMap<String, Object>();
          paramsMap.put("methodName","api/stu2/org/tryout_course");
          paramsMap.put("paramName",		bodyParams);
          LKHttpRequest req2 = new LKHttpRequest(paramsMap, getStHandler());
          new LKHttpRequestQueue().addHttpRequest(req2).executeQueue(null,new LKHttpRequestQueueDone(){
         		@Override
         		public void onComplete() {
         			super.onComplete();
         		}
         	});
      }
      
      private LKAsyncHttpResponseHandler getStHandler (){
        return new LKAsyncHttpResponseHandler() {
            @Override
            public void successAction(Object  json) {
           	 // Assumes the body arrives as a String; getString throws JSONException when code or
           	 // msg is missing, and that exception is only printed.
           	 String data  =(String) json;
           	 try {
					JSONObject	jobj	=	new	JSONObject(data);
					String	code	=	jobj.getString("code");
					String	msg	=	jobj.getString("msg");
					// "0" marks the trial as booked and swaps the listener so further taps only
					// show a toast; "107" opens NewLoginActivity; any other code shows the
					// server's msg.
					if(code.equals("0")){
						Toast.makeText(NewCourseActivity.this.context, "试听申请成功", Toast.LENGTH_SHORT).show();
						NewCourseActivity.this.shiting_text.setText("已预约试听");
						NewCourseActivity.this.shiting.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Toast.makeText(context, "已经申请试听", Toast.LENGTH_SHORT).show();
							}
						});
						
					}else if(code.equals("107")){
							Intent intent	=	new	Intent(context,NewLoginActivity.class);
							startActivity(intent);
					}else{
						Toast.makeText(NewCourseActivity.this, msg, Toast.LENGTH_SHORT).show();
				   }
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        };
	}
      
      private	void	connectList(String	token){
    		// Connects only in the app's main process, whose name equals the package name; in any
    		// other process the call does nothing.
    		if (getApplicationInfo().packageName.equals(DemoApplication.getCurProcessName(getApplicationContext()))) {
    			RongIM.connect(token, new RongIMClient.ConnectCallback() {

    				/**
    				 * Token 错误
    				 */
    				@Override
    				public void onTokenIncorrect() {
    					Log.d("LoginActivity", "--onTokenIncorrect");
    				}

    				/**
    				 * 连接融云成功
    				 * @param userid 当前用户 ID
    				 */
    				@Override
    				public void onSuccess(String userid) {
    					Log.d("LoginActivity", "--onSuccess" + userid);
    					
    					if(null!=RongIM.getInstance()){
    						  
    						// On success it opens the conversation list; all three callbacks log
    						// under the tag "LoginActivity".
    						RongIM.getInstance().startConversationList(NewCourseActivity.this);
    					}
    				}

    				/**
    				 * 连接融云失败
    				 * @param errorCode 错误码
    				 */
    				@Override
    				public void onError(RongIMClient.ErrorCode errorCode) {
    					Log.d("LoginActivity", "--onError" + errorCode);
    				}
    			});

    		}
      }
    
      /**
       * Same main-process check and connection as connectList, but on success it opens a
       * one-to-one chat.
       */
      private	void	connect(String	token){
    		if (getApplicationInfo().packageName.equals(DemoApplication.getCurProcessName(getApplicationContext()))) {
    			RongIM.connect(token, new RongIMClient.ConnectCallback() {

    				/**
    				 * Token 错误
    				 */
    				@Override
    				public void onTokenIncorrect() {
    					Log.d("LoginActivity", "--onTokenIncorrect");
    				}

    				/**
    				 * 连接融云成功
    				 * @param userid 当前用户 ID
    				 */
    				@Override
    				public void onSuccess(String userid) {
    					Log.d("LoginActivity", "--onSuccess" + userid);

    					if(null!=RongIM.getInstance()){
    						// The target id is "org_" plus the organization id, so org_id "12"
    						// gives "org_12", and the chat is titled with the course title.
    						RongIM.getInstance().startPrivateChat(context, "org_"+org_id, tilte);
    					}
    				}

    				/**
    				 * 连接融云失败
    				 * @param errorCode 错误码
    				 */
    				@Override
    				public void onError(RongIMClient.ErrorCode errorCode) {
    					Log.d("LoginActivity", "--onError" + errorCode);
    				}
    			});
    		}
      }
      
      private	View.OnClickListener onClickListener=new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			
			switch(v.getId()){
			
			
			case	R.id.btn_back:
				// Works like the hardware back key: steps back in the page history when it can,
				// and otherwise finishes the activity.
				if(NewCourseActivity.this.webview.canGoBack()){//返回上一页面
					NewCourseActivity.this.webview.goBack();
				}else{//关闭页面
					finish();
				}
				break;
			case	R.id.zixun:
					connect(imtoken);
			  break;
			case	R.id.shiting:
				// Until sendDate replaces this listener, a tap posts the trial request at once,
				// with no confirm dialog.
				doFllow();
				break;
			case R.id.message_id://消息
				connectList(imtoken);
				 break;
			case	R.id.goumai_id:
				// classModel is still null if the page has not yet called sendDate; this case has
				// no break and falls into default, which only breaks.
				Intent intent	=	new	Intent(context,OrgCommitOrder.class);
				intent.putExtra("model", classModel);
				startActivity(intent);
			default:
				break;
			}
			
		}
			
	 };
	 /**
	  * Posts the same endpoint and signed parameters as tryShiting, and the TreeMap makes
	  * insertion order irrelevant to the signature; only the response handling differs.
	  */
	 private void doFllow(){
			TreeMap<String ,Object	>	bodyParams;
	 		bodyParams	=	new	TreeMap<String,Object>();
	 		bodyParams.put("timestamp", System.currentTimeMillis()/1000+"");
	 		bodyParams.put("uid", uid);
	 		bodyParams.put("org_id",org_id);
	 		bodyParams.put("course_id", id);
	 		bodyParams.put("token", token);
	 		bodyParams.put("sign", Md5SecurityUtil.getSignatureValueMap(bodyParams));
	 		HashMap<String,Object>  paramsMap=new HashMap<String, Object>();
	        paramsMap.put("methodName","api/stu2/org/tryout_course");
	        paramsMap.put("paramName", bodyParams);
	        LKHttpRequest req1 = new LKHttpRequest(paramsMap, getFllowHandler());
	        new LKHttpRequestQueue().addHttpRequest(req1).executeQueue(null,new LKHttpRequestQueueDone(){
	       		@Override
	       		public void onComplete() {
	       			super.onComplete();
	       		}
	       	});
	}	
	 
	 private LKAsyncHttpResponseHandler getFllowHandler (){
		    return new LKAsyncHttpResponseHandler() {
		        @Override
		        public void successAction(Object json) {
		       	 // Success and every code other than "107" both show the server's msg; "107" opens
		       	 // NewLoginActivity.
		       	 String data  =(String) json;
		       	 try {
						JSONObject	jobj	=	new	JSONObject(data);
						String	code	=	jobj.getString("code");
						String	msg	=	jobj.getString("msg");
						if(code.equals("0")){
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}else if(code.equals("107")){
								 Intent intent	=	new	Intent(context,NewLoginActivity.class);
								 startActivity(intent);
						}else{
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					   }
					} catch (JSONException e) {
						e.printStackTrace();
					}
		        }
		    };
	}
	 
	 /**
	  * Sends a fixed MobileNo and an empty Password to api/app/login2 without a timestamp or sign,
	  * showing a waiting message while the queue runs.
	  */
	 private	void	doLogin(){
	    	
	    	HashMap<String,Object>  paramsMap=new HashMap<String, Object>();
	    	paramsMap.put("MobileNo",  "dad");
	    	paramsMap.put("Password", "");
	    	HashMap<String, Object> map = new HashMap<String, Object>();
	        map.put("methodName","api/app/login2");
	        map.put("paramName", paramsMap);
	        LKHttpRequest req1 = new LKHttpRequest(map, getLoginHandler());
	        new LKHttpRequestQueue().addHttpRequest(req1).executeQueue("正在登录请稍候...",new LKHttpRequestQueueDone(){
	       		@Override
	       		public void onComplete() {
	       		
	       			super.onComplete();
	       		}
	       	});
	    }
	 
	 private LKAsyncHttpResponseHandler getLoginHandler (){
		    return new LKAsyncHttpResponseHandler() {
		        @Override
		        public void successAction(Object  json) {
		       	 String data  =(String) json;
		       	 try {
						JSONObject	jobj	=	new	JSONObject(data);
						String	code	=	jobj.getString("code");
						String	msg	=	jobj.getString("msg");
						// Here "1", not "0", is the code that suppresses the toast; every other
						// code shows msg.
						if(!code.equals("1")){
							Toast.makeText(NewCourseActivity.this, msg, Toast.LENGTH_SHORT).show();
					   }
					} catch (JSONException e) {
						e.printStackTrace();
					}
		        }
		    };
		}
}
