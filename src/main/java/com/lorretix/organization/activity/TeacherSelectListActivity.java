/*
 * Shows a one-column grid of teachers for the category passed in the launching intent, loaded page
 * by page. A sort popup reorders the list and a filter popup narrows it. onCreate builds the sort
 * options, reads the user, token and area from preferences, wires the views and popups, and then
 * requests page 1. Every query is built by loadInfo from shared fields (page, sort_name,
 * sort_order and the filter fields), which the popup listeners set. A new sort, a confirmed filter
 * or a pull from the top clears teacherList and restarts at page 1. Each successful response
 * appends its teachers, replaces baseModel and advances page, and NeiborAdapter renders
 * teacherList directly.
 */
package com.lorretix.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorretix.organization.R;
import com.lorretix.organization.adapter.TeacherItemCourseAdatper;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.HotTypeModel;
import com.lorretix.organization.model.ListBaseModel;
import com.lorretix.organization.model.SortModel;
import com.lorretix.organization.model.TeacherModel;
import com.lorretix.organization.util.OnSortClick;
import com.lorretix.organization.view.NeiborTeacherListView;
import com.lorretix.organization.view.SelectPop;
import com.lorretix.organization.view.SortHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * describe:掌师用户 的查找老师界面 --- 排序和筛选的点击事件
 */
public class TeacherSelectListActivity extends BaseActivity{

    /**
     * Wraps the GridView. Pulling from the top restarts the list, and pulling from the bottom
     * requests the next page.
     */
    private PullToRefreshGridView mPullRefreshListView;
    private GridView listview;
    private Context context;
    private LinearLayout main_id;//主界面父布局
    private View btn_back; //返回
    private RadioButton saixuan; //筛选
    private RadioButton order; //排序
    private SelectPop select_pop;  //筛选 弹出框
    private SortHelper select_pop_view; //排序 弹出框

    /**
     * Holds the sort entries in the order the sort popup lists them. Each entry carries a label
     * plus the sort_name and sort_order values sent to the server.
     */
    private ArrayList<SortModel> order_itemlist = new ArrayList<>();

    private NeiborAdapter neiborAdapter;   //中间栏 适配器
    /**
     * Holds the most recent response only and is replaced on every successful load. Its totalPage
     * decides when a bottom pull stops requesting pages.
     */
    private ListBaseModel<TeacherModel> baseModel = new ListBaseModel<>();  //基础模型类 分页数据
    /**
     * Accumulates the teachers of every page loaded since the last restart. The adapter reads this
     * list directly, so every change must be followed by notifyDataSetChanged.
     */
    List<TeacherModel> teacherList = new ArrayList<>();  //老师 列表

    /**
     * The next page to request. It starts at 1, is reset to 1 on every restart, and is incremented
     * only after a successful response.
     */
    public int page = 1;        //页数
    public int pageSize = 10;   //每页显示条数

    private String uid;                //用户的ID
    private String token;
    /**
     * Stays null until a sort is chosen and is set back to null by a pull from the top. Null
     * values are still put into the query map.
     */
    private String sort_name;           //排序因子
    private String sort_order;          //排序方式：desc 降序      asc 升序

    /**
     * Set from the checked button's tag, or "" when none is checked. The value is sent as-is, so
     * "" goes to the server when no type is selected.
     */
    private String course_type = "";        //课程类型
    private String gender = "";             //性别
    public String stars = "";           //星级
    /**
     * The teaching-age range: null until the age group changes.
     * Both bounds are set together from the checked button's tag.
     */
    public String min_tch_age;          //最低教龄
    public String max_tch_age;          //最高教龄

    private String area_id; //地区ID、

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_list_selected);
        context = this;
        initdata();
        init();
        initViews();
        initEvent();
        loadInfo();
    }

    //排序选项
    public void initdata() {

        // Each entry maps a label to a server field and a direction. For example, the first entry
        // sends sort_name=stu_price and sort_order=desc.
        SortModel model1 = new SortModel("价格由高到底", "stu_price", "desc");
        SortModel model2 = new SortModel("价格由低到高", "stu_price", "asc");
        SortModel model3 = new SortModel("星级最高", "stars", "desc");
        SortModel model4 = new SortModel("离我最近", "distance", "asc");
        SortModel model5 = new SortModel("教龄高", "tch_age", "desc");

        order_itemlist.add(model1);
        order_itemlist.add(model2);
        order_itemlist.add(model3);
        order_itemlist.add(model4);
        order_itemlist.add(model5);
    }

    //获取UID TOKEN 地区ID
    public void init() {
        // Missing preferences fall back to "", and that empty value is what gets sent as area.
        uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
        token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
        area_id = ApplicationEnvironment.getInstance().getPreferences().getString("area_id", "");
    }

    //老师列表 控件初始化
    public void initViews() {

        main_id = (LinearLayout) findViewById(R.id.main_id);

        btn_back = findViewById(R.id.btn_back);
        saixuan = (RadioButton) findViewById(R.id.saixuan);
        order = (RadioButton) findViewById(R.id.order);

        mPullRefreshListView = (PullToRefreshGridView)findViewById(R.id.refresh_teacher_list);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // Stamps the pull header with the current date and time as the last update.
                String label = DateUtils.formatDateTime(context,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        label);
                // A pull from the top starts over: drop the loaded teachers, go back to page 1 and
                // clear the sort and its highlighted entry before reloading.
                if (refreshView.isHeaderShown()) {
                    teacherList.clear();
                    neiborAdapter.notifyDataSetChanged();
                    page = 1;
                    sort_name = sort_order = null;

                    select_pop_view.adapter.setSelectedPosition(-1);
                    loadInfo();
                } else {
                    // page is already one past the last loaded page. After loading page 3 of 3,
                    // page is 4, which is greater than 3, so the user sees the last-page toast and
                    // no request is made.
                    if (page > baseModel.totalPage) {
                        Toast.makeText(context, "已经最后一页", Toast.LENGTH_SHORT).show();
                        mPullRefreshListView.onRefreshComplete();
                    } else {
                        loadInfo();
                    }
                }
            }
        });

        // Add an end-of-list listener
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
            }
        });

        // Flips the mode: BOTH becomes pull-from-start only, and any other mode becomes BOTH. Mode
        // BOTH is what enables the bottom pull that loads further pages.
        mPullRefreshListView.setMode(mPullRefreshListView.getMode() == PullToRefreshBase.Mode.BOTH
                ? PullToRefreshBase.Mode.PULL_FROM_START
                : PullToRefreshBase.Mode.BOTH);

        listview = mPullRefreshListView.getRefreshableView();

        // A single column makes the grid behave as a vertical list.
        listview.setNumColumns(1);
        neiborAdapter = new NeiborAdapter(context);
        listview.setAdapter(neiborAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Left empty, because each row installs its own click listener in getView to open the
            // teacher's details.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });
    }

    //返回 排序 筛选 事件
    public void initEvent() {

        btn_back.setOnClickListener(onClickListener);
        saixuan.setOnClickListener(onClickListener);
        order.setOnClickListener(onClickListener);

        //老师排序
        select_pop_view = new SortHelper(context, order, new OnSortClick() {
            @Override
            public void onPopupMenuClick(SortModel itemModel) {

                sort_name = itemModel.sort_name;
                sort_order = itemModel.sort_order;

                teacherList.clear();
                neiborAdapter.notifyDataSetChanged();
                page = 1;
                loadInfo();

            }
        }, order_itemlist, MyDisscussListner);

        //筛选
        select_pop = new SelectPop(context,
                saixuan,
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        // Each group's listener reads the button that is now checked rather than
                        // the id passed in, so a cleared group is handled by the null branch.
                        RadioButton radioButton= (RadioButton)radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                        if (radioButton != null){
                            course_type = (String)radioButton.getTag();

                        }
                        else{
                            course_type = "";
                        }

                    }
                },

                //性别的传输
                new  RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        RadioButton radioButton= (RadioButton)radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                        if (radioButton != null){
                            gender = (String)radioButton.getTag();
                        }
                        else{
                            gender = "";
                        }

                    }
                },

                new  RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        // This group only shows the checked button's text, or a notice when the
                        // group is cleared. It stores nothing in the query fields.
                        RadioButton radioButton= (RadioButton)radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                        if (radioButton != null){
                            Toast.makeText(context,radioButton.getText().toString(), Toast.LENGTH_LONG).show();
                        }
                        else{
                            Toast.makeText(context,"参数变为0", Toast.LENGTH_LONG).show();
                        }

                    }
                },

                new  RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        // The star tag is sent as the stars parameter, or "" when the group is
                        // cleared.
                        RadioButton radioButton= (RadioButton)radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                        if (radioButton != null){
                            stars=(String)radioButton.getTag();
                        }
                        else{
                            stars="";
                        }
                    }
                },

                new  RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        RadioButton radioButton= (RadioButton)radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                        if (radioButton != null){
                            String value=(String)radioButton.getTag();
                            // The tag maps to a teaching-age range, so "2" gives 3 to 5. "6" clears
                            // both bounds, and any other tag leaves them unchanged.
                            switch (value){
                                case "1":
                                    min_tch_age="1";
                                    max_tch_age="3";
                                    break;
                                case "2":
                                    min_tch_age="3";
                                    max_tch_age="5";
                                    break;
                                case "3":
                                    min_tch_age="5";
                                    max_tch_age="8";
                                    break;
                                case "4":
                                    min_tch_age="8";
                                    max_tch_age="10";
                                    break;
                                case "5":
                                    min_tch_age="10";
                                    max_tch_age="10";
                                    break;
                                case "6":
                                    min_tch_age="";
                                    max_tch_age="";
                                    break;
                            }
                        }
                        else{
                            min_tch_age="";
                            max_tch_age="";
                        }
                    }
                },

                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Clearing the popup's inputs is left to SelectPop.reset. Nothing is
                        // reloaded until the confirm button is pressed.
                        if (select_pop != null) {
                            select_pop.reset();
                        }
                    }
                }, new View.OnClickListener() {  //确定 筛选条件
                    @Override
                    public void onClick(View view) {

                        String high_price = select_pop.high_price.getText().toString();
                        if (select_pop != null) {
                            // Same restart as a new sort: clear the list, go to page 1 and reload,
                            // then close the popup; the choices stay for the later pages.
                            teacherList.clear();
                            neiborAdapter.notifyDataSetChanged();
                            page = 1;
                            loadInfo();
                            select_pop.popupWindow.dismiss();
                        }

                    }
                }, saixuanListner);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 筛选弹框消失触发
    public PopupWindow.OnDismissListener saixuanListner = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            saixuan.setChecked(false);
        }
    };

    //排序弹框消失触发
    public PopupWindow.OnDismissListener MyDisscussListner = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            order.setChecked(false);
        }
    };

    //附近老师 点击 事件
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Routes the back, sort and filter buttons. The sort and filter buttons open their
            // popups only once initEvent has created them.
            switch (view.getId()) {
                case R.id.btn_back:
                    finish();
                    break;

                //排序
                case R.id.order:
                    if (select_pop_view != null)
                        select_pop_view.showMenu();
                    break;

                //筛选
                case R.id.saixuan:
                    if (select_pop != null)
                        select_pop.showMenu();
                    break;
            }
        }
    };

    //查询老师列表
    private void loadInfo() {
        // TreeMap keeps the parameters in key order. Every filter is always included, and an unset
        // one is sent as "" or null.
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        map.put("page", page);
        map.put("pageSize", pageSize);
        map.put("area", area_id);
        map.put("name", "");
        map.put("gender", gender);
        map.put("stars",  stars);
        // The launching intent must carry a HotTypeModel under "hot_type". Its id restricts the
        // search to that category.
        map.put("cat_id", ((HotTypeModel) getIntent().getSerializableExtra("hot_type")).id);
        // The price bounds are read straight from the filter popup's text fields on every request,
        // so typed prices apply even without pressing confirm.
        map.put("min_price", select_pop.low_price.getText().toString());
        map.put("max_price", select_pop.high_price.getText().toString());
        map.put("min_tch_age", min_tch_age);
        map.put("max_tch_age", max_tch_age);
        map.put("course_type",course_type);


        map.put("sort_name", sort_name);
        map.put("sort_order", sort_order);

        HashMap<String, Object> mapend = new HashMap<String, Object>();
        // The request carries the endpoint path and the parameter map. LKHttpRequestQueue runs it
        // and passes the response text to the handler from getNearTeacherHandler.
        mapend.put("methodName", "api/stu/teacher/search");
        mapend.put("paramName", map);

        LKHttpRequest req1 = new LKHttpRequest(mapend, getNearTeacherHandler());

        LKHttpRequestQueue requestQueue = new LKHttpRequestQueue();
        requestQueue.addHttpRequest(req1).executeQueue("正在登录请稍候...",
                new LKHttpRequestQueueDone() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                });
    }

    //邻近老师
    private LKAsyncHttpResponseHandler getNearTeacherHandler() {
        return new LKAsyncHttpResponseHandler() {

            @Override
            public void successAction(Object object) {
                JSONObject json;
                try {
                    // The response is expected to be a JSON string with a "code" field and, on
                    // success, an "rs" object holding the paged list. A parse error is only
                    // printed, and the list stays unchanged.
                    json = new JSONObject((String) object);
                    // Only code "0" counts as success. Any other code leaves the list and page as
                    // they are and only ends the pull indicator.
                    if (json.getString("code").equals("0")) {
                        JSONObject jsonObject = json.getJSONObject("rs");
                        // HTML escaping is disabled so that characters such as < and & in names
                        // stay literal when Gson turns rs into the paged model.
                        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                        baseModel = gson.fromJson(jsonObject.toString(), new TypeToken<ListBaseModel<TeacherModel>>() {
                        }.getType());

                        // The new page is appended, not replaced, so rows from earlier pages stay
                        // in place. Advancing page afterwards means a failed request retries the
                        // same page.
                        teacherList.addAll(baseModel.list);
                        neiborAdapter.notifyDataSetChanged();
                        mPullRefreshListView.onRefreshComplete();
                        page++;
                    } else {
                        mPullRefreshListView.onRefreshComplete();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        };
    }

    //邻近老师 适配器
    public class NeiborAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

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
        public View getView(int position, View convertView, ViewGroup parent) {
            AdapterViews views;
            // Inflates a row only when there is no recycled view, and caches its child views in an
            // AdapterViews tag so that recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.teacher_list_item_select, null);
                views = new AdapterViews();

                views.teacher_name = (TextView) convertView.findViewById(R.id.teacher_name);
                views.teacher_image = (ImageView) convertView.findViewById(R.id.teacher_image);
                views.teacher_time = (TextView) convertView.findViewById(R.id.teacher_time);
                views.teacher_address_id = (TextView) convertView.findViewById(R.id.teacher_address_id);
                views.teacher_juli_id = (TextView) convertView.findViewById(R.id.teacher_juli_id);
                views.teacher_rate = (ImageView) convertView.findViewById(R.id.teacher_rate);
                views.course_container = (LinearLayout) convertView.findViewById(R.id.course_container);
                views.show_course = (NeiborTeacherListView) convertView.findViewById(R.id.show_course);
                convertView.setTag(views);

            } else {
                views = (AdapterViews) convertView.getTag();
            }

            final TeacherModel model = teacherList.get(position);
            // A new course adapter is built on every bind, so a recycled row always shows the
            // courses of its current teacher.
            TeacherItemCourseAdatper teacherItemCourseAdapter= new TeacherItemCourseAdatper(context,model.courses);
            views.show_course.setAdapter(teacherItemCourseAdapter);
            teacherItemCourseAdapter.notifyDataSetChanged();
            // The nested course list is made non-focusable so that it does not take focus from the
            // row.
            views.show_course.setFocusable(false);
            views.teacher_name.setText(model.name);
            views.teacher_time.setText("已授" + model.course_time + "课时");
            views.teacher_address_id.setText(model.area_name);
            views.teacher_juli_id.setText("距我" + model.distance + "米");
            String rate = model.stars;

            // Only "1" to "5" set an image. Any other value, or none, shows no stars.
            switch (rate == null ? "" : rate) {
                case "1":
                    views.teacher_rate.setImageResource(R.drawable.teacher_one);
                    break;
                case "2":
                    views.teacher_rate.setImageResource(R.drawable.teacher_two);
                    break;
                case "3":
                    views.teacher_rate.setImageResource(R.drawable.teacher_three);
                    break;
                case "4":
                    views.teacher_rate.setImageResource(R.drawable.teacher_four);
                    break;
                case "5":
                    views.teacher_rate.setImageResource(R.drawable.teacher_five);
                    break;
                default:
                    views.teacher_rate.setImageDrawable(null);
                    break;
            }


            // The click listener is replaced on every bind so that a recycled row opens the
            // teacher it now shows. The teacher model is passed as the "teacher" extra.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TeacherDetailActivity.class);
                    intent.putExtra("teacher", model);
                    startActivity(intent);
                }
            });

            // The app icon is shown while the avatar loads, when its URL is empty and when loading
            // fails. Resetting before loading keeps a recycled row from briefly showing the
            // previous avatar, and RGB_565 uses half the memory of ARGB_8888.
            ImageLoader.getInstance().displayImage(model.avatar, views.teacher_image, new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.app_tubiao).showImageOnFail(R.drawable.app_tubiao).showImageOnLoading(R.drawable.app_tubiao).resetViewBeforeLoading(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new FadeInBitmapDisplayer(100)).build(), new SimpleImageLoadingListener());

            return convertView;
        }

        /**
         * Caches the child views of one row. It is stored as the row's tag.
         */
        public class AdapterViews {
            public TextView teacher_name, teacher_address_id, teacher_juli_id, teacher_time;
            public ImageView teacher_image;
            public LinearLayout course_container;
            public NeiborTeacherListView show_course;
            public ImageView teacher_rate;
        }

    }

}
