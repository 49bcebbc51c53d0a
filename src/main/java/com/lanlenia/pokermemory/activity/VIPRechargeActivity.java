/*
 * Shows VIP membership goods in a list, lets the user pick one and starts a WeChat payment for it.
 * Views are looked up and listeners attached, then the goods are fetched over HTTP and given to
 * the inner adapter, and the first good becomes currentData. The selected row is tracked by
 * currentSelectd, which the item click listener and the adapter's getView share; getView marks the
 * first bound row when nothing is selected yet. Tapping pay asks the server for an order and turns
 * its JSON answer into a PayReq sent through the WeChat SDK. On each resume, a launch with isSkip
 * moves on to TrainSpecialActivity once the user is VIP.
 */
package com.lanlenia.pokermemory.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.GoodsInfo;
import com.lanlenia.pokermemory.i.InterfaceObj;
import com.lanlenia.pokermemory.utils.HttpUtil;
import com.lanlenia.pokermemory.utils.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VIPRechargeActivity extends BaseActivity {
    private ListView listView;
    private MyAdapter adapter;
    /**
     * Reassigned on every getView call, so it only holds the holder of the row bound most
     * recently.
     */
    private static Holder holder;

    private TextView tvMoney;// 金额
    private TextView tvPay;// 马上开通

    /**
     * Good whose id HttpUtil.pay receives; it starts as the first fetched item and then follows
     * each clicked row.
     */
    private GoodsInfo currentData;// 当前选中数据
    /**
     * Row view that currently shows as selected, null until getView or a click sets it; compared
     * by identity so a repeat tap on the same row does nothing.
     */
    private View currentSelectd = null;


    /**
     * Read from the launch intent's "isSkip" extra; when true, onResume leaves for
     * TrainSpecialActivity once the user is VIP.
     */
    private boolean isSkip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_recharge);
        init();
    }


    /**
     * Views must be found first, because initListens attaches to listView and tvPay and initDatas
     * sets the adapter on listView.
     */
    private void init() {
        initViews();
        initListens();
        initDatas();
    }


    private void initViews() {
        tvMoney = (TextView) findViewById(R.id.tvMoney);
        tvPay = (TextView) findViewById(R.id.tvPay);
        listView = (ListView) findViewById(R.id.listView);
    }


    private void initDatas() {
        ((TextView) findViewById(R.id.tvTitle)).setText("会员中心");
        isSkip = getIntent().getBooleanExtra("isSkip", false);

        // The adapter starts with no list, so getCount gives 0 until the fetch completes.
        adapter = new MyAdapter(this);
        listView.setAdapter(adapter);
        HttpUtil.getGoodsList(new InterfaceObj() {
            @Override
            public void onComplete(Object data) {
                List<GoodsInfo> list = GoodsInfo.createList((JSONArray) data);
                adapter.setList(list);
                // Pay uses the first good until the user taps a row.
                currentData = (GoodsInfo) list.get(0);
                // Deferred to the view's message queue so it runs after the list has taken the new
                // data.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setItemChecked(1, true);
                    }
                });
            }
        });
    }


    private void initListens() {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (currentSelectd == view) return;

                // The old row is cleared before the new one is marked, so only one row looks
                // selected.
                if (currentSelectd != null)
                    currentSelectd.setSelected(false);

                currentData = (GoodsInfo) adapter.getItem(position);
                // Prices are in hundredths: a price of 1800 shows as ￥18.
                tvMoney.setText("￥" + (currentData.getPrice() / 100));

                currentSelectd = view;
                currentSelectd.setSelected(true);
            }
        });


        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs with the server's answer to the pay request; a null result sends nothing to
                // WeChat.
                InterfaceObj callBack = new InterfaceObj() {
                    @Override
                    public void onComplete(Object data) {
                        JSONObject result = (JSONObject) data;
                        if (result != null) {
                            // The app id is registered before sending, then each PayReq field
                            // except the fixed app id and package value is copied from the
                            // server's JSON.
                            IWXAPI api = WXAPIFactory.createWXAPI(
                                    VIPRechargeActivity.this, null);
                            api.registerApp(GlobalVars.WX_APP_ID);

                            PayReq req = new PayReq();
                            req.appId = GlobalVars.WX_APP_ID;
                            req.partnerId = JsonUtil.getRawString("partnerId", result);
                            req.prepayId = JsonUtil.getRawString("prepayId", result);
                            req.packageValue = "Sign=WXPay";
                            req.nonceStr = JsonUtil.getRawString("nonceStr", result);
                            req.timeStamp = JsonUtil.getRawString("timeStamp", result);
                            req.sign = JsonUtil.getRawString("sign", result);

                            api.sendReq(req);
                        }
                    }
                };
                // Asks the server for an order for the selected good's id; the callback above
                // handles the reply.
                HttpUtil.pay(currentData.getId(), 0, callBack);
            }
        });
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the payment app; the callback reads the
        // VIP flag from the current user in GlobalVars.
        HttpUtil.getUserInfo(new InterfaceObj() {
            @Override
            public void onComplete(Object data) {
                if (isSkip && GlobalVars.getCurrentUser().isVip()) {
                    Intent intent = new Intent(VIPRechargeActivity.this, TrainSpecialActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /*------------------------
     * 内部类
     *------------------------*/

    class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<GoodsInfo> list;

        /**
         * Only the inflater is set here; the data arrives later through setList.
         */
        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list, before the fetch completes, counts as empty.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows carry their Holder as tag, so the view lookups and strike-through
            // setup run once per inflated view.
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.item_goods_vip, parent, false);
                holder.layout = convertView.findViewById(R.id.layout);

                holder.tvDuration = ((TextView) convertView.findViewById(R.id.tvDuration));

                holder.tvPriceShow = ((TextView) convertView.findViewById(R.id.tvPriceShow));
                holder.tvPriceShow.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                holder.tvPrice = ((TextView) convertView.findViewById(R.id.tvPrice));
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }


            GoodsInfo item = (GoodsInfo) list.get(position);
            holder.tvDuration.setText(item.getDuration() + "个月");
            holder.tvPrice.setText("￥" + (item.getPrice() / 100));
            holder.tvPriceShow.setText("￥" + (item.getPriceShow() / 100));
            // The struck-through price shows only when it is higher: priceShow 3000 and price 1800
            // show ￥30 crossed out beside ￥18; INVISIBLE keeps its space in the row.
            holder.tvPriceShow.setVisibility(item.getPriceShow() > item.getPrice() ? View.VISIBLE : View.INVISIBLE);

            // With no row selected yet, the first row bound claims the selection and sets the
            // total; the post applies the selected state again after the list finishes its current
            // pass.
            if (currentSelectd == null) {
                tvMoney.setText("￥" + (item.getPrice() / 100));
                holder.layout.setSelected(true);
                currentSelectd = convertView;
                convertView.post(new Runnable() {
                    @Override
                    public void run() {
                        currentSelectd.setSelected(true);
                    }
                });
            }
            return convertView;
        }

        /**
         * Replaces the data and redraws the list; the list is kept as given.
         */
        public void setList(List<GoodsInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    class Holder {
        View layout;
        TextView tvDuration;
        TextView tvPriceShow;
        TextView tvPrice;
    }
}
