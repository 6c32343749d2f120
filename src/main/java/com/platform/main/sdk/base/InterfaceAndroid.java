/*
 * Base game activity that prepares the native game and links it to Android services. onCreate
 * reads the bt.properties asset into proMap, installs a crash handler, applies any staged
 * native-library update or removal, loads the library, can bind the push service, and starts a
 * one-second foreground timer and a screen wake lock. Replies to the native side go through
 * AndroidNDKHelper.SendMessageWithParameters with "receiveCallBack" and a functionName key. Native
 * dumps and Java exceptions are posted as form data to crashHost + "/index.php". Static helpers
 * reach the activity through the static instances field, so they work only after onCreate has set
 * it.
 */
package com.platform.main.sdk.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.easyndk.classes.AndroidNDKHelper;
import com.platform.main.sdk.push.IBTPush;
import com.platform.sdklib.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import newsdk.base.DeviceUuidFactory;
import newsdk.base.LogUnitils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.go3k.utilities.ZYWebView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: InterfaceAndroid
 * @ClassesDescription: 抽象的android接口
 */
public abstract class InterfaceAndroid extends Cocos2dxActivity {
	/**
	 * 初始化
	 * 
	 * @param prms参数
	 */
	public abstract void initialize(JSONObject prms);

	/** 播放视频正常结束 */
	public static final int PLAY_FINISH = 0;
	/**播放视频失败*/
	public static final int PLAY_ERROR = -1;
	
	/**
	 * 登陆
	 * 
	 * @param prms参数
	 */
	public abstract void login(JSONObject prms);

	/**
	 * 注销
	 * 
	 */
	public abstract void logout();

	/**
	 * 注销回调
	 */
	public abstract void logoutCallBack();

	/**
	 * 支付
	 * 
	 * @param prms参数
	 */
	public abstract void pay(JSONObject prms);

	/**
	 * 退出游戏
	 * 
	 */
	public abstract void exit(JSONObject prms);

	/**
	 * 获取当前平台
	 * 
	 * @return
	 */
	public abstract String getPlatform();

	/**
	 * 游戏名称
	 */
	public String getGameName() {
		// Default game name, sent as the gn field in crash reports and in the handleCrash data;
		// subclasses may return their own.
		return "sanguo";
	}

	public static String getLoginName() {
		return "";
	}

	/** 是否退出游戏 */
	private static boolean isExit = false;
	/**
	 * Set in onCreate from the application context and sent as packagename in every crash report
	 * and launch report.
	 */
	public static String packageName;
	// for debug
	public static long timeI = 0;
	/**
	 * Daemon timer created in onCreate. Its task adds one to timeI each second while the activity
	 * is started, so timeI counts foreground seconds and is reported as timecount in crash data.
	 */
	public Timer timer;
	/**
	 * Screen-dim wake lock. It is acquired in onCreate, released and nulled in onPause, and
	 * created again in onResume, so it is held from creation until the next pause and again from
	 * each resume.
	 */
	PowerManager.WakeLock mWakeLock;

	private static final String TAG = "android logcat InterfaceAndroid ";

	/**
	 * 弹出确认框，确认后退出游戏
	 */
	public void doExit() {
		// Only the positive button exits. The negative button has no listener, so cancel just
		// dismisses the dialog.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("确认退出游戏")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 正确退出游戏时关闭crash捕获
						isExit = true;
						// 在退出游戏之前调用，
						preExit();
						exitGame();
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Runs on the timer thread every 60 foreground seconds. Each running process whose name
	 * contains this package name, including any ':'-suffixed subprocess, is measured. getTotalPss
	 * reports kilobytes, so the limit 200 * 2 * 1024 = 409,600 KB is 400 MB. Errors are printed
	 * and skipped.
	 */
	public void checkMemory() {
		try {
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> procInfo = am.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfo) {
				// 先检查应用程序
				if (runningAppProcessInfo.processName.indexOf(this.getPackageName()) != -1) {
					// 说明是我们自己
					int[] pids = new int[]{runningAppProcessInfo.pid};
					// 得到当前进程的pid,也可以直接android.os.Process.myPid()
					android.os.Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(pids);
					// 返回一个进程的内存信息
					int total = memoryInfo[0].getTotalPss();

					System.out.println(runningAppProcessInfo.processName
							+ String.format(",pid = %d,total = %d", runningAppProcessInfo.pid, total));
					// 回调lua层
					if (total > 200 * 2 * 1024) {
						Log.e("sdklib", "memory use 400M");
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("functionName", "lowMemory");
						jsonObject.put("isSystemWarning", "0");
						// Sent from the timer thread with isSystemWarning "0", once per 60-second
						// check while the total stays above the limit.
						AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Library paths are appended to getFilesDir(). A .update file replaces the library on the next
	 * launch. A .remove marker deletes it, so the packaged library loads instead.
	 */
	public String newLib = "/Resources/libgame.so.update";
	public String oldLib = "/Resources/libgame.so";

	public String rmLib = "/Resources/libgame.so.remove";

	// 视频播放时挂载播放布局的根视图
	private FrameLayout rootView = null;
	/**
	 * Key/value pairs of the bt.properties asset, filled by getProperties at the start of
	 * onCreate. If the asset is missing the map stays empty, and every lookup falls back to its
	 * default.
	 */
	HashMap<String, Object> proMap = new HashMap<String, Object>();

	// 设置java层需要使用的成员变量对象
	public native void btAudioSetAndroidObjects();

	/**
	 * Must run after getProperties, since updatelibpath and libname come from proMap. A .remove
	 * marker is handled first, then a .update file is moved over the current library, and only
	 * then is a library chosen. So an update staged together with a remove marker still wins.
	 */
	private void loadLibs() {
		// 读取bt.properties中配置的so路径
		if (isMapKey("updatelibpath")) {
			String updatelibpath = (String) proMap.get("updatelibpath");
			if (!isNullOrEmpty(updatelibpath)) {
				// updatelibpath is appended to the files directory as is, so it needs its own
				// leading separator. For example "/lib/a.so" gives "/lib/a.so.update" and
				// "/lib/a.so.remove".
				oldLib = updatelibpath;
				newLib = updatelibpath + ".update";
				rmLib = updatelibpath + ".remove";
				Log.d("sdklib", "oldLib=" + oldLib);
			}
		}

		File file;
		File fileRM = new File(getFilesDir().getAbsolutePath() + rmLib);
		if (fileRM.exists()) {
			// The marker is deleted along with the library, so it acts once. Loading then falls
			// through to libname or the packaged "game" library, unless an update is staged.
			fileRM.delete();
			Log.d("sdklib", "rm=" + fileRM);
			file = new File(getFilesDir().getAbsolutePath() + oldLib);
			if (file.exists()) {
				file.delete();
				Log.d("sdklib", "rm=" + oldLib);
			}
		}

		File fileUpdate = new File(getFilesDir().getAbsolutePath() + newLib);
		// 开始更新，删除旧libgame.so
		if (fileUpdate.exists()) {
			file = new File(getFilesDir().getAbsolutePath() + oldLib);
			if (file.exists()) {
				file.delete();
				Log.d("sdklib", "rm=" + oldLib);
			}

			// Moves the staged file onto the old library path, which was cleared just above.
			fileUpdate.renameTo(file);
			Log.d("sdklib", "rename=" + newLib + " to " + oldLib);
		}

		// Load order: a library in the files directory first, then the libname property, then
		// "game". System.loadLibrary maps a name such as "game" to libgame.so in the app's native
		// library directory.
		file = new File(getFilesDir().getAbsolutePath() + oldLib);
		if (file.exists()) {
			System.load(file.getAbsolutePath());
			Log.d("sdklib", "load=" + oldLib);
		} else if (isMapKey("libname") && !isNullOrEmpty((String) proMap.get("libname"))) {
			String libname = (String) proMap.get("libname");
			System.loadLibrary(libname);
			Log.d("sdklib", "libname=" + libname);
		} else {
			Log.d("sdklib", "load:game");
			System.loadLibrary("game");
		}
		// Reported after loading so the launch report follows the library step. It posts from its
		// own thread.
		sendLaunchTracking("afterLoadLib");
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Set first because addShortCut, called later in onCreate, reads the package manager and
		// sends its broadcast through gameactivity.
		gameactivity = this;
		// Properties are read before anything else, because loadLibs, the btaudio and push checks,
		// and later the crash handler all read proMap.
		getProperties();
		// 安装DefaultExceptionHandler（这段代码随意放, 越早越好）
		Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The new handler keeps the previous default handler and calls it after reporting, so the
		// earlier crash handling still runs.
		Thread.UncaughtExceptionHandler handler = new DefaultExceptionHandler(this, oldHandler);
		Thread.setDefaultUncaughtExceptionHandler(handler);
		InterfaceAndroid.packageName = getApplicationContext().getPackageName();

		// Static helpers such as getUuid, getVersion and onCrashed go through instances. It is set
		// before loadLibs because the launch-report thread started there calls getUuid and
		// instances.getSystemService.
		instances = this;

		// 加载动态库
		loadLibs();

		if (isMapKey("btaudio")) {
			String audioflag = proMap.get("btaudio").toString();
			// Native audio objects are set up only when the property is exactly "true", and only
			// after loadLibs, since btAudioSetAndroidObjects is a native method.
			if (audioflag != null && !"".equals(audioflag) && "true".equals(audioflag)) {
				btAudioSetAndroidObjects();
			}
		}
		super.onCreate(savedInstanceState);

		if (isMapKey("push")) {
			// Unlike btaudio, the push value is trimmed before the comparison, so " true " also
			// turns push on.
			if ("true".equals(proMap.get("push").toString().trim())) {
				System.out.println(TAG + "properties push is true");
				initPush();
			}
		}

		try {
			ZYWebView.setActivity(this);
			AndroidNDKHelper.SetNDKReciever(this);

			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					if (InterfaceAndroid.this.isTop) {
						timeI++;
						// timeI counts only foreground seconds. With a 1000 ms period, checkMemory
						// runs at 60, 120, 180 and so on counted seconds.
						if (timeI % 60 == 0) {
							checkMemory();
						}
					}
				}
			};
			this.timer = new Timer(true);

			this.timer.schedule(task, 1000, 1000); // 延时1000ms后执行，1000ms执行一次

			mWakeLock = ((PowerManager) this.getSystemService(Context.POWER_SERVICE)).newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK, "XYTEST");
			mWakeLock.acquire();
			// The flag is kept in this activity's private preferences, so the shortcut broadcast
			// is sent once until app data is cleared. A missing key reads as "" and triggers it.
			if (readSharedPreferences("shortCut").equals("true") == false) {
				addShortCut();
				setSharedPreferences("shortCut", "true");
			}

		} catch (Exception e) {
			// A failure skips the rest of this block. If addShortCut throws, the flag is not
			// saved, so the shortcut is tried again on the next launch.
			e.printStackTrace();
		}

	}

	// 是否在游戏前台
	public boolean isTop = false;

	@Override
	protected void onStart() {
		super.onStart();
		isTop = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isTop = false;
	}

	/**
	 * Ignored once isExit is set, so a deliberate exit sends no report. The path is wrapped as
	 * {"dumpPath": path} and sent by doSend on the calling thread.
	 */
	public static void onNativeCrashed(String path) {
		if (isExit)
			return;
		Log.e("crash error", path);
		instances.doSend(path);

	}

	/**
	 * Native receiver for the JSON string built by getUserInfo.
	 */
	public static native void handleCrash(String str);

	/**
	 * Most recently created activity, set in onCreate. Every static helper that needs a Context
	 * depends on it.
	 */
	private static InterfaceAndroid instances = null;

	/**
	 * Takes a JSON string that must carry dumpPath. Malformed JSON leaves an empty object, and its
	 * missing dumpPath makes doSend show the error as a toast instead of sending. Returns "" while
	 * exiting and "{}" otherwise.
	 */
	public static String onCrashed(String string) {
		if (isExit)
			return "";
		Log.d("crash", string);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = new JSONObject(string);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		instances.doSend(jsonObject);
		return "{}";
	}

	public static String getSDCardPath() {
		// Concatenating with "" turns the File into its path string.
		return Environment.getExternalStorageDirectory() + "";
	}

	/**
	 * Extra key/value pairs from setCrashInfo. They are placed at the start of every Java crash
	 * report and are null until set.
	 */
	private JSONObject crashInfo;

	// 用来捕获自定义字段
	public void setCrashInfo(JSONObject jsonObject) {
		Log.d("sdklib", "setCrashInfo");
		this.crashInfo = jsonObject;
	}

	/**
	 * 获取统一id
	 * 
	 */
	public static String getUuid() {
		// Returns "" when DeviceUuidFactory throws; the error is only printed.
		String uuid = "";
		try {
			uuid = DeviceUuidFactory.getUUID(instances).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return uuid;
	}

	/**
	 * 获取手机的IMEI
	 */
	public static String getIMEI() {
		return DeviceUuidFactory.getIMEI(instances);
	}

	/**
	 * Length of the "string" field in UTF-16 units, so a character outside the Basic Multilingual
	 * Plane counts as 2. A missing field gives 0.
	 */
	public static int getLength(String param) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String string = jsonObject.optString("string");
		Log.d("sdklib", "string is:" + string);
		return string.length();
	}

	/**
	 * Despite the name, reads the whole file in one read sized by available(). Returns it
	 * Base64-encoded with line breaks (Base64.DEFAULT), or "" on any failure. doSend sends this as
	 * the minidump field.
	 */
	public String readFileByLines(String fileName) {
		String res = "";
		try {
			FileInputStream fin = new FileInputStream(fileName);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = Base64.encodeToString(buffer, Base64.DEFAULT);
			Log.d("crash", "read file begin55");
			Log.d("crash", "read file begin66");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Each byte becomes one char in U+0000 to U+00FF, so a UTF-8 "é" (0xC3 0xA9) comes back as two
	 * chars. Returns "" on an IOException.
	 */
	public String readFileByBytes(String fileName) {
		File file = new File(fileName);
		try {
			System.out.println("以字节为单位读取文件内容，一次读一个字节：");
			// 一次读一个字节
			InputStream in = new FileInputStream(file);

			String result = "";
			int tempbyte;

			while ((tempbyte = in.read()) != -1) {
				result += (char) tempbyte;
			}
			in.close();

			return result;

		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";

	}

	// Lua code Begin
	/**
	 * 接收Lua 传递过来的消息
	 * 
	 * @param jsonObject
	 */
	public void receiveInformationFromLua(JSONObject jsonObject) {
		// Entry point for messages from the native side. It only forwards, so subclasses override
		// handleInfonFromLua to act on them.
		handleInfonFromLua(jsonObject);

	}

	/**
	 * 处理Lua 传递过来的消息
	 * 
	 * @param jsonObject
	 */
	public void handleInfonFromLua(JSONObject jsonObject) {
		// 需子类覆盖
	}

	/**
	 * Wraps a native dump path as {"dumpPath": path} for the JSON variant.
	 */
	protected void doSend(String dmpPath) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("dumpPath", dmpPath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		doSend(jsonObject);
	};

	@SuppressLint("NewApi")
	protected void doSend(JSONObject jsonObject) {
		String dmpPath;
		try {
			dmpPath = jsonObject.getString("dumpPath");
			Log.e("crash", "doInBackground begin");
			String logText = readFileByLines(dmpPath);
			String crashHost = (String) proMap.get("crashHost");
			if (!isNullOrEmpty(crashHost)) {
				// crashHost is used without a trailing slash, since "/index.php" supplies it.
				String url = crashHost + "/index.php";
				List<NameValuePair> datas = new ArrayList<NameValuePair>();
				datas.add(new BasicNameValuePair("dumpPath", dmpPath));
				datas.add(new BasicNameValuePair("env", "cpp"));
				datas.add(new BasicNameValuePair("pl", this.getPlatform()));
				datas.add(new BasicNameValuePair("os", "android"));
				datas.add(new BasicNameValuePair("gn", getGameName()));
				datas.add(new BasicNameValuePair("MODEL", android.os.Build.MODEL));
				datas.add(new BasicNameValuePair("RELEASE", android.os.Build.VERSION.RELEASE));
				// Foreground seconds with an "s" suffix, for example "125s".
				datas.add(new BasicNameValuePair("timecount", String.valueOf(timeI) + "s"));
				// add uuid
				datas.add(new BasicNameValuePair("uuid", getUuid()));
				datas.add(new BasicNameValuePair("packagename", packageName));
				// add pkg info
				datas.add(new BasicNameValuePair("---", "---"));
				PackageManager pm = getBaseContext().getPackageManager();
				PackageInfo pi = pm.getPackageInfo(getBaseContext().getPackageName(), PackageManager.GET_ACTIVITIES);
				if (pi != null) {
					// A null versionName is sent as the text "null", so the field is always
					// present when package info is found.
					String versionName = pi.versionName == null ? "null" : pi.versionName;
					String versionCode = pi.versionCode + "";
					datas.add(new BasicNameValuePair("versionName", versionName));
					datas.add(new BasicNameValuePair("versionCode", versionCode));
				}

				// Every declared field of android.os.Build is added under its own name; a field
				// that can't be read (a null value, or not static) is left out.
				Field[] fields = android.os.Build.class.getDeclaredFields();

				for (Field field : fields) {
					field.setAccessible(true);
					try {
						datas.add(new BasicNameValuePair(field.getName(), field.get(null).toString()));
					} catch (Exception e) {
					}
				}
				// platform.ini must exist in assets. Without it this throws, and the report is
				// dropped in favour of the toast.
				InputStreamReader reader = new InputStreamReader(getResources().getAssets().open("platform.ini"));
				Properties p = new Properties();
				p.load(reader);
				reader.close();

				Iterator<String> iterator = jsonObject.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					datas.add(new BasicNameValuePair(key, jsonObject.getString(key)));
				}
				datas.add(new BasicNameValuePair("filename", p.getProperty("filename")));
				datas.add(new BasicNameValuePair("minidump", logText));
				Log.e("crash", "sendDataByPost");
				sendDataByPost(url, datas);
				datas = null;
			} else {
				Log.i("sdklib", "not set crashHost in bt.properties");
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Posts the pairs as a UTF-8 URL-encoded form and returns the response body, or "" on any
	 * failure. It blocks the calling thread. Each call makes its own client, whose connections are
	 * shut down in finally.
	 */
	public String sendDataByPost(String url, List<NameValuePair> datas) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		String result = "";
		try {

			// Post传递参数
			httppost.setEntity(new UrlEncodedFormEntity(datas, "UTF-8"));
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);

			result = EntityUtils.toString(response.getEntity());
			// 接收返回值
			Log.e("http send result", result);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Collects platform, game name and dump path into JSON with functionName handleCrash and
	 * passes it to native handleCrash. A put failure is logged, and the partial JSON is still
	 * sent.
	 */
	public void getUserInfo(String path) {
		JSONObject json = new JSONObject();
		try {
			json.put("functionName", "handleCrash");
			json.put("pl", this.getPlatform());
			json.put("os", "android");
			json.put("gn", getGameName());
			json.put("dumpPath", path);

		} catch (Exception e) {
			Log.e("sanguo", "an error occured when collect crash info", e);
		}
		handleCrash(json.toString());
	}

	/**
	 * 杀死当前的整个进程.
	 * 
	 */
	public void quit(JSONObject params) {
		// Ends the app outright. onDestroy is called directly here, so its wake-lock release, push
		// unbind and delayed kill thread all start before System.exit(0).
		getApplication().onTerminate();
		finish();
		onDestroy();
		System.exit(0);
	}

	@SuppressLint("Wakelock")
	@Override
	protected void onDestroy() {

		// After onPause the field is already null, so this releases only a lock that is still
		// held.
		if (mWakeLock != null)
			mWakeLock.release();
		super.onDestroy();
		// Unbinds only after the push service has connected, since initPush is set in
		// onServiceConnected.
		if (initPush) {
			try {
				unbindService(mSecondaryConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		System.out.println(TAG + "sdklib onDestroy");
		// 稍后回到桌面并结束进程
		new Thread() {
			@Override
			public void run() {
				// After 200 ms the thread shows the home screen and kills the process, so
				// destroying this activity ends the whole process.
				System.out.println(TAG + "Thread run");
				super.run();
				try {
					sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.e("sanguo", "onDestroy2");
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				android.os.Process.killProcess(android.os.Process.myPid());

			}
		}.start();

	}

	/**
	 * 退出游戏前调用，供子类覆盖
	 */
	public void preExit() {
	}

	/**
	 * 通知lua层退出，并结束进程
	 */
	protected void exitGame() {
		// The luaQuit message is handed to the native side before finish and System.exit(0), and
		// nothing waits for it to be handled.
		System.out.println(TAG + "exitGame");
		JSONObject json = new JSONObject();
		try {
			json.put("functionName", "luaQuit");
		} catch (Exception e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
		finish();
		System.exit(0);
	}

	// 消息分发

	public void openUrl(JSONObject params) {
		try {
			String url = params.getString("url");
			// Errors such as a missing url key are caught here. The String overload catches
			// nothing, so its startActivity failures are also caught here.
			openUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("sango", e.getMessage());
		}
	}

	/**
	 * Opens the URL with whatever app handles ACTION_VIEW for it.
	 */
	public void openUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent getNotice = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(getNotice);
	}

	/**
	 * 打开电话功能
	 * 
	 * @param params
	 */
	public void call(JSONObject params) {
		try {
			String url = params.getString("url");
			// ACTION_CALL dials at once without a confirm screen and needs the CALL_PHONE
			// permission. Without it, the thrown exception is caught below.
			Intent getNotice = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + url));

			startActivity(getNotice);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("sango", e.getMessage());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (mWakeLock != null) {
				// Nulling the field tells onResume to create a new lock.
				mWakeLock.release();
				mWakeLock = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("sango", e.getMessage());
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (mWakeLock == null) {
				mWakeLock = ((PowerManager) this.getSystemService(Context.POWER_SERVICE)).newWakeLock(
						PowerManager.SCREEN_DIM_WAKE_LOCK, "XYTEST");
				mWakeLock.acquire();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("sango", e.getMessage());
		}

	}

	/**
	 * Deletes only regular files directly in the folder whose path ends in "dmp". So "a.dmp" is
	 * deleted, while "a.dmp.txt" and subfolders stay. Returns true whether or not anything was
	 * deleted.
	 */
	public static boolean deleteFoder(final File folder) {
		if (folder.exists() && folder.isDirectory()) {
			File[] files = folder.listFiles();

			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile() && files[i].getPath().endsWith("dmp")) {
						files[i].delete();
					}
				}
			}
		}

		return true;
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	/**
	 * Calls the framework's startActivity directly, passing over any subclass override of
	 * startActivity.
	 */
	public void myStartActivity(Intent intent) {
		super.startActivity(intent);
	}

	/**
	 * Set first in onCreate. addShortCut gets its package manager and sends its broadcast through
	 * this reference.
	 */
	Activity gameactivity;

	/**
	 * Builds a shortcut to this package's launch intent, named with the app label, and asks the
	 * launcher to add it with the INSTALL_SHORTCUT broadcast. "duplicate" false asks the launcher
	 * not to add a second copy.
	 */
	public void addShortCut() {

		PackageManager pm = gameactivity.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(gameactivity.getPackageName());

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		Intent shortcut = new Intent();

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = pm.getApplicationInfo(gameactivity.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
		}
		// If getApplicationInfo failed, applicationInfo is null here, which onCreate catches. The
		// icon, a bitmap or an adaptive icon, is drawn into a bitmap of its own size.
		Drawable d = pm.getApplicationIcon(applicationInfo);

		Bitmap bm = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, bm.getWidth(), bm.getHeight());
		d.draw(new Canvas(bm));
		String appname = (String) pm.getApplicationLabel(applicationInfo);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appname);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bm);
		shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra("duplicate", false);
		gameactivity.sendBroadcast(shortcut);

	}

	/**
	 * Returns null for a null package name. Otherwise it returns the package manager's launch
	 * intent, which is null when the package has no launcher activity.
	 */
	private Intent getIntent(String pkg) {

		Intent mIntent = null;
		PackageManager mPackageManager = getPackageManager();

		if (pkg == null)
			return mIntent;

		mIntent = mPackageManager.getLaunchIntentForPackage(pkg);

		return mIntent;

	}

	/**
	 * getPreferences uses a file named after this activity's class, so values are kept per
	 * subclass. A missing key returns "".
	 */
	protected String readSharedPreferences(String key) {
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		return preferences.getString(key, "");
	}

	protected void setSharedPreferences(String key, String value) {
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit writes synchronously and blocks until the value is stored.
		editor.commit();
	}

	public static String getLocalLang() {
		return Locale.getDefault().toString();
	}

	/**
	 * Returns "WIFI", or "mobile_" plus the subtype name for any other connected type (for example
	 * "mobile_LTE"). Returns "unkonw" when no network is connected or the lookup fails.
	 */
	public String getNetwork() {

		String network = "unkonw";
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				if (info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						if (info.getTypeName().equals("WIFI")) {
							network = "WIFI";
						} else {
							network = "mobile" + "_" + info.getSubtypeName();
						}

					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return network;
	}

	/**
	 * Cache for getLocalIpAddress. It stays "" until an address is found, so a failed lookup is
	 * tried again on the next call.
	 */
	private static String ip = "";


	/**
	 * The first non-loopback IPv4 address of the device's network interfaces, kept in ip.
	 */
	public String getLocalIpAddress() {

		if (ip != null && !"".equals(ip)) {
			return ip;
		}
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						ip = address.getHostAddress();
						return ip;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ip;
	}

	/**
	 * Posts a launch report from a new thread, so the caller is not blocked. The URL is host
	 * followed directly by "phone/getStart/?", so host needs a trailing separator. Without a host
	 * property the URL is only that path.
	 */
	public void sendLaunchTracking(final String extend) {

		Log.d("sanguo", "sendLaunchTracking_" + this.getPlatform());

		new Thread(new Runnable() {

			@Override
			public void run() {

				String host = "";
				try {
					if (isMapKey("host")) {
						host = proMap.get("host").toString();
					} else {
						Log.i(TAG, "not host in bt.properties");
					}
					String uuid = getUuid();
					String imei = getIMEI();

					String url = host + "phone/getStart/?";
					Log.d("sanguo", url);
					List<NameValuePair> datas = new ArrayList<NameValuePair>();
					datas.add(new BasicNameValuePair("model", android.os.Build.MODEL));
					datas.add(new BasicNameValuePair("release", android.os.Build.VERSION.RELEASE));
					datas.add(new BasicNameValuePair("network", getNetwork()));
					datas.add(new BasicNameValuePair("uuid", uuid));

					datas.add(new BasicNameValuePair("imei", imei));
					datas.add(new BasicNameValuePair("extend", extend));
					datas.add(new BasicNameValuePair("type", "getstart"));

					// Uses instances rather than this; onCreate sets both to the same activity
					// before the thread starts. glversion is the OpenGL ES version as text, such
					// as "3.0".
					ActivityManager am = (ActivityManager) instances.getSystemService(Context.ACTIVITY_SERVICE);
					ConfigurationInfo info = am.getDeviceConfigurationInfo();
					Log.d("String.valueOf(info.reqGlEsVersion)", String.valueOf(info.getGlEsVersion()));
					datas.add(new BasicNameValuePair("glversion", String.valueOf(info.getGlEsVersion())));

					datas.add(new BasicNameValuePair("packagename", packageName));
					datas.add(new BasicNameValuePair("os", "android"));

					sendDataByPost(url, datas);
					datas = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * 
	 * 设置游戏的退出标志，退出游戏时需要调用
	 * 
	 */
	public void setIsExit(boolean ie) {
		// Turns off native crash reporting in onNativeCrashed and onCrashed. The Java exception
		// handler does not read this flag.
		isExit = ie;
	}

	/**
	 * 获取当前应用程序的版本名。
	 */
	public static String getVersion() {
		// Returns the versionName, or "" when the package lookup fails.
		String versionCode = "";
		try {
			// ---get the package info---
			PackageManager pm = instances.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(instances.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionCode = pi.versionName;
			Log.v("versionCode", versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	/**
	 * 获得手机信息
	 * 
	 */
	public static String getModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * 获得系统版本信息
	 * 
	 */
	public static String getSysVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 获得包名
	 * 
	 */
	public static String getPN() {
		return instances.getPackageName();
	}

    /************************************* 推送服务相关 *************************************/

    public static String getPushToken() {
        LogUnitils.printLog(TAG + "getPushToken");
        // Stays "" while the push service is not bound or when the remote call throws.
        String token = "";
        if (pushService != null) {
            try {
                token = pushService.getPushToken();
                LogUnitils.printLog(TAG + "token=" + token);
            } catch (final Exception e) {
                e.printStackTrace();
                LogUnitils.printLog(TAG + "e=" + e.toString());
            }
        }

        return token;
    }

    public void addLocalNotification(JSONObject jsonData) {
        System.out.println(TAG + "addLocalNotification prms=" + jsonData);
        // Does nothing until the push service connects, or when jsonData is null. Missing fields
        // default to "" and 0.
        if (pushService != null && jsonData != null) {
            String msg = "";
            String key = "";
            int time = 0;
            int repeat_interval = 0;

            try {
                if (jsonData.has("body")) {
                    msg = jsonData.getString("body");
                }

                if (jsonData.has("key")) {
                    key = jsonData.getString("key");
                }

                if (jsonData.has("time")) {
                    // time is read as seconds and truncated, so 90.9 becomes 90.
                    time = (int) jsonData.getDouble("time");
                }

                if (jsonData.has("repeatInterval")) {
                    repeat_interval = jsonData.getInt("repeatInterval");
                }

                // 时间单位转换为毫秒
                long longtime = (long)time * 1000;
                // The long cast comes before the multiply, so large delays keep their value. For
                // example 3,000,000 s gives 3,000,000,000 ms, which is past the int range.
                pushService.addPush(msg, longtime, key);

            } catch (Exception e) {
                e.printStackTrace();
                LogUnitils.printLog(TAG + "addLocalNotification e=" + e.toString());
            }
        }
    } 

    public void cancelLocalNotification(JSONObject jsonData) {
        LogUnitils.printLog(TAG + "cancelLocalNotification prms=" + jsonData);
        if (pushService != null) {
            String key = "";
            try {
                if (jsonData.has("key")) {
                    key = jsonData.getString("key");
                }
                // A missing key cancels with the key "".
                pushService.cancelPush(key);
            } catch (Exception e) {
                e.printStackTrace();
                LogUnitils.printLog(TAG + "cancelLocalNotification e=" + e.toString());
            }
        }
    }

    public void cancelAllLocalNotification(JSONObject jsonData) {
        LogUnitils
        .printLog(TAG + "cancelAllLocalNotification prms=" + jsonData);
        if (pushService != null) {
            try {
                pushService.cancelAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearNotification() {
        try {
            pushService.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the ticktime value from onServiceConnected to the push service; ignored while
     * unbound.
     */
    protected void setTickTime(int tickTime) {
        LogUnitils.printLog(TAG + "setTickTime tick=" + tickTime);
        if (pushService != null) {
            try {
                pushService.setTickTime(tickTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from onServiceConnected with pushurl plus "phone/sendnotifications".
     */
    protected void setPushUrl(String url) {
        LogUnitils.printLog(TAG + "setPushUrl url=" + url);
        if (pushService != null) {
            try {
                if (pushService != null) {
                    pushService.setPushUrl(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setPushPid(JSONObject jsonData) {
        LogUnitils.printLog(TAG + "setPushPid json=" + jsonData);
        String pid = "";
        try {
            // Without a pid key, "" is sent.
            if (jsonData.has("pid")) {
                pid = jsonData.getString("pid");
            }
            if (pushService != null) {
                pushService.setPushPid(pid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules this same activity class to start 100 ms later through AlarmManager, then ends the
     * process with System.exit(0), so the app starts fresh. FLAG_CANCEL_CURRENT replaces any
     * earlier pending intent with the same request code, so repeated calls keep only the latest.
     */
    public void restartApplication(JSONObject jsonData) {
        Log.i("bt", "restartApplication");
        Intent mStartActivity = new Intent(this, this.getClass());
        int mPendingIntentId = 123456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }

    @SuppressLint("NewApi")
    public void copyStringToPasteboard(JSONObject jsonObject) {
        // A missing field copies "". Leading and trailing whitespace is trimmed before copying.
        String copy = jsonObject.optString("string");
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(copy.trim());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls exit(null), so subclass exit implementations must accept a null argument. The
        // key is still passed to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit(null);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Player and overlay for one video at a time; endPlay clears both.
     */
    private MediaPlayer videoPlayer;
    private RelativeLayout playLayout;

    /**
     * Plays a video from the package assets in a full-size overlay above the game. It reports
     * through endPlay: PLAY_FINISH on completion or a skip click, PLAY_ERROR on any failure. It
     * finds a FrameLayout, opens the asset and adds the overlay. Preparing starts once the surface
     * exists, and playback once prepared.
     */
    public void playVideo(JSONObject jsonData) {
        LogUnitils.printLog(TAG + "playVideo json=" + jsonData);
        // 查找用于挂载播放布局的FrameLayout根视图
        Window window = getWindow();
        View viewGroup = window.getDecorView();
        if (viewGroup instanceof FrameLayout) {
            rootView = (FrameLayout) viewGroup;
        } else if (viewGroup instanceof ViewGroup) {
            ViewGroup gView = (ViewGroup) viewGroup;
            int childViewCount = gView.getChildCount();

            // Searches the decor's children from last to first, then one level of grandchildren,
            // and uses the first FrameLayout found.
            for (int i = childViewCount - 1; i >= 0 && rootView == null; i--) {
                View chileView = gView.getChildAt(i);
                if (chileView instanceof FrameLayout) {
                    rootView = (FrameLayout) chileView;
                    break;
                } else if (chileView instanceof ViewGroup) {
                    ViewGroup cView = (ViewGroup) chileView;
                    int subViewCount = cView.getChildCount();
                    for (int j = subViewCount - 1; j >= 0; j--) {
                        chileView = cView.getChildAt(j);
                        if (chileView instanceof FrameLayout) {
                            rootView = (FrameLayout) chileView;
                            break;
                        }
                    }
                }

            }
        }

        if (rootView == null || jsonData == null) {
            LogUnitils.printLog(TAG + "playVideo rootView or json is null");
            endPlay(PLAY_ERROR);
            return;
        }

        String path = "";
        try {
            if (jsonData.has("path")) {
                path = jsonData.getString("path");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isNullOrEmpty(path)) {
            LogUnitils.printLog(TAG + "playVideo path is null");
            endPlay(PLAY_ERROR);
            return;
        }
        // Asset paths are relative to the assets folder, so the prefix is dropped. replace removes
        // every occurrence, so "assets/video/intro.mp4" becomes "video/intro.mp4".
        if (path.startsWith("assets/")) {
            path = path.replace("assets/", "");
        }

        videoPlayer = new MediaPlayer();
        videoPlayer.reset();
        try {
            // openFd works only for assets stored uncompressed in the package. A compressed one
            // throws and ends with PLAY_ERROR.
            AssetFileDescriptor fileDescriptor = getAssets().openFd(path);
            videoPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                    fileDescriptor.getLength());
        } catch (Exception e) {
            e.printStackTrace();
            LogUnitils.printLog(TAG + "playVideo setDataSource e=" + e.toString());
            endPlay(PLAY_ERROR);
            return;
        }

        // 以AddView的方式添加播放布局
        playLayout = new RelativeLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        rootView.addView(playLayout, layoutParams);

        SurfaceView playView = new SurfaceView(this);
        // The overlay consumes every touch, so taps do not reach the game underneath.
        playView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        android.widget.RelativeLayout.LayoutParams framelayout_params = new android.widget.RelativeLayout.LayoutParams(
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
        playLayout.addView(playView, framelayout_params);

        SurfaceHolder holder = playView.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The callback is removed when its surface goes away.
                holder.removeCallback(this);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                videoPlayer.setDisplay(holder);
                // Preparation starts only after the surface exists, and onPrepared then starts
                // playback.
                videoPlayer.prepareAsync();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LogUnitils.printLog("surfaceChanged width=" + width + " height=" + height);
            }
        });
        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUnitils.printLog(TAG + "onError whatError=" + what + " extra=" + extra);
                endPlay(PLAY_ERROR);
                // Returning true marks the error as handled, so the completion listener is not
                // also called and endPlay runs once.
                return true;
            }
        });
        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                LogUnitils.printLog(TAG + "onCompletion");
                endPlay(PLAY_FINISH);
            }
        });

        //通过icon设置跳过按钮的图片
        if (jsonData.has("icon")) {
            // The icon is read from assets like the video, with its "assets/" prefix removed. An
            // unreadable icon just leaves the video without a skip button.
            String icon = null;
            try {
                icon = jsonData.getString("icon");
                if (icon.startsWith("assets/")) {
                    icon = icon.replace("assets/", "");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            InputStream iconStream = null;
            try {
                iconStream = getAssets().open(icon);
                BitmapDrawable drawable = new BitmapDrawable(iconStream);
                Button button = new Button(this);
                button.setBackgroundDrawable(drawable);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Placed in the top-right corner with 20-pixel margins. Clicking it skips with
                // PLAY_FINISH.
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                params.rightMargin = 20;
                params.topMargin = 20;
                playLayout.addView(button, params);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endPlay(PLAY_FINISH);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (iconStream != null) {
                    try {
                        iconStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Removes the overlay and releases the player when present. It always then tells the native
     * side playFinish with flag 0 (PLAY_FINISH) or -1 (PLAY_ERROR).
     */
    private void endPlay(int code) {
        LogUnitils.printLog(TAG + "endPlay");
        if (rootView != null) {
            rootView.removeView(playLayout);
            // Clearing rootView makes the next playVideo search the view tree again.
            rootView = null;
        }

        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("functionName", "playFinish");
            json.put("flag", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
    }

    @SuppressLint("NewApi")
    private void getProperties() {
        try {
            Properties properties = new Properties();
            properties.load(getAssets().open("bt.properties"));
            Set<String> set = properties.stringPropertyNames();
            for (String key : set) {
                LogUnitils.printLog(key + " : " + properties.getProperty(key));
                proMap.put(key, properties.getProperty(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isMapKey(String mKey) {
        return proMap.containsKey(mKey);
    }

    public boolean isNullOrEmpty(String str) {
        // Only null and "" count as empty; "  " does not.
        return str == null || "".equals(str);
    }

    // 游戏切换到后台
    public void gamePause(JSONObject params) {
    }

    /**
     * 内存不足时通知lua层
     */
    @Override
    public void onLowMemory() {
        // isSystemWarning "1" marks this system callback. The 400 MB check in checkMemory sends
        // "0".
        super.onLowMemory();
        try {
            JSONObject json = new JSONObject();
            json.put("functionName", "lowMemory");
            json.put("isSystemWarning", "1");
            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
            Log.i("sdklib", "low memory");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //分享微信


    public void shareWeixin(JSONObject params) {
        // 通过反射调用

        try {
            // The share helper is looked up by name, so it is optional at run time. A missing
            // class or method is caught and printed.
            Class<?> shareHelper = Class.forName("com.platform.weixin.ShareHelper");

            Class[] argsClassinit = new Class[1];
            // The initWX parameter type is the class two levels above the runtime class. For a
            // game activity that extends InterfaceAndroid directly, that is Cocos2dxActivity.
            argsClassinit[0] = getClass().getSuperclass().getSuperclass();
            Method methodinit = shareHelper.getMethod("initWX", argsClassinit);
            System.out.println(methodinit);
            // Both methods are invoked as static methods, with null as the target.
            methodinit.invoke(null, this);
            Class[] argsClass = new Class[1];
            argsClass[0] = params.getClass();

            Method method = shareHelper.getMethod("shareWeixin", argsClass);
            System.out.println(method);
            method.invoke(null, params);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the share code report back to the native side with functionName shareBack.
     */
    public static void shareBack() {
        try {
            JSONObject json = new JSONObject();
            json.put("functionName", "shareBack");

            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 自定义webview
    WebView syswv;

    /**
     * optInt gives 0 for a missing number, so absent sizes fall back to 80% of the display in
     * createFloatView. Any negative size or position opens nothing, and so does an empty url,
     * showCloseBtn or showBg.
     */
    public void openCustomWebView(JSONObject params) {
        System.out.println(params);
        String url = "";
        int webW = -1;
        int webH = -1;
        int webPx = -1;
        int webPy = -1;

        String showCloseBtn = "";
        String showBg = "";
        url = params.optString("url");
        webW = params.optInt("webW");
        webH = params.optInt("webH");
        webPx = params.optInt("webPx");
        webPy = params.optInt("webPy");

        showCloseBtn = params.optString("showCloseBtn");
        showBg = params.optString("showBg");

        if (!"".equals(url) && webW >= 0 && webH >= 0 && webPx >= 0 && webPy >= 0 && !"".equals(showBg)
                && !"".equals(showCloseBtn)) {
            createFloatView(url, webW, webH, webPx, webPy, showCloseBtn, showBg);
        }
    }

    /**
     * Ignores params and closes only the most recently opened web view.
     */
    public void closeCustomWebView(JSONObject params) {
        System.out.println("调用关闭功能");
        removeLastCustomWebLayout();
    }

    WindowManager mWindowManager;
    WindowManager.LayoutParams wmParams;
    LinearLayout mFloatLayout;
    ImageView webview_close_imageview;
    ImageView webborderImageView;
    /**
     * Stack of open web-view windows. The newest is last and is the first one closed.
     */
    private Vector<LinearLayout> vLayoutWindow = new Vector<LinearLayout>();

    private void addCustomWebLayout(LinearLayout lineLayout, WindowManager.LayoutParams layoutParams) {
        if (mWindowManager != null) {
            // The layout is recorded before being added so removeLastCustomWebLayout can find it.
            // Nothing is added while mWindowManager is unset.
            vLayoutWindow.add(lineLayout);
            mWindowManager.addView(lineLayout, layoutParams);
        }
    }

    private void removeLastCustomWebLayout() {
        if (mWindowManager != null && vLayoutWindow.size() > 0) {
            LinearLayout lineLayout = vLayoutWindow.get(vLayoutWindow.size() - 1);
            vLayoutWindow.remove(lineLayout);
            // The window is removed first, then its WebView is destroyed so the page stops
            // running.
            mWindowManager.removeView(lineLayout);
            ((WebView) lineLayout.findViewById(R.id.system_webview)).destroy();
            mFloatLayout = null;
        }
    }

    /**
     * getRunningTasks(1) gives the top task; since Android 5.0 it reports only the caller's own
     * tasks. The match is by substring, so "Main" matches "com.x.MainActivity".
     */
    private boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            System.out.println(cpn.getClassName());
            if (cpn.getClassName().contains(className)) {
                return true;
            }
        }

        return false;

    }

    /**
     * True when the named class has a public method, own or inherited, named funcname. Overloads
     * are not told apart, and an unknown or empty class name gives false.
     */
    public boolean checkMethodInfo(JSONObject jsonObject) {
        boolean flag = false;
        try {
            String pkgClassName = jsonObject.optString("classname");
            String funcName = jsonObject.optString("funcname");

            Class myClass = Class.forName(pkgClassName);

            Method method[] = myClass.getMethods();
            for (Method m : method) {
                String methodName = m.getName();
                if (funcName.equals(methodName)) {
                    flag = true;
                    break;
                }
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Opens a web page in a new application window above the activity and pushes it on
     * vLayoutWindow. mWindowManager is set first because addCustomWebLayout adds nothing without
     * it.
     */
    private void createFloatView(String url, int webW, int webH, int webPx, int webPy, String showCloseBtn, String showBg) {
        wmParams = new WindowManager.LayoutParams();
        // mWindowManager在这儿被赋值了.
        mWindowManager = getWindowManager();
        Log.i(TAG, "mWindowManager1--->" + getWindowManager());
        Log.i(TAG, "mWindowManager2--->" + getWindow().getWindowManager());
        Log.i(TAG, "mWindowManager3--->" + mWindowManager);

        // TYPE_APPLICATION ties the window to this activity's token.
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        //设置图片格式
        wmParams.format = PixelFormat.RGBA_8888;
        // 设置Window flag
        wmParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // FLAG_NOT_FOCUSABLE leaves key input, including back, with the activity. x and y offset
        // the window from the top-left corner.
        wmParams.gravity = Gravity.TOP | Gravity.LEFT;
        wmParams.x = webPx;
        wmParams.y = webPy;
        Display d = mWindowManager.getDefaultDisplay();
        // A size of 0 falls back to 80% of the display; for example, a 1280-pixel-wide display
        // gives 1024.
        int webMaxWidth;
        if (webW > 0) {
            webMaxWidth = webW;
        } else {
            webMaxWidth = (int) (d.getWidth() * 0.8);
        }

        int webMaxHeight;
        if (webH > 0) {
            webMaxHeight = webH;
        } else {
            webMaxHeight = (int) (d.getHeight() * 0.8);
        }

        wmParams.width = webMaxWidth;
        wmParams.height = webMaxHeight;
        System.out.println(d.getWidth());
        System.out.println(d.getHeight());
        System.out.println(webPx);
        System.out.println(webPy);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent; the window manager becomes its parent when the layout is
        // added.
        mFloatLayout = (LinearLayout) inflater.inflate(R.layout.systemweb, null);

        addCustomWebLayout(mFloatLayout, wmParams);

        syswv = (WebView) mFloatLayout.findViewById(R.id.system_webview);
        webview_close_imageview = (ImageView) mFloatLayout.findViewById(R.id.webview_close_imageview);
        webborderImageView = (ImageView) mFloatLayout.findViewById(R.id.webborderImageView);
        // 如果不显示 关闭按钮，就把它设置成隐藏
        if ("0".equals(showCloseBtn)) {
            // Only "0" hides. Any other non-empty value keeps the close button or border.
            webview_close_imageview.setVisibility(View.GONE);
        }
        //如果不显示背景图片则设置成隐藏
        if ("0".equals(showBg)) {
            webborderImageView.setVisibility(View.GONE);
        }
        WebSettings webSettings = syswv.getSettings();
        // 设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 加载需要显示的网页
        syswv.setBackgroundColor(Color.TRANSPARENT);
        syswv.loadUrl(url);
        // 拦截链接跳转，处理close、reload和mqqwpa链接
        syswv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // "close=1" closes this web view; any other URL except "mqqwpa:" links loads in it.
                if (url.contains("close=1")) {
                    closeCustomWebView(null);
                    return true;
                } else if (url.contains("reload=1")) {
                    // reload=1 loads the URL inside this view, the same as the default case.
                    view.loadUrl(url);
                    return true;
                } else if (url.startsWith("mqqwpa:")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                view.loadUrl(url);
                return true;
            }
        });

        // The close image does the same as a close=1 link.
        webview_close_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeCustomWebView(null);
            }
        });
    }

    @SuppressLint("NewApi")
    public static JSONObject paserUrlParam(Uri url) {
        // Copies each query parameter name with its first value, so "?code=A&code=B" gives
        // {"code":"A"}. getQueryParameterNames needs a hierarchical URI.
        JSONObject uriJson = new JSONObject();
        try {
            Set<String> paramSet = url.getQueryParameterNames();
            for (Iterator<String> itor = paramSet.iterator(); itor.hasNext(); ) {
                String key = itor.next();
                String value = url.getQueryParameter(key);
                uriJson.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uriJson;
    }

    @Override
    public void onNewIntent(Intent intent) {
        Uri url = intent.getData();
        if (url != null) {
            JSONObject uriJson = paserUrlParam(url);
            try {
                // functionName is added after the query values, so a query parameter named
                // functionName is overwritten.
                uriJson.put("functionName", "giftCodeBack");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", uriJson);
        }
    }

    /**
     * Handles uncaught Java exceptions on any thread. It reports first, then runs the earlier
     * default handler, and the process is then killed.
     */
    public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

        private InterfaceAndroid act = null;
        Thread.UncaughtExceptionHandler oldHandler = null;

        public DefaultExceptionHandler(InterfaceAndroid act, Thread.UncaughtExceptionHandler oldHandler) {
            this.act = act;
            this.oldHandler = oldHandler;
        }

        /**
         * Sleeps the crashing thread for 500 ms, giving the report thread time to send before the
         * process ends.
         */
        public void uncaughtException(final Thread thread, final Throwable ex) {
            ex.printStackTrace();
            sendCrashReport(thread, ex);
            try {
                Thread.sleep(500);
            } catch (InterruptedException ivt) {
            }
        }

        private void sendCrashReport(final Thread thread, final Throwable ex) {
            StringBuffer exceptionStr = new StringBuffer();
            Throwable ex2 = ex;
            // Walks at most 10 throwables down the cause chain, writing each message and stack
            // trace. It stops early when a cause is null.
            for (int j = 0; j < 10; j++) {
                exceptionStr.append(ex2.getMessage() + "\n");
                StackTraceElement[] elements = ex2.getStackTrace();
                for (int i = 0; i < elements.length; i++) {
                    exceptionStr.append(elements[i].toString() + "\n");
                }
                ex2 = ex2.getCause();
                if (ex2 == null)
                    break;
            }
            String crashHost = (String) proMap.get("crashHost");
            // Without crashHost, the previous handler runs at once and the process is killed on
            // this thread.
            if (isNullOrEmpty(crashHost)) {
                Log.i("sdklib", "not set crashHost in bt.properties");
                if (oldHandler != null) {
                    oldHandler.uncaughtException(thread, ex);
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                final String url = crashHost + "/index.php";
                final List<NameValuePair> datas = new ArrayList<NameValuePair>();
                // crashInfo pairs come first. The fixed fields that follow may repeat the same
                // keys.
                if (crashInfo != null) {
                    Iterator<String> iterator = crashInfo.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        datas.add(new BasicNameValuePair(key, crashInfo.optString(key)));
                        Log.d("sdklib", key + ":" + crashInfo.optString(key));
                    }
                }
                datas.add(new BasicNameValuePair("env", "java"));
                datas.add(new BasicNameValuePair("pl", InterfaceAndroid.this.getPlatform()));
                datas.add(new BasicNameValuePair("os", "android"));
                datas.add(new BasicNameValuePair("gn", getGameName()));
                datas.add(new BasicNameValuePair("MODEL", android.os.Build.MODEL));
                datas.add(new BasicNameValuePair("RELEASE", android.os.Build.VERSION.RELEASE));
                datas.add(new BasicNameValuePair("timecount", String.valueOf(timeI) + "s"));
                datas.add(new BasicNameValuePair("packagename", packageName));
                datas.add(new BasicNameValuePair("uuid", getUuid()));
                datas.add(new BasicNameValuePair("model", getModel()));
                datas.add(new BasicNameValuePair("exception", exceptionStr.toString()));

                // The network work runs on a new thread. It posts, then calls the previous
                // handler, shows the home screen and kills the process.
                Thread newTh = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("crash", "sendDataByPost");
                        act.sendDataByPost(url, datas);
                        if (oldHandler != null) {
                            Log.d("sdklib", "oldHandler not null");
                            oldHandler.uncaughtException(thread, ex);
                        }
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_HOME);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                newTh.start();

            }

        }
    }

    /**
     * Static so the static getPushToken can reach it. mSecondaryConnection sets and clears it.
     */
    private static IBTPush pushService;
    private boolean initPush = false;
    /**
     * Configures the service as soon as it connects. pushurl becomes pushurl +
     * "phone/sendnotifications". ticktime must be integer text, since parseInt reads it, and is
     * forwarded.
     */
    private ServiceConnection mSecondaryConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            pushService = IBTPush.Stub.asInterface(service);
            LogUnitils.printLog(TAG + "onServiceConnected");
            initPush = true;

            if (isMapKey("pushurl")) {
                String pushurl = (String) proMap.get("pushurl");
                if (!isNullOrEmpty(pushurl)) {
                    String url = pushurl + "phone/sendnotifications";
                    setPushUrl(url);
                }
            }


            if (isMapKey("ticktime")) {
                int tick = 300;
                tick = Integer.parseInt((String) proMap.get("ticktime"));
                setTickTime(tick);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            System.out.println(TAG + "onServiceDisconnected");
            // Clears the shared state, so push calls do nothing and onDestroy skips unbinding.
            pushService = null;
            initPush = false;
        }

    };

    /**
     * Targets the service by action within this package. startService keeps it running after
     * unbinding, and bindService connects mSecondaryConnection, creating the service if needed.
     */
    protected void initPush() {
        LogUnitils.printLog(TAG + "initPush");
        Intent pushServiceIntent = new Intent();
        pushServiceIntent.setPackage(getPackageName());
        pushServiceIntent.setAction("com.platform.pushservice");
        try {
            startService(pushServiceIntent);
            bindService(pushServiceIntent, mSecondaryConnection, Context.BIND_AUTO_CREATE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // java to lua
    public enum fanctionType {
        K_ENTER_GAMESERVE,

        K_CREATE_NEWROLE,

        K_ENTER_THEGAMEHALL,

        K_OUTOF_STORYLINE,

        K_ROLE_LEVEL,

        K_FB_FEED,

        // 成功进入游戏主界面
        kComeInMainLayer,

        // 注册
        kNewPlatformAccount
    }

    //java to lua
    public abstract void onGotAuthorizationCode(String code, String message);

    // java to lua
    public abstract void onGotError(int errorCode);
}
