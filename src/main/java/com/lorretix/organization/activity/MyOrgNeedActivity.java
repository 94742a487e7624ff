/*
 * Collects a tutoring demand from the user and posts it to the server. Three radio groups copy the
 * tag of the checked button into fields as the user taps them. A course picker activity returns
 * the chosen category through onActivityResult. The send button runs checkValue on those fields,
 * and only then does doSend build a signed parameter map and queue the request. The response
 * handler closes the screen on code "0" and otherwise toasts the server's message, using the user
 * id and token read from preferences once in onCreate.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.CourseSencondModel;
import com.lorretix.organization.util.Md5SecurityUtil;
import com.lorretix.organization.view.FlowRadioGroup;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrgNeedActivity extends BaseActivity {

    private Context context;
    private ImageView btn_back;
    private RelativeLayout to_select_course;
    private FlowRadioGroup teache_type_group,teache_sex_group,teache_price_group;
    /**
     * Empty strings mean nothing has been chosen yet. gender starts as null instead, which is why
     * checkValue tests it for null rather than by length.
     */
    public String teacher_type="",course_id="",gender;
    /**
     * Price bounds are sent as strings, and both stay "0" until a price button is checked.
     */
    public String base_price="0",top_price="0";
    private String uid, token;
    private EditText my_content;
    private TextView send_need,cat_show_name;
    /**
     * Request code shared by startActivityForResult for the course picker and the switch in
     * onActivityResult.
     */
    protected static final int MYNEED = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_need);
        context = this;
        // init loads uid and token before any send can happen. initViews must run before
        // initEvent, because the listeners attach to views that initViews looks up.
        init();
        initViews();
        initEvent();
    }

    public void init() {
        uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
        token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
    }

    public void initViews() {
        btn_back = (ImageView) findViewById(R.id.btn_back);
        to_select_course = (RelativeLayout) findViewById(R.id.to_select_course);
        teache_type_group = (FlowRadioGroup) findViewById(R.id.teache_type_group);
        teache_type_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the checked button's tag rather than its id, so the tag set on each button
                // in the layout is the value sent to the server.
                RadioButton radios = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                teacher_type=(String) radios.getTag();
            }
        });
        teache_sex_group = (FlowRadioGroup) findViewById(R.id.teache_sex_group);
        teache_sex_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radios = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                gender=(String) radios.getTag();
            }
        });
        teache_price_group = (FlowRadioGroup) findViewById(R.id.teache_price_group);
        teache_price_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radios = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                String tag= (String) radios.getTag();
                // Maps the button tag to a price band. For example, tag "2" gives base_price "100"
                // and top_price "200", and tag "4" gives base "300" with top "0". A tag outside
                // "1" to "4" leaves the previous band unchanged.
                switch (tag) {
                    case "1":
                        base_price = "0";
                        top_price = "100";
                        break;
                    case "2":
                        base_price = "100";
                        top_price = "200";
                        break;
                    case "3":
                        base_price = "200";
                        top_price = "300";
                        break;
                    case "4":
                        base_price = "300";
                        top_price = "0";
                        break;
                }
            }
        });
        my_content= (EditText) findViewById(R.id.my_content);
        send_need= (TextView) findViewById(R.id.qudingid);
        cat_show_name= (TextView) findViewById(R.id.cat_show_name);
    }

    public void initEvent() {
        btn_back.setOnClickListener(onClickListener);
        to_select_course.setOnClickListener(onClickListener);
        send_need.setOnClickListener(onClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as the user backing out of the picker, is ignored,
        // so course_id keeps its previous value.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code MYNEED must match the one passed to startActivityForResult for the
                // course picker.
                case MYNEED://选择课程
                    // The picker returns a CourseSencondModel under the "model" extra. Its id
                    // becomes the cat_id sent in doSend, and its cat_name is shown to the user.
                    CourseSencondModel model= (CourseSencondModel) data.getSerializableExtra("model");
                    course_id=model.id;
                    cat_show_name.setText(model.cat_name);
                    break;
                default:
                    break;
            }
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    MyOrgNeedActivity.this.finish();
                    break;
                case R.id.to_select_course:
                    Intent intents=new Intent(MyOrgNeedActivity.this.context, CourseCategoryActivity.class);
                    // Passes from=1 to the category screen, which reports back under request code
                    // MYNEED.
                    intents.putExtra("from", 1);
                    startActivityForResult(intents, MYNEED);
                    break;
                case R.id.qudingid:
                    // Sends only when validation passes. On failure, checkValue has already shown
                    // a toast for the first missing field.
                    if(checkValue(teacher_type,course_id,gender)){
                        doSend();
                    }
                    break;

            }
        }

    };
    private void doSend() {
        // A TreeMap keeps its keys sorted, so the signature is computed over the parameters in a
        // fixed alphabetical order.
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        // Timestamp in whole seconds: integer division drops the milliseconds, so 1234567 ms
        // becomes "1234".
        map.put("timestamp", (System.currentTimeMillis()) / 1000 + "");
        map.put("uid", uid);
        map.put("token", token);
        map.put("cat_id", course_id);
        map.put("course_type", teacher_type);
        map.put("gender", gender);
        map.put("base_price", base_price);
        map.put("top_price", top_price);
        map.put("remark", my_content.getText().toString());
        // The signature is computed over every entry added so far and then stored last, so the
        // sign entry itself is not part of what is signed.
        map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));
        final HashMap<String, Object> mapend = new HashMap<String, Object>();
        mapend.put("methodName", "api/stu/demand/add");
        mapend.put("paramName", map);
        // The request pairs the method path with the signed parameters, and the handler from
        // getSendHandler processes the reply.
        LKHttpRequest req1 = new LKHttpRequest(mapend, getSendHandler());
        LKHttpRequestQueue mQueue = new LKHttpRequestQueue();
        mQueue.addHttpRequest(req1)
                .executeQueue("正在登录请稍候...", new LKHttpRequestQueueDone() {
                    @Override
                    public void onComplete() {
                        super.onComplete();

                    }
                });
    }

    private LKAsyncHttpResponseHandler getSendHandler() {
        return new LKAsyncHttpResponseHandler() {

            @Override
            public void successAction(Object obj) {
                String json = (String) obj;
                JSONObject jobj = null;
                try {
                    jobj = new JSONObject(json);
                    // getString throws JSONException if code or msg is missing. That lands in the
                    // catch, which leaves the screen open without a toast.
                    String code = jobj.getString("code");
                    String msg = jobj.getString("msg");
                    // Code "0" counts as success and closes the screen. Any other code shows the
                    // server's msg.
                    if (code.equals("0")) {
                        MyOrgNeedActivity.this.finish();
                    } else {
                        Toast.makeText(MyOrgNeedActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
    /**
     * Checks the fields in order and reports only the first missing one: teaching type, then
     * course, then gender. The price band is not checked, so a request with no price choice goes
     * out with both bounds "0".
     */
    private Boolean checkValue(String teacher_type, String course_id, String gender ) {
        Boolean b = true;
        if (teacher_type.length()==0) {
            Toast.makeText(context, "请选择授课方式", Toast.LENGTH_SHORT).show();
            b = false;
        } else if (course_id.length()==0) {
            Toast.makeText(context, "请选择课程", Toast.LENGTH_SHORT).show();
            b = false;
        } else if (gender== null) {
            Toast.makeText(context, "请选择性别", Toast.LENGTH_SHORT).show();
            b = false;
        }
        return b;
    }

}
