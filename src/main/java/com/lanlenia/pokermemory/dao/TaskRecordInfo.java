/*
 * Daily task summary extending CalendarInfo: it keeps the list of TaskItemInfo steps, their JSON
 * form in data, and counts of read, position, think and finish steps. setDate fills the inherited
 * year, month, day and rest fields, and setThinkNum recomputes rest against the targets in
 * GlobalVars. addItem appends a step, refreshes data and the counts, and persists the record
 * through GlobalVars.taskRecordInfoDao.
 */
package com.lanlenia.pokermemory.dao;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.utils.JsonUtil;
import com.lanlenia.pokermemory.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class TaskRecordInfo extends CalendarInfo {
    private String date;
    private int status;
    private int readNum;
    private int thinkNum;
    private int posNum;
    private int finishNum;
    private String data;
    private List<TaskItemInfo> list;

    public TaskRecordInfo(int year, int month, int day, String info) {
        super(year, month, day, info);
    }

    public TaskRecordInfo() {

    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
        if(StringUtil.isNotBlank(date)){
            // The text is split on '-' and needs at least three parts, read as year, month and
            // day; a non-numeric part makes Integer.parseInt throw NumberFormatException. A later
            // setThinkNum call overwrites the rest value set here.
            String[] time = date.split("-");
            if(time != null && time.length > 2){
                this.year = Integer.parseInt(time[0]);
                this.month = Integer.parseInt(time[1]);
                this.day = Integer.parseInt(time[2]);
                this.rest = 1;
            }
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getReadNum() {
        return readNum;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public int getThinkNum() {
        return thinkNum;
    }

    public void setThinkNum(int thinkNum) {
        this.thinkNum = thinkNum;
        // rest is 1 only when thinkNum and readNum reach the daily targets. readNum must be set
        // before this call.
        this.rest = thinkNum<GlobalVars.thinkNum||readNum<GlobalVars.readNum?0:1;
    }

    public int getPosNum() {
        return posNum;
    }

    public void setPosNum(int posNum) {
        this.posNum = posNum;
    }

    public int getFinishNum() {
        return finishNum;
    }

    public void setFinishNum(int finishNum) {
        this.finishNum = finishNum;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
        // Replaces the list with the parsed items but leaves the counters unchanged; if
        // GetJSONArray yields null, the list becomes empty.
        setList(TaskItemInfo.createList(JsonUtil.GetJSONArray(data)));
    }

    public List<TaskItemInfo> getList() {
        return list;
    }

    public void setList(List<TaskItemInfo> list) {
        this.list = list;
    }

    private void statistics(TaskItemInfo item){
        if(item != null){
            // TYPE_SPECIAL and any unknown type change no counter. Counters are incremented
            // directly, so rest is not recomputed as it is in setThinkNum.
            switch (item.getType()){
                case TaskItemInfo.TYPE_READ:
                    readNum++;
                    break;
                case TaskItemInfo.TYPE_POSITION:
                    posNum++;
                    break;
                case TaskItemInfo.TYPE_THINK:
                    thinkNum++;
                    break;
                case TaskItemInfo.TYPE_FINISH:
                    finishNum++;
                    break;
            }
        }
    }

    public void addItem(TaskItemInfo item){
        if(item != null) {
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(item);
            // data is rebuilt from the whole list after each append so that it matches the list
            // when the record is saved.
            data = TaskItemInfo.listToStr(list);
            statistics(item);
            GlobalVars.taskRecordInfoDao.update(this);
        }
    }

}
