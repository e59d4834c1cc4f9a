/*
 * Plain holder of the channel settings inside the package config, with no checks of its own.
 */
package com.belrevex.open.fastaccess.channel;

/** The channel part of the package config; extendInfo is JSON text with channel switches. */
public class ChannelInfo {

    /**
     * Becomes the channelid header and the channelId query of getInitConfig; a null id prints as
     * "null".
     */
    private Integer id;
    /**
     * FastSdk picks the belrevex implementation only when this equals "belrevex" exactly; any
     * other value, or null, picks the test channel.
     */
    private String channel;
    private String channelName;
    private String biChannel;
    private Integer productId;
    private String extendInfo;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getBiChannel() {
        return biChannel;
    }

    public void setBiChannel(String biChannel) {
        this.biChannel = biChannel;
    }

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }
}
