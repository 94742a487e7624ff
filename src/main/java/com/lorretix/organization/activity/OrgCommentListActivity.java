/*
 * Shows the comments of one organization, whose id arrives in the intent as id, in a
 * pull-to-refresh list that pages through api/app/comments. page names the next page to fetch:
 * pull-down clears acitivityList and restarts at 1, and pull-up fetches page unless it is past the
 * last response's totalPage. The response handler appends each decoded page to acitivityList,
 * notifies NewProductAdapter and advances page. NewProductAdapter draws each comment with
 * nickname, text, date and avatar.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.CommentModel;
import com.lorretix.organization.model.ListBaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表
 *
 */
public class OrgCommentListActivity extends BaseActivity{
    private PullToRefreshListView mPullRefreshListView;
    private ListView listview;
    private ImageView  btn_back;
    private NewProductAdapter newproductAdapter;
    /**
     * Comments drawn by the adapter; grows by one page per successful response and is emptied only
     * by pull-down.
     */
    List<CommentModel> acitivityList = new ArrayList<>();
    /**
     * Replaced by each successful response; pull-up reads its totalPage to detect the end of the
     * list.
     */
    private ListBaseModel<CommentModel> baseModel = new ListBaseModel<>();
    private Context context;
    private int pageSize = 10;
    /**
     * Next page to request; reset to 1 by pull-down and incremented only when a response has code
     * "0".
     */
    private int page = 1;
    private String token;
    private String uid;
    /**
     * Organization id from the intent, sent as org_id with every request.
     */
    private String id;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_comment_list);
        context = this;
        id = getIntent().getStringExtra("id");
        // initViews must precede initEvents, which sets a listener on the btn_back view it finds,
        // and both precede loadInfo so the adapter exists when the first response arrives.
        init();
        initViews();
        initEvents();
        loadInfo();
    }


    private void initEvents() {
        btn_back.setOnClickListener(onClickListener);
    }
    public void init() {
        // Missing preferences yield empty strings; loadInfo sends neither uid nor token.
        uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
        token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
    }

    /**
     * 组件初始化
     */
    private void initViews() {
        btn_back = (ImageView)findViewById(R.id.btn_back);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_comment_list);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {

                // Clearing and notifying before the request empties the list while page 1 is
                // fetched again.
                acitivityList.clear();
                newproductAdapter.notifyDataSetChanged();
                page = 1;
                loadInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // With totalPage 2, two successful loads leave page at 3, so a third pull-up only
                // shows the last-page toast.
                if (page > baseModel.totalPage) {
                    Toast.makeText(context, "已经最后一页", Toast.LENGTH_SHORT).show();
                    // No request is sent on this branch, so the pull-up indicator is ended by this
                    // delayed call one second later.
                    mPullRefreshListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPullRefreshListView.onRefreshComplete();
                        }
                    }, 1000);

                } else {
                    loadInfo();
                }
            }


        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {

            }

        });
        // Toggles the mode: a layout that starts in BOTH becomes PULL_FROM_START, which turns off
        // pull-up paging, and any other starting mode becomes BOTH.
        mPullRefreshListView.setMode(mPullRefreshListView.getMode()
                == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
        listview = mPullRefreshListView.getRefreshableView();

        newproductAdapter = new NewProductAdapter(context);
        listview.setAdapter(newproductAdapter);
        // Rows do not react to taps, since this item click listener does nothing.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            }
        });

    }
    private void loadInfo() {

        // TreeMap orders the parameters by name.
        TreeMap<String, Object> paramNameItems = new TreeMap<>();
        paramNameItems.put("org_id",id);
        paramNameItems.put("page", page);
        paramNameItems.put("pageSize", pageSize);
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("methodName", "api/app/comments");
        hashMap.put("paramName", paramNameItems);
        LKHttpRequest httpRequest = new LKHttpRequest(hashMap, getInfoHandler());
        // Each call builds a fresh queue holding this one request; the completion callback adds
        // nothing beyond the default.
        LKHttpRequestQueue httpRequestQueue = new LKHttpRequestQueue();
        httpRequestQueue.addHttpRequest(httpRequest);
        httpRequestQueue.executeQueue("请求中", new LKHttpRequestQueueDone() {

            @Override
            public void onComplete() {
                super.onComplete();

            }
        });
    }

    private LKAsyncHttpResponseHandler getInfoHandler() {
        return new LKAsyncHttpResponseHandler() {

            @Override
            public void successAction(Object data) {
                // Expects a JSON envelope with code, msg and rs; getString throws JSONException if
                // code or msg is absent, and the catch only prints the trace.
                String result = (String) data;
                Log.i("json", result);
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    String msg = object.getString("msg");
                    // Only code "0" appends data and advances page; any other code shows msg and
                    // leaves page unchanged, so the next pull-up repeats the same page.
                    if (code.equals("0")) {
                        JSONObject rs = object.getJSONObject("rs");
                        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                        // The TypeToken carries the generic element type so Gson fills list with
                        // CommentModel objects.
                        baseModel= gson.fromJson(rs.toString(),
                                new TypeToken<ListBaseModel<CommentModel>>(){}.getType());
                        // Appends rather than replaces, so pages accumulate until a pull-down
                        // clears the list.
                        acitivityList.addAll(baseModel.list);
                        newproductAdapter.notifyDataSetChanged();
                        mPullRefreshListView.onRefreshComplete();
                        page++;

                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        mPullRefreshListView.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }




    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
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
     * Adapter over acitivityList; each row keeps an AdapterViews holder in its tag so recycled
     * rows skip the findViewById lookups.
     */
    class NewProductAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public NewProductAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);

        }


        @Override
        public int getCount() {

            return acitivityList.size();

        }

        @Override
        public Object getItem(int location) {
            return acitivityList.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            AdapterViews adapterViews = null;
            // A null view means no recycled row is available, so the layout is inflated and its
            // child views looked up once and cached.
            if (view == null) {
                view = inflater.inflate(R.layout.org_comment_list_item, null);
                adapterViews = new AdapterViews();
                adapterViews.org_teacher_name = (TextView) view
                        .findViewById(R.id.comment_name);
                adapterViews.content = (TextView) view
                        .findViewById(R.id.comment_content);
                adapterViews.teacher_image = (ImageView) view
                        .findViewById(R.id.comment_image);
                adapterViews.date = (TextView) view.findViewById(R.id.date);
                view.setTag(adapterViews);
            } else {
                adapterViews = (AdapterViews) view.getTag();
            }
            CommentModel activityModel = acitivityList.get(position);
            adapterViews.date.setText(activityModel.create_time);
            adapterViews.content.setText(activityModel.content);
            adapterViews.org_teacher_name.setText(activityModel.nickname);
            // The avatar shows the app icon while loading, when empty or on failure, is cached in
            // memory and on disk, and is decoded as RGB_565 with integer-factor subsampling.
            DisplayImageOptions options_photo = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.app_tubiao)
                    .showImageForEmptyUri(R.drawable.app_tubiao)
                    .showImageOnFail(R.drawable.app_tubiao)
                    .cacheInMemory(true)
                    .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            // No loading listener is passed, so the image loader reports nothing back here.
            ImageLoader.getInstance().displayImage(activityModel.avatar,
                    adapterViews.teacher_image, options_photo, null);
            return view;
        }


        /**
         * Holder fields filled once when a row is inflated and reused while the view is recycled.
         */
        public class AdapterViews {
            public TextView org_teacher_name, content, date;
            public ImageView teacher_image;
        }
    }

}
