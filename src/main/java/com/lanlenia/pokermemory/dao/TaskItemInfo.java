/*
 * Describes one task step, typed by the TYPE_ constants, with start time, duration, a bitmask
 * status and total and complete counts. toJson and createData use the same six keys, so an item
 * survives a round trip. createList and listToStr apply them to whole JSON arrays, which is the
 * form TaskRecordInfo keeps in its data string.
 */
package com.lanlenia.pokermemory.dao;

import com.lanlenia.pokermemory.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskItemInfo {
    //阅读
    public static final int TYPE_READ = 1;
    //定位
    public static final int TYPE_POSITION = 2;
    //思考
    public static final int TYPE_THINK = 3;
    //任务完成
    public static final int TYPE_FINISH = 4;
    //特殊
    public static final int TYPE_SPECIAL = 5;

    //开始计时
    private long startTimer;
    //任务执行时间
    private long duration;
    //任务类型
    private int type;
    /**
     * Bit set read and changed through checkStatus, addStatus and deleteStatus.
     */
    private int status;
    private int total;
    private int complete;

    public long getStartTimer() {
        return startTimer;
    }

    public void setStartTimer(long startTimer) {
        this.startTimer = startTimer;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public boolean checkStatus(int code){
        // True when any bit of code is present, not only when all of them are.
        return (status & code) > 0;
    }

    public void addStatus(int code){
        status |= code;
    }

    public void deleteStatus(int code){
        // AND with the complement clears only the bits in code; status 0b0111 with code 0b0010
        // gives 0b0101.
        status = status &~ code;
    }

    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("startTimer",getStartTimer());
            json.put("duration",getDuration());
            json.put("type",getType());
            json.put("status",getStatus());
            json.put("total",getTotal());
            json.put("complete",getComplete());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static TaskItemInfo createData(JSONObject json){
        // A null object still yields an item with every field at its default of zero.
        TaskItemInfo item = new TaskItemInfo();
        if(json != null){
            item.setStartTimer(JsonUtil.getLong("startTimer",json));
            item.setDuration(JsonUtil.getLong("duration",json));
            item.setType(JsonUtil.getInt("type",json));
            item.setStatus(JsonUtil.getInt("status",json));
            item.setTotal(JsonUtil.getInt("total",json));
            item.setComplete(JsonUtil.getInt("complete",json));
        }
        return item;
    }

    public static List<TaskItemInfo> createList(JSONArray jsonArray){
        List<TaskItemInfo> items = new ArrayList<>();
        // A null array gives an empty list, and if JsonUtil.getObject yields null for an index,
        // createData still adds a zero-filled item for it.
        int size = jsonArray!=null?jsonArray.length():0;
        for (int i = 0; i < size; i++) {
            items.add(TaskItemInfo.createData(JsonUtil.getObject(i,jsonArray)));
        }
        return items;
    }

    public static String listToStr(List<TaskItemInfo> list){
        JSONArray array = new JSONArray();
        int size = list!= null?list.size():0;
        for (int i = 0; i < size; i++) {
            TaskItemInfo item = list.get(i);
            // Null entries are skipped, so the array can be shorter than the list; a null or empty
            // list gives the text of an empty JSON array.
            if(item != null){
                array.put(item.toJson());
            }
        }
        return array.toString();
    }

}
