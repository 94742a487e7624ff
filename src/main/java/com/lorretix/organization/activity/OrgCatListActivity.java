/*
 * Shows a paged, pull-to-refresh list of organizations for one category that arrives in the
 * launching intent, filtered by area, organization-type tab and an optional sort, and opens a
 * detail or login screen when a row is tapped. Each reload path (tab change, sort choice,
 * pull-down, returned result) empties teacherList, resets page to 1 and calls loadInfo. loadInfo
 * posts one request to api/stu2/org/search2 through a new LKHttpRequestQueue. The response handler
 * appends the decoded page to teacherList, notifies NeiborAdapter and advances page, so page names
 * the next page to fetch. Pull-up compares page with the last response's totalPage to decide
 * whether another page exists.
 */
package com.lorretix.organization.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorretix.organization.DemoApplication;
import com.lorretix.organization.R;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.ListBaseModel;
import com.lorretix.organization.model.LocationModel;
import com.lorretix.organization.model.OrgModel;
import com.lorretix.organization.model.SortModel;
import com.lorretix.organization.util.OnSortClick;
import com.lorretix.organization.view.SortHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教育分类列表
 */
public class OrgCatListActivity extends BaseActivity {
    private PullToRefreshListView mPullRefreshListView;
    private ListView listview;
    private ImageView need_fabu,btn_back;
    private RadioGroup teacher_tab_group;
    private RadioButton teacher_tab_one, teacher_tab_two;
    private NeiborAdapter newproductAdapter;
    private String name;
    private TextView course_title_id;
    private SortHelper select_pop_view;
    private ImageView searche_id;
    /**
     * Rows drawn by NeiborAdapter; reload paths clear it and the response handler appends each
     * fetched page to it.
     */
    List<OrgModel> teacherList = new ArrayList<>();
    /**
     * Replaced by each successful response; pull-up reads its totalPage to detect the end of the
     * list.
     */
    private ListBaseModel<OrgModel> baseModel = new ListBaseModel<>();
    private Context context;
    /**
     * Rows per page, sent as pageSize with every request.
     */
    private int pageSize = 10;
    /**
     * Next page to request: reset to 1 by each reload and incremented only after a response with
     * code "0".
     */
    private int page = 1;
    private String token;
    private String uid;
    /**
     * Sent as org_type: "0" for the first tab and "1" for the second, set by the tab listener
     * before it reloads.
     */
    public  String org_type = "0";
    private RadioButton order;
    /**
     * Request code that onActivityResult checks before reloading.
     */
    private static final int REQUSET = 0;
    private TextView user_name;
    private String cat_id;
    private CharSequence cat_name;
    private String area_id;
    private LocationModel locationModel;
    /**
     * Sort key and direction copied from the chosen SortModel; both are null until a sort is
     * picked and are still put into the request parameters then.
     */
    private String sort_name;
    private String sort_order;
    /**
     * Sort choices for the SortHelper popup, filled by initdata before initEvents hands the list
     * over.
     */
    private ArrayList<SortModel> order_itemlist = new ArrayList<SortModel>();
    /*选择监听*/
    public PopupWindow.OnDismissListener MyDisscussListner = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            // Clears the sort button's checked state whenever the sort popup is dismissed.
            order.setChecked(false);
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_org_list);
        context = this;
        // Category id and title supplied by the caller; cat_id goes into every request, cat_name
        // only into the title view.
        cat_id = getIntent().getStringExtra("id");
        cat_name = getIntent().getStringExtra("cat_name");
        // May be null, in which case loadInfo leaves lng and lat out of the request.
        locationModel = DemoApplication.getInstance().getLocationModel();
        // initdata must precede initEvents, which passes order_itemlist to SortHelper, and
        // initViews must also precede initEvents, which uses the order and btn_back views it
        // finds; the adapter must exist before loadInfo's response arrives.
        initdata();
        init();
        initViews();
        initEvents();
        loadInfo();

    }
    public void initdata() {
        // Each SortModel holds a label plus the sort_name and sort_order sent to the server;
        // choosing 离我最近 sends sort_name=distance and sort_order=asc.
        SortModel stars_sort = new SortModel("星级最高","stars","desc");
        SortModel distance_sort = new SortModel("离我最近","distance","asc");
        order_itemlist.add(stars_sort);
        order_itemlist.add(distance_sort);
    }

    /*侦听*/
    private void initEvents() {
        btn_back.setOnClickListener(onClickListener);
        order.setOnClickListener(onClickListener);
        // SortHelper is anchored to the order button and gets the choices and the dismiss
        // listener; its callback restarts the list from page 1 with the chosen sort.
        select_pop_view = new SortHelper(context, order, new OnSortClick() {
            @Override
            public void onPopupMenuClick(SortModel itemModel) {
                sort_name = itemModel.sort_name;
                sort_order = itemModel.sort_order;
                // Clearing and notifying before the request empties the list while the first page
                // in the new order is fetched.
                teacherList.clear();
                newproductAdapter.notifyDataSetChanged();
                page = 1;
                loadInfo();
            }
        }, order_itemlist, MyDisscussListner);
    }
    public void init() {
        // Missing preferences yield empty strings, so area_id is then sent as an empty area.
        uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
        token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
        area_id = ApplicationEnvironment.getInstance().getPreferences().getString("area_id", "");
    }

    /**
     * 组件初始化
     */
    private void initViews() {
        order = (RadioButton)findViewById(R.id.order);
        btn_back = (ImageView)findViewById(R.id.btn_back);
        course_title_id = (TextView)findViewById(R.id.course_title_id);
        course_title_id.setText(cat_name);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_activity_org_list);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                teacherList.clear();
                newproductAdapter.notifyDataSetChanged();
                // Pull-down clears the popup's highlighted choice (position -1) but keeps
                // sort_name and sort_order, so the refetch still uses the last chosen sort.
                select_pop_view.adapter.setSelectedPosition(-1);
                page = 1;
                loadInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // page is already the next page to fetch, so with totalPage 3 the third successful
                // load leaves page at 4 and the pull-up stops here.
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

        // Created before any listener that calls notifyDataSetChanged on it, such as the tab
        // listener or the response handler.
        newproductAdapter = new NeiborAdapter(context);
        listview.setAdapter(newproductAdapter);
        teacher_tab_group = (RadioGroup)findViewById(R.id.teacher_tab_group);
        teacher_tab_one = (RadioButton)findViewById(R.id.teacher_tab_one);
        teacher_tab_two = (RadioButton)findViewById(R.id.teacher_tab_two);
        teacher_tab_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Both tabs clear the rows and reset paging; the checked id only decides whether
                // org_type becomes "0" or "1".
                switch (i){
                    case R.id.teacher_tab_one:
                        teacherList.clear();
                        newproductAdapter.notifyDataSetChanged();
                        page = 1;
                        org_type = "0";
                        loadInfo();
                        break;
                    case R.id.teacher_tab_two:
                        teacherList.clear();
                        newproductAdapter.notifyDataSetChanged();
                        page = 1;
                        org_type = "1";
                        loadInfo();
                        break;
                }
            }
        });
    }


    private void loadInfo() {
        // TreeMap orders the parameters by name; sort values are put in even when null.
        TreeMap<String, Object> paramNameItems = new TreeMap<>();
        paramNameItems.put("area",area_id);
        paramNameItems.put("page", page);
        paramNameItems.put("cat_id",cat_id);
        paramNameItems.put("org_type", org_type);
        // Coordinates are sent only when a location is known; without one, the distance sort still
        // sends sort_name but no lng or lat.
        if (locationModel != null){
            paramNameItems.put("lng",locationModel.lng);
            paramNameItems.put("lat",locationModel.lat);
        }
        paramNameItems.put("sort_name",sort_name);
        paramNameItems.put("sort_order",sort_order);
        paramNameItems.put("pageSize", pageSize);
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("methodName", "api/stu2/org/search2");
        hashMap.put("paramName", paramNameItems);
        LKHttpRequest httpRequest = new LKHttpRequest(hashMap, getInfoHandler());
        // Each call builds a fresh queue holding this one request; the progress text is passed
        // along and the completion callback adds nothing beyond the default.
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
                    // leaves page unchanged, so the next pull-up asks for the same page again.
                    if (code.equals("0")) {
                        JSONObject rs = object.getJSONObject("rs");
                        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                        // The TypeToken carries the generic element type so Gson fills list with
                        // OrgModel objects rather than generic maps.
                        baseModel= gson.fromJson(rs.toString(),
                                new TypeToken<ListBaseModel<OrgModel>>(){}.getType());
                        // Appends rather than replaces, so pages accumulate; reloads depend on
                        // callers clearing teacherList first.
                        teacherList.addAll(baseModel.list);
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




    /**
     * One listener shared by the back and sort buttons, dispatched by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.order:{
                    // select_pop_view is only created in initEvents, so this check covers a click
                    // that arrives before it exists.
                    if(select_pop_view != null)
                        select_pop_view.showMenu();
                }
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






    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A screen started with REQUSET that returns RESULT_OK triggers a full reload from page 1.
        if (requestCode == REQUSET&&resultCode==Activity.RESULT_OK) {
            name = data.getStringExtra("result");
            teacherList.clear();
            name = "";
            page = 1;
            loadInfo();
        }
    }

    /**
     * Adapter over teacherList; each row keeps an AdapterViews holder in its tag so recycled rows
     * skip the findViewById lookups.
     */
    public class NeiborAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public NeiborAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);

        }


        @Override
        public int getCount() {

            return teacherList.size();

        }

        @Override
        public Object getItem(int location) {
            return teacherList.get(location);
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
                view = inflater.inflate(R.layout.org_list_item, null);
                adapterViews = new AdapterViews();
                adapterViews.org_name = (TextView) view
                        .findViewById(R.id.org_name);
                adapterViews.teacher_num = (TextView) view
                        .findViewById(R.id.teacher_num);
                adapterViews.comment_num = (TextView) view
                        .findViewById(R.id.comment_num);
                adapterViews.org_addr = (TextView) view
                        .findViewById(R.id.org_addr);
                adapterViews.distance = (TextView) view
                        .findViewById(R.id.distance);
                adapterViews.org_image = (ImageView) view
                        .findViewById(R.id.org_image);
                adapterViews.org_star = (ImageView) view
                        .findViewById(R.id.org_star);
                view.setTag(adapterViews);
            } else {
                adapterViews = (AdapterViews) view.getTag();
            }
            final OrgModel body = teacherList.get(position);
            adapterViews.org_name.setText(body.name);
            // For tch_num 12 the row reads 师资力量(12人); comments_num is shown the same way in
            // 评论(…条).
            adapterViews.teacher_num.setText("师资力量(" + body.tch_num
                    + "人)");
            adapterViews.comment_num.setText("评论("
                    + body.comments_num + "条)");
            adapterViews.org_addr.setText(body.detail_addr);
            adapterViews.distance.setText(body.distance);
            String starsText = body.stars;
            // An organization not rated yet (null or empty stars) shows level 0. Other text must be
            // numeric, or parseFloat throws while the row is drawn.
            float stars = starsText == null || starsText.length() == 0 ? 0 : Float.parseFloat(starsText);
            // The rounded rating picks the star drawable level; stars "3.6" gives level 4.
            adapterViews.org_star.setImageLevel(Math.round(stars));
            // The listener is set again on every bind because a recycled row now shows a different
            // OrgModel.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // user_id is read again on each tap so a login finished after this screen
                    // opened is seen; an empty id opens the login screen instead of the detail
                    // screen.
                    uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
                    if (uid.length() == 0) {
                        Intent intent = new Intent(context, NewLoginActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, OrgDetailActivityFragment.class);
                        intent.putExtra("id", body.id);
                        startActivity(intent);
                    }
                }
            });
            // The app icon shows while loading, for an empty logo and on failure;
            // resetViewBeforeLoading clears a recycled row's old logo first.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.app_tubiao)
                    .showImageOnFail(R.drawable.app_tubiao)
                    .showImageOnLoading(R.drawable.app_tubiao)
                    .resetViewBeforeLoading(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(100))// 图片加载好后渐入的动画时间
                    .build();
            ImageLoader.getInstance().displayImage(body.logo,
                    adapterViews.org_image, options, new SimpleImageLoadingListener());
            return view;
        }

        public class AdapterViews {

            /**
             * Holder fields filled once when a row is inflated and reused while the view is
             * recycled.
             */
            public TextView org_name, teacher_num, comment_num, org_addr, distance;
            public ImageView org_image;
            public ImageView org_star;
        }
    }

}
