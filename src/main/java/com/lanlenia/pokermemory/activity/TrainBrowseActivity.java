/*
 * Shows every entry of the global hook list as a poker card in a grid that fades items in, and
 * opens the details screen for the tapped entry by its position. The list is shared through
 * GlobalVars, so onResume refreshes the grid to reflect edits made on the details screen. The time
 * between onCreate and onDestroy is recorded as one training-time entry, saved to the local
 * database and sent to the server.
 */
package com.lanlenia.pokermemory.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.HookInfo;
import com.lanlenia.pokermemory.dao.TrainTimeInfo;
import com.lanlenia.pokermemory.utils.HttpUtil;
import com.lanlenia.pokermemory.widget.PokerView;

import java.util.Date;
import java.util.List;

public class TrainBrowseActivity extends BaseActivity {

    private GridView gridView;
    private MyAdapter adapter;
    private TextView tvTitle;
    /**
     * One holder reference shared by the activity, reassigned on every getView call.
     */
    private Holder holder;
    /**
     * Set after init, so layout and adapter setup are not counted in the recorded time.
     */
    private long startTime = 0l;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_browse);
        init();
        startTime = System.currentTimeMillis();
    }

    private void init() {
        initViews();
        initListens();
        initDatas();
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.gridView);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
    }

    private void initListens() {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initDatas() {
        tvTitle.setText("总览-扑克桩");
        adapter = new MyAdapter<>(this, GlobalVars.hookInfoList);
        // Wraps the adapter for the fade-in effect; the wrapper must be given the grid before it
        // is set as the grid's adapter.
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);
        animationAdapter.setAbsListView(gridView);
        gridView.setAdapter(animationAdapter);
    }

    /**
     * Keeps the list as List<?> and casts each item to HookInfo in getView, so the list it is
     * given must hold only HookInfo items.
     */
    class MyAdapter<T> extends ArrayAdapter<T> {

        private LayoutInflater inflater;
        private Context context;
        private List<?> list;

        public MyAdapter(Context context, List<T> list) {
            super(list);
            this.context = context;
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {  // 如果bean还没有缓存，则创建
                convertView = inflater.inflate(R.layout.item_hook_browse, parent, false);
                holder = new Holder();
                holder.pokerView = (PokerView) convertView.findViewById(R.id.pokerView);
                holder.pokerView.setTypeName(PokerView.TYPE_NAME_CENTER);
                convertView.setTag(holder);
            } else {    //否则直接从缓存中读取
                holder = (Holder) convertView.getTag();
            }

            // Recycled views keep their old listener, so data and click target are rebound on
            // every call to match the current position.
            HookInfo info = (HookInfo) list.get(position);
            holder.pokerView.setData(info);
            holder.pokerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(TrainBrowseActivity.this, HookDetailsActivity.class);
                    // The position is passed instead of the item, so the details screen must read
                    // the same global list in the same order.
                    i.putExtra("position", position);
                    startActivity(i);
                }
            });
            return convertView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    class Holder {
        PokerView pokerView;
    }

    @Override
    protected void onDestroy() {
        // Milliseconds spent on this screen, for example 90000 for a 90-second visit, stored as an
        // int with the current time as the record time.
        long usedTime = System.currentTimeMillis() - startTime;
        TrainTimeInfo timeInfo = new TrainTimeInfo("扑克桩", (int) usedTime, new Date().getTime());
        GlobalVars.trainTimeInfoDao.save(timeInfo);    //存到数据库
        HttpUtil.sendTrainTimeData(timeInfo, null);    //上传
        super.onDestroy();
    }
}
