/*
 * Lets the user set up a custom card-memory drill and start it, and lists past custom-drill
 * records. The drill settings live in a UnitInfo. initUnit loads it from the current user's
 * settings JSON, or seeds a default there. Check boxes, two seek bars and a grid of position sets
 * show it, and updataUnit writes it back just before PokerReadActivity is launched with type 5.
 * Both seek bars and the grid selection feed updataPos, which redraws the chosen range. onCreate
 * attaches listeners before loading data, so the first setProgress calls pass through the same
 * clamping rules as user drags.
 */
package com.lanlenia.pokermemory.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.PositionInfo;
import com.lanlenia.pokermemory.dao.RecordInfo;
import com.lanlenia.pokermemory.dao.UnitInfo;
import com.lanlenia.pokermemory.dao.UserInfo;
import com.lanlenia.pokermemory.utils.JsonUtil;
import com.lanlenia.pokermemory.utils.StringUtil;
import com.lanlenia.pokermemory.utils.TimeUtil;
import com.lanlenia.pokermemory.widget.MySlidingDrawer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainSpecialActivity extends BaseActivity{

	private CheckBox cbImage,cbText,cbLink;
	private MySlidingDrawer slidingDrawer;//可拖拽菜单
	private ListView listView;
	private Button btnStart;
	private MyAdapter adapter;
	private TextView tvDes;
	private ImageView ivEffect;//拖动菜单图标

	private GridView gridView;
	private RadioAdapter radioAdapter;
	private SeekBar seekBarNum,seekBarPos;//刻度
	/**
	 * Position set chosen in the grid; null until the grid renders its marked item or one is
	 * tapped, both of which go through setCurrentPos.
	 */
	private PositionInfo currentPos = null;
	private TextView tvNum,tvPosDes,tvPosInfo;
	private UnitInfo unitInfo;

	private AnimationDrawable effectDrawable;
	/**
	 * Grid items: the two fixed choices followed by the shared sets from GlobalVars.
	 */
	private List<PositionInfo> posList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_special);
		init();
	}

	private void init(){
		initViews();
		// Listeners must be attached before initDatas so the loaded seek bar values are corrected
		// by the same min, even and clamp rules.
		initListens();
		initDatas();
	}

	private void initViews(){
		cbImage = (CheckBox) findViewById(R.id.cbImage);
		cbText = (CheckBox) findViewById(R.id.cbText);
		cbLink = (CheckBox) findViewById(R.id.cbLink);
		listView = (ListView) findViewById(R.id.listView);
		btnStart = (Button) findViewById(R.id.btnStart);
		tvDes = (TextView) findViewById(R.id.tvDes);
		slidingDrawer = (MySlidingDrawer) findViewById(R.id.slidingDrawer);
		slidingDrawer.setHandleId(R.id.layoutControl);
		slidingDrawer.setTouchableIds(new int[]{R.id.cbImage,R.id.cbText,R.id.cbLink});
		seekBarNum = (SeekBar) findViewById(R.id.seekBarNum);
		seekBarPos = (SeekBar) findViewById(R.id.seekBarPos);
		tvNum = (TextView) findViewById(R.id.tvNum);
		tvPosDes = (TextView) findViewById(R.id.tvPosDes);
		gridView = (GridView) findViewById(R.id.gridView);
		tvPosInfo = (TextView) findViewById(R.id.tvPosInfo);
		ivEffect = (ImageView) findViewById(R.id.ivEffect);
	}

	private void initDatas(){
		initUnit();//数据实例化
		((TextView)findViewById(R.id.tvTitle)).setText("定制训练");
		tvDes.setText("定制训练");

		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);

		// The count is set first so its listener can raise it to 6 or round it down to even; the
		// start set next is then clamped against that final count.
		seekBarNum.setProgress(unitInfo.getCount());
		seekBarPos.setProgress(unitInfo.getPosStart());

		radioAdapter = new RadioAdapter(this);
		gridView.setAdapter(radioAdapter);
		// "无" and "随机" always come before the stored position sets. Only the first item whose hook
		// matches is marked, and "无" when none does.
		posList = new ArrayList<PositionInfo>(){{
			add(new PositionInfo("无"));
			add(new PositionInfo("随机"));
		}};
		posList.addAll(GlobalVars.positionInfoList);
		String posName = unitInfo.getPosName();
		if(StringUtil.isBlank(posName)){
			posName = "无";
		}
		for(PositionInfo info : posList){
			// An earlier visit may have left a shared set marked.
			info.isSelected = false;
		}
		posList.get(0).isSelected = true;
		for(PositionInfo info : posList){
			if(info.getHook().equals(posName)){
				posList.get(0).isSelected = false;
				info.isSelected = true;
				break;
			}
		}
		// Rendering the grid calls setCurrentPos for the marked item, which is how currentPos
		// first gets a value.
		radioAdapter.setList(posList);

		cbImage.setChecked(unitInfo.checkStatus(UnitInfo.STATUS_IMAGE));
		cbText.setChecked(unitInfo.checkStatus(UnitInfo.STATUS_WORD));
		cbLink.setChecked(unitInfo.checkStatus(UnitInfo.STATUS_LINKPOINT));
	}

	/**
	 * Reads the "special" entry of the user's SETTING_SPECIAL JSON into unitInfo. When the entry
	 * is absent, it builds a default (6 cards, status 0, position "无", type 5) and saves it to the
	 * user and to userInfoDao. This lets updataUnit later find an entry to overwrite.
	 */
	private void initUnit(){
		GlobalVars.getCurrentUser().checkSettingOldVersion();
		JSONObject objectSetting = GlobalVars.getCurrentUser().getObjectSetting(UserInfo.SETTING_SPECIAL);
		if(objectSetting == null){
			objectSetting = new JSONObject();
		}

		JSONObject object = JsonUtil.getObject("special",objectSetting);
		if(object == null){
			unitInfo = new UnitInfo();
			unitInfo.setTitle("定制训练");
			unitInfo.setStatus(0);
			unitInfo.setCount(6);
			unitInfo.setIcon("icon_special");
			unitInfo.setType(5);
			unitInfo.setPosName("无");
			try {
				// UnitInfo is stored by turning its toString text back into a JSON object.
				objectSetting.put("special",JsonUtil.GetJsonObject(unitInfo.toString()));
				GlobalVars.getCurrentUser().updateSetting(UserInfo.SETTING_SPECIAL,objectSetting);
				GlobalVars.userInfoDao.update(GlobalVars.getCurrentUser());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			unitInfo = UnitInfo.getUnitInfo(object);
		}
	}

	/**
	 * Copies the on-screen choices into unitInfo, then saves them. All fields are set before any
	 * early return, so the Intent built after this call carries the current choices even when no
	 * settings entry exists and nothing is saved.
	 */
	private void updataUnit(){
		GlobalVars.getCurrentUser().checkSettingOldVersion();
		if(unitInfo == null){
			return;
		}
		// Rebuilds the status from the check boxes: image, text, link. Any bits stored before are
		// cleared, so STATUS_POS is set again below.
		int status = (cbImage.isChecked() ? UnitInfo.STATUS_IMAGE : 0)
				| (cbText.isChecked() ? UnitInfo.STATUS_WORD : 0)
				| (cbLink.isChecked() ? UnitInfo.STATUS_LINKPOINT : 0);
		unitInfo.setStatus(status);
		// STATUS_POS marks that a position set is chosen
		if(StringUtil.isBlank(currentPos.getHook()) || currentPos.getHook().equals("无")){
			unitInfo.deleteStatus(UnitInfo.STATUS_POS);
		}else {
			unitInfo.addStatus(UnitInfo.STATUS_POS);
		}
		unitInfo.setPosName(currentPos.getHook());
		unitInfo.setCount(seekBarNum.getProgress());
		unitInfo.setPosStart(seekBarPos.getProgress());
		unitInfo.setType(5);
		JSONObject objectSetting = GlobalVars.getCurrentUser().getObjectSetting(UserInfo.SETTING_SPECIAL);
		if(objectSetting == null){
			return;
		}

		JSONObject object = JsonUtil.getObject("special",objectSetting);
		if(object == null){
			return;
		}else {
			try {
				objectSetting.put("special",JsonUtil.GetJsonObject(unitInfo.toString()));
				GlobalVars.getCurrentUser().updateSetting(UserInfo.SETTING_SPECIAL,objectSetting);
				GlobalVars.userInfoDao.update(GlobalVars.getCurrentUser());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The record list is fetched again on every resume, not only at creation, so it reflects
		// the DAO each time the screen comes back.
		adapter.setList(GlobalVars.recordInfoDao.getSpecialList());
	}

	private void initListens() {
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving first makes unitInfo hold the screen's current values when it is put into
				// the Intent.
				updataUnit();
				Intent intent = new Intent(TrainSpecialActivity.this,PokerReadActivity.class);
				intent.putExtra("type", 5);
				intent.putExtra("info", unitInfo);
				startActivity(intent);
			}
		});

		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				// The arrow animation points up when the drawer is closed and down when open; the
				// cast expects each resource to be an AnimationDrawable.
				ivEffect.setImageResource(R.drawable.effct_arrow_up);
				effectDrawable = (AnimationDrawable)ivEffect.getDrawable();
				effectDrawable.start();
			}
		});

		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener(){
			@Override
			public void onDrawerOpened() {
				ivEffect.setImageResource(R.drawable.effct_arrow_down);
				effectDrawable = (AnimationDrawable)ivEffect.getDrawable();
				effectDrawable.start();
			}
		});

		slidingDrawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener(){
			@Override
			public void onScrollEnded() {

			}
			@Override
			public void onScrollStarted() {
			}
		});

		seekBarNum.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar bar) {}
			@Override
			public void onStartTrackingTouch(SeekBar bar) {}

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// The count is kept even and at least 6. A too-small or odd value is replaced,
				// which runs this listener again with the fixed value, so the code below runs only
				// for a valid count. Example: dragging to 9 sets 8, and 4 becomes 6.
				if(progress < 6){
					seekBarNum.setProgress(6);
					return;
				}else if(progress % 2 > 0){
					seekBarNum.setProgress(progress - 1);
					return;
				}

				tvNum.setText("数量：" + progress + "张");
				// The range spans count/2 positions and must end by 26, so the start may go up to
				// 26 - count/2. For example, 10 cards allow starts 0..21, and start 21 ends at 26.
				int max = 26 - progress / 2;
				// Clamping seekBarPos triggers its own listener, which redraws, so updataPos is
				// called directly only when no clamp is needed.
				if(seekBarPos.getProgress() > max){
					seekBarPos.setProgress(max);
				}else {
					updataPos();
				}
			}
		});

		seekBarPos.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar bar) {}
			@Override
			public void onStartTrackingTouch(SeekBar bar) {}

			@Override
			public void onProgressChanged(SeekBar bar, int progress,boolean fromUser) {
				// This is the same bound as in seekBarNum's listener, checked again when the start
				// itself is dragged.
				int max = 26 - seekBarNum.getProgress() / 2;
				if(seekBarPos.getProgress() > max){
					seekBarPos.setProgress(max);
				}else {
					updataPos();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first and leaves the screen only when it is already closed.
		if(slidingDrawer.isOpened()) {
			slidingDrawer.animateClose();
		}else {
			finish();
		}
	}

	/**
	 * Moves the isSelected flag from the previous choice to info and redraws. The grid reads this
	 * flag to re-check the item whenever it renders again.
	 */
	public void setCurrentPos(PositionInfo info) {
		if(currentPos != null){
			currentPos.isSelected = false;
		}
		currentPos = info;
		currentPos.isSelected = true;
		updataPos();
	}

	/**
	 * Writes the set's name to tvPosInfo. For any set but "无", it adds "[start,end]" with end =
	 * start + count/2, so start 3 with 10 cards gives "[3,8]". For a named set other than "随机",
	 * tvPosDes also lists posArr entries from index start up to, but not including, end.
	 */
	private void updataPos() {
		tvPosDes.setVisibility(View.GONE);
		if(currentPos == null){
			seekBarPos.setVisibility(View.INVISIBLE);
			return;
		}
		StringBuilder sb = new StringBuilder(currentPos.getHook());
		if(currentPos.getHook().equals("无")) {
			seekBarPos.setVisibility(View.INVISIBLE);
		}else {
			int end = seekBarPos.getProgress() + seekBarNum.getProgress() / 2;
			if(!currentPos.getHook().equals("随机")) {
				tvPosDes.setVisibility(View.VISIBLE);
				String[] s = Arrays.copyOfRange(currentPos.getPosArr(), seekBarPos.getProgress(), end);
				tvPosDes.setText(StringUtil.join(s, ","));
			}
			seekBarPos.setVisibility(View.VISIBLE);
			sb.append("[").append(seekBarPos.getProgress()).append(",").append(end).append("]");
		}
		tvPosInfo.setText(sb.toString());
	}

	/**
	 * Shows each PositionInfo as a radio button. Only one stays checked because currentRadio
	 * remembers the last checked button and unchecks it when another is chosen.
	 */
	class RadioAdapter extends BaseAdapter{
		private List<PositionInfo> list;
		private RadioButton currentRadio = null;
		private LayoutInflater inflater;

		public RadioAdapter(Context context){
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not reused.
			convertView = inflater.inflate(R.layout.item_radio,parent,false);
			final RadioButton btn = (RadioButton) convertView.findViewById(R.id.radionBtn);
			final PositionInfo info = list.get(position);
			btn.setText(info.getHook());
			// Rendering a marked item selects it, so the stored choice reaches setCurrentPos
			// without a tap.
			if(info.isSelected){
				setCheckBtn(btn,info);
			}
			btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setCheckBtn(btn,info);
				}
			});

			return convertView;
		}

		private void setCheckBtn(RadioButton radio,PositionInfo info){
			// Tapping the button that is already checked changes nothing.
			if(currentRadio == radio){
				return;
			}
			if(currentRadio != null){
				currentRadio.setChecked(false);
			}
			currentRadio = radio;
			currentRadio.setChecked(true);
			setCurrentPos(info);
		}

		public List<PositionInfo> getList() {
			return list;
		}

		public void setList(List<PositionInfo> list) {
			this.list = list;
			notifyDataSetChanged();
		}
	}

	/**
	 * Lists RecordInfo entries. Each record's data string is parsed back into a UnitInfo to get
	 * its title, icon and settings summary.
	 */
	class MyAdapter extends BaseAdapter {

		private List<RecordInfo> list;
		private LayoutInflater inflater;

        public MyAdapter(Context context){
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// holder is one field shared by all rows. It is set again on every call before
			// use.
			if(convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.item_statistics, parent,false);

				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
				holder.tvDuration = (TextView) convertView.findViewById(R.id.tvDuration);
				holder.tvDes = (TextView) convertView.findViewById(R.id.tvDes);
				holder.tvAccuracy = (TextView) convertView.findViewById(R.id.tvAccuracy);

				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}

			RecordInfo info = list.get(position);
			holder.tvDuration.setText("用时：" + TimeUtil.getStatisticsTimer(info.getDuration()));
			holder.tvTime.setText(TimeUtil.formatDefault.format(new Date(info.getCreateTime())));

			UnitInfo unitInfo = UnitInfo.getUnitInfo(JsonUtil.GetJsonObject(info.getData()));
			holder.tvStatus.setText(unitInfo.getTitle());
			// The icon is looked up by its stored name among this package's drawables.
			holder.icon.setImageResource(getResources().getIdentifier(unitInfo.getIcon(), "drawable",getPackageName()));
			holder.tvDes.setText(getDes(unitInfo));

			// A negative accuracy hides the field. Otherwise 100 is shown in green and any other
			// value in red, through an HTML font tag.
			if(info.getAccuracy() < 0){
				holder.tvAccuracy.setVisibility(View.GONE);
			}else{
				holder.tvAccuracy.setVisibility(View.VISIBLE);
				StringBuilder sb = new StringBuilder();
				sb.append("正确率: ");
				if(info.getAccuracy() == 100){
					sb.append("<font color=green>");
				}else{
					sb.append("<font color=red>");
				}
				sb.append(info.getAccuracy()).append("%</font>");
				holder.tvAccuracy.setText(Html.fromHtml(sb.toString()));
			}
			return convertView;
		}

		/**
		 * Builds a summary such as "(数量:8,图像,联想,地点桩:随机)" with the count, each enabled option and
		 * the position set name. Returns null for a null unit.
		 */
		private String getDes(UnitInfo unitInfo) {
			if(unitInfo == null){
				return null;
			}
			StringBuilder sb=new StringBuilder();
			sb.append("(");
			sb.append("数量:").append(unitInfo.getCount()).append(",");
			if(unitInfo.checkStatus(UnitInfo.STATUS_IMAGE)){
				sb.append("图像,");
			}
			if(unitInfo.checkStatus(UnitInfo.STATUS_WORD)){
				sb.append("文字,");
			}
			if(unitInfo.checkStatus(UnitInfo.STATUS_LINKPOINT)){
				sb.append("联想,");
			}
			sb.append("地点桩:");
			sb.append(unitInfo.getPosName());
			sb.append(")");
			return sb.toString();
		}

		public List<RecordInfo> getList() {
			return list;
		}

		public void setList(List<RecordInfo> list) {
			this.list = list;
			notifyDataSetChanged();
		}
	}

	private Holder holder;
	/**
	 * Row view cache kept as each row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	class Holder{
    	ImageView icon;
		TextView tvTime,tvStatus,tvDuration,tvDes,tvAccuracy;
    }

}
