/*
 * Lists the stored contacts with avatar, last message, unread count and relative time. Rows come
 * from userInfoDao. On each resume, the unread list is fetched from the server, each returned user
 * is written to userInfoDao, and the list is reloaded from there. Tapping a row, or entering a
 * numeric user id through the "+" button, opens ChatMessageActivity with feedback set to false and
 * that id.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.UserInfo;
import com.lanlenia.pokermemory.i.InterfaceObj;
import com.lanlenia.pokermemory.utils.DialogUtil;
import com.lanlenia.pokermemory.utils.HttpUtil;
import com.lanlenia.pokermemory.utils.TimeUtil;

import java.util.List;

import org.json.JSONArray;

public class ContactActivity extends BaseActivity {

    private ListView listView;
    private TextView tvRight;
    private MyAdapter adapter;

    /**
     * One holder field shared by all rows, reassigned on every getView call.
     */
    private Holder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        init();
    }

    private void init() {
        initViews();
        initDatas();
        initListens();
    }

    private void initViews() {
        ((TextView)findViewById(R.id.tvTitle)).setText("反馈消息");
        tvRight = findViewById(R.id.tvRight);
        tvRight.setVisibility(View.VISIBLE);
        // The "+" is padded with wide spaces, which enlarges the tap area of the title bar button.
        tvRight.setText("　+　");
        listView = findViewById(R.id.listView);
    }

    private void initDatas() {
        adapter = new MyAdapter(this);
        listView.setAdapter(adapter);

        // Shows the stored contacts at once, before onResume's server refresh arrives.
        adapter.setList(GlobalVars.userInfoDao.getContactsList());
    }

    private void initListens() {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.showInputDialog(ContactActivity.this, "增加联系人", "用户ID", new InterfaceObj() {
                    @Override
                    public void onComplete(Object object) {
                        // Input is trimmed and parsed; text that is not a number, or that is
                        // outside the int range, is ignored and nothing opens.
                        String uidAim = ((String) object).trim();
                        int uid;
                        try {
                            uid = Integer.parseInt(uidAim);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        Intent i = new Intent(ContactActivity.this, ChatMessageActivity.class);
                        // feedback false makes ChatMessageActivity use the "uid" extra and fetch
                        // that user's profile from the server.
                        i.putExtra("feedback", false);
                        i.putExtra("uid", uid);
                        startActivity(i);
                    }
                });
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(ContactActivity.this, ChatMessageActivity.class);
                i.putExtra("feedback", false);
                // This list has no header view, so the click position is the adapter index.
                i.putExtra("uid", adapter.getList().get(position).getUid());
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from a chat, so unread counts cleared there
        // show up here.
        HttpUtil.getUnreadList(new InterfaceObj() {
            @Override
            public void onComplete(Object object) {
                List<UserInfo> list = UserInfo.createList((JSONArray)object);
                int size = list!=null ? list.size() : 0;
                // An empty or null reply still reloads from the store, so local changes such as
                // contacts marked read still appear.
                if(size<1){
                    adapter.setList(GlobalVars.userInfoDao.getContactsList());
                    return;
                }

                for(int i=0;i<size;i++){
                    // Each server entry is written into the store; the rows shown are always
                    // rebuilt from the store, not taken from this reply.
                    GlobalVars.userInfoDao.update(list.get(i));
                }
                adapter.setList(GlobalVars.userInfoDao.getContactsList());
            }
        });
    }


    @Override
    public void onBackPressed() {
        finish();
    }


    class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<UserInfo> list;

        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list!=null ? list.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return list!=null ? list.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            if(convertView==null){
                convertView = inflater.inflate(R.layout.item_contact, viewGroup, false);
                holder = new Holder();

                holder.ivAvatar = convertView.findViewById(R.id.ivAvatar);
                holder.tvUnread = convertView.findViewById(R.id.tvUnread);
                holder.tvName = convertView.findViewById(R.id.tvName);
                holder.tvContent = convertView.findViewById(R.id.tvContent);
                holder.tvTime = convertView.findViewById(R.id.tvTime);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            UserInfo data = list.get(position);

            // The avatar string is a drawable resource name, resolved to an id through
            // getIdentifier.
            Glide.with(ContactActivity.this).load(getResources().getIdentifier(data.getAvatar(), "drawable", getPackageName())).into(holder.ivAvatar);
            holder.tvContent.setText(data.getMessage());
            holder.tvName.setText(data.getNickname());
            holder.tvUnread.setText(Integer.toString(data.getCount()));
            // The unread badge is hidden when the count is zero.
            holder.tvUnread.setVisibility(data.getCount()>0 ? View.VISIBLE : View.GONE);

            holder.tvTime.setText(TimeUtil.getTimeDiffStr(data.getCreateTime()));

            return convertView;
        }

        public List<UserInfo> getList() {
            return list;
        }

        /**
         * Keeps the given list itself rather than a copy, then redraws.
         */
        public void setList(List<UserInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

    }

    class Holder {
        ImageView ivAvatar;
        TextView tvUnread;
        TextView tvName, tvContent;
        TextView tvTime;
    }

}
