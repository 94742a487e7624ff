/*
 * Shows a chat screen whose title and target come from the query parameters of the launching
 * intent's data URI. It has a back button and, for targets other than the two service accounts, a
 * button that jumps to the organization detail page. init loads the stored user id and token,
 * which doGetImUserInfo sends in a signed request. Its handler registers the returned nickname and
 * avatar with RongIM as the current user.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.ImUserModel;
import com.lorretix.organization.util.Md5SecurityUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationActivity extends FragmentActivity{
	private Conversation.ConversationType mConversationType;
	 private String mTargetId;
	 private String mTargetIds;
	 private String title;
	   private UserInfo userInfo;
    private String uid;
    private String token;
    private String target_id;
 private ImUserModel baseModel;
 private ImageView back;
	private TextView course_title_id;
	public Context context;
	 private  ImageView  toorg;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.conversation);
		context=this;
		// The intent must carry a data URI with title and targetId parameters; without a URI, or
		// without targetId, the calls below throw NullPointerException.
		title=getIntent().getData().getQueryParameter("title");
		target_id=getIntent().getData().getQueryParameter("targetId");
		course_title_id=(TextView)findViewById(R.id.course_title_id);
		course_title_id.setText(title);
		toorg=(ImageView)findViewById(R.id.toorg);
		// Only these two exact ids hide the button; any other id, with or without the "org_"
		// prefix, shows it.
		if(target_id.equals("service_admin")||target_id.equals("service_1")){
			toorg.setVisibility(View.GONE);
		}else {
			toorg.setVisibility(View.VISIBLE);
		}
		toorg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent	intent = new Intent(context,OrgDetailActivityFragment.class);
				// replace drops every "org_" occurrence, so "org_12" becomes id "12"; the chat
				// then finishes, so pressing back from the detail page does not return here.
				intent.putExtra("id", target_id.replace("org_",""));
				intent.putExtra("title", title);
				startActivity(intent);
				finish();
			}
		});
		 back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		init();
	}
	public void init() {
		// Both default to empty strings when nothing is stored, and the request below sends them
		// as they are.
		uid=ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		token=ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
	}
	private void doGetImUserInfo() {
		// A TreeMap keeps keys sorted, so the four parameters reach the signature helper in a
		// fixed order; sign is added only after it is computed, so it is not part of its own
		// input.
		TreeMap<String, Object> map=new TreeMap<String, Object>();
		// Seconds, not milliseconds: 5000 ms becomes "5".
		map.put("timestamp", System.currentTimeMillis()/1000+"");
		map.put("uid", uid);
		map.put("imUserId", "stu_"+uid);
		map.put("token", token);
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));
		HashMap<String, Object> mapend=new HashMap<String, Object>();
		mapend.put("methodName", "api/app/getImUserInfo");
		mapend.put("paramName", map);
		LKHttpRequest req1=new LKHttpRequest(mapend, getImUserInfoHandler());
		LKHttpRequestQueue queue=new LKHttpRequestQueue();
		queue.addHttpRequest(req1)
		.executeQueue(null,new LKHttpRequestQueueDone() {
			public void onComplete() {
				super.onComplete();
			}
		});
	}
	private LKAsyncHttpResponseHandler getImUserInfoHandler(){
		return new LKAsyncHttpResponseHandler() {
			public void successAction(Object obj) {
				String json=(String)obj;
				try {
					JSONObject jobj=new JSONObject(json);
					String code=jobj.getString("code");
					String msg=jobj.getString("msg");
					// Code "0" means success here; any other code only shows the server's msg as a
					// toast.
					if(code.equals("0")){
						Gson gson=new GsonBuilder().disableHtmlEscaping().create();
						JSONObject rs=jobj.getJSONObject("rs");
						baseModel=gson.fromJson(rs.toString(), ImUserModel.class);
						// Registers the nickname and avatar under the same "stu_"+uid id sent in
						// the request, and asks RongIM to attach this info to outgoing messages.
						RongIM.getInstance().setCurrentUserInfo(new UserInfo("stu_"+uid, baseModel.nickname, Uri.parse(baseModel.avatar)));
						RongIM.getInstance().setMessageAttachedUserInfo(true);
					}else{
						Toast.makeText(ConversationActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed response or a missing code or msg key is only logged; the user
					// sees nothing.
					e.printStackTrace();
				}
			};
		};
	}

}
