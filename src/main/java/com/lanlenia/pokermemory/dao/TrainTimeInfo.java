/*
 * Records one training session with a type, a duration, a creation time and a set of status bits.
 * The three-argument constructor marks the entry with STATUS_NOT_SEND. addStatus and deleteStatus
 * set or clear single bits without touching the others. toJson turns the entry into a JSON object
 * whose create_time is formatted text rather than milliseconds.
 */
package com.lanlenia.pokermemory.dao;

import com.lanlenia.pokermemory.utils.JsonUtil;
import com.lanlenia.pokermemory.utils.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * One stretch of training time: duration in ms, createTime in ms. A new entry is marked not sent
 * until the server has it.
 */
public class TrainTimeInfo {
    private String type;
    /**
     * A bit set: each flag is its own power of two, so several can be held at once.
     */
    private int status;
    private int duration;
    private long createTime;

    /** The same bit as RecordInfo.STATUS_NOT_SEND. */
    public static final int STATUS_NOT_SEND = 0x0002;

    public TrainTimeInfo() {
    }

    public TrainTimeInfo(String type, int duration, long createTime) {
        this.type = type;
        this.duration = duration;
        this.createTime = createTime;
        // Only this constructor sets the bit; the no-argument one leaves status at 0.
        addStatus(STATUS_NOT_SEND);
    }

    public void addStatus(int code) {
        status |= code;
    }

    public void deleteStatus(int code) {
        // Clears only the bits in code: with status 0x0003 and code 0x0002 the result is 0x0001.
        status = status & ~code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public JSONObject toJson() {
        JSONObject object = JsonUtil.GetJsonObject("{}");
        // A put that throws is logged, and the object is still returned with the keys written
        // before it.
        try {
            object.put("duration", duration);
            object.put("type", type);
            object.put("status", status);
            // createTime in ms becomes text in TimeUtil's second-precision format, the same format
            // MessageInfo parses back.
            object.put("create_time", TimeUtil.formatDefaultSecond.format(new Date(createTime)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
