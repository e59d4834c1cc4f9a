/*
 * Plain holder of a logged-in user. AbstractChannelInterfaceImpl keeps the current one in a static
 * field, and logout in the test channel clears it.
 */
package com.belrevex.open.fastaccess.channel;

import java.util.Map;

/** The logged-in user, mapped from the "value" of a login answer. */
public class UserLoginResponse {

    /**
     * A Long, so it may be null; getCallBackInfo then writes "null" as the uid.
     */
    private Long uid;
    private String accessToken;
    private String channel;
    private String channelUid;
    private String nickName;
    private Map<String, Object> extendInfo;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Map<String, Object> getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(Map<String, Object> extendInfo) {
        this.extendInfo = extendInfo;
    }

    /**
     * Leaves out accessToken and extendInfo, so logging the object shows neither.
     */
    @Override
    public String toString() {
        return "UserLoginResponse{uid=" + uid + ", channel=" + channel + ", channelUid=" + channelUid + ", nickName=" + nickName + "}";
    }
}
