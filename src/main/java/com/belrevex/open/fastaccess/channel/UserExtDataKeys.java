package com.belrevex.open.fastaccess.channel;

public class UserExtDataKeys {

    /** Device-data events reported by EquipmentDataSender. */
    public enum Action {
        /**
         * Logged by name, as "action=login_channel".
         */
        login_channel
    }
}
