/*
 * Plain holder of the package configuration, obtained through HLAccountSDK and read by FastSdk,
 * AccessHttpService and the channels; it does no checking, so any field may be null.
 */
package com.belrevex.open.fastaccess.channel;

/** Package config, read from assets/belrevex_login_config.json. */
public class BuildPackageInfo {

    /**
     * Supplies the channel id and the channel name that chooses the implementation.
     */
    private ChannelInfo channelInfo;
    /**
     * Sent as the productid header and passed to the login screen as text.
     */
    private Integer productId;
    /**
     * Base URL; FastSdk and the test channel append paths that start with "/".
     */
    private String accessOpenApiUrl;
    private String chargeOpenApiUrl;
    private String community_back;
    private String community_front;

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public String getAccessOpenApiUrl() {
        return accessOpenApiUrl;
    }

    public void setAccessOpenApiUrl(String accessOpenApiUrl) {
        this.accessOpenApiUrl = accessOpenApiUrl;
    }

    public String getChargeOpenApiUrl() {
        return chargeOpenApiUrl;
    }

    public void setChargeOpenApiUrl(String chargeOpenApiUrl) {
        this.chargeOpenApiUrl = chargeOpenApiUrl;
    }

    public String getCommunity_back() {
        return community_back;
    }

    public void setCommunity_back(String community_back) {
        this.community_back = community_back;
    }

    public String getCommunity_front() {
        return community_front;
    }

    public void setCommunity_front(String community_front) {
        this.community_front = community_front;
    }
}
