/*
 * Lists place sets, starting with GlobalVars.positionInfoList, and opens PositionCreateActivity to
 * create one or browse a tapped one. A long press on a row that is not custom offers a re-download
 * through that row's MaskDownloadView. Each onResume fetches the server list and merges it with
 * the local one. Entries whose hook is not in positionInfoDao.hookMap are added to a copy of the
 * local list, while matching local entries get setBase(false), and the sorted result replaces the
 * adapter's list. On destroy, the time spent here is saved and uploaded as a training record.
 */
package com.lanlenia.pokermemory.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.PositionInfo;
import com.lanlenia.pokermemory.dao.TrainTimeInfo;
import com.lanlenia.pokermemory.i.InterfaceObj;
import com.lanlenia.pokermemory.utils.DialogUtil;
import com.lanlenia.pokermemory.utils.HttpUtil;
import com.lanlenia.pokermemory.widget.MaskDownloadView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class PositionBrowseActivity extends BaseActivity {
    /**
     * Scratch reference reassigned on every getView call; the long-press listener reads the row's
     * own Holder from its tag instead.
     */
    private Holder holder;
    private MyAdapter adapter;
    private ListView listView;
    private TextView tvTitle,tvRight;
    private long startTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_browse);
        init();
        // The timer starts after the layout and data are set up; onDestroy measures from here.
        startTime = System.currentTimeMillis();
    }

    private void init() {
        initViews();
        initListens();
        // The listeners read adapter only when an event fires, so creating it after them is fine.
        initDatas();
    }

    private void initViews() {
        tvTitle = findViewById(R.id.tvTitle);
        tvRight = findViewById(R.id.tvRight);
        tvRight.setText("创建");
        tvRight.setVisibility(View.VISIBLE);
        listView = findViewById(R.id.listView);
    }

    private void initListens() {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PositionBrowseActivity.this,PositionCreateActivity.class);
                intent.putExtra("type",PositionCreateActivity.TYPE_CREATE);
                startActivity(intent);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PositionBrowseActivity.this,PositionCreateActivity.class);
                intent.putExtra("type",PositionCreateActivity.TYPE_BROWSE);
                // Passes the entry at the tapped row of whichever list the adapter shows now,
                // local or merged.
                intent.putExtra("data",adapter.getList().get(position));
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                Holder holder = (Holder) view.getTag();
                final MaskDownloadView loadView = holder.loadView;
                final PositionInfo positionInfo = adapter.getList().get(position);
                // The re-download prompt appears only when the row has a download view and that
                // view is GONE, and not for a custom place, which has nothing to download.
                if (loadView!=null && loadView.getVisibility()==View.GONE && !positionInfo.isCustom()){
                    DialogUtil.showTwoBtnDialog(view.getContext(), "提示", "如果地点桩出现无法打开的情形可以重新下载", "取消", "下载", null, new InterfaceObj() {
                        @Override
                        public void onComplete(Object data) {
                            // The entry is the one pressed, even if a refresh has reordered the
                            // list since.
                            loadView.setData(positionInfo);
                            loadView.downloadFile();
                        }
                    },true);
                }
                // Returning true consumes the long press, so no item click follows it, whether or
                // not the dialog appeared.
                return true;
            }
        });
    }

    private void initDatas() {
        tvTitle.setText("地点桩");
        adapter = new MyAdapter(this);
        listView.setAdapter(adapter);
        // At first the adapter shows the global list object itself, until the first refresh swaps
        // in a merged copy.
        adapter.setList(GlobalVars.positionInfoList);
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        HttpUtil.getPositionList(new InterfaceObj() {
            @Override
            public void onComplete(Object data) {
                // The server data is cast to JSONArray; a null result from createList is treated
                // as an empty list.
                List<PositionInfo> list = PositionInfo.createList((JSONArray) data);
                List<PositionInfo> result = new ArrayList<>();
                // A new list is built, so the global list is not resized, though setBase still
                // changes the shared local entries.
                result.addAll(GlobalVars.positionInfoList);
                int size = list!=null?list.size():0;
                for (int i=0;i<size;i++){
                    PositionInfo positionInfo = list.get(i);
                    // Matching uses the hook string as the key: a server entry whose hook is
                    // already known locally is not added again, and the local one is marked not
                    // base.
                    if (!GlobalVars.positionInfoDao.hookMap.containsKey(positionInfo.getHook())){
                        result.add(positionInfo);
                    }else{
                        GlobalVars.positionInfoDao.hookMap.get(positionInfo.getHook()).setBase(false);
                    }
                }
                // The order comes from PositionInfo's natural ordering, so local and server
                // entries are mixed rather than listed in two groups.
                Collections.sort(result);
                // setList also calls notifyDataSetChanged, so the ListView redraws with the merged
                // list.
                adapter.setList(result);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The refresh runs on every return to this screen as well as on the first start, so the
        // merge is redone each time from the local list.
        refreshData();
    }

    @Override
    protected void onDestroy() {
        // Duration in milliseconds since onCreate finished its setup, cast to int.
        long diff = System.currentTimeMillis()-startTime;
        TrainTimeInfo trainTimeInfo = new TrainTimeInfo("地点桩",(int)diff,new Date().getTime());
        //保存
        GlobalVars.trainTimeInfoDao.save(trainTimeInfo);
        //上传记录到服务器
        HttpUtil.sendTrainTimeData(trainTimeInfo,null);
        //下载任务的名字
        MaskDownloadView.currentName = null;
        super.onDestroy();
    }

    class Holder {
        TextView tvName,tvTip,tvData;
        MaskDownloadView loadView;
    }

    class MyAdapter extends BaseAdapter {
        private List<PositionInfo> list;
        private LayoutInflater inflater;

        public MyAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list != null ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = inflater.inflate(R.layout.item_position_browse, parent, false);
                holder = new Holder();
                holder.tvName = view.findViewById(R.id.tvName);
                holder.tvTip = view.findViewById(R.id.tvTip);
                holder.tvData = view.findViewById(R.id.tvData);
                holder.loadView = view.findViewById(R.id.loadView);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            PositionInfo info = list.get(position);
            holder.tvName.setText(info.getHook());
            holder.tvData.setText(info.getData());
            if (info.isCustom()){
                // A custom set has nothing to download, so its tip is shown only while it is
                // incomplete, and the download view is hidden.
                holder.tvTip.setVisibility(info.isComplete()?View.GONE:View.VISIBLE);
                holder.loadView.setVisibility(View.GONE);
            }else{
                holder.tvTip.setVisibility(View.GONE);
                // For sets that are not custom, this adapter leaves the download view's visibility
                // to MaskDownloadView once it is given the entry.
                holder.loadView.setData(info);
            }
            return view;
        }

        public List<PositionInfo> getList() {
            return list;
        }

        public void setList(List<PositionInfo> list) {
            this.list = list;
            // Replacing the list always triggers a redraw.
            notifyDataSetChanged();
        }
    }
}
