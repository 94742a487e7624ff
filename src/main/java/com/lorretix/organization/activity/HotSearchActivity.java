/*
 * Shows popular search keywords fetched from the server in a grid and starts a search from either
 * a tapped keyword or typed text. The grid's adapter wraps the same list that the reply handler
 * refills, so the handler only has to change that list and notify. Both paths open
 * SearchListActivityUpdate with the keyword under the "name" extra.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorretix.organization.R;
import com.lorretix.organization.adapter.HotAdapter;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.HotModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门搜索
 */
public class HotSearchActivity extends BaseActivity {
    private ImageView btn_back;
    private EditText input_search;//输入关键字
    private GridView grid_hot;//关键字列表
    /**
     * Shared with hotadapter by reference. Replace its contents, not the field itself, or the grid
     * stops seeing updates.
     */
    public ArrayList<HotModel> list = new ArrayList<HotModel>();
    private HotAdapter hotadapter;
    private String uid, token;
    private Context context;
    private TextView search_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hot_search);
        context = this;
        initViews();
        initEvent();
        // Runs after initViews so that hotadapter exists before any reply can refill the list.
        doGetHotSearch();
    }

    public void init() {
        uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
        token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
    }

    public void initDate() {
        for (int i = 0; i < 9; i++) {
            HotModel model = new HotModel();
            model.name = "ads" + i;
            list.add(model);
        }
    }

    public void initViews() {
        btn_back = (ImageView) findViewById(R.id.btn_back);
        input_search = (EditText) findViewById(R.id.input_search);
        search_text = (TextView) findViewById(R.id.search_text);
        grid_hot = (GridView) findViewById(R.id.grid_hot);
        hotadapter = new HotAdapter(context, list);
        grid_hot.setAdapter(hotadapter);
        grid_hot.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Reads the tapped item back from the adapter, so the position matches the list
                // order.
                HotModel model = (HotModel) parent.getAdapter().getItem(position);
                Intent intent = new Intent(context, SearchListActivityUpdate.class);
                intent.putExtra("name", model.name);
                startActivity(intent);
            }
        });
    }

    public void initEvent() {
        btn_back.setOnClickListener(onClickListener);
        search_text.setOnClickListener(onClickListener);
    }

    private OnClickListener onClickListener = new OnClickListener() {
        // Overwritten on each search tap and kept only inside this listener.
        private String input_search_text="";

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.search_text:
                    input_search_text = input_search.getText().toString();
                    // Only empty input is refused; whitespace such as " " has length 1 and is
                    // searched as is.
                    if (input_search_text == null || input_search_text.length() == 0) {
                        Toast.makeText(context, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(context, SearchListActivityUpdate.class);
                    intent.putExtra("name", input_search_text);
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

    /*  获取热门搜索 */
    private void doGetHotSearch() {

        // Sent with no paramName and no signature, unlike the signed requests elsewhere.
        Map<String, Object> mapend = new HashMap<String, Object>();
        mapend.put("methodName", "api/stu2/org/hot_search");
        LKHttpRequest req1 = new LKHttpRequest(mapend, getHotSearchHandler());
        LKHttpRequestQueue queue = new LKHttpRequestQueue();
        queue.addHttpRequest(req1).executeQueue("正在登录请稍候...", new LKHttpRequestQueueDone() {

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    private LKAsyncHttpResponseHandler getHotSearchHandler() {
        return new LKAsyncHttpResponseHandler() {
            @Override
            public void successAction(Object obj) {
                String json = (String) obj;
                try {
                    JSONObject jobj = new JSONObject(json);
                    String code = jobj.getString("code");
                    String msg = jobj.getString("msg");
                    if (code.equals("0")) {
                        // Keywords arrive in the "rs" array, which Gson turns into HotModel
                        // objects in one pass.
                        JSONArray array = jobj.getJSONArray("rs");

                        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                        ArrayList<HotModel> listHot = gson.fromJson(array.toString(),
                                new TypeToken<ArrayList<HotModel>>() {
                                }.getType());
                        // clear and addAll keep the same list instance that the adapter holds, and
                        // notifyDataSetChanged then redraws the grid.
                        list.clear();
                        list.addAll(listHot);
                        hotadapter.notifyDataSetChanged();

                    } else {
                        // Any non-zero code, including "107", only shows the server's msg; there
                        // is no login redirect here.
                        Toast.makeText(HotSearchActivity.this, msg, Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed and leaves the previous keywords on
                    // screen.
                    e.printStackTrace();
                }
            }
        };
    }
}
