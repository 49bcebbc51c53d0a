/*
 * Holds one position entry, built either from a JSON object or from a database row. setData also
 * splits data on commas into posArr, so the two agree only when data is set through setData. It
 * keeps two status values. status is a plain number used for sorting. status2 is a bit set that
 * checkStatus, addStatus and deleteStatus read and write with the STATUS_ constants. The JSON path
 * marks the entry as not base and fills price, type, unlock and pid, which the constructors and
 * clone leave at their defaults.
 */
package com.lanlenia.pokermemory.dao;

import com.lanlenia.pokermemory.utils.JsonUtil;
import com.lanlenia.pokermemory.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PositionInfo implements Serializable, Comparable {

    /**
     * Bit values for status2. They are distinct powers of two, so they can be combined, for
     * example COMPLETE|CUSTOM = 5.
     */
    public static final int STATUS_COMPLETE = 1;
    public static final int STATUS_LOCK = 2;
    public static final int STATUS_CUSTOM = 4;

    private String hook;
    private String hookName = "";
    private String explain = "";
    private String extend1;
    private String extend2;
    private String data = "";
    private String image = "";
    private int count = 10;
    private int status = 1;
    private int status2 = 0;
    private int price = 0;// 解锁价格
    private int type;
    private String pid = "";

    /**
     * Derived from data by setData, and null when data is blank.
     */
    private String[] posArr;
    private boolean isBase = true;//是否默认桩
    private boolean isUnlock = true;

    /**
     * Not copied by clone.
     */
    public boolean isSelected = false;

    public PositionInfo() {

    }

    public PositionInfo(String hook) {
        setHook(hook);
    }

    public PositionInfo(String hook, String hookName, String explain,
                        String data, String image, int status, int status2, String extend1, String extend2) {
        setHook(hook);
        setHookName(hookName);
        setExplain(explain);
        setData(data);
        setImage(image);
        setStatus(status);
        setStatus2(status2);
        setExtend1(extend1);
        setExtend2(extend2);
    }

    public PositionInfo(String hook, String hookName, String explain,
                        String data, String image) {
        // Passes 0 for both statuses, so entries built this way start with status 0 rather than
        // the field default of 1.
        this(hook, hookName, explain, data, image, 0, 0);
    }

    public PositionInfo(String hook, String hookName, String explain,
                        String data, String image, int status, int status2) {
        this(hook, hookName, explain, data, image, status, status2, null, null);
    }

    public static PositionInfo createData(JSONObject json) {
        PositionInfo phook = new PositionInfo();
        // hookName is not read from JSON and keeps its empty default.
        phook.setHook(JsonUtil.getRawString("title", json));
        phook.setImage(JsonUtil.getRawString("filename", json));
        // The details value feeds both data and explain, so posArr is built from the same text
        // stored as explain.
        phook.setData(JsonUtil.getRawString("details", json));
        phook.setExplain(JsonUtil.getRawString("details", json));
        phook.setType(JsonUtil.getInt("type", json));
        phook.setPrice(JsonUtil.getInt("price", json));
        phook.setUnlock(JsonUtil.getBoolean("unlock", json));
        phook.setStatus(JsonUtil.getInt("status", json));
        phook.setPid(JsonUtil.getRawString("id", json));
        phook.setBase(false);
        return phook;
    }

    public static List<PositionInfo> createList(JSONArray json) {
        List<PositionInfo> pos = new ArrayList<PositionInfo>();
        // A null array gives an empty list, never null.
        int size = json != null ? json.length() : 0;
        for (int i = 0; i < size; i++) {
            JSONObject obj = JsonUtil.getObject(i, json);
            PositionInfo phook = createData(obj);
            pos.add(phook);
        }
        return pos;
    }

    public String getHook() {
        return hook;
    }

    public void setHook(String hook) {
        this.hook = hook;
    }

    public String getHookName() {
        return hookName;
    }

    public void setHookName(String hookName) {
        this.hookName = hookName;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean checkStatus(int status) {
        // True when any bit of the mask is set in status2. With status2 = 5,
        // checkStatus(STATUS_LOCK) is false and checkStatus(STATUS_CUSTOM) is true.
        return (status2 & status) > 0;
    }

    public void addStatus(int status) {
        status2 |= status;
    }

    public void deleteStatus(int status) {
        // Clears only the given bits. With status2 = 5, deleteStatus(STATUS_COMPLETE) leaves 4.
        status2 &= ~status;
    }

    @Override
    public PositionInfo clone() {
        // Copies only the constructor fields. count, price, type, pid, isBase, isUnlock and
        // isSelected return to their defaults, and setData rebuilds posArr from data.
        return new PositionInfo(hook, hookName, explain, data, image, status,
                status2, extend1, extend2);
    }

    public String getExtend1() {
        return extend1;
    }

    public void setExtend1(String extend1) {
        this.extend1 = extend1;
    }

    public String getExtend2() {
        return extend2;
    }

    public void setExtend2(String extend2) {
        this.extend2 = extend2;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
        // For example, "3,7,12" gives posArr {"3","7","12"}. split drops trailing empty strings,
        // so "3,7," gives two entries.
        if (StringUtil.isNotBlank(data)) {
            setPosArr(data.split(","));
        } else {
            setPosArr(null);
        }
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String[] getPosArr() {
        return posArr;
    }

    public void setPosArr(String[] posArr) {
        this.posArr = posArr;
    }

    public void setComplete(boolean complete) {
        if (complete) {
            this.addStatus(STATUS_COMPLETE);
        } else {
            this.deleteStatus(STATUS_COMPLETE);
        }
    }

    public boolean isComplete() {
        return checkStatus(STATUS_COMPLETE);
    }

    public boolean isCustom() {
        return checkStatus(STATUS_CUSTOM);
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public boolean isBase() {
        return isBase;
    }

    public void setBase(boolean isBase) {
        this.isBase = isBase;
    }

    public boolean isUnlock() {
        return isUnlock;
    }

    public void setUnlock(boolean isUnlock) {
        this.isUnlock = isUnlock;
    }

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException for any other type, since Comparable is used raw.
        PositionInfo pos = (PositionInfo) another;

        // Sorts by status, highest first. With this.status 1 against another's 3, the result is 2,
        // which places this entry after the other.
        return pos.status - this.status;
    }

    public int getStatus2() {
        return status2;
    }

    public void setStatus2(int status2) {
        this.status2 = status2;
    }
}
