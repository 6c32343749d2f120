/*
 * BaseSdk implementation that answers requests locally, without a platform service. initialize,
 * login and logout build success JSON with errornu "0" and pass it to their callbacks, which send
 * it to native code as a receiveCallBack message through AndroidNDKHelper; the login and logout
 * callbacks first add an ActionType and show a toast. Pay, user center and toolbar requests only
 * log, and exit hands off to BaseSdk.doExit.
 */
package newsdk.dispatcher;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import newsdk.base.BaseSdk;
import com.easyndk.classes.AndroidNDKHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKDispatcherTest extends BaseSdk {

	public static String tag = "BTSDK_JAVA";

	@Override
	public String getPlatform() {
		return "unity";
	}

	@Override
	public void initialize(JSONObject params) {
		Log.d(tag, "initialize");

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("errornu", "0");
			// "1" equals InterfaceSDK.kInit; initCallBack forwards the object unchanged, so the
			// type must be set here.
			jsonObject.put("ActionType", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 初始化SDK成功之后的回调
		initCallBack(jsonObject);
	}

	@Override
	public void login(JSONObject params) {
		Log.d(tag, "login");

		JSONObject jsonObject = new JSONObject();
		try {
			// sid stays empty because no platform session exists; errornu "0" marks success.
			jsonObject.put("sid", "");
			jsonObject.put("errornu", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 成功登陆后的回调
		loginCallBack(jsonObject);
	}

	@Override
	public void pay(JSONObject params) {
		Log.d(tag, "pay");
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void loginCallBack(JSONObject params) {
		Log.i(tag, "login success");
		// Toast needs a thread with a Looper, normally the UI thread.
		Toast.makeText(gameactivity, "登录成功", Toast.LENGTH_SHORT).show();

		try {
			// Writes into the caller's object, adding ActionType "2", equal to kLogin, before
			// sending.
			params.put("ActionType", "2");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// json格式的回调数据，0代表成功，其他代表失败
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", params);
	}

	/**
	 * Reports a failed login with errornu "1" and a description, but with no ActionType, unlike
	 * the success path.
	 */
	public void onGotError(int errCode) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sid", "");
			jsonObject.put("errornu", "1");
			jsonObject.put("errordesc", "SDK登陆失败");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
	}

	@Override
	public void logoutCallBack(JSONObject params) {
		Toast.makeText(gameactivity, "注销成功", Toast.LENGTH_SHORT).show();

		try {
			// "8" equals InterfaceSDK.kLogout.
			params.put("ActionType", "8");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", params);
	}

	@Override
	public void enterUserCenter(JSONObject params) {
		Log.d(tag, "enterUserCenter");
	}

	@Override
	public void showToolBar(JSONObject params) {
		Log.d(tag, "showToolBar");
	}

	@Override
	public void hideToolBar(JSONObject params) {
		Log.d(tag, "hideToolBar");
	}

	@Override
	public void exit(JSONObject params) {
		Log.d(tag, "exit");

		// Exit handling is left entirely to BaseSdk.
		doExit();
	}

	@Override
	public void initCallBack(JSONObject params) {
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", params);
	}

	@Override
	public void logout(JSONObject params) {
		Log.d(tag, "logout");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("errornu", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		logoutCallBack(jsonObject);
	}

	/**
	 * Accepts platform data and discards it.
	 */
	@Override
	public void sendInformationToPlatform(JSONObject params) {
	}
}
