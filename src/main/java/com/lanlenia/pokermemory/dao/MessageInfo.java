/*
 * Models one chat message parsed from a server JSON object. createList maps each array element
 * through createData, which fills the fields through the setters and turns the create_time text
 * into epoch milliseconds with TimeUtil's second-precision format. The setters and the public
 * no-argument constructor also let callers build or change a message by hand.
 */
package com.lanlenia.pokermemory.dao;

import com.lanlenia.pokermemory.utils.JsonUtil;
import com.lanlenia.pokermemory.utils.StringUtil;
import com.lanlenia.pokermemory.utils.TimeUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * One chat message from uidFrom to uidTo. sid is the server's id of the message and createTime is
 * in ms.
 */
public class MessageInfo {
    private int uidFrom;
    private int uidTo;
    private String content;
    private int sid;
    private long createTime;
    private String data;

    public MessageInfo() {
    }

    /** Reads uid_from, uid_to, content, id, create_time (yyyy-MM-dd HH:mm:ss) and data. */
    public static MessageInfo createData(JSONObject jsonObject) {
        MessageInfo info = new MessageInfo();
        info.setUidFrom(JsonUtil.getInt("uid_from", jsonObject));
        info.setUidTo(JsonUtil.getInt("uid_to", jsonObject));
        info.setContent(JsonUtil.getRawString("content", jsonObject));
        // The server's key "id" goes to sid.
        info.setSid(JsonUtil.getInt("id", jsonObject));
        info.setData(JsonUtil.getRawString("data", jsonObject));
        // The date text is parsed only when it has non-whitespace content; otherwise createTime
        // keeps its default of 0.
        String createTimeStr = JsonUtil.getRawString("create_time", jsonObject);
        if (StringUtil.isNotBlank(createTimeStr)) {
            try {
                // Text that the format cannot parse is logged and skipped, so createTime stays 0
                // and the message is still returned with its other fields.
                info.setCreateTime(TimeUtil.formatDefaultSecond.parse(createTimeStr).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /** A null array gives an empty list. */
    public static List<MessageInfo> createList(JSONArray jsonArray) {
        List<MessageInfo> list = new ArrayList<>();
        int length = jsonArray != null ? jsonArray.length() : 0;
        for (int i = 0; i < length; i++) {
            // The list follows the array's index order.
            list.add(createData(JsonUtil.getObject(i, jsonArray)));
        }
        return list;
    }

    public int getUidFrom() {
        return uidFrom;
    }

    public void setUidFrom(int uidFrom) {
        this.uidFrom = uidFrom;
    }

    public int getUidTo() {
        return uidTo;
    }

    public void setUidTo(int uidTo) {
        this.uidTo = uidTo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
