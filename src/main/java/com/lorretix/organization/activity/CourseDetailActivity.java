/*
 * Shows one course passed in as a ClassModel and lets the student request a trial lesson, open a
 * chat with the organization, or go on to ordering. onCreate stores the model and reads the stored
 * user id and tokens before it fills the views and wires the buttons, because view setup reads the
 * model and the click paths read the stored values. tryShiting sends the trial request as a signed
 * parameter map. Its reply handler puts the trial button into the same greyed, already-applied
 * state that initViews uses when the model says so. The consult button goes through connect, which
 * opens a RongIM private chat once the connection succeeds.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetailActivity extends BaseActivity {
    private Context context;
    private ImageView btn_back;
    private TextView org_name, course_name, course_price;//机构名字，课程名字，课程价格
    private WebView course_content;
    /**
     * Course shown on this screen. It is set once in onCreate from the "model" extra and read by
     * the views, the trial request, the chat target and the order screen, so the launching Intent
     * must carry it.
     */
    public ClassModel classModel;
    private String id;

    /**
     * Filled from shared preferences in init; a missing key yields an empty string, which is then
     * sent as is.
     */
    private String uid, token, imtoken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);
        context = this;
        // This must run before initViews and tryShiting, which both read classModel and id; a
        // missing extra fails on the next line.
        classModel = (ClassModel) getIntent().getSerializableExtra("model");
        id = classModel.id;
        init();
        initViews();
        initEvent();
    }

    public void init() {
        uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
        token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
        imtoken = ApplicationEnvironment.getInstance().getPreferences().getString("imtoken", "");
    }

    private TextView shiting, goumai, zixun;

    public void initViews() {
        btn_back = (ImageView) findViewById(R.id.btn_back);
        org_name = (TextView) findViewById(R.id.org_name);
        course_name = (TextView) findViewById(R.id.course_name);
        course_price = (TextView) findViewById(R.id.course_price);
        course_content = (WebView) findViewById(R.id.course_content);
        course_content.getSettings().setDefaultTextEncodingName("utf-8");
        zixun = (TextView) findViewById(R.id.zixun);
        shiting = (TextView) findViewById(R.id.shiting);
        goumai = (TextView) findViewById(R.id.goumai);
        // The trial button shows only when is_try is exactly "1"; null or any other value hides
        // it. Within that, is_apply "0" gives the active, clickable state with a confirm dialog,
        // and "1" gives the greyed state whose click only shows a toast.
        if (classModel.is_try != null && classModel.is_try.equals("1")) {
            shiting.setVisibility(View.VISIBLE);
            if (classModel.is_apply.equals("0")) {
                shiting.setBackgroundResource(R.color.stoke_bg);
                shiting.setTextColor(Color.WHITE);
                shiting.setClickable(true);
                shiting.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Nothing is sent until the user confirms: cancel only closes the dialog,
                        // while commit closes it and then calls tryShiting.
                        final ShiTingAlert dialog = new ShiTingAlert(context);
                        dialog.quxiao.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dissmiss();
                            }
                        });
                        dialog.commitbutton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dissmiss();
                                tryShiting();
                            }
                        });
                        dialog.show();

                    }
                });
            } else if (classModel.is_apply.equals("1")) {
                // This uses the same greyed look and text that the success branch of getStHandler
                // sets, so both places must be changed together.
                shiting.setBackgroundResource(R.color.qianhui);
                shiting.setTextColor(Color.WHITE);
                shiting.setText("已报名试听");
                shiting.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, "已经申请试听", Toast.LENGTH_SHORT).show();
                    }
                });
            }

        } else {
            shiting.setVisibility(View.GONE);
        }
        org_name.setText(classModel.org_name);
        course_name.setText(classModel.course_name);
        // The price is joined with the currency suffix as plain text, e.g. price "200" shows as
        // "200元".
        course_price.setText(classModel.price + "元");
        // info is loaded as a URL, not as HTML text; the UTF-8 default set above applies only when
        // the page names no charset of its own.
        course_content.loadUrl(classModel.info);
    }

    public void initEvent() {
        btn_back.setOnClickListener(onClickListener);
        goumai.setOnClickListener(onClickListener);
        zixun.setOnClickListener(onClickListener);
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.zixun:
                    connect(imtoken);
                    break;
                case R.id.shiting:

                    tryShiting();
                    break;
                case R.id.goumai:
                    // Hands the same ClassModel on under the same "model" key that this screen was
                    // started with.
                    Intent intent = new Intent(context, OrgCommitOrder.class);
                    intent.putExtra("model", classModel);
                    startActivity(intent);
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
     * Sends the trial-lesson request. A TreeMap keeps keys sorted, so the signature helper sees
     * the parameters in a fixed order; the timestamp is in whole seconds, e.g. 12345 ms becomes
     * "12".
     */
    private void tryShiting() {
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("uid", uid);
        map.put("token", token);
        map.put("course_id", id);
        map.put("org_id", classModel.org_id);
        // sign is computed over the entries put so far and only then added, so it never covers
        // itself; any parameter put after this line would go out unsigned.
        map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));
        // Outer envelope: methodName selects the server path and paramName carries the signed map.
        Map<String, Object> mapend = new HashMap<String, Object>();
        mapend.put("methodName", "api/stu2/org/tryout_course");
        mapend.put("paramName", map);
        LKHttpRequest req1 = new LKHttpRequest(mapend, getStHandler());
        LKHttpRequestQueue queue = new LKHttpRequestQueue();
        // The request is queued alone; null is passed where the other screens pass a text, and the
        // completion callback adds nothing to the base behaviour.
        queue.addHttpRequest(req1).executeQueue(null, new LKHttpRequestQueueDone() {

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * Reply handler for tryShiting. Code "0" shows a success toast and switches the button to the
     * applied state, replacing its listener so later taps only toast. "107" opens the login
     * screen, and any other code shows the server's msg. A reply without code or msg throws
     * JSONException, which is only printed, so the user sees nothing.
     */
    private LKAsyncHttpResponseHandler getStHandler() {
        return new LKAsyncHttpResponseHandler() {
            @Override
            public void successAction(Object obj) {
                String json = (String) obj;
                try {
                    JSONObject jobj = new JSONObject(json);
                    String code = jobj.getString("code");
                    String msg = jobj.getString("msg");
                    if (code.equals("0")) {
                        Toast.makeText(context, "试听申请成功", Toast.LENGTH_SHORT).show();
                        shiting.setBackgroundResource(R.color.qianhui);
                        shiting.setTextColor(Color.WHITE);
                        shiting.setText("已报名试听");
                        shiting.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Toast.makeText(context, "已经申请试听", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (code.equals("107")) {
                        Intent intent = new Intent(context, NewLoginActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(CourseDetailActivity.this, msg, Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Opens a chat with the course's organization. It connects only when the current process name
     * equals the app's package name; in any other process the call does nothing.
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
                    // The chat target id is "org_" plus the organization id, e.g. org_id "15"
                    // gives "org_15", titled with the organization name; the null check skips the
                    // chat when no RongIM instance exists.
                    if (RongIM.getInstance() != null)
                        RongIM.getInstance().startPrivateChat(context,
                                "org_" + classModel.org_id, classModel.org_name);

                }

                /**
                 * 连接融云失败
                 * @param errorCode 错误码
                 */
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                    // Bad tokens and connection failures are only logged; the user gets no
                    // message.
                    Log.d("LoginActivity", "--onError" + errorCode);
                }
            });
        }
    }
}
