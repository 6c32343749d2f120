/*
 * Logs only while logEnable is true: untagged text goes to standard output, tagged text to
 * Android's verbose log.
 */
package newsdk.base;

import android.util.Log;

public class LogUnitils {
	public static boolean logEnable = true;
	public static void printLog(String logText)
	{
		if(logEnable){
			System.out.println(logText);
		}
	}
	
	public static void printLog(String tag,String logText)
	{
		if(logEnable){
			Log.v(tag, logText);
		}  	 	
	}
}
