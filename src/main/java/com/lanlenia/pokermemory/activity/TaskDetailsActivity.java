/*
 * Intro screen for a training type taken from the intent's "type" extra, with three checkboxes for
 * what each card shows. Start launches PokerReadActivity with the type and a bit mask built from
 * the checkboxes. The list below shows today's task records from GlobalVars.todayTaskInfo. It is
 * refreshed in onResume, so records added during a session appear on return.
 */
package com.lanlenia.pokermemory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.adapter.TaskRecordAdapter;
import com.lanlenia.pokermemory.dao.UnitInfo;

public class TaskDetailsActivity extends BaseActivity {
    private TextView tvDes;
    private Button btnStart;
    private CheckBox cbImage, cbText, cbLink;
    private ListView listView;
    private int type;
    private TaskRecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_details);
        init();
    }

    private void init() {
        initViews();
        initDatas();
        initListens();
    }

    private void initViews() {
        cbImage = (CheckBox) findViewById(R.id.cbImage);
        cbText = (CheckBox) findViewById(R.id.cbText);
        cbLink = (CheckBox) findViewById(R.id.cbLink);
        listView = (ListView) findViewById(R.id.listView);
        btnStart = (Button) findViewById(R.id.btnStart);
        tvDes = (TextView) findViewById(R.id.tvDes);
    }

    private void initDatas() {
        // Type 1 is reading and type 3 is linking. Any other value leaves the title and
        // description empty but is still passed on to PokerReadActivity.
        type = getIntent().getIntExtra("type", 1);
        String title = "", des = "";
        switch (type) {
            case 1:
                title = "读牌训练";
                des = "　　目标：完全熟悉52张牌的编码，30秒内完成读牌。\n\n　　训练：前期可以不追求速度尽可能的清晰的回忆出牌编码所对应的图像";
                break;
            case 3:
                title = "联结训练";
                des = "　　目标：快速牢固实现两张牌的联结\n\n　　训练：前期可以不追求速度，以夸张、搞笑、破坏等方式使两张牌建立牢固的关系";
                break;
        }
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        tvDes.setText(des);
        adapter = new TaskRecordAdapter(this);
        listView.setAdapter(adapter);//在这里不设置数据源
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is filled only when today's info and its list both exist; otherwise it keeps
        // its previous contents. The records are today's, whatever the type.
        if (adapter != null && GlobalVars.todayTaskInfo != null && GlobalVars.todayTaskInfo.getList() != null)
            adapter.setList(GlobalVars.todayTaskInfo.getList());
    }

    private void initListens() {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unit's display bits: image, text and link
                int status = 0;
                // Checking image and link but not text gives STATUS_IMAGE | STATUS_LINKPOINT. With
                // nothing checked the status is 0.
                status |= cbImage.isChecked() ? UnitInfo.STATUS_IMAGE : 0;
                status |= cbText.isChecked() ? UnitInfo.STATUS_WORD : 0;
                status |= cbLink.isChecked() ? UnitInfo.STATUS_LINKPOINT : 0;
                Intent intent = new Intent(TaskDetailsActivity.this, PokerReadActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("status", status);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
