/*
 * Shows the correct card answers and the user's answers side by side, paired by index, in a
 * double-line PokerListView. initDatas hands the adapter copies of GlobalVars.answerList and
 * GlobalVars.userAnswerList. Each row is a PokerVerticalViews given the correct entry and the
 * user's entry at the same position. removeItem drops a pair from both copies.
 */
package com.lanlenia.pokermemory.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.adapter.BaseAdapterExtend;
import com.lanlenia.pokermemory.dao.HookInfo;
import com.lanlenia.pokermemory.widget.PokerListView;
import com.lanlenia.pokermemory.widget.PokerVerticalViews;

import java.util.ArrayList;
import java.util.List;

/**
 * 错误查看界面
 */
public class CheckoutActivity extends BaseActivity {

    private PokerListView pokerList;
    private MyAdapter adapter;

    /**
     * One holder field shared by all rows; getView reassigns it on each call, so it only refers to
     * the row being bound.
     */
    private Holder holder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setContentView(R.layout.activity_checkout);

        initViews();
        initListens();
        initDatas();
    }

    private void initViews() {
        pokerList = findViewById(R.id.pokerList);
        pokerList.setDoubleLine(true);
    }

    private void initListens() {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initDatas() {
        ((TextView)findViewById(R.id.tvTitle)).setText("错误查看");

        adapter = new MyAdapter(this);
        // Copies, so removeItem leaves the global lists as they are.
        adapter.setListOrigin(new ArrayList<>(GlobalVars.answerList));
        adapter.setListCheck(new ArrayList<>(GlobalVars.userAnswerList));

        pokerList.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    class MyAdapter extends BaseAdapterExtend {

        private LayoutInflater inflater;
        private Context context;

        private List<HookInfo> listOrigin, listCheck;

        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        public void setListOrigin(List<HookInfo> list) {
            listOrigin = list;
        }

        public void setListCheck(List<HookInfo> list) {
            listCheck = list;
        }

        /**
         * Out-of-range positions are ignored. Both lists shrink, so the later rows stay paired.
         */
        @Override
        public void removeItem(int position) {
            if(position<0||position>=getCount()){
                return;
            }

            listOrigin.remove(position);
            listCheck.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The count follows the correct list alone, so any extra user answers past its end are
            // never shown.
            return listOrigin!=null ? listOrigin.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return listOrigin!=null ? listOrigin.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Rows are PokerVerticalViews built in code, not inflated; the holder is kept in the
            // view's tag for reuse.
            if(convertView==null){
                convertView = new PokerVerticalViews(context);
                holder = new Holder();
                holder.pokerView = (PokerVerticalViews) convertView;

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            HookInfo origin = listOrigin.get(position);
            HookInfo userAnswer = null;
            // When the user gave fewer answers than there are cards, later rows get null and show
            // the correct card with no answer.
            if(listCheck!=null&&listCheck.size()>position){
                userAnswer = listCheck.get(position);
            }
            holder.pokerView.setDatas(origin, userAnswer);

            return convertView;
        }
    }

    class Holder {

        PokerVerticalViews pokerView;
    }

}
