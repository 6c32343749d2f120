/*
 * Defines the contract for a platform SDK: game requests such as initialize, login, pay, logout
 * and exit arrive as JSONObject parameters, and the matching CallBack methods report results. The
 * string codes are the action types placed under ActionType in callback JSON; for example
 * SDKDispatcherTest tags its init, login and logout results with "1", "2" and "8", equal to kInit,
 * kLogin and kLogout.
 */
package newsdk.base;

import org.json.JSONObject;

public interface InterfaceSDK {
    public static String kInit = "1";
    public static String kLogin = "2";
    public static String kGetServerlist = "3";
    public static String kGetHash = "4";
    public static String kGetVersion = "5";
    public static String kPay = "6";
    public static String kQuit = "7";
    public static String kLogout = "8";
    public static String kCrash = "9";
    public static String kDiffAccount = "10";
    public static String kShareBack = "11";
    public static String kPlayFinish = "12";
    public static String kLowMemory = "13";
    public static String kHandleOpenURL = "14";
    public static String kShowLogoFinish = "15";
    /**
     * As an interface field this is implicitly static and final, so it always stays false.
     */
    public static boolean isInit = false;

    public void initialize(JSONObject params);

    public void login(JSONObject params);

    public void pay(JSONObject params);

    public void loginCallBack(JSONObject params);

    public void initCallBack(JSONObject params);

    public void logoutCallBack(JSONObject params);

    public void exit(JSONObject params);

    public void logout(JSONObject params);

    public String getPlatform();

    public void enterUserCenter(JSONObject params);

    // 显示与隐藏SDK球
    public void showToolBar(JSONObject params);

    public void hideToolBar(JSONObject params);

    // 向第三方发送数据
    public void sendInformationToPlatform(JSONObject params);
}
