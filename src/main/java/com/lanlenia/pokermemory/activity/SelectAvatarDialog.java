/*
 * A dialog-style activity that shows a grid of 12 built-in avatars, from avatar_1 to avatar_12,
 * and highlights the one the user already has. Tapping an item highlights it and resets the
 * previous one. After 200 ms it stores the item's tag as the user's avatar, marks the user
 * STATUS_NOT_SEND, updates the DAO, calls HttpUtil.updataProfiles and closes. The adapter sets the
 * tag on each cell, and this is the value the save step reads.
 */
package com.lanlenia.pokermemory.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.UserInfo;
import com.lanlenia.pokermemory.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 头像选择
 */

public class SelectAvatarDialog extends BaseActivity {

    private GridView gridView;
    private MyAdapter adapter;

    /**
     * This holds the cell that is highlighted now, so the next selection can reset its background.
     */
    private View currentAvatar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_avatar);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        init();
    }

    // 初始化
    private void init() {
        initViews();
        initListens();
        initDatas();
    }

    // 初始化界面组件
    private void initViews() {
        gridView = (GridView) findViewById(R.id.gridView);
    }

    // 初始化监听器
    private void initListens() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap always saves; the false path is used only by the adapter to mark the
                // existing avatar.
                setCurrentAvatar(view,true);
            }
        });
    }

    // 初始化数据
    private void initDatas() {
        adapter = new MyAdapter(this);
        gridView.setAdapter(adapter);

        List<String> list = new ArrayList<>();
        // These names are drawable resource names; the profile screens resolve them the same way
        // with getIdentifier.
        for (int i = 0; i < 12; i++) {
            list.add("avatar_" + (i + 1));
        }
        adapter.setList(list);
    }

    public void setCurrentAvatar(final View view, final boolean isSave) {
        // 变色
        view.setBackgroundResource(R.drawable.item_shadow);
        // 修改当前头像
        if (isSave) {
            // currentAvatar is null when no cell matched the user's avatar, so there is nothing to
            // reset.
            if (currentAvatar != null) {
                currentAvatar.setBackgroundResource(R.drawable.item_shadow_padding);
            }
            // The save runs 200 ms later and reads the tag only then, after getView has already
            // set it on this cell.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GlobalVars.getCurrentUser().setAvatar((String) view.getTag());
                    GlobalVars.getCurrentUser().addStatus(UserInfo.STATUS_NOT_SEND);
                    GlobalVars.userInfoDao.update(GlobalVars.getCurrentUser());
                    HttpUtil.updataProfiles(null);
                    onBackPressed();
                }
            }, 200);
        }
        // This runs on both paths, so the adapter's marking also makes the existing avatar the one
        // reset on a later tap.
        currentAvatar = view;
    }

    // 关闭当前对话框，finish()
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    // 适配器
    class MyAdapter extends BaseAdapter {

        private List<String> list;
        private LayoutInflater inflater;

        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setList(List<String> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Until setList is called, the grid reports no items.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new cell is inflated on every call and the recycled view is not reused. Each time
            // the current avatar's cell is drawn again, it becomes currentAvatar.
            View v = inflater.inflate(R.layout.item_select_avatar, parent, false);
            // 显示头像
            ImageView ivAvatar = (ImageView) v.findViewById(R.id.ivAvatar);
            // The name is resolved to a drawable id in this package; a name with no matching
            // drawable gives id 0.
            ivAvatar.setImageResource(getResources().getIdentifier(list.get(position), "drawable", getPackageName()));
            // 显示是否是当前的头像
            if (list.get(position).equals(GlobalVars.getCurrentUser().getAvatar())) {
                setCurrentAvatar(v,false);
            }
            // 保存
            v.setTag(list.get(position));
            return v;
        }
    }

}
