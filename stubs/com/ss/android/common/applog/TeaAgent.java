// Stand-in for the ad SDK's TeaAgent (reached by reflection from TouTiaoUtil): sends nothing,
// keeps the config and user id it is given and records each call in CALLS.
package com.ss.android.common.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeaAgent {
    /** "init", "setUserUniqueID <id>", "onResume", "onPause", in order. */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
    public static TeaConfig config;
    public static String userUniqueId;

    public static void init(TeaConfig c) {
        config = c;
        CALLS.add("init");
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
        CALLS.add("setUserUniqueID " + id);
    }

    public static void onResume(Context context) {
        CALLS.add("onResume");
    }

    public static void onPause(Context context) {
        CALLS.add("onPause");
    }
}
