/*
 * Shows a one-to-one message thread with the user id in uidAim. That user is either the feedback
 * contact (the default, built locally) or a user passed in the intent and fetched from the server.
 * On start, messages stored in messageInfoDao for that id go in through addHeadList, then
 * getNewMessage pulls new ones from the server, saves them, marks the contact read and appends
 * them. Sending goes through HttpUtil.sendMessages, and its reply is handled the same way.
 * Scrolling to the top while idle prepends older stored messages, read at offset start, which the
 * adapter keeps equal to its list size.
 */
package com.lanlenia.pokermemory.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.MessageInfo;
import com.lanlenia.pokermemory.dao.UserInfo;
import com.lanlenia.pokermemory.i.InterfaceObj;
import com.lanlenia.pokermemory.utils.HttpUtil;
import com.lanlenia.pokermemory.utils.StringUtil;
import com.lanlenia.pokermemory.utils.TimeUtil;
import com.lanlenia.pokermemory.utils.ToastUtil;
import com.lanlenia.pokermemory.widget.LoadMoreView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMessageActivity extends BaseActivity {

    private EditText etContent;
    private Button btnSend;
    private ListView listView;
    private LoadMoreView loadMoreView;
    private MyAdapter adapter;

    /**
     * Starts as the feedback contact's id; initDatas replaces it with the "uid" extra when the
     * screen is not in feedback mode.
     */
    private int uidAim = UserInfo.UID_SEC;
    private UserInfo user = null;
    private boolean isFeedback = true;
    /**
     * Offset for the next page of stored messages, reset to the adapter's list size by both append
     * and addHeadList.
     */
    private int start = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_message);
        init();
    }

    private void init() {
        initViews();
        initListens();
        initDatas();
    }

    private void initViews() {
        etContent = findViewById(R.id.etContent);
        btnSend = findViewById(R.id.btnSend);
        listView = findViewById(R.id.listView);

        loadMoreView = new LoadMoreView(this);
        listView.addHeaderView(loadMoreView);
    }

    private void initListens() {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etContent.getText().toString();
                // Blank input is rejected before the length check; the 150 limit counts String
                // length, so UTF-16 units.
                if(StringUtil.isBlank(content)){
                    ToastUtil.showShort(ChatMessageActivity.this, "发送内容不能为空");
                } else if(content.length()>150){
                    ToastUtil.showShort(ChatMessageActivity.this, "内容不能超过150个字");
                } else {
                    HttpUtil.sendMessages(uidAim, content, new InterfaceObj() {
                        @Override
                        public void onComplete(Object object) {
                            etContent.setText("");
                            // The server's reply is saved locally first, so it is also in the
                            // store for later paging, then appended at the bottom.
                            List<MessageInfo> list = MessageInfo.createList((JSONArray)object);
                            GlobalVars.messageInfoDao.save(list);
                            GlobalVars.userInfoDao.markRead(uidAim);
                            adapter.append(list);
                        }
                    });
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads only when scrolling has stopped, the header LoadMoreView at position 0 is
                // visible, and the last page was full.
                if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&view.getFirstVisiblePosition()==0&&!loadMoreView.isNoMore()){
                    adapter.addHeadList(GlobalVars.messageInfoDao.getMessages(uidAim, start));
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void initDatas() {
        adapter = new MyAdapter(this);
        listView.setAdapter(adapter);

        // A missing extra counts as feedback mode.
        isFeedback = getIntent().getBooleanExtra("feedback", true);
        if(isFeedback){
            ((TextView)findViewById(R.id.tvTitle)).setText("意见反馈");
            // The feedback contact's profile is built here with a fixed avatar and nickname, so no
            // server request is needed for it.
            user = new UserInfo();
            user.setAvatar("avatar_0");
            user.setNickname("小怡");
            user.setUid(uidAim);
            adapter.addHeadList(GlobalVars.messageInfoDao.getMessages(user.getUid(), 0));
            getNewMessage();
        } else {
            uidAim = getIntent().getIntExtra("uid", uidAim);
            // Local messages and getNewMessage wait for this callback, so user is set before any
            // row is drawn with its avatar.
            HttpUtil.getUserInfo(uidAim, new InterfaceObj() {
                @Override
                public void onComplete(Object object) {
                    user = UserInfo.createData((JSONObject)object);
                    ((TextView)findViewById(R.id.tvTitle)).setText(user.getNickname());
                    adapter.addHeadList(GlobalVars.messageInfoDao.getMessages(user.getUid(), 0));
                    getNewMessage();
                }
            });
        }
    }

    private void getNewMessage(){
        HttpUtil.getMessages(uidAim, new InterfaceObj() {
            @Override
            public void onComplete(Object object) {
                List<MessageInfo> list = MessageInfo.createList((JSONArray)object);
                GlobalVars.messageInfoDao.save(list);
                GlobalVars.userInfoDao.markRead(uidAim);
                adapter.append(list);
            }
        });
    }


    class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<MessageInfo> list;

        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list==null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list==null ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MessageInfo data = list.get(position);
            // A message is "mine" when its sender id equals the current user's id, which picks the
            // outgoing or incoming row layout and avatar.
            boolean isMine = data.getUidFrom()==GlobalVars.getCurrentUser().getUid();
            convertView = inflater.inflate(isMine ? R.layout.item_message_to : R.layout.item_message_from, parent, false);

            // Incoming rows use the activity's user field, the other party in this thread.
            UserInfo user = isMine ? GlobalVars.getCurrentUser() : ChatMessageActivity.this.user;

            TextView tvContent = (TextView)convertView.findViewById(R.id.tvContent);
            tvContent.setText(data.getContent());

            ImageView ivAvatar = (ImageView)convertView.findViewById(R.id.ivAvatar);
            // The avatar string is a drawable resource name, resolved to an id through
            // getIdentifier.
            Glide.with(ChatMessageActivity.this).load(getResources().getIdentifier(user.getAvatar(), "drawable", getPackageName())).into(ivAvatar);

            TextView tvTime = convertView.findViewById(R.id.tvTime);
            // A time label shows on the first row or when more than 60000 ms have passed since the
            // previous message; 12:00:00 then 12:00:45 hides it, 12:02:00 shows it.
            if(position==0||data.getCreateTime()-list.get(position-1).getCreateTime()>1000*60l){
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText(TimeUtil.formatNotHour.format(new Date(data.getCreateTime())));
            } else {
                tvTime.setVisibility(View.GONE);
            }

            return convertView;
        }

        public List<MessageInfo> getList() {
            return list;
        }

        /**
         * Adds new messages at the end and scrolls to the bottom; with the header at list position
         * 0, position getCount() is the last message.
         */
        public void append(List<MessageInfo> list) {
            if(this.list==null){
                this.list = new ArrayList<MessageInfo>();
            }
            this.list.addAll(list);
            start = this.list.size();
            notifyDataSetChanged();
            listView.setSelection(getCount());
        }

        public void addHeadList(List<MessageInfo> addList) {
            // A page of 20 or more may have older messages behind it; fewer, or null, marks the
            // list as complete and stops scroll loading. 20 keeps loading on; 7 stops it.
            if(addList!=null&&addList.size()>=20){
                loadMoreView.setNoMore(false);
            } else {
                loadMoreView.setNoMore(true);
            }
            int added = addList==null ? 0 : addList.size();
            if(this.list!=null){
                if(addList!=null){
                    // Prepends by appending the current rows to addList and adopting it as the
                    // list, so the caller's list is changed.
                    addList.addAll(this.list);
                    this.list = addList;
                }
            } else {
                this.list = addList;
            }

            start = this.list==null ? 0 : this.list.size();
            notifyDataSetChanged();
            // Because the header takes position 0, position added is the last newly loaded
            // message; loading 20 selects adapter index 19, just above the rows shown before.
            if(added>0){
                listView.setSelection(added);
            }
        }

    }

}
