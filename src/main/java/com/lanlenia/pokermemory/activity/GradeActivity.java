/*
 * Shows stored practice records as a list and opens one for replay. init reads the position extra.
 * A negative value, which is the default -1 when the extra is absent, lists every record from
 * GlobalVars.recordInfoDao; any other value lists only that position's records. MyAdapter draws
 * each row. A tap decodes the record's answer and user-answer JSON into GlobalVars before starting
 * ResultActivity. Special records carry their own unit in their data JSON, while the others look
 * theirs up in GlobalVars.passList by pass number.
 */
package com.lanlenia.pokermemory.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.HookInfo;
import com.lanlenia.pokermemory.dao.RecordInfo;
import com.lanlenia.pokermemory.dao.UnitInfo;
import com.lanlenia.pokermemory.utils.JsonUtil;
import com.lanlenia.pokermemory.utils.TimeUtil;

import java.util.Date;
import java.util.List;

public class GradeActivity extends BaseActivity {

	private ListView listView;
	private MyAdapter adapter;
	/**
	 * Filter taken from the intent, where -1 means no filter so that all records are listed.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grade);
		init();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Rebuilds views, data and listeners from the new intent whenever one reaches an existing
		// instance.
		setIntent(intent);
		init();
	}

	private void init() {
		// Read before the data step because initDatas chooses its query from it; onNewIntent runs
		// this again, so a new position replaces the old list.
		position = getIntent().getIntExtra("position", -1);
		initViews();
		initDatas();
		initListens();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listView);
	}

	private void initDatas() {
		((TextView) findViewById(R.id.tvTitle)).setText("成绩");
		// A fresh adapter is built on each init, so rows from a previous intent are not carried
		// over.
		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
		adapter.setList(position < 0 ? GlobalVars.recordInfoDao.findAll() : GlobalVars.recordInfoDao.getRecordListByPos(position));
		adapter.notifyDataSetChanged();
	}

	private void initListens() {
		findViewById(R.id.btnBack).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RecordInfo recordInfo = adapter.getList()
						.get(position);

				// The two hook lists travel through GlobalVars rather than intent extras, and both
				// are replaced on every tap.
				GlobalVars.answerList = HookInfo
						.createHookList(JsonUtil.GetJSONArray(recordInfo
								.getAnswerJson()));
				GlobalVars.userAnswerList = HookInfo
						.createHookList(JsonUtil.GetJSONArray(recordInfo
								.getUserAnswerJson()));
				Intent intent = new Intent(GradeActivity.this,
						ResultActivity.class);
				// The cast stores the extra as a long; getLongExtra would not find the value if it
				// had been put as an int.
				intent.putExtra("lastTimer", (long)recordInfo.getDuration());
				// Under this key the pass number is sent, not the tapped row index.
				intent.putExtra("position", recordInfo.getPassNum());
				intent.putExtra("isHistory", true);
				// A special record has no unit in passList; it replays the unit stored with it.
				if (recordInfo.checkStatus(RecordInfo.STATUS_SPECIAL)) {
					intent.putExtra("isSpecial", true);
					intent.putExtra("info", UnitInfo.getUnitInfo(JsonUtil.GetJsonObject(recordInfo.getData())));
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * Both the hardware back key and btnBack end up here and simply finish the screen.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Scratch reference that getView points at whichever row it is binding; nothing in it is
	 * needed between calls.
	 */
	private static Holder holder;
	
	/**
	 * Holds the list reference given to setList without copying it; the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	class MyAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		private List<RecordInfo> list;

		public MyAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Before setList runs, the list is null and the view shows no rows.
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
			// Rows are recycled. A new row inflates the layout and caches its children in a Holder
			// tag, while a recycled row reuses that tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.item_statistics, parent, false);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
				holder.tvDuration = (TextView) convertView.findViewById(R.id.tvDuration);
				holder.tvDes = (TextView) convertView.findViewById(R.id.tvDes);
				holder.tvAccuracy = (TextView) convertView.findViewById(R.id.tvAccuracy);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			RecordInfo recordInfo = list.get(position);
			holder.tvDuration.setText("用时: " + TimeUtil.getStatisticsTimer(recordInfo.getDuration()));
			holder.tvTime.setText(TimeUtil.formatDefault.format(new Date(recordInfo.getCreateTime())));
			UnitInfo unitInfo = null;
			if(recordInfo.checkStatus(RecordInfo.STATUS_SPECIAL)) {
				unitInfo = UnitInfo.getUnitInfo(JsonUtil.GetJsonObject(recordInfo.getData()));
				holder.tvDes.setVisibility(View.VISIBLE);
				holder.tvDes.setText(getDes(unitInfo));
			} else {
				// For normal records the pass number is used directly as an index into passList,
				// so it must be in range.
				unitInfo = GlobalVars.passList.get(recordInfo.getPassNum());
				holder.tvDes.setVisibility(View.INVISIBLE);
			}
			// A negative accuracy hides the field, and GONE also removes the space it would take
			// in the row.
			if(recordInfo.getAccuracy() < 0) {
				holder.tvAccuracy.setVisibility(View.GONE);
			}else{
			    holder.tvAccuracy.setVisibility(View.VISIBLE);
				StringBuilder sb = new StringBuilder();
				sb.append("正确率: ");
				// Only exactly 100 shows in green; for example, 85 becomes 正确率: <font
				// color=red>85%</font> before Html.fromHtml renders it.
				if(recordInfo.getAccuracy() == 100) {
					sb.append("<font color=green>");
				}else{
					sb.append("<font color=red>");
				}
				sb.append(recordInfo.getAccuracy()).append("%</font>");
				holder.tvAccuracy.setText(Html.fromHtml(sb.toString()));
			}
			holder.tvStatus.setText(unitInfo.getTitle());
			// The unit's icon name is resolved to a drawable id at run time, and getIdentifier
			// returns 0 for an unknown name.
			holder.icon.setImageResource(getResources().getIdentifier(unitInfo.getIcon(), "drawable", getPackageName()));
			return convertView;
		}
		
		/**
		 * Returns null for a null unit. The image, word and link flags each add a label. For
		 * example, count 52 with the image and link flags gives "(数量:52,图像,联想,地点桩:"
		 * followed by the position name and ")".
		 */
		private String getDes(UnitInfo unitInfo) {
			if(unitInfo == null) 
				return null;
			StringBuilder sb = new StringBuilder();
			sb.append("(");
			sb.append("数量:").append(unitInfo.getCount()).append(",");
			if(unitInfo.checkStatus(UnitInfo.STATUS_IMAGE))
				sb.append("图像,");
			if(unitInfo.checkStatus(UnitInfo.STATUS_WORD))
				sb.append("文字,");
			if(unitInfo.checkStatus(UnitInfo.STATUS_LINKPOINT))
				sb.append("联想,");
			sb.append("地点桩:").append(unitInfo.getPosName()).append(")");
			return sb.toString();
		}

		public List<RecordInfo> getList() {
			return list;
		}

		public void setList(List<RecordInfo> list) {
			this.list = list;
		}
	}
	
	/**
	 * Child views of one row, stored as that row's tag so they are looked up only once.
	 */
	class Holder {
		ImageView icon;
		TextView tvTime;
		TextView tvStatus;
		TextView tvDuration;
		TextView tvDes;
		TextView tvAccuracy;
	}

}
