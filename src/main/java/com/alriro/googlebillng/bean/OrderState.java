/*
 * Parses a JSON reply with keys "code", "msg" and "data" into a bean through its setters, leaving
 * fields null when input is empty or parsing stops.
 */
package com.alriro.googlebillng.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderState {

    private String code;
    private String msg;
    private Boolean data;


    /**
     * Never returns null; a null or empty string gives a bean with all three fields null.
     */
    public static OrderState jsonToParseOrderState(String json){
        OrderState bean = new OrderState();
        if(!TextUtils.isEmpty(json)){
            try {
                JSONObject jsonObject = new JSONObject(json);
                bean.setCode(jsonObject.getString("code"));
                bean.setMsg(jsonObject.getString("msg"));
                // If "code" or "msg" is missing, the exception skips this line, so data stays null
                // rather than false.
                bean.setData(jsonObject.getBoolean("data"));
            } catch (JSONException jsonException) {
                // Failures are only printed, and the partly filled bean is still returned.
                jsonException.printStackTrace();
            }
        }
        return bean;
    }

    public OrderState() {
    }

    public String getCode() {
        return code;
    }

    public Boolean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(Boolean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
