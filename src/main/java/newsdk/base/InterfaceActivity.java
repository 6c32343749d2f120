/*
 * Declares the Activity lifecycle events an SDK receives; SDKWrapper calls onCreate with the
 * activity directly and relays every other event later through its handler.
 */
package newsdk.base;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

public interface InterfaceActivity {
	public void onCreate(Activity act);

	public void onResume();

	public void onPause();

	public void onStart();

	public void onStop();

	public void onDestroy();

	public void onLowMemory();

	public void onNewIntent(Intent intent);

	public boolean onKeyDown(int keyCode, KeyEvent event);
}
