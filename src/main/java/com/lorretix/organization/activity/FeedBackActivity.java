/*
 * Feedback screen where the user types an opinion and an optional contact and submits them as a
 * signed request. The same screen also leads to the question page, the report page, the phone
 * dialer or a support chat. onCreate reads the stored user id and tokens before it sets up views
 * and listeners, since the submit and chat paths use them. Every tap passes through one listener
 * keyed on view id. Submit copies both text fields into fields that doFeedBack then reads, and the
 * reply handler closes the screen on success.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.organization.DemoApplication;
import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.Constants;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.util.Md5SecurityUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 *
 */
public class FeedBackActivity extends BaseActivity {
    private Context context;
    private ImageView btn_back;
    private TextView comid;
    private EditText feed_back_text;
    private EditText input_text, input_qq;
    /**
     * lianxi and lianxiqq hold the feedback text and contact copied from the inputs on submit;
     * doFeedBack reads them, so they must be set first.
     */
    private String uid, token, imtoken, lianxi, lianxiqq;
    /**
     * Layout rows that act as buttons; each is routed through onClickListener.
     */
    private LinearLayout question, qubao, call_phone, contack_us;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        context = this;
        init();
        initViews();
        initEvent();

    }

    public void init() {
        // Missing keys give empty strings, which are still sent with the request.
        uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
        token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
        imtoken = ApplicationEnvironment.getInstance().getPreferences().getString("imtoken", "");
    }

    public void initViews() {
        btn_back = (ImageView) findViewById(R.id.btn_back);
        comid = (TextView) findViewById(R.id.comid);
        input_text = (EditText) findViewById(R.id.input_text);
        input_qq = (EditText) findViewById(R.id.input_qq);
        question = (LinearLayout) findViewById(R.id.question);
        qubao = (LinearLayout) findViewById(R.id.qubao);
        call_phone = (LinearLayout) findViewById(R.id.call_phone);
        contack_us = (LinearLayout) findViewById(R.id.contack_us);
    }

    public void initEvent() {
        btn_back.setOnClickListener(onClickListener);
        comid.setOnClickListener(onClickListener);
        question.setOnClickListener(onClickListener);
        qubao.setOnClickListener(onClickListener);
        call_phone.setOnClickListener(onClickListener);
        contack_us.setOnClickListener(onClickListener);

    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btn_back:
                    finish();
                    break;
                case R.id.call_phone:
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call, so no call permission is needed.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Constants.Phone));
                    //调用系统拨打电话请求
                    dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(dialIntent);
                    break;
                case R.id.question:
                    Intent quesintent = new Intent(context, Question.class);
                    startActivity(quesintent);
                    break;
                case R.id.qubao:
                    Intent jubaoIntent = new Intent(context, JuBao.class);
                    startActivity(jubaoIntent);
                    break;
                case R.id.contack_us:
                    connect(imtoken);
                    break;
                case R.id.comid:
                    // Both inputs are read on every submit. Only the feedback text is required, so
                    // an empty contact is sent as an empty string.
                    lianxi = input_text.getText().toString();
                    lianxiqq = input_qq.getText().toString();
                    if (lianxi == null || lianxi.length() == 0) {
                        Toast.makeText(context, "提交写意见吧", Toast.LENGTH_SHORT).show();
                        // Returning here leaves without any request. A single space counts as
                        // text, since only length zero is rejected.
                        return;
                    }
                    doFeedBack();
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

    /**
     * Opens a support chat. It connects only in the process whose name equals the package name;
     * anywhere else it does nothing.
     */
    private void connect(String token) {
        if (getApplicationInfo().packageName.equals(DemoApplication.getCurProcessName(getApplicationContext()))) {
            /**
             * 建立与服务器的连接
             */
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
                 * @param  userid 当前 token 对应的用户 id
                 */
                @Override
                public void onSuccess(String userid) {

                    Log.d("LoginActivity", "--onSuccess" + userid);
                    // On success the chat always goes to the same fixed service id and title,
                    // independent of anything on this screen.
                    if (RongIM.getInstance() != null)
                        RongIM.getInstance().startPrivateChat(context,
                                "service_1", "艺教星客服");

                }

                /**
                 * 连接融云失败
                 * @param errorCode 错误码
                 */
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                    // Failures and bad tokens are only logged; no message reaches the user.
                    Log.d("LoginActivity", "--onError" + errorCode);
                }
            });
        }
    }

    private void doGetIm() {

        TreeMap<String, Object> map = new TreeMap<String, Object>();
        map.put("contact", lianxiqq);
        Map<String, Object> mapend = new HashMap<String, Object>();
        mapend.put("methodName", "api/app/getImUserInfo");
        mapend.put("paramName", map);
        LKHttpRequest req1 = new LKHttpRequest(mapend, getInfokHandler());
        LKHttpRequestQueue queue = new LKHttpRequestQueue();
        queue.addHttpRequest(req1).executeQueue("正在登录请稍候...", new LKHttpRequestQueueDone() {

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    private LKAsyncHttpResponseHandler getInfokHandler() {
        return new LKAsyncHttpResponseHandler() {
            @Override
            public void successAction(Object obj) {
                String json = (String) obj;
                try {
                    JSONObject jobj = new JSONObject(json);
                    String code = jobj.getString("code");
                    String msg = jobj.getString("msg");
                    if (code.equals("0")) {
                        Toast.makeText(FeedBackActivity.this, "提交成功", Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    } else if (code.equals("107")) {
                        Intent intent = new Intent(context, NewLoginActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(FeedBackActivity.this, msg, Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Sends the feedback. Keys go into a TreeMap so the signature helper sees them sorted. The
     * timestamp is in whole seconds (12345 ms gives "12"), and is_org is fixed at "0".
     */
    private void doFeedBack() {
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("uid", uid);
        map.put("token", token);
        map.put("is_org", "0");
        map.put("content", lianxi);
        map.put("contact", lianxiqq);
        // Signed last, over all the entries above; anything put after this line would not be
        // covered.
        map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));

        // methodName picks the server path, and paramName carries the signed map.
        Map<String, Object> mapend = new HashMap<String, Object>();
        mapend.put("methodName", "api/stu2/user/feedback");
        mapend.put("paramName", map);
        LKHttpRequest req1 = new LKHttpRequest(mapend, getFeedBackHandler());
        LKHttpRequestQueue queue = new LKHttpRequestQueue();
        queue.addHttpRequest(req1).executeQueue("正在登录请稍候...", new LKHttpRequestQueueDone() {

            @Override
            public void onComplete() {
                super.onComplete();

            }
        });
    }

    /**
     * Reply handler for doFeedBack. Code "0" toasts success and finishes the activity. "107" opens
     * the login screen while this one stays open, and any other code shows the server's msg. A
     * reply without code or msg throws JSONException, which is only printed.
     */
    private LKAsyncHttpResponseHandler getFeedBackHandler() {
        return new LKAsyncHttpResponseHandler() {
            @Override
            public void successAction(Object obj) {
                String json = (String) obj;
                try {
                    JSONObject jobj = new JSONObject(json);
                    String code = jobj.getString("code");
                    String msg = jobj.getString("msg");
                    if (code.equals("0")) {
                        Toast.makeText(FeedBackActivity.this, "提交成功", Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    } else if (code.equals("107")) {
                        Intent intent = new Intent(context, NewLoginActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(FeedBackActivity.this, msg, Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
