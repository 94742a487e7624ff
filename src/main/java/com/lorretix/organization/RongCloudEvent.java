/*
 * Supplies IM user display data (name and avatar) to RongIM from a single shared instance. The
 * static init(Context) builds that instance once: it keeps the context, reads the stored user id
 * and token, and registers the object as RongIM's user info provider. When RongIM asks for a user,
 * getUserInfo reads the local DemoContext store. If no row is found, it starts a server request
 * whose JSON handler turns the "rs" object into an ImUserModel, refreshes RongIM's cache and
 * writes the row back to the store. Callers must run init(Context) before getInstance(), which
 * returns null until then.
 */
package com.lorretix.organization;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sea_monster.exception.BaseException;
import com.sea_monster.network.AbstractHttpRequest;
import com.sea_monster.network.ApiCallback;
import com.lorretix.organization.client.ApplicationEnvironment;
import com.lorretix.organization.client.LKAsyncHttpResponseHandler;
import com.lorretix.organization.client.LKHttpRequest;
import com.lorretix.organization.client.LKHttpRequestQueue;
import com.lorretix.organization.client.LKHttpRequestQueueDone;
import com.lorretix.organization.model.ImUserModel;

import io.rong.app.DemoContext;
import io.rong.app.database.UserInfos;
import io.rong.app.model.User;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 融云相关监听 容器
 */
public final class RongCloudEvent implements RongIM.UserInfoProvider,ApiCallback {

    /**
     * The one shared instance. It is assigned only inside init(Context) and stays null before that
     * call.
     */
    private static RongCloudEvent mRongCloudInstance;
    private Context mContext;
    private UserInfo userInfo;
    private String uid;
    private String token;
    private AbstractHttpRequest<User> getUserInfoByUserIdHttpRequest;
    /**
     * imId and keyMap are written only by the getImUserInfoHandler success path, which keys each
     * parsed model by imId.
     */
    public String imId; private ImUserModel baseModel;
    public HashMap<String,ImUserModel> keyMap = new HashMap<>();
	/**
	 * 初始化 context
	 */
    private RongCloudEvent(Context context) {
        // The context is stored before init() and provider registration, because later Toasts in
        // the response handlers depend on it.
        mContext = context;

        init();
        initDefaultListener();
    }

    /**
     * 用户信息提供者
     */
    @Override
    public UserInfo getUserInfo(String userId) {

        // The method stays null when userId is null or DemoContext has no instance, so RongIM
        // receives no info in those cases.
        UserInfo result = null;
        if (userId != null) {
            if (DemoContext.getInstance() != null) {
                UserInfos userInfo = DemoContext.getInstance().getUserInfosById(userId);
                // A missing local row starts an asynchronous fetch. The result below is still read
                // from the store at once, so the fetched data reaches RongIM later through
                // refreshUserInfoCache rather than through this return value.
                if (userInfo == null) {
                    getInfo(userId);
                }
                result = DemoContext.getInstance().getUserInfoById(userId);
            }

        }
        return result;
    }

    /**
     * A new client is created on each call. It posts imUserId as a form parameter to the host
     * path, and the shared handler field receives the JSON reply.
     */
    public void getInfo(String org_id){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("imUserId" ,org_id);
        client.post(ApplicationEnvironment.getInstance().getHostName() + "api/app/getImUserInfo",params,handler );

    }

    public void init() {

        // Both values default to an empty string, so missing preferences never yield null here.
        uid = ApplicationEnvironment.getInstance().getPreferences().getString(
                "user_id", "");
        token = ApplicationEnvironment.getInstance().getPreferences().getString(
                "token", "");
    }
    /**
     * IM 用户信息请求 回调
     */
	private JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(JSONObject response) {
			// Without HTML escaping, characters such as < or & in nicknames stay as they are when
			// the "rs" JSON is mapped.
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			try {
				// A reply without an "rs" object throws JSONException, which is caught below.
				// Neither RongIM's cache nor the store is updated in that case.
				JSONObject rs = response.getJSONObject("rs");
				ImUserModel baseModel = gson.fromJson(rs.toString() ,ImUserModel.class);
				UserInfos addFriend = new UserInfos();
				addFriend.setUsername(baseModel.nickname);
				addFriend.setUserid(baseModel.imuiserid);
				addFriend.setPortrait(baseModel.avatar);
				// Every row written from this path is given the status "0".
				addFriend.setStatus("0");
				UserInfo userInfo = new UserInfo(baseModel.imuiserid,baseModel.nickname,Uri.parse(baseModel.avatar)) ;
				RongIM.getInstance().refreshUserInfoCache(userInfo);
				if(DemoContext.getInstance() != null){
					// The local store is skipped when DemoContext is absent. RongIM's cache has
					// already been refreshed by this point.
					DemoContext.getInstance().insertOrReplaceUserInfos(addFriend);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
    private void doGetImUserInfo(String org) {
        // The TreeMap keeps the parameter keys sorted. The outer map wraps them under methodName
        // and paramName for LKHttpRequest.
        TreeMap<String, Object> map = new TreeMap<String, Object>();

        map.put("imUserId", org);

        HashMap<String, Object> mapend = new HashMap<String, Object>();

        mapend.put("methodName", "api/app/getImUserInfo");
        mapend.put("paramName", map);
        LKHttpRequest req1 = new LKHttpRequest(mapend, getImUserInfoHandler());
        new LKHttpRequestQueue().addHttpRequest(req1).executeQueue("请稍后", new LKHttpRequestQueueDone() {

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    private LKAsyncHttpResponseHandler getImUserInfoHandler() {
        return new LKAsyncHttpResponseHandler() {
            @Override
            public void successAction(Object obj) {
                String json = (String)obj;
                try {
                    JSONObject jobj = new JSONObject(json);

                    String code = jobj.getString("code");
                    String msg = jobj.getString("msg");
                    // Only the code "0" counts as success. Any other code shows the server's msg
                    // as a short Toast through the stored context.
                    if (code.equals("0")) {

                        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                        JSONObject rs = jobj.getJSONObject("rs");
                        ImUserModel baseModel = gson.fromJson(rs.toString() ,ImUserModel.class);
                        imId = "org_5" ;




                        // A later response replaces any earlier model stored under the same imId
                        // key.
                        keyMap.put(imId,baseModel);
                        // The RongIM entry uses imId, not the id found in the response, so RongIM
                        // caches it under that key.
                        UserInfo userInfo = new UserInfo(imId,baseModel.nickname,Uri.parse(baseModel.avatar)) ;
                        RongIM.getInstance().refreshUserInfoCache(userInfo);


                    } else {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        };
    }

    public static void init(Context context) {

        // The check runs outside the lock and again inside it. Only the first caller's context is
        // kept, and later calls do nothing.
        if (mRongCloudInstance == null) {

            synchronized (RongCloudEvent.class) {

                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new RongCloudEvent(context);
                }
            }
        }
    }

    /**
     * 初始化 事件监听
     */
    private void initDefaultListener() {
        // Registers this object so RongIM calls getUserInfo whenever it needs a user's name and
        // avatar.
        RongIM.setUserInfoProvider(this, true);

    }

    public static RongCloudEvent getInstance() {
        return mRongCloudInstance;
    }

    /**
     * Failed requests are dropped here, with no retry and no user feedback.
     */
    @Override
    public void onFailure(AbstractHttpRequest request, BaseException error) {

    }

    @Override
    public void onComplete(AbstractHttpRequest request, Object response) {
        // Acts only when the request is the one held in the field and the response is a User.
        // Every other completion falls through silently.
        if (getUserInfoByUserIdHttpRequest != null && getUserInfoByUserIdHttpRequest.equals(request) && response instanceof User) {
            User user = (User)response;

            // A code of 200 counts as success. The result's id, name and portrait then go to both
            // RongIM's cache and the local store, the same way the JSON handler does.
            if (user.getCode() == 200) {

                UserInfos addFriend = new UserInfos();
                addFriend.setUsername(user.getResult().getUsername());
                addFriend.setUserid(user.getResult().getId());
                addFriend.setPortrait(user.getResult().getPortrait());
                addFriend.setStatus("0");
                UserInfo userInfo = new UserInfo(user.getResult().getId(),user.getResult().getUsername(),Uri.parse(user.getResult().getPortrait())) ;
                RongIM.getInstance().refreshUserInfoCache(userInfo);

                if(DemoContext.getInstance() != null){
                    DemoContext.getInstance().insertOrReplaceUserInfos(addFriend);
                }
            }
        }
    }
}
