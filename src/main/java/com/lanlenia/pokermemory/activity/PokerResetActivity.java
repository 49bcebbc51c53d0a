/*
 * Runs a card-recall round in which the user rebuilds a 52-card order. Cards start in the lower
 * list and are moved into the upper answer list by tapping them. The upper list offers delete,
 * replace and insert from a three-button dialog. Replace and insert leave a hidden placeholder and
 * set the upper list's flag position, so the next lower tap fills that slot instead of appending.
 * Optional position labels follow the answer length, and a confirmed submit saves and uploads the
 * elapsed time and then opens ResultActivity.
 */
package com.lanlenia.pokermemory.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.adapter.BaseAdapterExtend;
import com.lanlenia.pokermemory.dao.HookInfo;
import com.lanlenia.pokermemory.dao.PositionInfo;
import com.lanlenia.pokermemory.dao.TrainTimeInfo;
import com.lanlenia.pokermemory.dao.UnitInfo;
import com.lanlenia.pokermemory.i.InterfaceObj;
import com.lanlenia.pokermemory.utils.DialogUtil;
import com.lanlenia.pokermemory.utils.HttpUtil;
import com.lanlenia.pokermemory.widget.PokerListView;
import com.lanlenia.pokermemory.widget.PokerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PokerResetActivity extends BaseActivity {
    /**
     * Scratch reference shared by both adapters and reassigned on every getView call; it holds no
     * lasting state.
     */
    private Holder holder;
    private PokerListView pokerListUp,pokerListDown;
    private PokerView pokerTip;
    private TextView tvPos,tvRight;
    private MyAdapter adapterUp,adapterDown;
    /**
     * Round type from the intent: 4 loads the unit from GlobalVars.passList by index, other values
     * read it from the "info" extra, and 5 marks a custom round at submit.
     */
    private int type;
    /**
     * Milliseconds carried in from the intent; at submit they are added to this screen's own
     * elapsed time.
     */
    private long lastTimer;
    private int position;
    private List<String> posList;
    /**
     * Index into GlobalVars.positionInfoList choosing which position labels to show; defaults to
     * 0.
     */
    private int posIndex = 0;
    /**
     * listUp is the user's answer in order; listDown holds the cards not yet placed.
     */
    private List<HookInfo> listUp,listDown;
    private UnitInfo unitInfo;
    /**
     * Set at the end of initDatas; submit measures the round from here.
     */
    private long startTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setContentView(R.layout.activity_poker_reset);
        // Missing extras fall back to posIndex 0, type 4 and lastTimer 0.
        posIndex = getIntent().getIntExtra("posIndex",0);
        type = getIntent().getIntExtra("type",4);
        if (type==4){
            position = getIntent().getIntExtra("position",0);
            unitInfo = GlobalVars.passList.get(position);
        }else{
            unitInfo = (UnitInfo) getIntent().getSerializableExtra("info");
        }
        lastTimer = getIntent().getLongExtra("lastTimer",0);
        initViews();
        initDatas();
        initListens();
    }

    private void initViews() {
        pokerListUp = findViewById(R.id.pokerListUp);
        pokerListUp.setUp(true);
        pokerTip = findViewById(R.id.pokerTip);
        tvPos = findViewById(R.id.tvPos);
        pokerListDown = findViewById(R.id.pokerListDown);
        tvRight = findViewById(R.id.tvRight);
        tvRight.setVisibility(View.VISIBLE);
    }

    private void initDatas() {
        ((TextView) findViewById(R.id.tvTitle)).setText("复牌");
        tvRight.setText("提交");
        adapterUp = new MyAdapter(this);
        adapterDown = new MyAdapter(this);
        // A copy of the first 52 global cards, so removing from listDown leaves
        // GlobalVars.hookInfoList intact; subList needs at least 52 entries or it throws.
        listDown = new ArrayList<>(GlobalVars.hookInfoList.subList(0,52));
        listUp = new ArrayList<>();
        //保存用户答案
        GlobalVars.userAnswerList = listUp;
        adapterUp.setList(listUp);
        adapterDown.setList(listDown);
        pokerListUp.setAdapter(adapterUp);
        pokerListDown.setAdapter(adapterDown);
        // STATUS_POS turns on position labels taken from the selected PositionInfo, from the unit's
        // start position on.
        if (unitInfo.checkStatus(UnitInfo.STATUS_POS)){
            PositionInfo positionInfo = GlobalVars.positionInfoList.get(posIndex);
            posList = Arrays.asList(positionInfo.getPosArr());
            // Before any card is placed, the label is the one at the unit's start position.
            tvPos.setText(posList.get(unitInfo.getPosStart()));
            tvPos.setVisibility(View.VISIBLE);
        }else{
            tvPos.setVisibility(View.GONE);
        }
        //设置提示视图
        pokerTip.setShowImage(unitInfo.checkStatus(UnitInfo.STATUS_IMAGE));
        // The tip card shows the name centred when STATUS_WORD is set, while list rows use the
        // left style.
        pokerTip.setTypeName(unitInfo.checkStatus(UnitInfo.STATUS_WORD)?PokerView.TYPE_NAME_CENTER:0);
        //开始计时
        startTime = System.currentTimeMillis();
    }

    private void initListens() {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //提交 submit
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showTwoBtnDialog(PokerResetActivity.this, "提示", "是否确定提交", "取消", "确定", null, new InterfaceObj() {
                    @Override
                    public void onComplete(Object data) {
                        // Time on this screen since initDatas ran.
                        long diff = System.currentTimeMillis()-startTime;
                        Intent intent = new Intent(PokerResetActivity.this,ResultActivity.class);
                        String name = "";
                        // Type 4 records the training index, type 5 passes the unit on as a custom
                        // round, and any other type gets an empty name and neither extra.
                        if (type==4){
                            name = "训练_" + position;
                            intent.putExtra("position",position);
                        }else if(type==5){
                            intent.putExtra("isSpecial",true);
                            intent.putExtra("info",unitInfo);
                            name = "定制训练";
                        }
                        // The stored duration is this round's milliseconds plus lastTimer, cast to
                        // int. For example, 90000 plus 30000 gives 120000.
                        TrainTimeInfo trainTimeInfo = new TrainTimeInfo(name,(int)(diff+lastTimer),new Date().getTime());
                        //保存
                        GlobalVars.trainTimeInfoDao.save(trainTimeInfo);
                        //上传记录到服务器
                        HttpUtil.sendTrainTimeData(trainTimeInfo,null);
                        intent.putExtra("lastTimer",lastTimer);
                        startActivity(intent);
                        // Closing this screen after starting the result screen takes it off the
                        // back stack.
                        finish();
                    }
                },false);
            }
        });
        pokerListDown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each move changes the data list and then tells the PokerListView about the same
                // index, which keeps the two in step.
                HookInfo hookInfo = listDown.remove(position);
                pokerListDown.deleteItem(position);
                // A negative flag means no placeholder is waiting, so the card is appended.
                // Otherwise it overwrites the flagged slot, and the flag is cleared to -1 so the
                // following taps append again.
                if (pokerListUp.getFlagPos()<0){
                    listUp.add(hookInfo);
                    pokerListUp.addItem();
                }else{
                    listUp.set(pokerListUp.getFlagPos(),hookInfo);
                    pokerListUp.replaceItem(pokerListUp.getFlagPos());
                    pokerListUp.setFlagPos(-1);
                }
                updataPostion();
            }
        });
        pokerListDown.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The tip shows the long-pressed card; upRunnable, which every row's PokerView
                // holds, is what hides it again.
                pokerTip.setData(listDown.get(position));
                pokerTip.setVisibility(View.VISIBLE);
                return false;
            }
        });

        pokerListUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                DialogUtil.showThreeBtnDialog(PokerResetActivity.this, "选择一个操作", "删除", "替换", "插入", new InterfaceObj() {
                    @Override
                    public void onComplete(Object data) {
                        // Every action in the dialog calls Restoration before it changes the list.
                        pokerListUp.Restoration();
                        HookInfo hookInfo = listUp.remove(position);
                        pokerListUp.deleteItem(position);
                        listDown.add(hookInfo);
                        // listDown is kept in HookInfo's natural order, and indexOf then finds
                        // where the returned card landed so the view can add it at that index.
                        Collections.sort(listDown);
                        pokerListDown.addItem(listDown.indexOf(hookInfo));
                        updataPostion();
                    }
                }, new InterfaceObj() {
                    @Override
                    public void onComplete(Object data) {
                        pokerListUp.Restoration();
                        // Replace: the card returns to the lower list. Its upper slot keeps a
                        // hidden clone, at a position no card has, and is flagged, so the next
                        // tap in the lower list fills it.
                        HookInfo hookInfo = listUp.get(position);
                        HookInfo hookInfoFlag = hookInfo.clone();
                        hookInfoFlag.setPosition(-1);
                        listDown.add(hookInfo);
                        Collections.sort(listDown);
                        pokerListDown.addItem(listDown.indexOf(hookInfo));
                        hookInfoFlag.setHide(true);
                        listUp.set(position,hookInfoFlag);
                        pokerListUp.replaceItem(position);
                        pokerListUp.setFlagPos(position);
                        updataPostion();
                    }
                }, new InterfaceObj() {
                    @Override
                    public void onComplete(Object data) {
                        pokerListUp.Restoration();
                        // Insert: a hidden placeholder, at a position no card has, goes in before
                        // the tapped card and is flagged as the slot the next picked card fills.
                        HookInfo hookInfoFlag = new HookInfo(true);
                        hookInfoFlag.setPosition(-1);
                        listUp.add(position, hookInfoFlag);
                        pokerListUp.addItem(position);
                        pokerListUp.setFlagPos(position);
                        updataPostion();
                    }
                });
            }
        });
    }

    /**
     * Recomputes the position label from the current answer length after each change to listUp.
     */
    private void updataPostion() {
        if (unitInfo.checkStatus(UnitInfo.STATUS_POS)){
            // Two cards per position after the start position, e.g. 5 cards in the answer give
            // label index start + 2. Hidden placeholders count toward the size. Past the end of
            // posList the label is left unchanged.
            int labelIndex = unitInfo.getPosStart() + (listUp==null?0:listUp.size()/2);
            if (posList!=null && labelIndex<posList.size()){
                tvPos.setText(posList.get(labelIndex));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving always asks first, and the record is saved only on submit, so giving up saves no
        // time.
        DialogUtil.showTwoBtnDialog(PokerResetActivity.this, "提示", "是否放弃本次训练", "取消", "放弃", null, new InterfaceObj() {
            @Override
            public void onComplete(Object data) {
                finish();
            }
        },false);
    }

    class Holder {
        PokerView pokerView;
    }

    class MyAdapter extends BaseAdapterExtend {
        private List<HookInfo> list;
        private LayoutInflater inflater;

        public MyAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public void setList(List<HookInfo> list) {
            this.list = list;
        }

        @Override
        public void removeItem(int position){
            // Out-of-range indexes are ignored instead of throwing.
            if (position<0 || position>=getCount())return;
            list.remove(position);
            notifyDataSetChanged();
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
            // Only a freshly inflated row configures image and name style; recycled rows reuse
            // their Holder from the view tag.
            if (view == null) {
                view = inflater.inflate(R.layout.item_hook_browse, parent, false);
                holder = new Holder();
                holder.pokerView = view.findViewById(R.id.pokerView);
                holder.pokerView.setShowImage(unitInfo.checkStatus(UnitInfo.STATUS_IMAGE));
                holder.pokerView.setTypeName(unitInfo.checkStatus(UnitInfo.STATUS_WORD)?PokerView.TYPE_NAME_LEFT:0);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            HookInfo hookInfo = list.get(position);
            holder.pokerView.setData(hookInfo);
            // Every bound row gets the runnable that hides the tip card.
            holder.pokerView.upRunnable = upRunnable;
            return view;
        }
    }
    /**
     * Hides the enlarged tip card shown by a long press in the lower list.
     */
    private Runnable upRunnable = new Runnable() {
        @Override
        public void run() {
            pokerTip.setVisibility(View.GONE);
        }
    };
}
