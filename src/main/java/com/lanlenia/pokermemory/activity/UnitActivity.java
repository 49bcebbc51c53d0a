package com.lanlenia.pokermemory.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanlenia.pokermemory.CrashHandler;
import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.FunctionData;
import com.lanlenia.pokermemory.dao.UnitInfo;
import com.lanlenia.pokermemory.i.InterfaceObj;
import com.lanlenia.pokermemory.utils.AnimUtil;
import com.lanlenia.pokermemory.utils.DensityUtil;
import com.lanlenia.pokermemory.utils.DialogUtil;
import com.lanlenia.pokermemory.utils.HttpUtil;
import com.lanlenia.pokermemory.utils.JsonUtil;
import com.lanlenia.pokermemory.utils.StringUtil;
import com.lanlenia.pokermemory.widget.FunctionView;
import com.lanlenia.pokermemory.widget.UnitView;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UnitActivity extends BaseActivity {

	public static UnitActivity instance = null;

	private ListView listView;
	private TextView tvTitle;
	private ImageView ivAvatar, ivVip, ivTip;
	private MyAdapter adapter;
	private FunAdapter funAdapter;
	private FunctionView funRead, funThink, funMore, funSpecial, funAsk, funEffect;
	private PackageInfo packInfo = null;
	private List<FunctionData> funList;
	private Map<Integer, FunctionData> typeMap;
	private GridView layoutMore;
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		instance = this;
		setContentView(R.layout.activity_unit);

		CrashHandler.init(getApplicationContext());
		OnlineConfigAgent.getInstance().updateOnlineConfig(this);
		OnlineConfigAgent.getInstance().setDebugMode(true);

		init();

	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

	}

	private void init() {
		initViews();
		initListens();
		initDatas();
	}

	// 初始化控件
	private void initViews() {

		tvTitle = (TextView) findViewById(R.id.tvTitle);

		listView = (ListView) findViewById(R.id.listView);
		View lastFoot = new View(this);
		lastFoot.setLayoutParams(new AbsListView.LayoutParams(-1, GlobalVars.widthFunction + DensityUtil.dip2px(this, 20)));
		View topHead = new View(this);
		topHead.setLayoutParams(new AbsListView.LayoutParams(-1, DensityUtil.dip2px(this, 20)));
		listView.addFooterView(lastFoot);
		listView.addHeaderView(topHead);

		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);

		funRead = (FunctionView) findViewById(R.id.funReak);
		funThink = (FunctionView) findViewById(R.id.funThink);
		funMore = (FunctionView) findViewById(R.id.funMore);
		funSpecial = (FunctionView) findViewById(R.id.funSpecial);
		funAsk = (FunctionView) findViewById(R.id.funAsk);
		funEffect = (FunctionView) findViewById(R.id.funEffect);

		ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
		ivVip = (ImageView) findViewById(R.id.ivVip);
		ivTip = (ImageView) findViewById(R.id.ivTip);

		layoutMore = (GridView) findViewById(R.id.layoutMore);
		layoutMore.getLayoutParams().width = GlobalVars.widthOriMore;

	}

	// 初始化监听器
	private void initListens() {

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					closeMenu();
				}
				return false;
			}
		});

		ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UnitActivity.this, ProfileActivity.class);
				startActivity(intent);
			}
		});

	}

	private static Holder holder;
	private static FunHolder funHolder;

	// 初始化控件内容
	private void initDatas() {

		tvTitle.setText("关卡");

		GlobalVars.passList = UnitInfo.getUnitInfoList(JsonUtil.GetJSONArray(GlobalVars.currentMemoryInfo.getData()));

		if (GlobalVars.oldDBVersion <= 5) {
			GlobalVars.passList.get(1).setCount(48);
			GlobalVars.memoryInfoDao.save();
		}

		int last = GlobalVars.passList.size() - 1; // 获取未通关最小值
		GlobalVars.lastUnitPos = last;
		for (int i = 0; i < last; i++) {
			if (!GlobalVars.passList.get(i).checkStatus(UnitInfo.STATUS_LOCK)) {
				GlobalVars.lastUnitPos = i;
				break;
			}
		}

		adapter.setList(GlobalVars.passList); // 刷新数据
		listView.setSelection(adapter.getCount() - 1);

		if (StringUtil.isEmpty(GlobalVars.getCurrentUser().getAvatar())) {
			int index = (int) (Math.random() * 13);
			GlobalVars.getCurrentUser().setAvatar("avatar_" + index);
			GlobalVars.userInfoDao.update(GlobalVars.getCurrentUser());
			HttpUtil.updataProfiles(null);
		}

		typeMap = new HashMap<Integer, FunctionData>() {
			{
				put(FunctionData.TYPE_SCORE, new FunctionData(FunctionData.TYPE_SCORE));
				put(FunctionData.TYPE_POKER, new FunctionData(FunctionData.TYPE_POKER));
				put(FunctionData.TYPE_POSITION, new FunctionData(FunctionData.TYPE_POSITION));
				put(FunctionData.TYPE_NONE, new FunctionData(FunctionData.TYPE_NONE));
				put(FunctionData.TYPE_STATISTICS, new FunctionData(FunctionData.TYPE_STATISTICS));
			}
		};

		funAdapter = new FunAdapter(this);
		layoutMore.setAdapter(funAdapter);
		funList = new ArrayList<FunctionData>() {
			{
				add(typeMap.get(FunctionData.TYPE_STATISTICS));
				add(typeMap.get(FunctionData.TYPE_SCORE));
				add(typeMap.get(FunctionData.TYPE_POKER));
				add(typeMap.get(FunctionData.TYPE_POSITION));
			}
		};

		funAdapter.setList(funList);

		funMore.setData(new FunctionData(FunctionData.TYPE_MORE));
		funSpecial.setData(new FunctionData(FunctionData.TYPE_SPECIAL));
		funAsk.setData(new FunctionData(FunctionData.TYPE_ASK));
		funSpecial.setVisibility(View.VISIBLE);

		PackageManager manager = getPackageManager();
		try {
			packInfo = manager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (packInfo != null) {
			HttpUtil.checkVersion(new InterfaceObj() {
				@Override
				public void onComplete(Object object) {
					JSONObject jsonObject = JsonUtil.GetJsonObject((String) object);
					if (jsonObject != null) {
						int versionCode = JsonUtil.getInt("code", jsonObject);
						String versionName = JsonUtil.getRawString("name", jsonObject);
						String details = JsonUtil.getRawString("details", jsonObject);

						if (versionCode > packInfo.versionCode) {
							DialogUtil.showTwoBtnDialog(UnitActivity.this, "版本更新(v" + packInfo.versionName + " -> v" + versionName + ")",
									"更新内容：\n" + details, "取消", "立即更新", null, new InterfaceObj() {
										@Override
										public void onComplete(Object object) {
											HttpUtil.downloadVersion(new InterfaceObj() {
												@Override
												public void onComplete(Object object) {
													Uri uri = Uri.parse((String) object);
													Intent it = new Intent(Intent.ACTION_VIEW, uri);
													startActivity(it);
												}
											});
										}
									}, true);
						}
					}
				}
			});

		}

	}

	// 更新未读提醒
	public void updateUnread() {
		if (GlobalVars.getCurrentUser().isLogin()) {
			HttpUtil.getUnreadNum(new InterfaceObj() {
				@Override
				public void onComplete(Object object) {
					JSONObject json = (JSONObject) object;
					if (json != null) {
						GlobalVars.hasFeedback = JsonUtil.getInt("message", json) > 0;
						ivTip.setVisibility(GlobalVars.hasFeedback ? View.VISIBLE : View.GONE);
						funAsk.getData().setCount(JsonUtil.getInt("article", json, 0));
						typeMap.get(FunctionData.TYPE_POSITION).setCount(JsonUtil.getInt("position", json, 0));
						typeMap.get(FunctionData.TYPE_STATISTICS).setCount(1);
						refreshMoreTip();
					}
				}
			});
		}
		ivTip.setVisibility(GlobalVars.hasFeedback ? View.VISIBLE : View.GONE);
	}

	// 显示&隐藏更多按钮
	public void changeMoreStatus() {

		boolean isHidden = layoutMore.getVisibility() == View.GONE;
		layoutMore.setVisibility(isHidden ? View.VISIBLE : View.GONE);

		if (isHidden) {
			funMore.closeTip();
		} else {
			funMore.refreshTip();
		}

	}

	// 关闭更多模块
	public void closeMenu() {
		layoutMore.setVisibility(View.GONE);
		funMore.refreshTip();
	}

	// 刷新任务显示
	private void refreshTask() {

		funRead.setData(funRead.getData() != null ? funRead.getData() : new FunctionData(FunctionData.TYPE_READ));
		funThink.setData(funThink.getData() != null ? funThink.getData() : new FunctionData(FunctionData.TYPE_THINK));

	}

	@Override
	protected void onResume() {

		super.onResume();

		closeMenu();
		refreshTask();

		// 延时自动定位到最后一个未通关位置
		listView.postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.smoothScrollToPositionFromTop(GlobalVars.lastUnitPos, GlobalVars.windowHeight / 3, 200);
				adapter.notifyDataSetChanged();
			}

		}, 500);

		updataFunBtn();

		String avatar = GlobalVars.getCurrentUser().getAvatar();
		if ("http".equals(avatar.substring(0, 4))) {
			Glide.with(this).load(avatar).into(ivAvatar);
		} else {
			Glide.with(this).load(getResources().getIdentifier(avatar, "drawable", getPackageName())).into(ivAvatar);
		}

		ivVip.setVisibility(GlobalVars.getCurrentUser().isVip() ? View.VISIBLE : View.GONE);

		updateUnread();
		HttpUtil.getUserInfo(null);

	}

	private void refreshMoreTip() {
		int size = funList.size();
		int tip = 0;
		int readNum = 0;
		for (int i = 0; i < size; i++) {
			readNum += funList.get(i).getReadNum();
			tip += funList.get(i).getCount();
		}
		funMore.getData().setReadNum(readNum);
		funMore.getData().setCount(tip);
	}

	// 更新自动出现的功能按钮
	private void updataFunBtn() {
		int oldRow = (funList.size() + 1) / 2;

		if (GlobalVars.todayTaskInfo.getReadNum() >= GlobalVars.readNum && !funList.contains(funRead.getData())) {
			if (funList.contains(typeMap.get(FunctionData.TYPE_NONE))) {
				funList.remove(typeMap.get(FunctionData.TYPE_NONE));
			}
			funList.add(0, funRead.getData());
			showFunEffect(funRead);
		}
		if (GlobalVars.todayTaskInfo.getThinkNum() >= GlobalVars.thinkNum && !funList.contains(funThink.getData())) {
			if (funList.contains(typeMap.get(FunctionData.TYPE_NONE))) {
				funList.remove(typeMap.get(FunctionData.TYPE_NONE));
			}
			funList.add(0, funThink.getData());
			showFunEffect(funThink);
		}

		if (funList.size() % 2 > 0) {
			funList.add(0, typeMap.get(FunctionData.TYPE_NONE));
		}

		funAdapter.notifyDataSetChanged();

		int newRow = (funList.size() + 1) / 2;

		if (isFirst || newRow > oldRow) {
			layoutMore.getLayoutParams().height = GlobalVars.heightOriMore + (GlobalVars.paddingMore * (newRow + 3))
					+ (GlobalVars.widthFunction * newRow);
		}

		isFirst = false;
		refreshMoreTip();

	}

	// 按钮效果
	private void showFunEffect(final FunctionView view) {

		if (!isFirst) {
			funEffect.setData(view.getData());
			AnimUtil.showWaggleEffect(view, new InterfaceObj() {
				@Override
				public void onComplete(Object object) {
					AnimUtil.showParabolaEffect(funEffect, view, funMore, new InterfaceObj() {
						@Override
						public void onComplete(Object object) {
							AnimUtil.showZoomEffect(funMore, null);
						}
					});
				}
			});
		} else {
			view.setVisibility(View.GONE);
		}

	}

	@Override
	public void onBackPressed() {

		DialogUtil.showQuitTip(UnitActivity.this);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		android.os.Process.killProcess(android.os.Process.myPid());

	}

	class MyAdapter extends BaseAdapter {

		private List<UnitInfo> list;
		private LayoutInflater inflater;
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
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
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.item_unit, parent, false);
				holder.left = (UnitView) convertView.findViewById(R.id.unitLeft);
				holder.right = (UnitView) convertView.findViewById(R.id.unitRight);
				holder.left.setLayoutId(R.layout.view_unit_left);
				holder.right.setLayoutId(R.layout.view_unit_right);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			UnitView unitView;
			if (position % 2 == 0) {
				unitView = holder.left;
				holder.right.setVisibility(View.GONE);
			} else {
				unitView = holder.right;
				holder.left.setVisibility(View.GONE);
			}
			unitView.setVisibility(View.VISIBLE);
			unitView.setPosition(position);
			unitView.setHideLine(position == getCount() - 1);

			return convertView;
		}

		public List<UnitInfo> getList() {
			return list;
		}

		public void setList(List<UnitInfo> list) {
			this.list = list;
			this.notifyDataSetChanged();
		}

	}

	class FunAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<FunctionData> list;

		public FunAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return funList != null ? funList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return funList != null ? funList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_function, parent, false);
				funHolder = new FunHolder();
				funHolder.funView = (FunctionView) convertView.findViewById(R.id.funView);
				convertView.setTag(funHolder);
			} else {
				funHolder = (FunHolder) convertView.getTag();
			}

			funHolder.funView.setData(list.get(position));

			return convertView;

		}

		public List<FunctionData> getList() {
			return list;
		}

		public void setList(List<FunctionData> list) {
			this.list = list;
			this.notifyDataSetChanged();
		}

	}

	class Holder {
		UnitView left;
		UnitView right;
	}

	class FunHolder {
		FunctionView funView;
	}

}
