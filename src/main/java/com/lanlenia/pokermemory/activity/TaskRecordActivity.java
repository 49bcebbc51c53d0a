/*
 * Displays the activity_task_record layout and nothing more. Its init steps are empty, so it loads
 * no data and sets no listeners.
 */
package com.lanlenia.pokermemory.activity;

import android.os.Bundle;

import com.lanlenia.pokermemory.R;

public class TaskRecordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_record);
        init();
    }

    /**
     * Same view, data, then listeners order as the other screens; each step has no code yet.
     */
    private void init() {
        initViews();
        initDatas();
        initListens();
    }

    private void initViews() {

    }

    private void initDatas() {

    }

    private void initListens() {

    }

}
