package com.platform.main.pay;

import java.util.ArrayList;

/**
 * The order settings that the game gives at initialize, read by GooglePay.
 */
public class GooglePayOrder {
    private static String payUrl = "";
    private static String currency = "";
    private static ArrayList<String> codes = new ArrayList<String>();
    private static ArrayList<String> prices = new ArrayList<String>();

    public static void setPayUrl(String url) {
        payUrl = url;
    }

    public static String getPayUrl() {
        return payUrl;
    }

    public static void setCurrency(String cur) {
        currency = cur;
    }

    public static String getCurrency() {
        return currency;
    }

    /**
     * The list itself is kept, so later changes by the caller show here too.
     */
    public static void setCodes(ArrayList<String> list) {
        codes = list;
    }

    public static void setPrice(ArrayList<String> list) {
        prices = list;
    }

    /** The product code set for this price, or "" when none is. */
    public static String getCode(String price) {
        // Prices and codes pair by index, and the first equal price wins. With prices
        // ["120","600"] and codes ["gem_s","gem_l"], "600" gives "gem_l". codes must be at least
        // as long as prices.
        int i = prices.indexOf(price);
        return i < 0 ? "" : codes.get(i);
    }
}
