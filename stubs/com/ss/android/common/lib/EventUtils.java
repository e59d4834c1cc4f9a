// Stand-in for the ad SDK's EventUtils (reached by reflection from TouTiaoUtil): sends nothing,
// records each event in EVENTS as "<method> <arg> <arg> ...".
package com.ss.android.common.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventUtils {
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void setLogin(String type, boolean success) {
        EVENTS.add("setLogin " + type + " " + success);
    }

    public static void setRegister(String type, boolean success) {
        EVENTS.add("setRegister " + type + " " + success);
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
            String paymentChannel, String currency, boolean success, int currencyAmount) {
        EVENTS.add("setPurchase " + contentType + " " + contentName + " " + contentId + " " + contentNumber + " "
                + paymentChannel + " " + currency + " " + success + " " + currencyAmount);
    }

    public static void setUpdateLevel(int level) {
        EVENTS.add("setUpdateLevel " + level);
    }
}
