/*
 * Home screen that installs the crash handler, refreshes the online configuration and opens one of
 * three screens from public click handlers taking a View. Back must be pressed twice within two
 * seconds to finish, and onDestroy then kills the process.
 */
package com.lanlenia.pokermemory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lanlenia.pokermemory.CrashHandler;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.utils.ToastUtil;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class MainActivity extends BaseActivity {

	/**
	 * Time of the back press that last showed the toast; it starts at 0, so the first press always
	 * warns.
	 */
	private long mExitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 初始化崩溃日志类型
		CrashHandler.init(getApplicationContext());
		OnlineConfigAgent.getInstance().updateOnlineConfig(this);
		init();
	}

	private void init() {
		initViews();
		initListens();
		initDatas();
	}

	private void initViews() {
		// The home screen hides the shared back button.
		findViewById(R.id.btnBack).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tvTitle)).setText("主页");
	}

	private void initListens() {
		
	}

	private void initDatas() {
		
	}

	public void onPokerClick(View v) {
		startActivity(new Intent(this, TrainBrowseActivity.class));
	}

	public void onPositionClick(View v) {
		startActivity(new Intent(this, PositionBrowseActivity.class));
	}

	public void onTrainClick(View v) {
		startActivity(new Intent(this, UnitActivity.class));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// A second press within 2000 ms finishes the screen. Presses at t and t+1500 exit,
			// while at t and t+2500 the second press only warns again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				ToastUtil.showLong(MainActivity.this, "再按一次退出程序");
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Returning true stops the default back handling, which would otherwise finish on the
			// first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Killing the process once the home screen is destroyed also ends any other activities and
		// clears static state such as GlobalVars.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
