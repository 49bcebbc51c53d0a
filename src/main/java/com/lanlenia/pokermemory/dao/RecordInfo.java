/*
 * Holds one practice record: the answer and user-answer JSON strings, pass count, duration,
 * creation time and a bitmask status. Accuracy is a percentage that is either given or, when
 * negative, derived by calAccuracy from the two answer lists. The derived value is then written
 * back through GlobalVars.recordInfoDao, whose update falls back to save when no row has this
 * creation time. toJson builds the exported form, which leaves out both answer strings.
 */
package com.lanlenia.pokermemory.dao;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.utils.JsonUtil;
import com.lanlenia.pokermemory.utils.TimeUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordInfo implements Serializable{
    private String type;
    private int duration;
    private long createTime;
    private int passNum;
    private String answerJson;
    private String userAnswerJson;
    private int status;
    private String data;

    /**
     * setAccuracy must run last because a negative accuracy makes calAccuracy read the answer
     * strings set above, so passing -1 here also writes the record to the database.
     */
    public RecordInfo(String type, int passNum, int accuracy, String answerJson, String userAnswerJson, int duration, long createTime, String data) {
        setType(type);
        setPassNum(passNum);
        setAnswerJson(answerJson);
        setUserAnswerJson(userAnswerJson);
        setDuration(duration);
        setCreateTime(createTime);
        setData(data);
        setAccuracy(accuracy);
    }

    /**
     * Compares hook positions index by index over the shorter list. Returns 0 when either list is
     * null or empty.
     */
    private int calAccuracy(){
        List<HookInfo> answer = HookInfo.createHookList(JsonUtil.GetJSONArray(getAnswerJson()));
        List<HookInfo> user = HookInfo.createHookList(JsonUtil.GetJSONArray(getUserAnswerJson()));
        if(answer == null || user == null)
            return 0;
        int size = Math.min(answer.size(),user.size());
        int sum = 0;
        if(size > 0){
            for (int i = 0; i < size; i++) {
                sum+=answer.get(i).getPosition()==user.get(i).getPosition()?1:0;
            }
            // The divisor is the full answer length, not the compared length: with 4 answer hooks,
            // 2 user hooks and both matching, sum is 2 and the result is round(2/4*100) = 50.
            return (int)Math.round(((float)sum/answer.size())*100.0);
        }else{
            return 0;
        }
    }

    /**
     * Each flag is a distinct power of two, so flags can be OR-ed into one status value.
     */
    public static int STATUS_PASS = 0x0001;    //通过标示
    public static int STATUS_NOT_SEND = 0x0002;   //未发送标志
    public static int STATUS_SPECIAL = 0x0004;   //特殊

    /**
     * Stays -1 for a record built with the no-argument constructor until setAccuracy is called.
     */
    private int accuracy = -1;

    public boolean checkStatus(int code){
        // True when any bit of code is set, so a combined mask such as STATUS_PASS|STATUS_SPECIAL
        // matches a record having either flag.
        return (status & code) > 0;
    }

    public void addStatus(int code){
        status |= code;
    }

    public void deleteStatus(int code){
        status = status &~ code;
    }

    public RecordInfo(){

    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getPassNum() {
        return passNum;
    }

    public void setPassNum(int passNum) {
        this.passNum = passNum;
    }

    public String getAnswerJson() {
        return answerJson;
    }

    public void setAnswerJson(String answerJson) {
        this.answerJson = answerJson;
    }

    public String getUserAnswerJson() {
        return userAnswerJson;
    }

    public void setUserAnswerJson(String userAnswerJson) {
        this.userAnswerJson = userAnswerJson;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
        if(accuracy < 0) {
            // calAccuracy returns 0 to 100, so the recursion stops after one level and update runs
            // once, with the computed accuracy already stored.
            setAccuracy(calAccuracy());
            GlobalVars.recordInfoDao.update(this);
        }
    }

    public JSONObject toJson(){
        JSONObject object = JsonUtil.GetJsonObject("{}");
        try {
            object.put("duration",duration);
            object.put("type",type);
            object.put("pass_num",passNum);
            object.put("status",status);
            object.put("accuracy",accuracy);
            object.put("data",data);
            object.put("create_time",TimeUtil.formatDefaultSecond.format(new Date(createTime)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
