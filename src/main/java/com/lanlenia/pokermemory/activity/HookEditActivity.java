/*
 * Edits one hook from GlobalVars.hookInfoList, chosen by the position extra, including its
 * picture. The picture comes from the gallery (request 1) or the camera (request 2). Either way, a
 * JPEG named after the hook is written into GlobalVars.sdcardCachePath and passed to
 * ClippingPhotoActivity (request 3). The file that the cropper returns is shown and sets isCustom.
 * Saving copies the text fields into the shared HookInfo, sets or clears the custom flag from
 * isCustom, writes the hook through GlobalVars.hookInfoDao and closes the screen.
 */
package com.lanlenia.pokermemory.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.HookInfo;
import com.lanlenia.pokermemory.utils.FileUtil;
import com.lanlenia.pokermemory.utils.ImageUtil;
import com.lanlenia.pokermemory.widget.PokerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class HookEditActivity extends BaseActivity {

	private TextView tvRight;
	private EditText etHookName;
	private EditText etActive;
	private EditText etPassive;
	private EditText etExplain;
	private PokerView pokerView;
	private HookInfo hookInfo;
	private TextView tvHook;
	/**
	 * Seeded from the hook's custom flag in initDatas, and set to true once a cropped image has
	 * been decoded and shown.
	 */
	private boolean isCustom = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hook_edit);
		init();
	}

	private void init() {
		initViews();
		initListens();
		initDatas();
	}

	private void initViews() {
		pokerView = (PokerView) findViewById(R.id.pokerView);
		pokerView.setTypeName(0);
		tvHook = (TextView) findViewById(R.id.tvHook);
		tvRight = (TextView) findViewById(R.id.tvRight);
		etHookName = (EditText) findViewById(R.id.etHookName);
		etActive = (EditText) findViewById(R.id.etActive);
		etPassive  = (EditText) findViewById(R.id.etPassive);
		etExplain = (EditText) findViewById(R.id.etExplain);
	}

	private void initListens() {
		findViewById(R.id.btnBack).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		// The custom flag stays set for a hook that already has a custom image or gets one during
		// this visit.
		tvRight.setOnClickListener(new View.OnClickListener() {// 保存
					public void onClick(View v) {
						// hookInfo is the same object held in hookInfoList, so screens reading
						// that list see these edits as soon as this runs.
						hookInfo.setHookName(etHookName.getText().toString());
						hookInfo.setActive(etActive.getText().toString());
						hookInfo.setPassive(etPassive.getText().toString());
						hookInfo.setExplain(etExplain.getText().toString());
						if (isCustom) {
							hookInfo.addStatus(GlobalVars.TYPE_STATUS_CUSTOM);
						} else {
							hookInfo.deleteStatus(GlobalVars.TYPE_STATUS_CUSTOM);
						}
						GlobalVars.hookInfoDao.update(hookInfo);
						finish();// 保存完毕自动返回
					}
				});
		
		pokerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPickDialog();
			}
		});
	}
	
	
	/**
	 * 得到当前图片文件路径
	 */
	protected Uri getOutputMediaFileUri() {
		// Points at Pictures/Poker under public external storage; if mkdirs fails, null is
		// returned and photoPath keeps its old value.
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Poker");
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator +
			    "IMG_poker.jpg");
		// Kept so that onActivityResult can copy the capture once the camera returns; this is the
		// only place it is assigned.
		photoPath = mediaFile.getAbsolutePath();
		return Uri.fromFile(mediaFile);
	}

	private String photoPath = null; // 当前图片路径

	private void showPickDialog() {
		new AlertDialog.Builder(this).setTitle("设置图像")
				.setNegativeButton("相册", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Gallery picks use request 1, which onActivityResult handles in its final
						// else branch.
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intent, 1);
					}
				}).setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Makes sure the cache folder exists before the capture is copied into it
						// later.
						File file = new File(GlobalVars.sdcardCachePath);
						if (!file.exists()) {// 防止没创建
							file.mkdirs();
						}
						Uri imageUri = getOutputMediaFileUri();
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// With EXTRA_OUTPUT the camera writes the image to that file, which is why
						// request 2 reads photoPath rather than the returned intent.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(intent, 2);
					}
				}).show();
	}

	/**
	 * 图片裁剪
	 * 
	 * @param url
	 */
	public void startPhotoZoom(String url) {
		// The crop output is named image + "_res", the same name ImageUtil.getBitmapFromName loads
		// when the custom flag is set.
		Intent intent = new Intent(this, ClippingPhotoActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("name", hookInfo.getImage() + "_res");
		startActivityForResult(intent, 3);
	}

	/**
	 * Reads the cropped file named by the url extra. isCustom is set only after decoding succeeds,
	 * so an IOException leaves the flag as it was.
	 */
	private void setPicToView(Intent data) {
		// 取得SDCard图片路径做显示
		FileInputStream fis = null;
		String url = data.getStringExtra("url");
		try {
			fis = new FileInputStream(url);
			Bitmap bmp = BitmapFactory.decodeStream(fis);
			pokerView.setImageBitmap(bmp);
			isCustom = true;
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initDatas() {
		((TextView) findViewById(R.id.tvTitle)).setText("自定义桩-扑克桩");
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText("完成");
		int pos = getIntent().getIntExtra("position", 0);
		hookInfo = GlobalVars.hookInfoList.get(pos);
		// Seeding isCustom here means that saving without a new picture keeps the hook's current
		// flag.
		isCustom = hookInfo.checkStatus(GlobalVars.TYPE_STATUS_CUSTOM);
		tvHook.setText(hookInfo.getHook() + " —— ");
		etHookName.setText(hookInfo.getHookName());
		etActive.setText(hookInfo.getActive());
		etPassive.setText(hookInfo.getPassive());
		etExplain.setText(hookInfo.getExplain());
		// The image named by getImage is set as the background, while the _res image, custom or
		// bundled, is set as the foreground image.
		pokerView.setBackgroundResource(getResources().getIdentifier(hookInfo.getImage(), "drawable", getPackageName()));
		if(hookInfo.checkStatus(GlobalVars.TYPE_STATUS_CUSTOM)) {
			pokerView.setImageBitmap(ImageUtil.getBitmapFromName(hookInfo.getImage() + "_res"));
		}else{
			pokerView.setImageResource(getResources().getIdentifier(hookInfo.getImage() + "_res", "drawable", getPackageName()));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, leaving the current picture and isCustom untouched.
		if (resultCode == RESULT_OK) {// 判断是否选择了照片
			if (requestCode == 3) { // 图片裁剪
				if (data != null) {
					setPicToView(data);
				}
			} else if (requestCode == 2) {
				// Both sources write to sdcardCachePath plus the image name plus .jpg, so image
				// card1 gives card1.jpg in that folder, and that file is what gets cropped.
				String url = GlobalVars.sdcardCachePath + hookInfo.getImage() + ".jpg";
				FileUtil.copyFile(photoPath, url);
				startPhotoZoom(url); // 拍照处理
			} else {
				String url = GlobalVars.sdcardCachePath + hookInfo.getImage() + ".jpg";
				// The gallery image is decoded from its content URI and written by ImageUtil to
				// the same cache file the camera path uses, so the cropper gets a file path in
				// both cases.
				ImageUtil.scaleImageFile(ImageUtil.getBitmapFromUri(getContentResolver(), data.getData()), new File(url), 90);
				startPhotoZoom(url); // 相册处理
			}
		}
	}

}
