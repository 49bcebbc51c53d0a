/*
 * Holds one tutorial article built from a server JSON object. createList walks an array and hands
 * each element to createData, which copies six keys into private fields that only the getters
 * expose afterwards. Being Serializable, the object can be written out whole with those six
 * fields.
 */
package com.lanlenia.pokermemory.dao;

import com.lanlenia.pokermemory.utils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One tutorial article. image is the md5 of its picture and createTime the date text to show.
 */
public class ArticleInfo implements Serializable {
    private int id;
    private String title;
    private String userName;
    private String createTime;
    private String details;
    private String image;

    /** Reads id, title, username, create_time, details and image. */
    public static ArticleInfo createData(JSONObject jsonObject) {
        ArticleInfo info = new ArticleInfo();
        // Each key is read on its own through JsonUtil, so what a missing key yields depends on
        // JsonUtil's getters, not on this class.
        info.id = JsonUtil.getInt("id", jsonObject);
        info.title = JsonUtil.getRawString("title", jsonObject);
        info.userName = JsonUtil.getRawString("username", jsonObject);
        info.createTime = JsonUtil.getRawString("create_time", jsonObject);
        info.details = JsonUtil.getRawString("details", jsonObject);
        info.image = JsonUtil.getRawString("image", jsonObject);
        return info;
    }

    /** A null array gives an empty list. */
    public static List<ArticleInfo> createList(JSONArray jsonArray) {
        List<ArticleInfo> list = new ArrayList<>();
        // A null array counts as zero length, so the loop is skipped rather than failing.
        int length = jsonArray != null ? jsonArray.length() : 0;
        for (int i = 0; i < length; i++) {
            // Elements are taken by index, so the list keeps the array's order, and each element
            // becomes a new ArticleInfo.
            list.add(createData(JsonUtil.getObject(i, jsonArray)));
        }
        return list;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUserName() {
        return userName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDetails() {
        return details;
    }

    public String getImage() {
        return image;
    }
}
