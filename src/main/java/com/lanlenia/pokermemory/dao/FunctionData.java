/*
 * Holds a function entry's type plus two counters, readNum and count, whose comparison decides
 * whether its tip counts as read. Only the position, ask and statistics types persist readNum, in
 * the function_data preferences under "function_" plus the type number. Other types start at zero
 * and keep it only in memory. Changing either counter asks the attached view, if any, to refresh
 * its tip.
 */
package com.lanlenia.pokermemory.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanlenia.pokermemory.MemoryApplication;
import com.lanlenia.pokermemory.widget.FunctionView;

public class FunctionData {

    public final static int TYPE_NONE = 0;
    public final static int TYPE_READ = -1;
    public final static int TYPE_THINK = -2;

    public final static int TYPE_POSITION = 1;
    public final static int TYPE_POKER = 2;
    public final static int TYPE_SCORE = 3;
    public final static int TYPE_SPECIAL = 4;
    public final static int TYPE_MORE = 5;
    public final static int TYPE_ASK = 6;
    public final static int TYPE_STATISTICS = 7;

    private FunctionView view;
    private int type;
    private int readNum;
    private int count;
    /**
     * Null for types that don't persist, which setReadNum checks before writing.
     */
    SharedPreferences sp;

    public FunctionData(int type) {
        this.type = type;

        if (type == TYPE_POSITION || type == TYPE_ASK || type == TYPE_STATISTICS){
            sp = MemoryApplication.instance.getSharedPreferences("function_data", Context.MODE_PRIVATE);
            readNum = sp.getInt("function_" + type , 0);
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isRead(){
        // Read once readNum reaches count; a new entry with both at zero counts as read.
        return readNum >= count;
    }

    public FunctionView getView() {
        return view;
    }

    public void setView(FunctionView view) {
        this.view = view;
    }

    public int getReadNum() {
        return readNum;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
        if (sp != null)
            sp.edit().putInt("function_" + type , readNum).apply();
        if (view != null)
            view.refreshTip();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        if (view != null)
            view.refreshTip();
    }
}
