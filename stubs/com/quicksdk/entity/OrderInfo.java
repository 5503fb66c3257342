// Stand-in for QuickSDK's order entity (sign-in and billing SDK, not served here): keeps what it is handed.
package com.quicksdk.entity;

import java.util.LinkedHashMap;

/**
 * getCpOrderID casts its map entry back to String, giving null if setCpOrderID never ran;
 * Payment.pay passes that to onFailed.
 */
public class OrderInfo {
    private final LinkedHashMap<String, Object> fields = new LinkedHashMap<>();

    public void setCpOrderID(String value) {
        fields.put("CpOrderID", value);
    }

    public void setGoodsName(String value) {
        fields.put("GoodsName", value);
    }

    public void setGoodsDesc(String value) {
        fields.put("GoodsDesc", value);
    }

    public void setCount(int value) {
        fields.put("Count", value);
    }

    public void setAmount(double value) {
        fields.put("Amount", value);
    }

    public void setPrice(double value) {
        fields.put("Price", value);
    }

    public void setGoodsID(String value) {
        fields.put("GoodsID", value);
    }

    public void setExtrasParams(String value) {
        fields.put("ExtrasParams", value);
    }

    public String getCpOrderID() {
        return (String) fields.get("CpOrderID");
    }

    @Override
    public String toString() {
        return "OrderInfo" + fields;
    }
}
