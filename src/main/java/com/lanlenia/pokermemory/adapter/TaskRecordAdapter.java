/*
 * Binds a list of task records to list rows. Each row shows the task label with its duration, the
 * start time, an icon and which hint kinds were on. setList stores the list and triggers a redraw.
 * getCount and getItem treat a null list as empty, and getView is reached only while getCount is
 * above zero, so it reads the list directly. Rows are recycled through a Holder kept as the view
 * tag, so the child lookups run only when a row is first inflated.
 */
package com.lanlenia.pokermemory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.TaskItemInfo;
import com.lanlenia.pokermemory.dao.UnitInfo;
import com.lanlenia.pokermemory.utils.TimeUtil;

import java.util.Date;
import java.util.List;

public class TaskRecordAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Set only through setList. It is null until then, which getCount reports as zero rows.
     */
    private List<TaskItemInfo> list;

    /**
     * Shared by the rows of this adapter. getView reassigns it before each use, so it only ever
     * refers to the row being bound.
     */
    private Holder holder;

    /**
     * Keeps only the inflater; the list stays null until setList is called.
     */
    public TaskRecordAdapter(Context context) {
        inflater = LayoutInflater.from(context);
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
        // The id is just the position, so the same record gets a different id after the list
        // shifts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new Holder();
            // Passing parent with attachToRoot false applies the layout's params while leaving the
            // list view to add the row itself.
            convertView = inflater.inflate(R.layout.item_task_record, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            holder.tvDuration = (TextView) convertView.findViewById(R.id.tvDuration);
            // Storing the holder as the tag lets a recycled row skip the findViewById calls above.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        TaskItemInfo info = list.get(position);
        String taskName = "";
        // Every type except TYPE_THINK shows the read icon. Another type leaves the task name empty.
        int icoResId = R.drawable.icon_read;
        switch (info.getType()) {
            case TaskItemInfo.TYPE_READ:
                taskName = "读牌";
                break;
            case TaskItemInfo.TYPE_POSITION:
                taskName = "地点桩";
                break;
            case TaskItemInfo.TYPE_THINK:
                icoResId = R.drawable.icon_think;
                taskName = "联结";
                break;
            case TaskItemInfo.TYPE_FINISH:
                taskName = "完成";
                break;
        }
        // The duration is divided by 1000 and truncated before TimeUtil.getSeconds formats it, so
        // 65500 becomes 65, and the label is prefixed with the task name.
        holder.tvDuration.setText(taskName + "用时：" + TimeUtil.getSeconds((int) (info.getDuration() / 1000)));
        // The start value is taken as epoch milliseconds, the form Date expects.
        holder.tvTime.setText(TimeUtil.formatDefaultTime.format(new Date(info.getStartTimer())));
        holder.icon.setImageResource(icoResId);
        String status = null;
        // Each set bit appends a label, joined by "、", always in the order image, word, link. For
        // example, image and link give "图像、连接点".
        if (info.checkStatus(UnitInfo.STATUS_IMAGE)) {
            if (status == null) {
                status = "图像";
            } else {
                status += "、图像";
            }
        }
        if (info.checkStatus(UnitInfo.STATUS_WORD)) {
            if (status == null) {
                status = "文字";
            } else {
                status += "、文字";
            }
        }

        if (info.checkStatus(UnitInfo.STATUS_LINKPOINT)) {
            if (status == null) {
                status = "连接点";
            } else {
                status += "、连接点";
            }
        }
        // No bit set leaves status null, which gets the fixed "none" hint instead of an empty one.
        if (status == null) {
            holder.tvStatus.setText("提示：无");
        } else {
            holder.tvStatus.setText("提示：" + status);
        }
        return convertView;
    }

    public List<TaskItemInfo> getList() {
        return list;
    }

    public void setList(List<TaskItemInfo> list) {
        this.list = list;
        // Notifying makes the list view call getCount and getView again against the new list.
        notifyDataSetChanged();
    }

    class Holder {
        TextView tvTime;
        TextView tvStatus;
        TextView tvDuration;
        ImageView icon;
    }
}
