/*
 * Singleton that relays Activity lifecycle events to the SDK chosen by SDKFactory. onCreate must
 * run first: it builds a Handler on the activity's main looper, then creates the SDK and calls its
 * onCreate directly. Every later event becomes a Message whose what code selects the matching
 * InterfaceActivity call. Those calls run on the main thread, in posting order, when the looper
 * processes them.
 */
package newsdk.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

public class SDKWrapper {
	
	protected static SDKWrapper instend = null;
	/**
	 * Set by onCreate from SDKFactory.getSDK; every handler case calls through it.
	 */
	protected InterfaceActivity sdk = null;

	// Message.what
	private static final int k_onCreate = 1;
	private static final int k_onDestroy = 2;
	private static final int k_onPause = 3;
	private static final int k_onResume = 4;
	private static final int k_onStart = 5;
	private static final int k_onLowMemory = 6;
	private static final int k_onNewIntent = 7;

	private static final int k_onKeyDown = 8;
	private static final int k_onStop = 9;

	/**
	 * Null until onCreate runs; the relay methods dereference it, so calling them earlier throws
	 * NullPointerException.
	 */
	Handler handler;

	public static SDKWrapper getShare() {

		if (instend == null) {
			instend = new SDKWrapper();
		}
		return instend;
	}

	@SuppressLint("HandlerLeak")
	public void onCreate(Activity act) {
		getShare().handler = new Handler(act.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Log.d(BaseSdk.tag, "handleMessage:" + msg.what);
				switch (msg.what) {
				case k_onDestroy:
					SDKWrapper.getShare().sdk.onDestroy();
					break;
				case k_onPause:
					SDKWrapper.getShare().sdk.onPause();
					break;
				case k_onResume:
					SDKWrapper.getShare().sdk.onResume();
					break;
				case k_onStart:
					SDKWrapper.getShare().sdk.onStart();
					break;
				case k_onLowMemory:
					SDKWrapper.getShare().sdk.onLowMemory();
					break;
				case k_onNewIntent:
					// The intent rides in msg.obj, set by onNewIntent.
					Intent intent = (Intent) msg.obj;
					SDKWrapper.getShare().sdk.onNewIntent(intent);
					break;
				case k_onKeyDown:
					Log.d(BaseSdk.tag, "k_onKeyDown");
					// The key code given to onKeyDown(int) is not put in the message, so the SDK
					// always receives KEYCODE_BACK with a null event.
					SDKWrapper.getShare().sdk.onKeyDown(KeyEvent.KEYCODE_BACK,
							null);
					break;
				case k_onStop:
					SDKWrapper.getShare().sdk.onStop();
					break;
				}

			}
		};

		getShare().sdk = SDKFactory.getSDK();
		// Runs synchronously on the calling thread, unlike the relayed events.
		getShare().sdk.onCreate(act);
	}

	public void onDestroy() {
		Message msg = new Message();
		msg.what = k_onDestroy;
		getShare().handler.sendMessage(msg);
	}

	public void onPause() {
		Message msg = new Message();
		msg.what = k_onPause;
		getShare().handler.sendMessage(msg);
	}

	public void onResume() {
		Message msg = new Message();
		msg.what = k_onResume;
		getShare().handler.sendMessage(msg);
	}

	public void onStart() {
		Message msg = new Message();
		msg.what = k_onStart;
		getShare().handler.sendMessage(msg);
	}

	public void onStop() {
		Message msg = new Message();
		msg.what = k_onStop;
		getShare().handler.sendMessage(msg);
	}

	public void onLowMemory() {
		Message msg = new Message();
		msg.what = k_onLowMemory;
		getShare().handler.sendMessage(msg);
	}

	public void onNewIntent(Intent intent) {
		Message msg = new Message();
		msg.what = k_onNewIntent;
		msg.obj = intent;
		getShare().handler.sendMessage(msg);
	}

	public void onKeyDown(int keyCode) {
		Log.d(BaseSdk.tag, "onKeyDown");
		Message msg = new Message();
		msg.what = k_onKeyDown;
		getShare().handler.sendMessage(msg);
	}
}
