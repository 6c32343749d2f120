/*
 * Provides a UUID that stays fixed for the app install, plus the telephony device id. The first
 * getUUID call derives the UUID and stores it in the device_id preferences; every later call
 * parses the stored string.
 */
package newsdk.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * One id for this install: made once, from ANDROID_ID where the device has one, else at random,
 * and kept in the app's preferences.
 */
public class DeviceUuidFactory {
	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";

	/**
	 * Synchronized so that two first calls cannot store different ids.
	 */
	public static synchronized UUID getUUID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id != null) {
			return UUID.fromString(id);
		}
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The same ANDROID_ID always hashes to the same name-based UUID. A missing or empty
		// ANDROID_ID falls back to a random UUID, which then stays fixed because it is stored.
		UUID uuid = (androidId == null || "".equals(androidId)) ? UUID.randomUUID()
				: UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
		prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
		return uuid;
	}

	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}
}
