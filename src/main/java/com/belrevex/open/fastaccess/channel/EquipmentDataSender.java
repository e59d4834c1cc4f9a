package com.belrevex.open.fastaccess.channel;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

/** Device-data events; there is no collection endpoint, so they are only logged. */
public class EquipmentDataSender {

    public static void send(UserExtDataKeys.Action action) {
        // udid is null until AccessHttpService.init has run.
        LogUtil.i("equipment data: action=" + action + ",udid=" + AccessHttpService.getUDID());
    }
}
