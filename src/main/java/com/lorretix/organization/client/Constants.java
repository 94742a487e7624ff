/*
 * Gathers the app's fixed strings in one place: a base server address, request paths for server
 * endpoints, short identifier names, some literal values, and two helpers that build signed admin
 * paths. Nearly all members are static final compile-time constants, which Java copies into every
 * class that reads them, so changing a value means recompiling those classes as well. textSize and
 * Phone are the exception: they are plain static fields that any code can reassign at run time.
 */
package com.lorretix.organization.client;

import com.lorretix.organization.util.MD5Util;

public class Constants {

	/**
	 * Ends with a slash, while the endpoint path constants have no leading slash, so concatenating
	 * the two leaves exactly one separator between them.
	 */
	public static final String DEFAULTHOST = "http://api.example:8080/art/";
	public static final String personID = "1";

	/**
	 * Nested holder for build-time switches.
	 */
	public static class Config {
		/**
		 * A false compile-time constant: javac drops code guarded by if (DEVELOPER_MODE), so
		 * switching it on means recompiling every class that tests it.
		 */
		public final static boolean DEVELOPER_MODE = false;
	}

	public static final String fromApp="from_app";
	/**
	 * Paths in this first group end in .do, unlike the later api/... paths.
	 */
	public static final String GETVDCODE = "regist/getVdCode.do";
	public static final String REGISTER = "regist/regist.do";
	public static final String RESETPASSWORD = "login/resetPassword.do";
	public static final String VALIDATEMOBILECODE = "regist/ValiateMobileCode.do";
	public static final String GETALLCATEGORY = "index/getAllCategory.do";
	public static final String GETFIRSTCATEGORY = "index/categoryFirst.do";
	public static final String GETSECONDCATEGORY = "index/categorySecond.do";
	public static final String GETCOMPANY = "company/getCompany.do";
	public static final String GETCity = "city/getRegion.do";

	public static final String ACT = "act";
	//总价json字符串名
	public static final String amount = "amount";
	/**
	 * imgPath and the share texts are complete addresses or messages rather than paths to join
	 * with DEFAULTHOST.
	 */
	public static final String imgPath = "http://mall.example/app/images/banner_index_1.jpg";

	//订单编号
	public static final String orderid = "order_id";

	/**
	 * type and state hold literal values, not names; TYPE further down is the name "type", a
	 * separate constant that differs only in case.
	 */
	public static final String type = "0";

	public static final String state = "1";

	//分享信息
	public static final String shareInfo = "推荐你一款最新上架，快捷洗车终端，享受低价，快速的全方位汽车服务，下载地址：http://mall.example/app/index.html";
	public static final String shareMessage = "推荐你一款最新上架，快捷洗车终端，享受低价，快速的全方位汽车服务，下载地址：http://mall.example/app/CarWashApp.apk";
	public static final String targetUrl = "http://mall.example/app/index.html";

	/**
	 * From here up to user_pos, constants are ordered by name, with uppercase-initial names before
	 * lowercase ones, and paths and names are mixed; a value containing a slash is an endpoint
	 * path.
	 */
	public static final String ABOUTUS = "api/app/about2";
	public static final String ACTVITYDETAIL = "api/app/activity_detailsV2";
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String AREAID = "area_id";
	public static final String AREAName = "areaname";
	public static final String AREASTR = "areastr";
	public static final String Activity = "api/app/activities2";
	public static final String AddAddress = "api/stu2/user/add_address";
	public static final String AddressList = "api/stu2/user/address";
	public static final String AllArea = "api/app/reg_area";
	public static final String AllPhone = "api/stu2/org/allPhone";
	public static final String Area = "api/app/area";
	public static final String AreaList = "api/app/areaList";
	public static final String CAT_ID = "cat_id";
	public static final String CITYLIST = "cityList";
	public static final String City = "city";
	public static final String CommitOrder = "api/stu2/order/add";
	public static final String CourseDetail = "api/stu2/org/course_details";
	public static final String CourseDetails = "api/stu/order/course_details";
	public static final String CourseInfo = "api/stu2/org/course_content";
	public static final String CourseType = "api/app/catgroud";
	public static final String DEMANDLIST = "api/stu2/demand/list";
	public static final String DESC = "desc";
	public static final String DESCRIPTOR = "com.lorretix.organization";
	public static final String DSIndexImage = "api/stu2/index/master_focus";
	public static final String DeleteAddress = "api/stu2/user/delete_addr";
	public static final String DeleteOrder = "api/stu2/order/delete_order";
	public static final String DemandAdd = "api/stu2/demand/add2";
	public static final String DemandDelete = "api/stu2/demand/delete";
	/**
	 * DetailORDER and ORDERDETAIL hold the same path, as do SHITINGCOURSE and TryShiting; editing
	 * one constant of a pair leaves the other unchanged.
	 */
	public static final String DetailORDER = "api/stu2/order/details";
	public static final String ENroll = "api/app/enroll_activity";
	public static final String ESCFllowTeacher = "api/stu/teacher/esc_follow";
	public static final String ESCFollowOrg = "api/stu2/org/esc_follow";
	public static final String FUWU = "api/app/agreement";
	public static final String FeedBack = "api/stu2/user/feedback";
	public static final String FllowTeacher = "api/stu/teacher/follow";
	public static final String FollowOrg = "api/stu2/org/follow";
	/**
	 * FollowType, is_org and device_type are literal values rather than names.
	 */
	public static final String FollowType = "3";
	public static final String GETCODE = "api/app/captcha";
	public static final String GETVersion = "api/app/app_version2";
	public static final String HotSearch = "api/stu2/org/hot_search";
	public static final String HotType = "api/stu2/index/hot_type";
	public static final String IMTOKEN = "imtoken";
	public static final String ISENroll = "api/app/is_enroll";
	public static final String IndexImage = "api/stu2/index/focus";
	public static final String InfoDetail = "api/app/information_details";
	public static final String InfoList = "api/stu2/index/information";
	public static final String JUBAO = "api/stu2/user/report_fill";
	public static final String KNEWPWD = "newpwd";
	public static final String LOGIN = "api/app/login2";
	public static final String MYFOLLOW = "api/stu2/user/follows2";
	public static final String MoreComment = "api/app/comments";
	public static final String MoreCourse = "api/stu2/org/course_list";
	public static final String MyActivity = "api/stu2/user/my_activity";
	public static final String MyCoupons = "api/stu2/user/coupons";
	public static final String MyPlan = "api/stu2/user/course_plan";
	public static final String MyTeacher = "api/stu/user/follows";
	public static final String NearTeacher = "api/stu2/index/near_org";
	public static final String NeedAdd = "api/stu/demand/add";
	public static final String NeedLIST = "api/stu/demand/list";
	public static final String ORDERDETAIL = "api/stu2/order/details";
	public static final String ORDERLIST = "api/stu2/order/list";
	/**
	 * ORDER_ID repeats the value of orderid, and kUSERID repeats USER_ID.
	 */
	public static final String ORDER_ID = "order_id";
	public static final String OrgDetail = "api/stu2/org/details2";
	public static final String OrgDynamic = "api/stu2/org/dynamic";
	public static final String OrgIndexImage = "api/stu2/org/orgFocus";
	public static final String OrgSearch = "api/stu2/org/search2";
	public static final String OrgTeacher = "api/stu2/org/orgTch";
	public static final String PUBLICCOMMENT = "api/stu2/comments/add";
	public static final String Page = "page";
	public static final String PayOrder = "api/stu2/order/pay";
	public static final String PlanCourse = "api/stu2/order/plan_course";
	public static final String QIANDAO = "api/stu2/user/checkin";
	public static final String QUIT = "api/stu2/user/logout";
	public static final String Question = "api/stu2/user/question";
	public static final String REGION_VERSION = "region_version";
	public static final String Register = "api/app/registStu";
	public static final String ResetPwd = "api/app/resetPwd";
	public static final String ResponseTeacher = "api/stu2/demand/recall_details";
	public static final String SHITINGCOURSE = "api/stu2/org/tryout_course";
	public static final String SIZE = "size";
	public static final String Sel_attr = "sel_attr";
	public static final String Share = "api/app/activity_share";
	public static final String TOKEN = "token";
	public static final String TYPE = "type";
	public static final String TeacherDetail = "api/stu/teacher/details";
	public static final String Teacher_Search = "api/stu/teacher/search";
	public static final String TryShiting = "api/stu2/org/tryout_course";
	public static final String USERINFO = "api/stu2/user/info";
	public static final String USERMODEL = "user_model";
	public static final String USER_ID = "user_id";
	public static final String UpdateAddress = "api/stu2/user/update_addr";
	public static final String UpdateFile = "api/stu2/user/update_avatar";
	public static final String UpdateInfo = "api/stu2/user/update_info";
	public static final String UpdatePwd = "api/app/updatePwd";
	public static final String VERSION = "1.3.3";
	public static final String VideoList = "api/stu2/index/master_course";
	public static final String activityid = "activity_id";
	public static final String content = "content";
	public static final String device_type = "0";
	public static final String getImUserInfo = "api/app/getImUserInfo";
	public static final String getMoneyFlag = "getMoneyFlag";
	public static final String goods_id = "goods_id";
	public static final String intallFlag = "intallFlag";
	public static final String invoice_name = "invoice_name";
	public static final String invoice_no = "invoice_no";
	public static final String is_Follow = "api/stu2/org/is_follow";
	public static final String is_org = "1";
	public static final String kAUTOLOGIN = "autoLogin";
	/**
	 * kBGIMAGECOUNT is the only int constant here; kPAGESIZE, by contrast, is the String "20" and
	 * must be parsed before any numeric use.
	 */
	public static final int kBGIMAGECOUNT = 3;
	public static final String kBGIMAGEID = "backgroundImageId";
	public static final String kBPUSH_APPID = "appid";
	public static final String kBPUSH_CHANNELID = "channelid";
	public static final String kBPUSH_USERID = "userid";
	public static final String kDBGWCOUNT = "kDBGWCOUNT";
	public static final String kDEPTID = "deptId";
	public static final String kHOSTNAME = "hostName";
	public static final String kMETHODNAME = "methodName";
	public static final String kOLDPWD = "oldpwd";
	public static final String kPAGESIZE = "20";
	public static final String kPARAMNAME = "paramName";
	public static final String kPASSWORD = "password";
	public static final String kPASSWORD_MD5 = "MD5_password";
	public static final String kQSBGCOUNT = "kQSBGCOUNT";
	public static final String kREALHOST = "RealHost";
	public static final String kREMEBERPWD = "remeberPWD";
	public static final String kUSERID = "user_id";
	public static final String kUSERNAME = "username";
	public static final String kWEBSERVICENAME = "WebServiceName";
	public static final String kXMGLCOUNT = "kXMGLCOUNT";
	public static final String kXTSZCOUNT = "kXTSZCOUNT";
	public static final String kXXZXCOUNT = "kXXZXCOUNT";
	public static final String kZJGLCOUNT = "kZJGLCOUNT";
	/**
	 * The constant's name and its value are spelled differently; the value is latitude.
	 */
	public static final String latidue = "latitude";
	public static final String locationCity = "locationCity";
	public static final String locationDistrict = "locationDistrict";
	public static final String longitude = "longitude";
	public static final String notify = "http://pay.example/notify_url.php";
	public static final String number = "number";
	public static final String pay_id = "pay_id";
	public static final String pay_points = "pay_points";
	public static final String phone_num = "phone_num";
	public static final String user_money = "user_money";
	public static final String user_phone = "user_phone";
	public static final String user_pos = "user_pos";
	/**
	 * Not final: textSize and Phone live as single copies on the class, so a reassignment from
	 * anywhere is seen by every later reader.
	 */
	public static String textSize = "normal";
	public static String Phone = "4000000000";
	/**
	 * Null: string concatenation inserts the text "null", and calling a method on it throws
	 * NullPointerException.
	 */
	public static final String enjoyInfoAddr = null;

	/**
	 * Both helpers pass a fixed admin path to urlWhitParam and return the signed result; unlike
	 * the api paths, these paths begin with a slash.
	 */
	public static String listDictByCode() {
		return urlWhitParam("/admin/interfacem!listDictByCode");
	}

	public static String area() {
		return urlWhitParam("/admin/interfacem!listAreaJson");
	}

	// Appends ".action?sign=" with the MD5 of the fixed signing string
	private static String urlWhitParam(String path) {
		// String.valueOf turns a null path into the text "null". For example, area() returns
		// /admin/interfacem!listAreaJson.action?sign= followed by MD5Util's hash of the signing
		// string. The hash does not depend on path, so both helpers carry the same sign value,
		// which is recomputed on every call.
		return new StringBuilder(String.valueOf(path)).append(".action?").append("sign=")
				.append(MD5Util.getMD5Str("version:1.0key:YOUR_SIGN_KEYsign:YOUR_SIGN_NAME")).toString();
	}
}
