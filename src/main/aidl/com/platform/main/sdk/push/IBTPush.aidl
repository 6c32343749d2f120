package com.platform.main.sdk.push;

interface IBTPush {
    String getPushToken();
    void addPush(String msg, long delayMillis, String key);
    void cancelPush(String key);
    void cancelAll();
    void clear();
    void setTickTime(int seconds);
    void setPushUrl(String url);
    void setPushPid(String pid);
}
