/*
 * Pages through GlobalVars.hookInfoList with one hook per page and lets the user edit the current
 * one. Three inflated views are reused, so page n is always bound to views[n % 3]. destroyItem
 * leaves views attached, and instantiateItem detaches a view and adds it again. currentPos follows
 * the selected page and is passed to HookEditActivity. When that screen returns, the view for
 * currentPos is rebound from the shared hook entry, so edits appear without reloading the list.
 */
package com.lanlenia.pokermemory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.HookInfo;
import com.lanlenia.pokermemory.utils.ImageUtil;
import com.lanlenia.pokermemory.widget.PokerView;

import java.util.ArrayList;
import java.util.List;

public class HookDetailsActivity extends BaseActivity {

	private ViewPager vPager;
	/**
	 * Exactly three page views, reused for every hook by index modulo three.
	 */
	private List<View> views;
	private List<HookInfo> list;
	/**
	 * Index into list of the selected page, updated by onPageSelected and sent to the editor.
	 */
	private int currentPos = 0;
	private TextView tvProgress;
	private Holder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hook_details);
		init();
	}

	private void init() {
		initViews();
		initListens();
		// The data step comes last because it starts the pager and sets the progress text, which
		// need the views from initViews.
		initDatas();
	}

	private void initViews() {
		vPager = (ViewPager) findViewById(R.id.vPager);
		tvProgress = (TextView) findViewById(R.id.tvProgress);
		btnEdit  = (Button) findViewById(R.id.btnEdit);
	}

	private Button btnEdit;

	private void initListens() {
		findViewById(R.id.btnBack).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				// Progress is one-based, so page 0 of 52 shows 1/52.
				tvProgress.setText((pos + 1) + "/" + list.size());
				currentPos = pos;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HookDetailsActivity.this, HookEditActivity.class);
				intent.putExtra("position", currentPos);
				// Request code 1 is the one onActivityResult checks before refreshing the current
				// page.
				startActivityForResult(intent, 1);
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for request 1 whatever the result code, so the page is rebound from list even when
		// nothing was saved.
		if(requestCode == 1) {
			int size = views.size();
			// Same index rule as instantiateItem: hook 7 is shown in views[7 % 3], that is
			// views[1].
			int currentItem = currentPos % size;
			if (currentItem < 0) {
				currentItem = currentItem + views.size();
			}
		    View view = views.get(currentItem);
		    // list is GlobalVars.hookInfoList, whose entry HookEditActivity changes in place, so
		    // the saved text is already here.
		    HookInfo hookInfo = list.get(currentPos);
		    holder = (Holder) view.getTag();
		    // A custom image is loaded by name through ImageUtil; otherwise the bundled drawable
		    // named image + "_res" is used.
		    if(hookInfo.checkStatus(GlobalVars.TYPE_STATUS_CUSTOM)) {
				holder.pokerView.setImageBitmap(ImageUtil.getBitmapFromName(hookInfo.getImage() + "_res"));
			}else{
				holder.pokerView.setImageResource(getResources().getIdentifier(hookInfo.getImage() + "_res", "drawable", getPackageName()));
			}
			holder.tvHook.setText(getInfoStr(hookInfo));
		    holder.tvActive.setText("主动连接点：" + hookInfo.getActive());
			holder.tvPassive.setText("被动连接点：" + hookInfo.getPassive());
			holder.tvExplain.setText(hookInfo.getExplain());
		}
	}

	private String getInfoStr(HookInfo info) {
		// Hook "A" with name "ace" gives "A — ace".
		return String.format("%1$s — %2$s", info.getHook(), info.getHookName());
	}

	private void initDatas() {
		((TextView) findViewById(R.id.tvTitle)).setText("详情-扑克桩");
		list = GlobalVars.hookInfoList;
		btnEdit.setVisibility(View.VISIBLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		// Three views are enough while the pager keeps only the current page and one on each side,
		// which is the ViewPager default.
		for (int i = 0; i < 3; i++) {// 三个页面视图循环复用
			// Inflated with no parent; instantiateItem attaches them to the pager.
			views.add(inflater.inflate(R.layout.item_hook_details, null));
		}
		vPager.setAdapter(new MyAdapter(views, list));
		int pos = getIntent().getIntExtra("position", 0);
		// Opens on the hook given by the caller's position extra, or 0 when there is none.
		vPager.setCurrentItem(pos);
		tvProgress.setText((pos + 1) + "/" + list.size());
	}

	class MyAdapter extends PagerAdapter {

		private List<View> views;
		List<HookInfo> list;

		public MyAdapter(List<View> views, List<HookInfo> list) {
			this.views = views;
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int size = views.size();
			int currentItem = position % size;
			if (currentItem < 0) {
				currentItem = currentItem + views.size();
			}
			View view = views.get(currentItem);
			// A reused view may still be attached as another page, and addView needs a view
			// without a parent.
			ViewParent vp = view.getParent();
			if (vp != null) {
				((ViewGroup) vp).removeView(view);
			}
			container.addView(view);
			holder = (Holder) view.getTag();
			// Child views are looked up once per reused view and then kept in its tag.
			if (holder == null) {
				holder = new Holder();
				holder.pokerView = (PokerView) view.findViewById(R.id.pokerView);
				holder.tvHook = (TextView) view.findViewById(R.id.tvHook);
				holder.tvActive = (TextView) view.findViewById(R.id.tvActive);
				holder.tvPassive = (TextView) view.findViewById(R.id.tvPassive);
				holder.tvExplain = (TextView) view.findViewById(R.id.tvExplain);
				view.setTag(holder);
			}
			holder.pokerView.setTypeName(0);
			HookInfo info = list.get(position);
			holder.pokerView.setData(info);
			holder.tvHook.setText(getInfoStr(info));
			holder.tvActive.setText("主动连接点：" + info.getActive());
			holder.tvPassive.setText("被动连接点：" + info.getPassive());
			holder.tvExplain.setText(info.getExplain());
			return view;
		}
	}
	
	class Holder {
		PokerView pokerView;
		TextView tvHook;
		TextView tvActive;
		TextView tvPassive;
		TextView tvExplain;
	}

}
