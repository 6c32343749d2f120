/*
 * Static helpers that gather device and app facts and read bundled files. getDeviceInfo calls most
 * of the other getters and collects their string results into one JSONObject. The version,
 * memory-file, UUID, file-name and network getters catch their own failures and return an empty or
 * default string instead. readFile tries a file-system path and then the APK assets, and the two
 * read wrappers turn its bytes into Base64 or text. getUuid reads BaseSdk.instances.gameactivity,
 * so that must be set before it runs.
 */
package newsdk.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.json.JSONObject;

public class PlatformUtil {
	/**
	 * Looks up a resource ID by name and type, such as "icon" and "drawable", in the app's own
	 * package; getIdentifier gives 0 when nothing matches, which is logged and still returned to
	 * the caller.
	 */
	public static int getRes(Context context, String resource, String type) {
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		Log.i("zyx", "package=" + packageName);
		int id = resources.getIdentifier(resource, type, packageName);
		if (id == 0) {
			Log.e("ZYXSDK", "resource " + resource + ", type " + type
					+ ", undefined.");
		}
		return id;
	}

	/**
	 * Returns an empty string if the package lookup fails.
	 */
	public static String gerVersionName(Activity act) {
		String pkName = getPackageName(act);
		String versionName = "";

		try {
			versionName = act.getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	/**
	 * versionCode is an int turned into text, so 12 becomes "12"; empty if the lookup fails.
	 */
	public static String gerVersionCode(Activity act) {
		String pkName = getPackageName(act);
		String versionCode = "";

		try {
			versionCode = String.valueOf(act.getPackageManager()
					.getPackageInfo(pkName, 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	public static String getPackageName(Activity act) {
		String packageName = act.getApplicationContext().getPackageName();
		return packageName;
	}

	/**
	 * Returns the OpenGL ES version the device reports, as text such as "3.0".
	 */
	public static String getGLVersion(Activity act) {
		ActivityManager am = (ActivityManager) act
				.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();

		Log.d("String.valueOf(info.reqGlEsVersion)",
				String.valueOf(info.getGlEsVersion()));

		return info.getGlEsVersion();
	}

	public static String getTotalMemory() {
		String path = "/proc/meminfo";// 系统内存信息文件
		String line;
		String result = "";
		try {
			FileReader fr = new FileReader(path);
			BufferedReader reader = new BufferedReader(fr, 2048);
			// Only the first line of /proc/meminfo is read; its digits after the MemTotal: label
			// are kept, so "MemTotal:  2048000 kB" yields "2048000", in kB. An IOException leaves
			// the result empty.
			line = reader.readLine();
			line = line.substring(line.indexOf("MemTotal:"));
			reader.close();
			result = line.replaceAll("\\D+", "");
		} catch (IOException e) {
		}
		return result;

	}

	public static String getAvailableMemory(Activity act) {
		ActivityManager am = (ActivityManager) act
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		// availMem is in bytes, so dividing by 1024 gives kB: 1073741824 bytes becomes "1048576".
		return String.valueOf((int) (memoryInfo.availMem / 1024));
	}

	public static String getAppMemory(Activity act) {
		// The heap the runtime currently holds, cast to int before dividing by 1024 to give kB.
		long totalMemory = (int) Runtime.getRuntime().totalMemory() / 1024;
		return String.valueOf(totalMemory);
	}

	public static String getUuid() {
		String uuid = "";
		try {
			uuid = DeviceUuidFactory.getUUID(
					BaseSdk.instances.gameactivity).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return uuid;
	}

	@SuppressLint("NewApi")
	public static String getInstallFileName(Activity act) {
		String fileName = "";
		InputStreamReader reader;
		try {
			// Loads the platform.ini asset as a properties file; getProperty returns null when the
			// filename key is absent, while any exception leaves the empty string.
			reader = new InputStreamReader(act
					.getResources().getAssets().open("platform.ini"));
			Properties properties = new Properties();
			properties.load(reader);
			reader.close();
			fileName = properties.getProperty("filename");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileName;
	}

	public static String getNetwork(Activity act) {
		String network = "unkonw";
		try {
			ConnectivityManager cm = (ConnectivityManager) act
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();

			if (info != null && info.isAvailable() && info.isConnected()
					&& info.getState() == NetworkInfo.State.CONNECTED) {
				// A connected Wi-Fi network gives "WIFI", any other connected type gives "mobile_"
				// plus its subtype, e.g. "mobile_LTE". With no connection or on an exception the
				// default string is kept.
				if (info.getTypeName().equals("WIFI")) {
					network = "WIFI";
				} else {
					network = "mobile_" + info.getSubtypeName();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return network;
	}

	public static JSONObject getDeviceInfo(Activity act) {
		// Keys are put in order; if an unguarded getter such as getGLVersion throws, the outer
		// catch returns only the keys added before it.
		JSONObject back = new JSONObject();
		try {
			back.put("AppVersion", gerVersionName(act));
			back.put("AppVersionCode", gerVersionCode(act));
			back.put("PackageName", getPackageName(act));
			back.put("SystemVersion", Build.VERSION.RELEASE);
			back.put("Model", Build.MODEL);
			back.put("MemoryTotal", getTotalMemory());
			back.put("MemoryFree", getAvailableMemory(act));
			back.put("MemoryApp", getAppMemory(act));
			back.put("UUID", getUuid());
			back.put("Time", String.valueOf(BaseSdk.timeI));
			back.put("FileName", getInstallFileName(act));
			back.put("GLversion", getGLVersion(act));
			back.put("Network", getNetwork(act));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return back;
	}

	public static byte[] readFile(String fileName, Context con) {
		InputStream fin = null;
		byte[] buffer = null;

		// Try the file system first, then fall back to the assets
		try {
			// Any failure to open the path, such as a missing file, falls through to an asset of
			// the same name.
			fin = new FileInputStream(fileName);
		} catch (Exception e) {
			try {
				fin = con.getResources().getAssets().open(fileName);
			} catch (Exception e1) {
				e1.printStackTrace();
				// Returns null when neither the file nor the asset can be opened.
				return buffer;
			}
		}

		try {
			// Reads to the end of the stream, whatever available() or a single read() gives.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int length;
			while ((length = fin.read(chunk)) != -1) {
				out.write(chunk, 0, length);
			}
			// buffer is set only after the whole stream is read, so a read error returns null.
			buffer = out.toByteArray();
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buffer;
	}

	public static String readFileWithEncode(String fileName, Context con) {
		byte[] buffer = readFile(fileName, con);
		if (buffer == null) {
			return null;
		}
		// Base64.DEFAULT wraps its output into lines, so the result can contain newlines.
		String res = Base64.encodeToString(buffer, Base64.DEFAULT);

		return res;
	}

	public static String readFileWithString(String fileName, Context con) {
		byte[] buffer = readFile(fileName, con);
		if (buffer == null) {
			return null;
		}
		// Decodes with the platform default charset.
		String res = new String(buffer);

		return res;
	}

}
