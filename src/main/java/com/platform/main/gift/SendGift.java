/*
 * Delivers a launch link to the game once. saveGiftCode stores the data URI of the launching
 * intent under SaveData.GiftCode. Later, sendGift parses that link's query parameters into JSON,
 * tags it "giftCodeBack" and sends it through the bridge. A link stored after a delivery replaces
 * the empty value and is sent on the next sendGift.
 */
package com.platform.main.gift;

import android.content.Intent;
import android.net.Uri;

import com.easyndk.classes.AndroidNDKHelper;
import com.platform.main.sdk.base.InterfaceAndroid;
import com.platform.main.utils.SaveData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the gift link that opened the game, and hands it to the game once it is in the game hall.
 */
public class SendGift {
    private static SendGift instance;

    public static SendGift getInstance() {
        if (instance == null) {
            instance = new SendGift();
        }
        return instance;
    }

    public void saveGiftCode(Intent intent) {
        Uri url = intent.getData();
        // Intents with no data leave any link that is already stored unchanged.
        if (url != null) {
            SaveData.writeData(SaveData.GiftCode, url.toString());
        }
    }

    public void sendGift() {
        String link = SaveData.readData(SaveData.GiftCode);
        if ("".equals(link)) {
            return;
        }
        JSONObject uriJson = InterfaceAndroid.paserUrlParam(Uri.parse(link));
        try {
            uriJson.put("functionName", "giftCodeBack");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", uriJson);
        // Overwriting the link with "" after sending makes the check at the top return early on
        // later calls, so each stored link reaches the game at most once.
        SaveData.writeData(SaveData.GiftCode, "");
    }
}
