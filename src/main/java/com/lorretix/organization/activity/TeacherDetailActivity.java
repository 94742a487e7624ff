/*
 * Shows one teacher's profile, course list, comments and weekly timetable, and offers follow, chat
 * and buy actions. onCreate must run init before doGetDetail so uid goes into the request, and
 * initViews before it because the response handler writes into the views and adapters created
 * there. The handler replaces model with the server's TeacherModel, fills the texts and avatar,
 * and refreshes the shared course and comment lists in place so their adapters see the new rows.
 * It then builds one grid column per timetable entry inside kebiao. The click listener finishes
 * the screen, sends a signed follow request, opens a chat, or goes to ordering.
 */
package com.lorretix.organization.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorretix.organization.R;
import com.lorretix.organization.adapter.TeacherCommentAdapter;
import com.lorretix.organization.adapter.TeacherDetailItemCourseAdatper;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.Constants;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.CourseModel;
import com.lorretix.organization.model.TeacherCommentModel;
import com.lorretix.organization.model.TeacherModel;
import com.lorretix.organization.util.Md5SecurityUtil;
import com.lorretix.organization.view.MyGridView;
import com.lorretix.organization.view.TeacherCommentList;
import com.lorretix.organization.view.TeacherCourseList;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherDetailActivity extends BaseActivity {

	private Context context ;
	private ImageView btn_back,teacher_detail_image;
	private TextView     goumaiid ,zixun;
	/**
	 * Shares course_list by reference, so filling that list and calling notifyDataSetChanged is
	 * how the course rows refresh.
	 */
	public TeacherDetailItemCourseAdatper  courseItem ;
	/**
	 * Comes from the intent first and is replaced by the server's copy once details load; the buy
	 * button passes whichever is current.
	 */
	public TeacherModel model ;
	private  TextView teacher_name,teacher_mingyan, teacher_keshi , teacher_jiaoling , teacher_address ,
	       teacher_distance,teacher_info_detail ;
	/**
	 * Mutated in place rather than reassigned, because the adapters created in initViews keep
	 * these exact list objects.
	 */
	public ArrayList<TeacherCommentModel>  commentlist = new ArrayList<TeacherCommentModel>();
	public ArrayList<CourseModel> course_list =  new ArrayList<CourseModel>();
	/**
	 * Both default to an empty string when no user_id or token is stored, which is what the buy
	 * button tests for.
	 */
	private String token , uid ;
	private ImageView teacher_follow ;
	/**
	 * Taken from the intent model only, so it stays the same after the response replaces model.
	 */
	private String id ;
	/**
	 * Holds the timetable grid columns, which are added one per entry when details arrive.
	 */
	private LinearLayout  kebiao;
	private TeacherCommentList teacher_comment_list ;
	private LayoutInflater   inflater;
	private TeacherCourseList teacher_course_list ;
	private TeacherCommentAdapter comementAdapter ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_detail);
		context =  this ;
		init();
		// The launching intent must carry a TeacherModel under the key "teacher"; the next line
		// dereferences it at once.
		model  =  (TeacherModel) this.getIntent().getSerializableExtra("teacher");
		id =  model.id ;
		initViews();
		initEvent();
		doGetDetail();
	}

	public void init(){
		this.uid = ApplicationEnvironment.getInstance().getPreferences().getString("user_id", "");
		this.token = ApplicationEnvironment.getInstance().getPreferences().getString("token", "");
	}

	public void  initViews(){
		btn_back =  (ImageView) this.findViewById(R.id.btn_back);
		teacher_detail_image   = (ImageView) this.findViewById(R.id.teacher_detail_image);
		teacher_name =  (TextView) this.findViewById(R.id.teacher_name);
		teacher_follow =(ImageView) this.findViewById(R.id.teacher_follow);
		teacher_mingyan  =(TextView) this.findViewById(R.id.teacher_mingyan);
		teacher_keshi  =  (TextView) this.findViewById(R.id.teacher_keshi);
		teacher_jiaoling  = (TextView) this.findViewById(R.id.teacher_jiaoling);
		teacher_address = (TextView) this.findViewById(R.id.teacher_address);
		teacher_distance =(TextView) this.findViewById(R.id.teacher_distance);
		teacher_info_detail =(TextView) this.findViewById(R.id.teacher_info_detail);
		goumaiid =  (TextView) this.findViewById(R.id.goumaiid);
		zixun = (TextView) this.findViewById(R.id.zixun);
		
		courseItem  = new  TeacherDetailItemCourseAdatper(context ,course_list ) ;
		teacher_course_list = (TeacherCourseList)this.findViewById(R.id.teacher_course_list) ;
		this.teacher_course_list.setAdapter(  courseItem );
		
		
		kebiao  = (LinearLayout)this.findViewById(R.id.course_table);
		
		comementAdapter  = new TeacherCommentAdapter(context, commentlist ) ;
		teacher_comment_list = (TeacherCommentList)this.findViewById(R.id.teacher_comment_list);
		teacher_comment_list.setAdapter(comementAdapter);
		// The list is still empty here, so the comment view starts with no rows until the response
		// arrives.
		comementAdapter.notifyDataSetChanged();
	}
	
	
	public void  initEvent(){
		btn_back.setOnClickListener(this.onClickListener);
		teacher_follow.setOnClickListener(this.onClickListener);
		goumaiid.setOnClickListener(this.onClickListener);
		this.zixun.setOnClickListener(this.onClickListener);
	}
	
	private   View.OnClickListener onClickListener =  new  View.OnClickListener() {
		
		@Override
		public void onClick(View v) {  
			switch (v.getId()) {
			case R.id.btn_back:{
				TeacherDetailActivity.this.finish();
		    };break;
		    case R.id.teacher_follow:{
		    	doFllow();
		    	break ;
		    }
		    case R.id.zixun:
		    	// The chat target is the teacher id with a "tch_" prefix, for example id 42 gives
		    	// "tch_42", and the title is model's name.
		    	RongIM.getInstance().startPrivateChat(context, "tch_" + id, model.name);
		    	break;
		    case R.id.goumaiid:{
		    	  // An empty uid means no user_id is stored, so the login screen opens instead of
		    	  // the order screen.
		    	  if(TeacherDetailActivity.this.uid.equals("")){
		    		  Intent intent = new Intent(TeacherDetailActivity.this.context , NewLoginActivity.class);
		    		  TeacherDetailActivity.this.startActivity(intent);
		    		  break ;
		    	  }
		    	
		    		  Intent intent = new Intent(TeacherDetailActivity.this.context , CommitOrder.class);
		    		  intent.putExtra("teacher", TeacherDetailActivity.this.model);
		    		  TeacherDetailActivity.this.startActivity(intent);
		    		  break ;
		    	  
		      }
			default:
				break;
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void doGetDetail(){
		// Unlike the follow request, this one carries no token or signature; a TreeMap still keeps
		// its keys in sorted order.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("id",id);
		map.put("uid", uid);
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", "api/stu/teacher/details");
		mapend.put("paramName", map);

		LKHttpRequest req1 = new LKHttpRequest(mapend, getDetailHandler());
		LKHttpRequestQueue queue = new LKHttpRequestQueue();
		queue.addHttpRequest(req1).executeQueue("正在登录请稍候...", new LKHttpRequestQueueDone(){
			@Override
			public void onComplete() {
				super.onComplete();
			}
		});
	}

	/****请求老师关注**/
	private void doFllow() {
		// Builds a signed follow request; the TreeMap iterates its keys in sorted order
		// (teacher_id, timestamp, token, uid), so the signing input does not depend on insertion
		// order.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// Seconds, not milliseconds: a clock of 12345678 ms gives the string "12345".
		map.put("timestamp", System.currentTimeMillis() / 1000 + "");
		map.put("uid", uid);
		map.put("teacher_id", id);
		map.put("token", token);
		// The signature is computed before "sign" itself is put into the map, so it covers only
		// the four fields above.
		map.put("sign", Md5SecurityUtil.getSignatureValueMap(map));
		HashMap<String, Object> mapend = new HashMap<String, Object>();
		mapend.put("methodName", Constants.FllowTeacher);
		mapend.put("paramName", map);
		new LKHttpRequestQueue().addHttpRequest(new LKHttpRequest(mapend, new LKAsyncHttpResponseHandler() {
			@Override
			public void successAction(Object obj) {
				try {
					JSONObject jobj = new JSONObject((String) obj);
					// "0" marks the icon followed and "107" opens the login screen; the server's msg is shown.
					if (jobj.getString("code").equals("0")) {
						teacher_follow.setImageResource(R.drawable.guanzhuz_select);
					} else if (jobj.getString("code").equals("107")) {
						startActivity(new Intent(context, NewLoginActivity.class));
					}
					// The server's msg is toasted for every code, including after a success or a
					// login redirect.
					Toast.makeText(context, jobj.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		})).executeQueue(null, new LKHttpRequestQueueDone());
	}

	/**
	 * Handles the detail response: only code "0" updates the screen, and any other code just
	 * toasts the server's msg.
	 */
	private LKAsyncHttpResponseHandler getDetailHandler()
	{
		return new LKAsyncHttpResponseHandler(){
			@Override
			public void successAction(Object obj) {
				String json = (String)obj;
				try {
					JSONObject jobj = new JSONObject(json);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					if(code.equals("0")){
						// Throws if "rs" is missing, which skips every view update below. The
						// texts shown, and the model the buy button passes on, come from rs.
						JSONObject rs = jobj.getJSONObject("rs");
						// Also reassigns the field model, so later steps such as the timetable and
						// the buy button use the server's data.
						TeacherModel teacherModel= model = new    GsonBuilder().disableHtmlEscaping().create().fromJson(rs.toString(), TeacherModel.class);
						teacher_name.setText(teacherModel.name);
						teacher_mingyan.setText(teacherModel.per_info);
						// For example, a course_time of 120 shows as "已授120课时".
						teacher_keshi.setText("已授"+teacherModel.course_time+"课时");
						teacher_jiaoling.setText("教龄："+ teacherModel.tch_age+"年");
						teacher_address.setText(teacherModel.area_name);
						teacher_distance.setText("距离："+teacherModel.distance+"米");
						// Avatar loading runs asynchronously; the same drawable stands in while
						// loading, on failure, and for an empty URI, and the view is cleared
						// first.
						ImageLoader.getInstance().displayImage(teacherModel.avatar, teacher_detail_image, new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.app_tubiao)//设置图片Uri为空或是错误的时候显示的图片
						.showImageOnFail(R.drawable.app_tubiao)  //设置图片加载/解码过程中错误时候显示的图片
						.showImageOnLoading(R.drawable.app_tubiao)
						.resetViewBeforeLoading(true)
						.cacheOnDisk(true)              //是否緩存都sd卡上
						.bitmapConfig(Bitmap.Config.RGB_565)
						.considerExifParams(true)     //是否考虑JPEG图像EXIF参数（旋转，翻转）
						.displayer(new FadeInBitmapDisplayer(100))
						.build(), new SimpleImageLoadingListener());
							teacher_info_detail .setText(teacherModel.per_info);
							// Clearing first makes the course list match the response exactly
							// instead of appending to earlier rows.
							course_list.clear();
							course_list.addAll(teacherModel.courses);
							courseItem.notifyDataSetChanged();
							// Comments are appended without clearing, unlike the course list
							// above.
							commentlist.addAll(new GsonBuilder().create().fromJson(rs.getJSONArray("comments").toString(), new TypeToken<ArrayList<TeacherCommentModel>>(){}.getType()));
							comementAdapter.notifyDataSetChanged();
							
							// course_time_table is a JSON array string; each entry must be an
							// object with the keys moning, afterner and night, or getString throws
							// and the remaining entries are skipped.
							JSONArray timetable = new JSONArray( model.course_time_table);
							for(int i = 0 ; i < timetable.length() ; i++){
								JSONObject   entry  =(JSONObject) timetable.get(i);
								inflater  = LayoutInflater.from(context);
								// Weight 1.0 on every column makes them share kebiao's width
								// equally: three entries give each a third.
								LinearLayout.LayoutParams  param  = new    LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.MATCH_PARENT,
										1.0f);
								// Inflated with no parent, so the layout params are set by hand on
								// the next line.
								MyGridView  columnView = (MyGridView) inflater.inflate(R.layout.course_gridview, null);  
								columnView.setLayoutParams(param);
								// Raw list of the three slot strings in morning, afternoon, night
								// order, which become the column's three cells.
								ArrayList array = new   ArrayList<>();
								array.add(entry.getString("moning"));
								array.add(entry.getString("afterner"));
								array.add(entry.getString("night"));
								
								MyGridAdapter  adapter = new  MyGridAdapter( context,array  ); 
								columnView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								// Columns are only added, never removed, so each successful
								// response adds a further set of columns.
								kebiao.addView(columnView );
							}
							
						
					}
					else{
						Toast.makeText(TeacherDetailActivity.this,msg,Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	

	
	/**
	 * Grid adapter for one timetable column: each cell shows one of two drawables depending on the
	 * slot's string value.
	 */
	public  class    MyGridAdapter extends BaseAdapter{  
		 private LayoutInflater inflater ;
		 public ArrayList<String>   array ;
		 private Activity context ;
		 public  MyGridAdapter(Context context ,ArrayList<String> array ) {
			 // The cast requires an Activity context and throws ClassCastException for any other
			 // Context.
			 this.context =(Activity) context ;
			 this.array =  array ;
			 inflater = LayoutInflater.from(context) ;
		 }

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public Object getItem(int location) {
		
			return array.get(location);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row and its tagged holder when available, so findViewById runs
			// only when a row is first inflated.
			AdapterViews  views ;
			if(convertView == null ){
				convertView =  inflater.inflate(R.layout.course_item, null);
				views =  new      AdapterViews ();
				views.paike =(ImageView) convertView.findViewById(R.id.paike);
				convertView.setTag(views);
			}else{
				views =(AdapterViews) convertView.getTag();
				}
			// Only the exact string "0" picks the wuke drawable; any other value, including an
			// empty string, picks youke.
			if(array.get(position).equals("0")){
				views.paike.setImageResource(R.drawable.wuke);
			}
			else{
				views.paike.setImageResource(R.drawable.youke);
			}
		return convertView;
	}

	/**
	 * Only paike is assigned in getView; the other two fields stay null.
	 */
	public    class    AdapterViews { 
		public   TextView   hot_name  ; 
		public   ImageView  paike ; 
		public   LinearLayout hot_bg  ; 
	}
}
}
