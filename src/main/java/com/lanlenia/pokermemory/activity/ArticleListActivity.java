/*
 * Shows a list of articles fetched from the server beneath a fixed header image, and opens a
 * tapped article in WebActivity. initDatas attaches an empty adapter first. The HTTP callback then
 * converts the returned JSON array into ArticleInfo objects and passes them to the adapter's
 * setList, which refreshes the list. Because the header takes list position 0, the click handler
 * maps list positions to adapter indexes by subtracting one.
 */
package com.lanlenia.pokermemory.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.ArticleInfo;
import com.lanlenia.pokermemory.i.InterfaceObj;
import com.lanlenia.pokermemory.utils.HttpUtil;
import com.lanlenia.pokermemory.utils.ImageUtil;
import com.lanlenia.pokermemory.utils.JsonUtil;
import com.lanlenia.pokermemory.utils.ToastUtil;

import org.json.JSONArray;

import java.util.List;

public class ArticleListActivity extends BaseActivity {

    private ListView listView;
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);

        init();
    }

    private void init() {
        initViews();
        initDatas();
        initListens();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tvTitle)).setText("秘籍");
        listView = (ListView) findViewById(R.id.listView);
        // The header image is stretched with FIT_XY to the list width. AbsListView.LayoutParams is
        // used because children of a ListView need that type.
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.img_head);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(layoutParams);
        // After addHeaderView, every adapter row appears one position lower in click callbacks.
        listView.addHeaderView(imageView);
    }

    private void initDatas() {
        // The adapter is attached before the request, so getCount reports 0 rather than failing
        // while its list is still null.
        adapter = new MyAdapter(this);
        listView.setAdapter(adapter);

        HttpUtil.getArticleList(new InterfaceObj() {
            @Override
            public void onComplete(Object obj) {
                // A null result shows a network toast and leaves the list empty. Otherwise the
                // whole list is replaced in one setList call.
                if (obj == null) {
                    ToastUtil.showCenterShort(ArticleListActivity.this, "请查看网络是否正常");
                } else {
                    JSONArray array = JsonUtil.GetJSONArray((String) obj);
                    adapter.setList(ArticleInfo.createList(array));
                }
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
                // Position 0 is the header and is ignored. For example, list position 3 maps to
                // adapter index 2.
                if (position > 0) {
                    ArticleInfo articleInfo = adapter.getList().get(position - 1);
                    Intent intent = new Intent(ArticleListActivity.this, WebActivity.class);
                    // The ArticleInfo object is passed under the key "data", so ArticleInfo must
                    // be Serializable or Parcelable for putExtra to accept it.
                    intent.putExtra("data", articleInfo);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * A single Holder field is shared by all rows and reassigned in each getView call. It is
     * meaningful only for the row currently being bound.
     */
    private Holder holder;

    /**
     * Its list stays null until the first setList, and getCount and getItem guard for that case.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ArticleInfo> list;

        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public List<ArticleInfo> getList() {
            return list;
        }

        public void setList(List<ArticleInfo> list) {
            this.list = list;
            // Without this call the ListView would keep showing the old row count and contents.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are inflated and tagged with their Holder once. Recycled rows reuse the
            // tagged Holder instead of calling findViewById again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_article, parent, false);
                holder = new Holder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
                holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                holder.tvDetails = (TextView) convertView.findViewById(R.id.tvDetails);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            ArticleInfo articleInfo = list.get(position);
            holder.tvTitle.setText(articleInfo.getTitle());
            holder.tvAuthor.setText(articleInfo.getUserName());
            holder.tvDate.setText(articleInfo.getCreateTime());
            holder.tvDetails.setText(articleInfo.getDetails());
            // The image URL is built from the article's image value by ImageUtil.getUrlByMd5.
            // Glide loads it into the recycled ImageView, replacing any earlier load on that view.
            Glide.with(ArticleListActivity.this).
                    load(ImageUtil.getUrlByMd5(articleInfo.getImage())).into(holder.image);
            return convertView;
        }
    }

    class Holder {
        TextView tvTitle;
        TextView tvAuthor;
        TextView tvDate;
        TextView tvDetails;
        ImageView image;
    }
}
