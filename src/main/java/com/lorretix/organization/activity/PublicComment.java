/*
 * Lets the user rate and review a finished order. The order extra may be either of two model
 * types, and the order id, course name and person name are taken from it. Submitting checks that
 * the text is not blank, then sends a signed request with the star count and content. Code "0"
 * reports success, returns RESULT_OK and closes the screen; "107" opens the login screen; anything
 * else shows the server's message.
 */
package com.lorretix.organization.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.Constants;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.ModelOrder;
import com.lorretix.organization.model.StuDetailModel;
import com.lorretix.organization.util.Md5SecurityUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comments on a finished order. OrderDetailActivity passes a ModelOrder under "order",
 * StuOrderDetailActivity a StuDetailModel.
 */
public class PublicComment extends BaseActivity {
	private String uid, token, order_id;
	private RatingBar comment_star;
	private EditText comment_content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_comment);
		uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
		TextView comment_course = (TextView) findViewById(R.id.comment_course);
		TextView comment_name = (TextView) findViewById(R.id.comment_name);
		Serializable order = getIntent().getSerializableExtra("order");
		// Anything that is not a ModelOrder is cast to StuDetailModel, so the extra must be one of
		// the two. The person name comes from tch_name for the first type and from name for the
		// second.
		if (order instanceof ModelOrder) {
			order_id = ((ModelOrder) order).id;
			comment_course.setText(((ModelOrder) order).cat_name);
			comment_name.setText(((ModelOrder) order).tch_name);
		} else {
			order_id = ((StuDetailModel) order).id;
			comment_course.setText(((StuDetailModel) order).cat_name);
			comment_name.setText(((StuDetailModel) order).name);
		}
		comment_star = (RatingBar) findViewById(R.id.comment_star);
		comment_content = (EditText) findViewById(R.id.comment_content);
		findViewById(R.id.btn_back).setOnClickListener(onClickListener);
		findViewById(R.id.comment_commit).setOnClickListener(onClickListener);
	}

	/**
	 * One listener serves both buttons, told apart by view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.comment_commit:
				// Trimmed here, so content of only spaces counts as empty; the text sent is not
				// trimmed.
				if (comment_content.getText().toString().trim().length() == 0) {
					showToast("请输入评价内容");
				} else {
					doComment();
				}
				break;
			}
		}
	};

	private void doComment() {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("timestamp", System.currentTimeMillis() / 1000 + "");
		map.put("uid", uid);
		map.put("token", token);
		map.put("order_id", order_id);
		// The rating is truncated to a whole number; for example, 3.5 stars sends "3".
		map.put("stars", (int) comment_star.getRating() + "");
		map.put("content", comment_content.getText().toString());
		// sign covers every field above in key order and is put last.
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", Constants.PUBLICCOMMENT);
		mapend.put("paramName", map);
		LKHttpRequest req1 = new LKHttpRequest(mapend, getCommentHandler());
		new LKHttpRequestQueue().addHttpRequest(req1).executeQueue("请求中", new LKHttpRequestQueueDone() {
			@Override
			public void onComplete() {
				super.onComplete();
			}
		});
	}

	private LKAsyncHttpResponseHandler getCommentHandler() {
		return new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				try {
					JSONObject jobj = new JSONObject((String) obj);
					String code = jobj.getString("code");
					if (code.equals("0")) {
						showToast("评价成功");
						// Set before finish so the starting screen receives RESULT_OK and can tell
						// the comment was accepted.
						setResult(RESULT_OK);
						finish();
					} else if (code.equals("107")) {
						startActivity(new Intent(PublicComment.this, NewLoginActivity.class));
					} else {
						showToast(jobj.getString("msg"));
					}
				} catch (JSONException e) {
					// A reply that cannot be parsed is logged, and the screen stays open.
					e.printStackTrace();
				}
			}
		};
	}
}
