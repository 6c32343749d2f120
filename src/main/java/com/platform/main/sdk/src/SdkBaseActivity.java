/*
 * Shared base activity that links the game's Lua side to payment, sharing, ad-reporting and gift
 * helpers. onCreate records the running instance and starts the helpers. initSDK loads the payment
 * settings into GooglePayOrder and then starts GooglePay, which recharge later calls. Lifecycle
 * callbacks are passed on to the helpers, and handleInfonFromLua turns a numeric type sent from
 * Lua into an enum case that fires the matching helper calls.
 */
package com.platform.main.sdk.src;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.easyndk.classes.AndroidNDKHelper;
import com.platform.main.ad.FoxAD;
import com.platform.main.ad.PartyAD;
import com.platform.main.ad.SendUrlToWeb;
import com.platform.main.gift.SendGift;
import com.platform.main.pay.GooglePay;
import com.platform.main.pay.GooglePayOrder;
import com.platform.main.sdk.base.InterfaceAndroid;
import com.platform.main.share.FBShare;
import com.dorteria.fknsg.jp.android.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/*
通用sdk.公用代码
 * */
public abstract class SdkBaseActivity extends InterfaceAndroid {

    /**
     * Holds the most recently created activity and stays null until the first onCreate; static
     * helpers such as SaveData read it through getInstance().
     */
    private static SdkBaseActivity instance;

    public static SdkBaseActivity getInstance() {
        return instance;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before the helper calls below, so getInstance() already returns this activity
        // while they run.
        instance = this;
        //send message to web to get
        SendUrlToWeb.request();
        FBShare.getInstance().init(this);
        FoxAD.getInstance().init(this);
        PartyAD.getInstance().init(this);
    }

    /**
     * Expects string fields payUrl, currency and codenum, then codeN and priceN for each N below
     * codenum; with codenum "2" it reads code0, code1, price0 and price1 into two parallel lists.
     * A missing key throws JSONException, which is only printed, so GooglePay.init is skipped but
     * any setters that already ran keep their values.
     */
    protected void initSDK(JSONObject prms) {
        try {
            String payUrl = prms.getString("payUrl");
            GooglePayOrder.setPayUrl(payUrl);

            String currency = prms.getString("currency");
            GooglePayOrder.setCurrency(currency);

            int codenum = Integer.parseInt(prms.getString("codenum"));
            ArrayList<String> tempCodes = new ArrayList<String>();
            ArrayList<String> tempPrices = new ArrayList<String>();
            for (int i = 0; i < codenum; i++) {
                tempCodes.add(i, prms.getString("code" + i));
                tempPrices.add(i, prms.getString("price" + i));
            }
            GooglePayOrder.setCodes(tempCodes);
            GooglePayOrder.setPrice(tempPrices);
            GooglePay.getInstance().init(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    protected void accountLogin() {

    }

    protected void showBar() {

    }

    protected void recharge(JSONObject prms) {
        GooglePay.getInstance().pay(prms);
    }

    public void dkAccountManager() {

    }

    @Override
    public void doExit() {
        Resources resource = getResources();
        String tip = resource.getString(R.string.tip);
        String content = resource.getString(R.string.suretoexit);
        String sure = resource.getString(R.string.sure);
        String cancel = resource.getString(R.string.cancel);

        // Only the positive button leads to exitGame; the negative button has no listener, so it
        // just closes the dialog.
        new AlertDialog.Builder(this).setTitle(tip).setMessage(content)
                .setPositiveButton(sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitGame();
                    }
                }).setNegativeButton(cancel, null).show();
    }

    @Override
    protected void exitGame() {
        System.out.println("android logcat exitGame");
        // The native receiveCallBack handler gets {"functionName":"luaQuit"}, and this method does
        // not finish the activity itself.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("functionName", "luaQuit");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",
                jsonObject);

    }

    protected void onDestroy() {
        // Releases GooglePay before the activity's own teardown runs.
        GooglePay.getInstance().onDestroy();
        super.onDestroy();

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // GooglePay sees the result first; only when it returns false do the base class and then
        // FBShare get it, so a result GooglePay handles never reaches FBShare.
        if (!GooglePay.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            FBShare.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onPause() {
        super.onPause();
        FBShare.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FBShare.getInstance().onResume();
        FoxAD.getInstance().onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this new intent instead of the launching
        // one, before the gift code is saved from it.
        setIntent(intent);
        SendGift.getInstance().saveGiftCode(intent);
    }

    /**
     * @Title: receiveInformationFromLua
     * @Description: receive information from lua, do the native function according to the lua information
     */
    @Override
    public void receiveInformationFromLua(final JSONObject prms) {
        handleInfonFromLua(prms);
    }

    @Override
    public void handleInfonFromLua(final JSONObject prms) {
        // Stays 0 if the type key is missing, so that message maps to the first enum constant; a
        // non-numeric type throws NumberFormatException and an out-of-range number throws
        // ArrayIndexOutOfBoundsException, and neither is caught here.
        int mtypeInt = 0;
        try {
            String mtype = prms.getString("type");
            mtypeInt = Integer.valueOf(mtype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The number is used as an ordinal, so the enum's declaration order defines what each
        // number from Lua means; reordering its constants changes which action fires.
        fanctionType fanctionTypeValue = fanctionType.values()[mtypeInt];
        switch (fanctionTypeValue) {
            case K_FB_FEED:
                FBShare.getInstance().share(prms);
                break;
            case K_CREATE_NEWROLE:
                FoxAD.getInstance().reportNewRole();
                PartyAD.getInstance().reportNewRole();
                break;
            case K_ENTER_THEGAMEHALL:
                SendGift.getInstance().sendGift();
                FoxAD.getInstance().reportEnterGame();
                PartyAD.getInstance().reportEnterGame();
                break;
            default:
                break;
        }
    }

}
