/*
 * Base Android SDK layer that ties a game activity to native code, exchanging JSON messages
 * through AndroidNDKHelper and answering the game with "receiveCallBack" messages that carry an
 * ActionType code. onCreate must run first: it stores the activity and the static instances field,
 * loads platform/game_config.json into proMap, installs a crash-reporting handler, optionally
 * binds the push service, starts a one-second timer that counts foreground seconds, takes a
 * screen-dim wake lock, adds a launcher shortcut once and posts launch tracking. Static helpers
 * read the activity through instances, and push calls do nothing until the service connection sets
 * pushService. Overlays (asset video, stacked web windows, logo splash) add views and later remove
 * them, reporting back to native code.
 */
package newsdk.base;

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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.platform.main.sdk.push.IBTPush;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import com.easyndk.classes.AndroidNDKHelper;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.go3k.utilities.ZYWebView;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSdk implements InterfaceSDK, InterfaceActivity {

	/**
	 * Logging tag; TAG below copies its value once, when the class is initialised.
	 */
	public static String tag = "BTSDK_JAVA";
	public static String packageName;
	protected Activity gameactivity = null;
	/**
	 * Set by the most recent onCreate; every static getter dereferences it, so calling one before
	 * onCreate throws NullPointerException.
	 */
	public static BaseSdk instances = null;
	private InterfaceSDK platform = null;
	/**
	 * Set by onStart and cleared by onStop; the timer counts seconds only while it is true.
	 */
	public boolean isTop = false;
	/**
	 * Foreground seconds counted by the timer; it is sent as "timecount" in crash reports, and
	 * every multiple of 60 triggers checkMemory.
	 */
	public static long timeI = 0;
	private static boolean isExit = false;
	
	/**
	 * Hook that the doExit confirm button runs just before exitGame; empty here so subclasses can
	 * override it.
	 */
	public void preExit(){}
	
	private static final String TAG = tag;
	
	@Override
	public void onCreate(Activity activity) {
		// The activity must be stored before getProperties, which reads the config through it, and
		// proMap must be filled before the push and host checks below.
		gameactivity = activity;
		instances = this;
		getProperties();
		// The previous default handler is kept so the crash handler can forward the crash to it
		// after the report has been posted.
		Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this,oldHandler));
		packageName=gameactivity.getApplicationContext().getPackageName();
		
		if(isMapKey("btaudio")) {
			String audioflag = proMap.get("btaudio").toString();
			if (audioflag != null && !"".equals(audioflag) && "true".equals(audioflag)) {
			   }
			
			 }
			/**
			 * 如果properties 存在push字段，值为true，则主动初始化游戏推送
			 */
			 if (isMapKey("push") && "true".equals(proMap.get("push").toString().trim())) {
				 System.out.println(TAG+"properties push is true");
				 initPush();
			}
		// Any exception from these setup steps is printed and the remaining steps are skipped.
		try {
			ZYWebView.setActivity(gameactivity);
			AndroidNDKHelper.SetNDKReciever(this, gameactivity);
			TimerTask task = new TimerTask() {
		        @Override
				public void run() {
		            // Runs on the Timer's background thread, while onStart and onStop change isTop
		            // on the activity's side.
		            if (isTop == true) {
		                timeI ++;
		                // timeI reaching 60, 120, 180 and so on runs checkMemory, so roughly once
		                // per foreground minute.
		                if (timeI % 60 == 0) {
		               	checkMemory();
		                }
		                
		            }
		        }
		    };
		    // A daemon timer, so it does not keep the JVM alive; the first tick comes after one
		    // second, then one per second.
		    timer = new Timer(true);
		    timer.schedule(task, 1000, 1000);
			// Wake lock kept while the game is visible; onPause releases and nulls it, onResume
			// takes a new one, onDestroy releases it.
			mWakeLock = ((PowerManager) gameactivity.getSystemService(Context.POWER_SERVICE))
			.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "XYTEST");
			mWakeLock.acquire();
			// readSharedPreferences returns "" for a missing key, so only the first launch adds
			// the shortcut and then records the flag.
			if(!readSharedPreferences("shortCut").equals("true")){
				addShortCut();
				setSharedPreferences("shortCut","true");
			}
			// Posts on its own thread, so onCreate does not wait for the network.
			sendLaunchTracking("StartUp","");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * 检测可用内存
     *
     */
    public void checkMemory() {
    	// Finds the app's processes and reads each one's PSS; failures such as a null process list
    	// are printed and ignored.
    	try{
	        ActivityManager am = (ActivityManager) gameactivity.getSystemService(Context.ACTIVITY_SERVICE);
	        List<ActivityManager.RunningAppProcessInfo> procInfo = am.getRunningAppProcesses();
	        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfo) {
	            // A substring match, so any process whose name contains the package name,
	            // including "pkg:remote" style processes, is checked.
	            if (runningAppProcessInfo.processName.indexOf(gameactivity.getPackageName()) != -1) {
	                int[] pids = new int[1];
	                pids[0] = runningAppProcessInfo.pid;
	                android.os.Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(pids);
	                int total = memoryInfo[0].getTotalPss();
	                System.out.println(runningAppProcessInfo.processName + String.format(",pid = %d,total = %d", runningAppProcessInfo.pid, total));
					// getTotalPss is in kilobytes, so the limit is 409600 KB (400 MB); a total of
					// 420000 sends ActionType 13 with isSystemWarning "0", while onLowMemory sends
					// "1".
					if(total > 400 * 1024) { 
						Log.i(tag, "memory use 400M");
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("ActionType", "13");
						jsonObject.put("isSystemWarning", "0");
						AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
					}
	            }
	        }
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }
	
	/**
	 * resPath is appended directly to the files directory path, so it needs a leading "/". A
	 * ".remove" marker deletes both the marker and the library; a ".update" file then replaces the
	 * library by rename. With both present, the library is first deleted and the update is then
	 * moved into place. If the final file exists it is loaded by path, otherwise libName is loaded
	 * from the app's bundled libraries.
	 */
	private void loadLibs(String resPath, String libName) {
		if(resPath == null || "".equals(resPath)) {
			Log.e(tag, "resPath error");
			return;
		} 
		if(libName == null || "".equals(libName)) {
			Log.i(tag, "libname error");
			return;
		}
		File fileRM = new File(gameactivity.getFilesDir().getAbsolutePath()
				+ resPath + ".remove");
		if (fileRM.exists()) {
			fileRM.delete();
			File file = new File(gameactivity.getFilesDir().getAbsolutePath()
					+ resPath);
			if (file.exists()) {
				file.delete();
			}
		}
		File fileUpdate = new File(gameactivity.getFilesDir().getAbsolutePath()
				+ resPath + ".update");
		if (fileUpdate.exists()) {
			File file = new File(gameactivity.getFilesDir().getAbsolutePath()
					+ resPath);
			if (file.exists()) {
				file.delete();
			}
			fileUpdate.renameTo(file);
		}
		File file = new File(gameactivity.getFilesDir().getAbsolutePath()
				+ resPath);
		if (file.exists()) {
			System.load(file.getAbsolutePath());
		} else {
			System.loadLibrary(libName);
		}
	}
	
	@Override
	public void onStart() {
		// Starts foreground counting for the timer.
		isTop = true;
	}
	
	@Override
	public void onStop() {
		// Pauses foreground counting; timeI keeps its value.
		isTop = false;
	}
	
	/**
	 * 获取SD卡路径
	 * 
	 * @param prms
	 * @return
	 */
	public static String getSDCardPath(JSONObject prms) {

		// Concatenating with "" turns the File into its path string; prms is not used.
		String filePath = "" + Environment.getExternalStorageDirectory();
		return filePath;
	}

	/**
	 * Extra fields from the game, added as form pairs to every crash report.
	 */
	private JSONObject crashInfo;
	
	/**
	 * 从游戏获取平台信息
	 * @param prms
	 */
	public void setCrashInfo(JSONObject prms){
		LogUnitils.printLog(TAG+"setCrashInfo");
		// Replaces the earlier object as a whole; the keys are read only when a crash is reported.
		crashInfo = prms;
	}
	
	/**
	 * @param prms
	 * @return uuid 可以用来确定唯一设备
	 */
	public static String getUuid(JSONObject prms){
		String uuid = "";
		try {
			// Any failure leaves the result as "".
			uuid = DeviceUuidFactory.getUUID(instances.gameactivity).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uuid;
	}
	
	/**
	 * @param prms
	 * @return IMEI
	 */
	public static String getIMEI(JSONObject prms){
		
		// Unlike getUuid, no exception is caught here.
		return DeviceUuidFactory.getIMEI(instances.gameactivity);
	}
	
	public static int getLength(String param){
		JSONObject json = null ;
		try {
			json = new JSONObject(param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A missing "string" field gives "", so the result is 0; the count is in UTF-16 chars, not
		// bytes.
		String string = json.optString("string");
		LogUnitils.printLog(TAG + "string is:"+string);
		
		return string.length();
	}
	
	/**
	 * Static AIDL proxy, set in onServiceConnected and cleared in onServiceDisconnected; the push
	 * methods below check it before use.
	 */
	private static IBTPush pushService;
	
	/**
	 * Blocking POST, so callers run it off the main thread; any failure is printed and "" is
	 * returned. The connection manager is shut down in finally, so each call uses a fresh client.
	 */
	public String sendDataByPost(String url, List<NameValuePair> datas){
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		String result = "";
		try {
			// Sends the pairs as a UTF-8 application/x-www-form-urlencoded body.
			post.setEntity(new UrlEncodedFormEntity(datas,"UTF-8"));
			HttpResponse response = client.execute(post);
			result = EntityUtils.toString(response.getEntity());
			Log.i(tag, result);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result;
	}
		
	/**
	 * 关闭游戏
	 * @param prms
	 */
	public void quit(JSONObject prms) {
		// finish and onDestroy run first; System.exit(0) then ends the process at once, possibly
		// before onDestroy's delayed thread runs.
		gameactivity.getApplication().onTerminate();
		gameactivity.finish();
        onDestroy();
		System.exit(0);
	}

	/**
	 * Null while paused; onResume uses that to know it must acquire a new lock.
	 */
	PowerManager.WakeLock mWakeLock;
	@SuppressLint("Wakelock")
	@Override
	public void onDestroy() {
		// Skipped when onPause has already released and nulled the lock.
		if (mWakeLock != null)
			mWakeLock.release();
		// initPush is true only while the service is connected, so the unbind is tried only for a
		// live binding.
		if(initPush) {
			try{
				gameactivity.unbindService(mSecondaryConnection);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		System.out.println(TAG+"sdklib onDestroy");
		// After a 200 ms pause, brings up the home screen and kills this process from a separate
		// thread.
		new Thread(){
			@Override
			public void run() {
				System.out.println(TAG+"Thread run");
				super.run();
				try {
					sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.i(tag,"onDestroy2");
				Intent startMain= new Intent(Intent.ACTION_MAIN); 
				startMain.addCategory(Intent.CATEGORY_HOME); 
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				startActivity(startMain);  
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}.start();
	}

	/**
	 * 退出游戏
	 */
	public void doExit(){
		Log.d(tag, "doExit");
		// A confirm dialog; the negative button has no listener, so it only closes the dialog.
		new AlertDialog.Builder(gameactivity)
		.setTitle("提示")
		.setMessage("确认退出游戏")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The flag is static and shared by every instance.
				isExit = true;
				preExit();
				exitGame();
			}

		}).setNegativeButton("取消", null).show();
	}
	/**
	 * 调用游戏退出方法
	 */
	protected void exitGame(){
		// Native code gets ActionType 7 before the activity finishes and the process exits.
		System.out.println(TAG+"exitGame");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ActionType", "7");
		} catch (Exception e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
		gameactivity.finish();
		System.exit(0);
	}
	
	/**
	 * 打开网址
	 * @param prms
	 */
	public void openUrl(JSONObject prms){
		try {
			// A missing "url" makes getString throw JSONException, which is caught and logged.
			String url = prms.getString("url");
            openUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag, e.getMessage());
		}
	}
	
	/**
	 * 打开链接
	 * @param url
	 */
	public void openUrl(String url){
		// If no app handles the URI, startActivity throws ActivityNotFoundException; the JSON
		// overload catches it, but direct callers do not.
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}
	
	/**
	 * 打电话
	 * @param prms
	 */
	public void call(JSONObject prms){
		try {
			String url = prms.getString("url");
			// The value is prefixed with "tel:"; ACTION_CALL needs the CALL_PHONE permission,
			// otherwise a SecurityException is caught below.
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+url));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag, e.getMessage());
		}
	}
	
	/**
	 * Activity onPause
	 */
	@Override
	public void onPause() {
		try {

			// Nulling the field after release lets onResume see that a new lock is needed.
			if (mWakeLock != null) {
				mWakeLock.release();
				mWakeLock = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag, e.getMessage());
		}
	}
	
	/**
	 * 获取锁
	 */
	@Override
	public void onResume() {
		try {
			// Acquires only when pause left the field null, so a resume without a prior pause
			// keeps the same lock.
			if( mWakeLock == null){
				mWakeLock = ((PowerManager)gameactivity.getSystemService(Context.POWER_SERVICE))
						.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "XYTEST");
				mWakeLock.acquire();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag, e.getMessage());
		}
	}

	/**
	 * 删除dump文件
	 * @param file
	 * @return
	 */
	public static boolean deleteFoder(File file) {
	    // Deletes only regular files directly inside the folder whose path ends in "dmp", without
	    // recursion; returns true in every case, even when nothing was deleted or the path is not
	    // a directory.
	    if (file.exists() && file.isDirectory()) {
	    	File[] files = file.listFiles(); 
	        if (files != null) {
	            for (int i = 0; i < files.length; i++) {
	            	if(files[i].isFile()){
	            		if(files[i].getPath().endsWith("dmp")){
		            		files[i].delete();
		            	}  
	            	}
	            }
	        }
	    } 
	    return true;
	}
	
	/**
	 * Every intent launch in this class, including those from background threads, goes through
	 * this.
	 */
	public void startActivity(Intent intent){
		gameactivity.startActivity(intent);
	}
	
	/**
	 * 启动Activity
	 * @param intent
	 */
	public void myStartActivity(Intent intent) {
		startActivity(intent);
	}
	
	public void addShortCut(){
		// Builds a launch intent for this package and broadcasts the launcher's install-shortcut
		// action with the app's label and an icon bitmap.
		PackageManager packageManager = gameactivity.getPackageManager();
		Intent intent = packageManager
				.getLaunchIntentForPackage(gameactivity.getPackageName());

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		Intent intentShortCut = new Intent();
		intentShortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,intent);
		ApplicationInfo applicationInfo = null;

		try {
			applicationInfo = packageManager.getApplicationInfo(gameactivity
					.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		Drawable d = packageManager.getApplicationIcon(applicationInfo);
		// The bitmap takes the drawable's intrinsic size, and drawing into a Canvas on it turns
		// any drawable type into a Bitmap for the extra.
		Bitmap bm = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, bm.getWidth(), bm.getHeight());
		d.draw(new Canvas(bm));
		String appname = (String)packageManager.getApplicationLabel(applicationInfo);
		intentShortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appname);

		intentShortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bm);
		intentShortCut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建快捷图标
		intentShortCut.putExtra("duplicate", false);
		gameactivity.sendBroadcast(intentShortCut);
	}
	
	protected String readSharedPreferences(String key){
		// Activity.getPreferences uses a private file named after the activity class, so the
		// values are per activity class.
		SharedPreferences sharedPreferences= gameactivity.getPreferences(Activity.MODE_PRIVATE);
		return sharedPreferences.getString(key, "");
	}
	
	protected void setSharedPreferences(String key,String value){
		SharedPreferences sharedPreferences= gameactivity.getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously and returns only once the value is stored.
		editor.commit();
	}
	
	public static String getLocalLang(){
		// Gives language and country joined by "_", for example "en_US".
		return Locale.getDefault().toString();
	}

	/**
	 * 发送启动数据统计    phone/getstart
	 * @param type  统计类型
	 */
	public void sendLaunchTracking(final String type,final String extend){
		LogUnitils.printLog(TAG+"sendLaunchTracking_"+getPlatform());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					String host = "";
					if (isMapKey("host")) {
						host = proMap.get("host").toString();
					} else {
						Log.i(TAG, "not host in bt.properties");
					}
					String uuid = getUuid(null);
					String url = host+"/phone/getstart/?";
					LogUnitils.printLog(TAG + url);
					List<NameValuePair> datas = new ArrayList<NameValuePair>();
					datas.add(new BasicNameValuePair("model", android.os.Build.MODEL));
					datas.add(new BasicNameValuePair("release", android.os.Build.VERSION.RELEASE));
					datas.add(new BasicNameValuePair("network", PlatformUtil.getNetwork(instances.gameactivity)));
					datas.add(new BasicNameValuePair("uuid", uuid));
					datas.add(new BasicNameValuePair("extend", extend));
					datas.add(new BasicNameValuePair("type", type));
					datas.add(new BasicNameValuePair("packagename", packageName));
					datas.add(new BasicNameValuePair("os", "android"));
					sendDataByPost(url,datas);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();
	}
	public void setIsExit(boolean isExit){
		// isExit is static, so this sets it for every instance.
		this.isExit = isExit;
	}
	
	/**
	 * Returns versionName (not versionCode); a failed lookup gives "".
	 */
	public static String getVersion() {
		String versionCode = "";
		try {
			PackageManager pm = instances.gameactivity.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(
					instances.gameactivity.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			versionCode = pinfo.versionName;
			Log.v(tag, versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}

		return versionCode;
	}
	
	public static String getModel() {
		return android.os.Build.MODEL;
	}

	public static String getSysVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	public static String getPN() {
		return instances.gameactivity.getPackageName();
	}
	
	public boolean isNullOrEmpty(String str){
		if(str == null || "".equals(str)){
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 推送功能
	 * @return 推送令牌
	 */
	public static String getPushToken(){
		// Stays "" when the service is not connected or the remote call fails.
		String token = "";
		LogUnitils.printLog(TAG+"getPushToken");
		if (pushService != null) {
			try{
				token = pushService.getPushToken();
				LogUnitils.printLog(TAG+"token="+token);
			}catch(Exception e){
				e.printStackTrace();
				LogUnitils.printLog(TAG+"e="+e.toString());
			}
		}
		return token;
	}
	    
	 /**
     * 添加本地推送
     * @param prms 自定义key, body, time repeatInterval
     */
    public void addLocalNotification(JSONObject prms)
    {
    	System.out.println(TAG+"addLocalNotification prms="+prms);
    	// Does nothing when the service is not connected or prms is null; missing fields keep
    	// their defaults ("" and 0).
    	if(pushService != null && prms != null){
    		String key = "";
    		String body = "";
    		int time = 0;
			try { 
    			if(prms.has("body")){
    				body = prms.getString("body");
    			}
    			if(prms.has("key")){
    				key = prms.getString("key");
    			}
				if (prms.has("time")) {
					// Read as a double and cut to whole seconds, so 90.7 becomes 90 and then 90000
					// ms.
					time = (int) prms.getDouble("time");
				}
				if (prms.has("repeatInterval")) {
				}
				// The 1000L makes the product a long, so 3,000,000 seconds gives 3e9 ms instead of
				// overflowing int.
				long longtime = time*1000L;
				pushService.addPush(body, longtime, key);
			} catch (Exception e) {
				e.printStackTrace();
				LogUnitils.printLog(TAG+"addLocalNotification e="+e.toString());
			}
    	}
    }
    /**
     * 取消本地推送
     * @param prms 自定义key
     */
    public void cancelLocalNotification(JSONObject prms){
    	LogUnitils.printLog(TAG+"cancelLocalNotification prms="+prms);
    	if (pushService != null) {
    		String key ="";
    		try { 
    			// A null prms throws here and is caught below.
    			if(prms.has("key")){
    				key = prms.getString("key");
    			}
    			pushService.cancelPush(key);
			} catch (Exception e) {
				e.printStackTrace();
				LogUnitils.printLog(TAG+"cancelLocalNotification e="+e.toString());
			}
    	}
    }
    /**
     * 取消所有本地推送
     * @param prms
     */
    public void cancelAllLocalNotification(JSONObject prms){
    	LogUnitils.printLog(TAG+"cancelAllLocalNotification prms="+prms);
    	if (pushService != null) 
    	{
    		try { 
    			pushService.cancelAll();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
	
	/**
	 * 初始化推送服务
	 */
	private boolean initPush = false;
	protected void initPush(){
		LogUnitils.printLog(TAG+"initPush");
		Intent pushServiceIntent = new Intent();
		// Setting the package limits the action match to a service in this app.
		pushServiceIntent.setPackage(gameactivity.getPackageName());
		pushServiceIntent.setAction("com.platform.pushservice");
		try {
			gameactivity.startService(pushServiceIntent);
			// Starting before binding keeps the service running after the unbind in onDestroy;
			// BIND_AUTO_CREATE also creates it if needed.
			gameactivity.bindService(pushServiceIntent, mSecondaryConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * 设置游戏服务器推送地址
	 * @param url
	 */
	protected void setPushUrl(String url){
		LogUnitils.printLog(TAG+"setPushUrl url="+url);
		if(pushService != null){
			try {
				if(pushService != null) {
					pushService.setPushUrl(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 设置推送pid
	 * @param json
	 */
	public void setPushPid(JSONObject json){
		LogUnitils.printLog(TAG+"setPushPid json="+json);
		String pid = "";
		try{
			// A missing "pid" sends "" to the service.
			if (json.has("pid")) {
				pid = json.getString("pid");
			}
			if(pushService != null){
				pushService.setPushPid(pid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置平台心跳时间
	 * @param tick 间隔时间
	 */
	protected void setTickTime(int tick){
		LogUnitils.printLog(TAG+"setTickTime tick="+tick);
		if(pushService != null){
			try {
				pushService.setTickTime(tick);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Callbacks arrive on the main thread; connecting also applies "pushurl" and "ticktime" from
	 * the config.
	 */
	private ServiceConnection mSecondaryConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Wraps the binder in the IBTPush proxy; the calls then cross to the service process.
			pushService = IBTPush.Stub.asInterface(service);
			LogUnitils.printLog(TAG + "onServiceConnected");
			initPush = true;
			if (isMapKey("pushurl")) {
				String pushurl = (String) proMap.get("pushurl");
				if (!isNullOrEmpty(pushurl)) {
					// Appended directly, so a pushurl "H/" gives "H/phone/sendnotifications"; the
					// trailing slash must come from the config.
					String url = pushurl + "phone/sendnotifications";
					setPushUrl(url);
				}
			}
			if (isMapKey("ticktime")) {
				// String.valueOf accepts a JSON number or string, so 30 or "30" gives 30; a
				// non-numeric value throws NumberFormatException in this callback.
				int tick = Integer.parseInt(String.valueOf(proMap.get("ticktime")));
				setTickTime(tick);
			}
		}
		
	    @Override
		public void onServiceDisconnected(ComponentName className) {
			System.out.println(TAG + "onServiceDisconnected");
			pushService = null;
			initPush = false;
		}

	};
	
	 /**
     * 清除通知栏的推送消息
     */
    public void clearNotification(){
        try {
        	// With no connected service this throws NullPointerException, which is caught and
        	// printed.
        	pushService.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * FrameLayout that playVideo found to host the overlay; endPlay clears it so the next call
	 * searches again.
	 */
	private FrameLayout rootView = null;
	
	/**
	 * 重启应用
	 */
	public void restartApplication(JSONObject prms)  
	{
		Log.i(tag, "restartApplication");
		// Schedules a relaunch of the same activity class 100 ms ahead with AlarmManager, then
		// exits; FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this request code.
		Intent mStartActivity = new Intent(gameactivity, gameactivity.getClass());
		int mPendingIntentId = 123456;
		PendingIntent mPendingIntent = PendingIntent.getActivity(gameactivity, mPendingIntentId,
				mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager) gameactivity.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
		System.exit(0);
	}
	
	@SuppressLint("NewApi")
	public void copyStringToPasteboard(JSONObject prms)
	{
		// A missing "string" copies ""; leading and trailing whitespace are trimmed.
		String copy = prms.optString("string");
        ClipboardManager clip = (ClipboardManager)gameactivity.getSystemService(Context.CLIPBOARD_SERVICE);   
        clip.setText(copy.trim());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(tag, "onKeyDown" + keyCode);
		// Back runs exit; the method returns true for every key code, so all key presses count as
		// handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(tag, "on back envent");
			exit(null);
		}
		return true;
	}
	
	private MediaPlayer videoPlayer;
	private RelativeLayout playLayout;
	/**
	 * Flag values reported in the ActionType 12 message from endPlay.
	 */
	public static final int PLAY_ERROR = -1;
	public static final int PLAY_FINISH = 0;
	
	
	public void playVideo(JSONObject json) {
		LogUnitils.printLog(TAG+"playVideo json="+json);
		// Finds a FrameLayout: the decor view itself, or else its children from last to first,
		// with one extra level of nesting.
		Window window = gameactivity.getWindow();
		View viewGroup = window.getDecorView();
		if (viewGroup instanceof FrameLayout) {
			rootView = (FrameLayout) viewGroup;
		} else if (viewGroup instanceof ViewGroup) {
			ViewGroup gView = (ViewGroup) viewGroup;
			int childViewCount = gView.getChildCount();
			// The rootView == null condition also ends the outer loop after the inner loop's
			// break, which exits only the inner loop.
			for (int i = childViewCount - 1; (i >= 0) && rootView == null; --i) {
				View chileView = gView.getChildAt(i);
				if (chileView instanceof FrameLayout) {
					rootView = (FrameLayout) chileView;
					break;
				} else if (chileView instanceof ViewGroup) {
					ViewGroup cView = (ViewGroup) chileView;
					int subViewCount = cView.getChildCount();
					for (int j = subViewCount - 1; j >= 0; --j) {
						chileView = cView.getChildAt(j);
						if (chileView instanceof FrameLayout) {
							rootView = (FrameLayout) chileView;
							break;
						}
					}
				}
			}
		}
		// Every early failure calls endPlay(PLAY_ERROR), so native code always gets a result
		// message.
		if (rootView == null || json == null) {
			LogUnitils.printLog(TAG+"playVideo rootView or json is null");
			endPlay(PLAY_ERROR);
			return;
		}
		String path = "";
		try {
			if (json.has("path")) {
				path = json.getString("path");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (isNullOrEmpty(path)) {
			LogUnitils.printLog(TAG+"playVideo path is null");
			endPlay(PLAY_ERROR);
			return;
		}
		// replace removes every "assets/", so "assets/v/intro.mp4" becomes "v/intro.mp4", relative
		// to the asset root.
		if (path.startsWith("assets/")) {
			path = path.replace("assets/", "");
		}
		videoPlayer = new MediaPlayer();
		videoPlayer.reset();
		try {
			// openFd needs the asset to be stored uncompressed in the APK; otherwise it throws and
			// playback ends with PLAY_ERROR.
			AssetFileDescriptor fileDescriptor = gameactivity.getAssets().openFd(
					path);
			videoPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(), fileDescriptor.getLength());
		} catch (Exception e) {
			e.printStackTrace();
			LogUnitils.printLog(TAG+"playVideo setDataSource e="+e.toString());
			endPlay(PLAY_ERROR);
			return;
		}

		playLayout = new RelativeLayout(gameactivity);
		android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// The overlay fills the root view and is removed again by endPlay.
		rootView.addView(playLayout, layoutParams);
		
		SurfaceView playView = new SurfaceView(gameactivity);
		// Consuming every touch keeps input from reaching the game under the video.
		playView.setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// 拦截触摸事件
						return true;
					}
				}
		);
		RelativeLayout.LayoutParams framelayout_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		playLayout.addView(playView, framelayout_params);
		// Places this surface above the window's other surfaces, such as the game's rendering
		// surface.
		playView.setZOrderMediaOverlay(true);
		SurfaceHolder holder = playView.getHolder();
		holder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				holder.removeCallback(this);
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Preparation starts only once the surface exists; onPrepared then starts
				// playback.
				videoPlayer.setDisplay(holder);
				videoPlayer.prepareAsync();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				LogUnitils.printLog("surfaceChanged width="+width+" height="+height);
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
				LogUnitils.printLog(TAG+"onError whatError="+what+" extra="+extra);
				// Returning true means the completion listener is not also called, so endPlay runs
				// once for an error.
				endPlay(PLAY_ERROR);
				return true;
			}
		});

		videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				LogUnitils.printLog(TAG+"onCompletion");
				endPlay(PLAY_FINISH);
			}
		});

		// The icon is drawn at its bitmap size in the top-right corner with 20 px margins, and
		// tapping it ends playback with PLAY_FINISH.
		if (json.has("icon")) {
			String icon = null;
			try {
				icon = json.getString("icon");
				if (icon.startsWith("assets/")) {
					icon = icon.replace("assets/", "");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			InputStream iconStream = null;
			try {
				iconStream = gameactivity.getAssets().open(icon);
				Bitmap bitmap = BitmapFactory.decodeStream(iconStream);
				ImageView image = new ImageView(gameactivity);
				image.setImageBitmap(bitmap);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						bitmap.getWidth(), bitmap.getHeight());
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params.rightMargin = 20;
				params.topMargin = 20;
				playLayout.addView(image, params);
				image.setOnClickListener(new View.OnClickListener() {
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
	 * Removes the overlay, releases the player and sends ActionType 12 with the flag; on early
	 * failures the player is still null and only the message is sent.
	 */
	private void endPlay(int flag) {
		LogUnitils.printLog(TAG+"endPlay");
		if (rootView != null) {
			rootView.removeView(playLayout);
			rootView = null;
		}
		if (videoPlayer != null) {
			videoPlayer.release();
			videoPlayer = null;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ActionType", "12");
			jsonObject.put("flag", flag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
	}

	/**
	 * Reports uncaught exceptions to the crash host, then forwards them to the previous handler
	 * and kills the process.
	 */
	public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler{
		private BaseSdk act = null;
		Thread.UncaughtExceptionHandler oldHandler = null; 

		public DefaultExceptionHandler(BaseSdk act,Thread.UncaughtExceptionHandler oldHandler){
			this.act = act;
			this.oldHandler = oldHandler;
		}
		
		@Override
		public void uncaughtException(final Thread thread, final Throwable ex) {
			ex.printStackTrace();
			sendCrashReport(thread, ex);
			try {
				// Gives the report thread some time to start; the forwarding and process kill
				// happen on that thread after the POST.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
		private void sendCrashReport(final Thread thread, final Throwable ex){
			StringBuffer exceptionStr = new StringBuffer();
			Throwable ex2 = ex;
			// Walks at most 10 levels of the cause chain, adding each message and its stack
			// frames.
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
			
			final List<NameValuePair> datas = new ArrayList<NameValuePair>();
			// The game's crashInfo pairs come first, then the fixed fields; names can repeat (both
			// "MODEL" and "model" are sent).
			if (crashInfo != null) {
				Iterator<String> iterator = crashInfo.keys();
				while(iterator.hasNext()){
					String key = iterator.next();
					datas.add(new BasicNameValuePair(key, crashInfo.optString(key)));
					LogUnitils.printLog(TAG+key+":"+crashInfo.optString(key));
				}
			}
			datas.add(new BasicNameValuePair("env", "java"));
			datas.add(new BasicNameValuePair("pl", getPlatform()));
			datas.add(new BasicNameValuePair("os", "android"));
			datas.add(new BasicNameValuePair("MODEL",android.os.Build.MODEL));
			datas.add(new BasicNameValuePair("RELEASE",android.os.Build.VERSION.RELEASE));
			datas.add(new BasicNameValuePair("timecount",String.valueOf(timeI)+"s"));
			datas.add(new BasicNameValuePair("packagename",packageName));
			datas.add(new BasicNameValuePair("uuid",getUuid(null)));
			datas.add(new BasicNameValuePair("model", android.os.Build.MODEL));
			datas.add(new BasicNameValuePair("exception", exceptionStr.toString()));
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.i(tag, "sendDataByPost");
					// A missing or empty "crashHost" uses the built-in endpoint; otherwise
					// "/index.php" is appended to the configured host.
					String crashHost = (String) proMap.get("crashHost");
					act.sendDataByPost(isNullOrEmpty(crashHost) ? "http://crash-report.example:17801/index.php"
							: crashHost + "/index.php", datas);
					if(oldHandler != null){
						LogUnitils.printLog(TAG+"oldHandler not null");
						oldHandler.uncaughtException(thread, ex);
					}
					Intent startMain= new Intent(Intent.ACTION_MAIN); 
					startMain.addCategory(Intent.CATEGORY_HOME); 
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					startActivity(startMain);  
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}).start();
		}
		
	}
	
	/**
	 * Filled once from platform/game_config.json; if reading or parsing fails it stays empty and
	 * every isMapKey check is false.
	 */
	HashMap<String, Object> proMap = new HashMap<String, Object>();
	private void getProperties(){  
	  String file = null;
	  try {
		  file = PlatformUtil.readFileWithString("platform/game_config.json", gameactivity);
		  JSONObject json = new JSONObject(file);
		  Iterator<String> iterator = json.keys();
		  while(iterator.hasNext()){
			  String key = iterator.next();
			  // opt keeps the JSON value types (String, Integer, Boolean and so on), which is why
			  // readers call toString or String.valueOf.
			  proMap.put(key, json.opt(key));
		  }
	  } catch (Exception e) { 
		  Log.i(tag,"no game_config.json");
	  } 
	}
	
	private boolean isMapKey(String mKey) {
		return proMap.containsKey(mKey);
	}
	
	public Timer timer;
	public native void btAudioSetAndroidObjects();

	@Override
	public void onLowMemory() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("ActionType", "13");
			jsonObject.put("isSystemWarning", "1");
			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
			Log.i(tag, "low memory");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void shareWeixin(JSONObject prms) {
		try {
			// Loaded by reflection, so builds without that class fail here with
			// ClassNotFoundException, which is caught and printed.
			Class<?> shareHelper=Class.forName ("com.platform.weixin.ShareHelper");

			Method methodinit=shareHelper.getMethod("initWX",new Class[] {Context.class});
			System.out.println(methodinit);
			// Both methods are static (null receiver); initWX runs before every share.
			methodinit.invoke(null,new Object[] {gameactivity});

			Class[] argsClass=new Class[]{prms.getClass()};
			Method method=shareHelper.getMethod("shareWeixin",argsClass);
			System.out.println(method);
			method.invoke(null,new Object[] {prms});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void shareBack(){
		try {
			JSONObject jsonObject = new JSONObject();
			// Sends ActionType 11 to native code after a share.
			jsonObject.put("ActionType", "11");
			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getFileData(JSONObject prms){
		// A missing "filename" passes "" to PlatformUtil.
		String file = prms.optString("filename");
		String fileData = PlatformUtil.readFileWithEncode(file, instances.gameactivity);
		return fileData;
	}
	
	public static void bt_log(JSONObject prms){
		String log = prms.optString("log");
		String loglevel =prms.optString("logLevel");
		// "debug" goes to LogUnitils, "release" to Log.i, and any other level is dropped.
		if("debug".equals(loglevel)){
			LogUnitils.printLog(TAG+log);
		}else if("release".equals(loglevel)){
			Log.i(tag, log);
		}
	}
	
	public static String getWritablePath(JSONObject prms){
		return instances.gameactivity.getFilesDir().getAbsolutePath();
	}
	
	/**
	 * Ordinals 0, 1 and 2 match the Type values in sendInformationToPlatform.
	 */
	public static enum fanctionType{
		K_CREATE_NEWROLE,K_ENTER_THEGAMEHALL,K_ROLE_LEVEL
	}
	
	@SuppressLint("NewApi")
	public static JSONObject paserUrlParam(Uri uri){
		JSONObject jsonObject = new JSONObject();
		try{
			Set<String> set = uri.getQueryParameterNames();
			java.util.Iterator<String> it = set.iterator();
			while(it.hasNext()){
				String keys = it.next();
				String value = uri.getQueryParameter(keys);
				jsonObject.put(keys, value);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		// Deep-link intents with data are sent to native code as their query parameters plus
		// ActionType 14; ActionType is put last, so a query key of that name is overwritten.
		Uri uri = intent.getData();
		if(uri !=null){
			JSONObject jsonObject = paserUrlParam(uri);
			try {
				jsonObject.put("ActionType", "14");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
		}
	}

	@Override
	public void sendInformationToPlatform(JSONObject prms) {
		int Type = 0;
		try{
			// optInt gives 0 when Type is missing, which selects K_CREATE_NEWROLE; the value must
			// be 0 to 2 for the values() lookup.
			Type = prms.optInt("Type");
		}catch(Exception e){
			
		}
		fanctionType fanctionTypeValue = fanctionType.values()[Type];
		switch (fanctionTypeValue) {
		case K_CREATE_NEWROLE:
			createNewRole(prms);
			break;
		case K_ENTER_THEGAMEHALL:
			enterTheCameHall(prms);
			break;
		case K_ROLE_LEVEL:
			roleLevel(prms);
		default:
			break;
		}
		
	}
	
	/**
	 * Empty hooks for subclasses to override.
	 */
	public void enterTheCameHall(JSONObject prms){
		
	}
	
	public void createNewRole(JSONObject prms){
		
	}
	
	public void roleLevel(JSONObject prms){
		
	}
	
	public static String getDeviceInfo(JSONObject prms) {
		return PlatformUtil.getDeviceInfo(instances.gameactivity).toString();
	}
	
	public static AssetManager getAssetManager(){
		System.out.println("java getAssetManager");
		return instances.gameactivity.getAssets();
	}
	
	/**
	 * State of the most recently opened web overlay; vLayoutWindow holds every open one.
	 */
	LinearLayout mFloatLayout;
	WindowManager.LayoutParams wmParams;
	WindowManager mWindowManager;
	WebView syswv;
	ImageView webview_close_imageview;
	ImageView webborderImageView;
	private ImageView iv_logo;
	
	public void openCustomWebView(JSONObject prms){
		System.out.println(prms);
		// All five fields must be present: missing numbers pass as 0, but a missing url,
		// showCloseBtn or showBg string stops the call.
		String url = prms.optString("url");
		int webW = prms.optInt("webW");
		int webH = prms.optInt("webH");
		int webPx = prms.optInt("webPx");
		int webPy = prms.optInt("webPy");
		String showCloseBtn = prms.optString("showCloseBtn");
		String showBg = prms.optString("showBg");
		if(!"".equals(url) && webW >= 0 && webH >= 0 && webPx >= 0 && webPy >= 0 && !"".equals(showBg) && !"".equals(showCloseBtn)){
		
		createFloatView(url, webW, webH, webPx, webPy, showCloseBtn, showBg);
		}
	}
	
	/**
	 * Stack of open web overlays; closing always removes the most recently added one.
	 */
	private Vector<LinearLayout> vLayoutWindow = new Vector<LinearLayout>();

	/**
	 * Number of the next platform/logo image to show; it starts at 1.
	 */
	private int index_logo = 1;//标识当前要显示的是第几个splash  

	private boolean isFadeOut = false;
	
	public void closeCustomWebView(JSONObject prms){
		System.out.println("调用关闭功能");
		removeLastCustomWebLayout();
	}
	/**
	 * Opens a web page in a separate window of the activity, with its top-left corner at webPx,
	 * webPy.
	 */
	private void createFloatView(final String url,int webW,int webH,int webPx,int webPy,final String showCloseBtn,final String showBg){
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = instances.gameactivity.getWindowManager();
		Log.i(TAG,"mWindowManager1--->"+instances.gameactivity.getWindowManager());
		Log.i(TAG,"mWindowManager2--->"+instances.gameactivity.getWindow().getWindowManager());
		Log.i(TAG,"mWindowManager3--->"+mWindowManager);
    	// TYPE_APPLICATION ties the window to the activity; FLAG_NOT_FOCUSABLE leaves key input
    	// with the activity.
    	wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;  
    	wmParams.format = PixelFormat.RGBA_8888;  

      wmParams.flags = 
              WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  
          |WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
          |WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS; 
      
    	// With left-top gravity, x and y are offsets from the top-left corner.
    	wmParams.gravity = Gravity.LEFT | Gravity.TOP;  
    	// 以屏幕左上角为原点，设置x、y初始值  
    	wmParams.x = webPx;  
    	wmParams.y = webPy;  
      Display d = mWindowManager.getDefaultDisplay();
      // A width or height of 0 uses 80% of the display, so a 1920 px wide display gives 1536.
      if (webW <= 0) {
    	  webW = (int)(d.getWidth()*0.8);
      }
      if (webH <= 0) {
    	  webH = (int)(d.getHeight()*0.8);
      }
     // 设置悬浮窗口长宽数据  
     wmParams.width = webW;  
      wmParams.height = webH;
      System.out.println(d.getWidth());
      System.out.println(d.getHeight());
      System.out.println(webPx);
      System.out.println(webPy);
      LayoutInflater inflater = instances.gameactivity.getLayoutInflater();
      mFloatLayout = (LinearLayout)inflater.inflate(PlatformUtil.getRes(gameactivity, "systemweb", "layout"),null); 
      // The layout is added to the window and the stack before its child views are looked up.
      addCustomWebLayout(mFloatLayout, wmParams);
      syswv = (WebView) mFloatLayout.findViewById(PlatformUtil.getRes(gameactivity, "system_webview", "id"));
      webview_close_imageview = (ImageView) mFloatLayout.findViewById(PlatformUtil.getRes(gameactivity, "webview_close_imageview", "id"));
      webborderImageView = (ImageView) mFloatLayout.findViewById(PlatformUtil.getRes(gameactivity,"webborderImageView","id"));
      // Only "0" hides the close button or border; any other value shows them.
      if("0".equals(showCloseBtn)){
    	  webview_close_imageview.setVisibility(View.GONE);
      }
      if("0".equals(showBg)){
    	  webborderImageView.setVisibility(View.GONE);
      }
      WebSettings webSettings = syswv.getSettings();  
      
      webSettings.setJavaScriptEnabled(true);  
      webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);  
      
      syswv.setBackgroundColor(Color.TRANSPARENT);  
      
      syswv.loadUrl(url); 
      // Every navigation is handled here and returns true: a URL containing "close=1" closes the
      // top overlay, "reload=1" and ordinary URLs load in this view, and the mqqwpa: scheme goes
      // to an external ACTION_VIEW intent.
      syswv.setWebViewClient(new WebViewClient(){  
          @Override  
          public boolean shouldOverrideUrlLoading(WebView view, String url) {   
              if(url.contains("close=1")){
            	  // Closes the most recently added overlay, which is not always this page's own
            	  // window when several are open.
            	  closeCustomWebView(null);
            	  return true;
              }else if(url.contains("reload=1")){
            	  view.loadUrl(url);
            	  return true;
              }else if(url.startsWith("mqqwpa:")){
            	  startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
            	  return true;
              }
              view.loadUrl(url);  
              return true;//由自己控制  
          }
      });
      webview_close_imageview.setOnClickListener(new View.OnClickListener() {
          public void onClick(View arg0) {
        	  closeCustomWebView(null);         
          }
        });
	}

	/**
	 * The layout is recorded only when a window manager is set, so the stack and the windows stay
	 * in step.
	 */
	private void addCustomWebLayout(LinearLayout layout, WindowManager.LayoutParams params) {
		if(mWindowManager != null) {
			vLayoutWindow.add(layout);
			mWindowManager.addView(layout, params);
		}
	}

	private void removeLastCustomWebLayout() {
		if((mWindowManager != null) && (vLayoutWindow.size() > 0)) {
			// Pops the newest overlay, removes it from the window manager and destroys its
			// WebView.
			LinearLayout layout = vLayoutWindow.get(vLayoutWindow.size() - 1);
			vLayoutWindow.remove(layout);
			mWindowManager.removeView(layout);
			((WebView) layout.findViewById(PlatformUtil.getRes(gameactivity, "system_webview", "id"))).destroy();
			// Cleared whichever overlay was removed, even if another remains open.
			mFloatLayout = null;
			System.out.println("关闭窗口");
		}
	}
	
	private LinearLayout mFloatLayout_logo;
	private WindowManager mWindowManager_logo;
	/**
	 *显示logo，只响应接口调用，内部不自动调用
	 */
	public void showLogoView(JSONObject prms){
		// Adds a full-screen white window and starts the logo sequence at the current index_logo.
		mWindowManager_logo = instances.gameactivity.getWindowManager();
		LayoutInflater inflater = instances.gameactivity.getLayoutInflater();
		mFloatLayout_logo = (LinearLayout)inflater.inflate(PlatformUtil.getRes(gameactivity, "bt_splansh", "layout"),null); 
		mFloatLayout_logo.setBackgroundColor(Color.WHITE);
		iv_logo = (ImageView) mFloatLayout_logo.findViewById(PlatformUtil.getRes(gameactivity,"imageView_logo","id"));     
		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		mWindowManager_logo.addView(mFloatLayout_logo, params);
		showNextLogoAnimation();
	}
	private void removeLogoView(){
		if (mWindowManager_logo != null) {
			mWindowManager_logo.removeView(mFloatLayout_logo);
			mWindowManager_logo = null;
			mFloatLayout_logo = null;
			// Resetting lets a later showLogoView start again from 1.png.
			index_logo = 1;//重置下，如果多次调用可以重复显示logo
		}
		// ActionType 15 is sent even when no logo window was shown.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ActionType", "15");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//关闭logo界面时回调
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
	}
	
	private Animation logoFadeIn(){   
		// Phase one of each logo: fades in over 900 ms, then starts the hold; fade-in, hold and
		// fade-out total 3000 ms per image.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);   
		alphaAnimation.setDuration(900);   
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {  
			       
			@Override  
			    public void onAnimationStart(Animation animation) {   
			       
			}
			@Override  
			    public void onAnimationRepeat(Animation animation) {   
			       
			}
			@Override  
			    public void onAnimationEnd(Animation animation) {   
			       
			    	iv_logo.startAnimation(logoRetain());  
			    }
		});         
		 return alphaAnimation;   
	}
	   
	/**
	 * 保持显示效果
	 * @return 保持显示动画 
	 */   
	private Animation logoRetain() {   
		// Alpha 1 to 1 changes nothing; it only acts as a 1200 ms hold before the fade-out.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);   
		alphaAnimation.setDuration(1200);   
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {  
			@Override  
			public void onAnimationStart(Animation animation) {   
			       
			}
			@Override  
			    public void onAnimationRepeat(Animation animation) {   
			       
			}
			@Override  
			    public void onAnimationEnd(Animation animation) {   
			       
			    	iv_logo.startAnimation(logoFadeOut());  
			    }
	    });         
		return alphaAnimation;
	}
	
	   
	/**
	 * 淡出效果
	 * 
	 * @return 淡出效果动画
	 */
	private Animation logoFadeOut() {   
	   
		// Fades out over 900 ms, then moves on to the next image.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);   
		alphaAnimation.setDuration(900);   
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {  
			       
			@Override  
			    public void onAnimationStart(Animation animation) {   
			       
			}
			@Override  
			    public void onAnimationRepeat(Animation animation) {   
			       
			}
			@Override  
			    public void onAnimationEnd(Animation animation) { 
			    	 
			    	showNextLogoAnimation();
			    	} 
	    }); 
		return alphaAnimation;
	}
	
	/**
	 * Shows platform/logo/1.png, 2.png and so on until an image fails to open; with only 1.png and
	 * 2.png present, opening 3.png throws and the splash closes.
	 */
	private void showNextLogoAnimation(){   
		if (iv_logo == null) {
			removeLogoView();
			return;
		}
		AssetManager am = instances.gameactivity.getResources().getAssets();
		try {
			// The stream is closed once decoded, before the bitmap is shown.
			InputStream is = am.open("platform/logo/"+index_logo+".png");
			Bitmap bmp = BitmapFactory.decodeStream(is);
			is.close();
			iv_logo.setImageBitmap(bmp);
			iv_logo.startAnimation(logoFadeIn());
			// Incremented only after the image is shown, so a failed open reports the missing
			// number.
			index_logo++;
		} catch (IOException e) {
			System.out.println("未找到"+index_logo+".png图片");
			removeLogoView();
		}   
	}
}
