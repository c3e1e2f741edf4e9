/*
 * A mutable holder for a purchase's order, goods, amount, currency and role fields, all strings
 * and unchecked. PayManager reads the order id, money, currency and the role and server fields for
 * the store call and for pay/verify.
 */
package com.solrotra.sdk.oversea.na.module.pay.entity;

/**
 * <p>
 * 支付信息
 */
public class PayInfo {

    private String goodsName; // 商品名称
    private String goodsDesc; // 商品描述
    /**
     * Sent as-is in the money field of pay/verify; no number format is checked.
     */
    private String money; // 金额
    /**
     * Passed to StoreBilling.purchase, sent as order_id to pay/verify, and logged by
     * PayAnalyzeManager when sent again.
     */
    private String orderId; // 游戏订单号
    private String orderName; // 订单名称
    private String orderExt; // 透传参数
    /**
     * The role and server fields are copied into pay/verify and into any purchase saved for a
     * later attempt.
     */
    private String roleId; // 角色ID
    private String roleName; // 角色名
    private String roleLevel; // 角色等级
    private String serverId; // 区服ID
    private String serverName; // 区服名
    /**
     * Sent as-is in the currency field of pay/verify.
     */
    private String currency; // 币种

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public void setOrderExt(String orderExt) {
        this.orderExt = orderExt;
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

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
