/*
 * Mutable holder for one pay order, filled field by field through setters and read back through
 * getters. No setter checks or converts its input, so an int field reads 0 and a String field null
 * until it is set. Prices, counts and the role level are plain ints, while vip and extension are
 * free-form strings.
 */
package com.ixmevia.sdk;

/**
 * The order that Unity's pay() sends.
 */
public class PayParams {
    private String productId;
    private String serverId;
    private String roleId;
    private String roleName;
    private String productName;
    private String productDesc;
    /**
     * An int, so a price with a fractional part has to be expressed in whole units by whoever
     * fills it.
     */
    private int price;
    private int buyNum;
    private int coinNum;
    private String serverName;
    /**
     * Held as an int here, whereas UserExtraData keeps roleLevel as a String.
     */
    private int roleLevel;
    private String payNotifyUrl;
    private String vip;
    private String orderID;
    private String channelOrderID;
    private String extension;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        // Stores the reference as given; the same holds for every setter in this class.
        this.productId = productId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getChannelOrderID() {
        return channelOrderID;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
