package com.lanlenia.pokermemory.dao;

import com.lanlenia.pokermemory.utils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One VIP goods item: duration in months, price and former price (priceShow) in fen.
 */
public class GoodsInfo {
    private String id;
    private int price;
    private int priceShow;
    private int duration;

    /** Reads id, price, price_show and duration. */
    public static GoodsInfo createData(JSONObject jsonObject) {
        GoodsInfo info = new GoodsInfo();
        info.id = JsonUtil.getRawString("id", jsonObject);
        info.price = JsonUtil.getInt("price", jsonObject);
        info.priceShow = JsonUtil.getInt("price_show", jsonObject);
        info.duration = JsonUtil.getInt("duration", jsonObject);
        return info;
    }

    /** A null array gives an empty list. */
    public static List<GoodsInfo> createList(JSONArray jsonArray) {
        List<GoodsInfo> list = new ArrayList<>();
        int length = jsonArray != null ? jsonArray.length() : 0;
        for (int i = 0; i < length; i++) {
            list.add(createData(JsonUtil.getObject(i, jsonArray)));
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public int getPrice() {
        return price;
    }

    public int getPriceShow() {
        return priceShow;
    }

    public int getDuration() {
        return duration;
    }
}
