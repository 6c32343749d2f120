package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos2d-x engine's activity, which is not rebuilt here: a plain Activity, so
 * that the game's activities built on it run.
 */
public class Cocos2dxActivity extends Activity {
}
