/*
 * Holds one memory hook: position, key, name, explanation, image, active and passive text, a
 * bit-flag status, two extra strings and a hidden flag. Instances come from the constructors, from
 * a field-by-field copy, or from JSON. toString writes the same keys createHookInfo reads, so
 * getHookListStr and createHookList carry a list out to text and back. Instances sort by position
 * through compareTo.
 */
package com.lanlenia.pokermemory.dao;

import com.lanlenia.pokermemory.utils.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HookInfo implements Serializable, Comparable<HookInfo>{

    private int position;
    private String hook;
    private String hookName;
    private String explain;
    private String image;
    private String active;
    private String passive;
    private int status;//按位存储的状态标志
    private String extend1;
    private String extend2;

    private boolean isHide = false;//是否为隐藏数据

    /**
     * Leaves every field at its default: null strings, zero position and status, not hidden.
     */
    public HookInfo(){}

    public HookInfo(boolean isHide){
        this.isHide = isHide;
    }

    /**
     * Status defaults to 0 and both extend fields to null.
     */
    public HookInfo(int position, String hook, String hookName, String explain, String image, String active, String passive){
        this(position, hook, hookName, explain, image, active, passive, 0);
    }

    public HookInfo(int position, String hook, String hookName, String explain, String image, String active, String passive, int status){
        this(position, hook, hookName, explain, image, active, passive, status, null, null);
    }

    /**
     * The setters are used, and isHide is never touched here, so it stays false.
     */
    public HookInfo(int position, String hook, String hookName, String explain, String image, String active, String passive, int status, String extend1, String extend2){
        this.setPosition(position);
        this.setHook(hook);
        this.setHookName(hookName);
        this.setExplain(explain);
        this.setImage(image);
        this.setActive(active);
        this.setPassive(passive);
        this.setStatus(status);
        this.setExtend1(extend1);
        this.setExtend2(extend2);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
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

    public boolean checkStatus(int st){
        // True if any bit of st is also in status. For example, st 0b101 against status 0b100
        // gives 4, so true; st 0 is always false.
        return (st & status) > 0;
    }

    /**增加状态*/
    public void addStatus(int newStatus){
        status = status | newStatus;
    }

    /**去除状态*/
    public void deleteStatus(int status){
        // Clears only the given bits: status 0b111 with 0b010 removed leaves 0b101.
        this.status = this.status & ~status;
    }

    @Override
    public HookInfo clone(){
        // isHide is not passed on, so the clone is never hidden.
        return new HookInfo(position, hook, hookName, explain, image, active, passive, status, extend1, extend2);
    }

    public HookInfo copy(HookInfo hookInfo){
        // Overwrites every field but isHide from the argument and returns this for chaining.
        setPosition(hookInfo.getPosition());
        setHook(hookInfo.getHook());
        setHookName(hookInfo.getHookName());
        setExplain(hookInfo.getExplain());
        setImage(hookInfo.getImage());
        setActive(hookInfo.getActive());
        setPassive(hookInfo.getPassive());
        setStatus(hookInfo.getStatus());
        setExtend1(hookInfo.getExtend1());
        setExtend2(hookInfo.getExtend2());
        return this;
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

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getPassive() {
        return passive;
    }

    public void setPassive(String passive) {
        this.passive = passive;
    }

    @Override
    public int compareTo(HookInfo another) {
        // Ascending by position: 3 against 7 gives -4, so 3 sorts first.
        return (getPosition() - another.getPosition());
    }

    public boolean isHide() {
        return isHide;
    }

    public void setHide(boolean hide) {
        isHide = hide;
    }

    @Override
    public String toString() {

        JSONObject jsonObject = new JSONObject();
        // put with a null value removes the key, so null string fields are left out of the output.
        try{
            jsonObject.put("pos", getPosition());
            jsonObject.put("hook", getHook());
            jsonObject.put("hookName", getHookName());
            jsonObject.put("explain", getExplain());
            jsonObject.put("image", getImage());
            jsonObject.put("active", getActive());
            jsonObject.put("passive", getPassive());
            jsonObject.put("status", getStatus());
            jsonObject.put("extend1", getExtend1());
            jsonObject.put("extend2", getExtend2());
            jsonObject.put("isHide", isHide());

        }catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Returns null for null input. Missing keys take whatever JsonUtil returns for them, so isHide
     * is false when the JSON has none.
     */
    public static HookInfo createHookInfo(JSONObject hookInfoJSONObject){
        HookInfo hookInfo = null;
        if (hookInfoJSONObject != null){
            hookInfo = new HookInfo(
                JsonUtil.getInt("pos", hookInfoJSONObject),
                JsonUtil.getRawString("hook", hookInfoJSONObject),
                JsonUtil.getRawString("hookName", hookInfoJSONObject),
                JsonUtil.getRawString("explain", hookInfoJSONObject),
                JsonUtil.getRawString("image", hookInfoJSONObject),
                JsonUtil.getRawString("active", hookInfoJSONObject),
                JsonUtil.getRawString("passive", hookInfoJSONObject),
                JsonUtil.getInt("status", hookInfoJSONObject),
                JsonUtil.getRawString("extend1", hookInfoJSONObject),
                JsonUtil.getRawString("extend2", hookInfoJSONObject));
            hookInfo.setHide(JsonUtil.getBoolean("isHide", hookInfoJSONObject));
        }

        return hookInfo;
    }

    public static List<HookInfo> createHookList(JSONArray jsonArray){
        List<HookInfo> hookInfos = null;
        // A null or empty array returns null rather than an empty list.
        int count = jsonArray != null ? jsonArray.length() : 0;


        if (count > 0){
            hookInfos = new ArrayList<>();
            for (int i = 0; i < count; i++){
                // When getObject gives null, createHookInfo returns null and that null is still
                // added, so the list keeps one entry per index.
                JSONObject hookJSONObject = JsonUtil.getObject(i, jsonArray);
                HookInfo hookInfo = createHookInfo(hookJSONObject);

                hookInfos.add(hookInfo);
            }


        }
        return hookInfos;
    }

    /**
     * A null list gives "[]". Each item's toString is parsed back into an object so the array
     * holds objects, not quoted strings.
     */
    public static String getHookListStr(List<HookInfo> hookInfos){
        JSONArray jsonArray = new JSONArray();
        int count = hookInfos != null ? hookInfos.size() : 0;

        for (int i = 0 ; i < count; i++){
            HookInfo hookInfo = hookInfos.get(i);
            JSONObject jsonObject = JsonUtil.GetJsonObject(hookInfo.toString());
            jsonArray.put(jsonObject);
        }

        return jsonArray.toString();
    }

}
