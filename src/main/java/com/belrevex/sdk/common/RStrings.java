package com.belrevex.sdk.common;

import java.util.HashMap;
import java.util.Map;

/** UI texts used without a Context; an unknown key returns the key itself. */
public class RStrings {

    /**
     * Filled once in the static block and only read afterwards.
     */
    private static final Map<String, String> strings = new HashMap<String, String>();

    static {
        strings.put("Key_Request_Network", "正在请求网络，请稍候...");
        strings.put("Key_Permission_Msg", "请允许本应用安装未知来源的应用");
        strings.put("Key_Download_Completion", "下载完成");
        strings.put("Key_Update_App_Fail", "更新失败，请稍后再试");
        strings.put("Key_Install_App", "正在安装，请稍候");
    }

    public static String get(String key) {
        String value = strings.get(key);
        // Returning the key shows a missing entry on screen instead of null.
        return value == null ? key : value;
    }
}
