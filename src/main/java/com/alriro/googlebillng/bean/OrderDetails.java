/*
 * Parses one purchase record from a JSON string into a bean whose seven boxed fields start as
 * null, filled by the static factory through its setters in a fixed key order. The getters and
 * setters only read and write those fields, so a null field means the factory never reached or
 * never set that key.
 */
package com.alriro.googlebillng.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetails {
    private String orderId;
    private String packageName;
    private String productId;
    /**
     * Boxed types let these fields stay null when the JSON is empty or parsing stops early,
     * instead of defaulting to zero or false.
     */
    private Long purchaseTime;
    private Integer purchaseState;
    private String purchaseToken;
    private Boolean acknowledged;


    /**
     * Always returns a new bean and never null, so callers must check individual fields rather
     * than the return value to detect a parse failure.
     */
    public static OrderDetails jsonToParseOrderDetails(String json){
        OrderDetails bean = new OrderDetails();
        // TextUtils.isEmpty covers both null and "", so either input yields a bean with every
        // field null.
        if(!TextUtils.isEmpty(json)){
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Keys are read in this order and each get call throws on a missing or mistyped
                // key, so a failure keeps earlier fields; for example, missing "purchaseState"
                // leaves orderId through purchaseTime set and purchaseState, purchaseToken and
                // acknowledged null.
                bean.setOrderId(jsonObject.getString("orderId"));
                bean.setPackageName(jsonObject.getString("packageName"));
                bean.setProductId(jsonObject.getString("productId"));
                bean.setPurchaseTime(jsonObject.getLong("purchaseTime"));
                bean.setPurchaseState(jsonObject.getInt("purchaseState"));
                bean.setPurchaseToken(jsonObject.getString("purchaseToken"));
                bean.setAcknowledged(jsonObject.getBoolean("acknowledged"));
            } catch (JSONException jsonException) {
                // The exception is printed and swallowed, so the partly filled bean is still
                // returned.
                jsonException.printStackTrace();
            }
        }
        return bean;
    }

    public OrderDetails() {
    }

    public Boolean getAcknowledged() {
        return acknowledged;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public Integer getPurchaseState() {
        return purchaseState;
    }

    public Long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setAcknowledged(Boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseState(Integer purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setPurchaseTime(Long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
