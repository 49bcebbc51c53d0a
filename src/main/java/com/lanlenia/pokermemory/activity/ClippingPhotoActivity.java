/*
 * Loads the image path given in the intent and compresses it through ImageUtil. It decodes the
 * result, turns it 90 degrees when the original's EXIF orientation is 6, and passes it to
 * ClippingView with the clip type. The OK handler saves the clipped image to the cache folder
 * under the given name and returns that path. The rotate handler turns the image 90 degrees about
 * its centre.
 */
package com.lanlenia.pokermemory.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.utils.ImageUtil;
import com.lanlenia.pokermemory.utils.StringUtil;
import com.lanlenia.pokermemory.widget.ClippingView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 图片裁剪界面
 */
public class ClippingPhotoActivity extends BaseActivity {

	public static final  int RESULT_CLIP = 3; // 裁剪完毕的返回码
	public static final int TYPE_CLIP_NONE = 0, TYPE_CLIP_CIRCLE = 1, TYPE_CLIP_RECT = 2; // 裁剪类型

	private int clipType; // 裁剪类型
	private String imageUrl, imageName;

	private ClippingView clippingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clipping_photo);
		init();
	}

	private void init() {
		initViews();
		initDatas();
		initListens();
	}

	private void initViews() {
		clippingView = (ClippingView) findViewById(R.id.clippingView);
	}

	private void initDatas() {
		// Without a "clipType" extra the clip is rectangular.
		clipType = getIntent().getIntExtra("clipType", TYPE_CLIP_RECT);
		imageUrl = getIntent().getStringExtra("url");
		imageName = getIntent().getStringExtra("name");

		if(StringUtil.isNotBlank(imageUrl)){
			try {
				String compressed = ImageUtil.bitmapCompress(imageUrl);
				// If compression gives no path, the screen closes without setting a result.
				if(compressed==null){
					finish();
					return;
				}

				FileInputStream in = new FileInputStream(new File(compressed));
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				// 根据原图的 EXIF 方向信息纠正旋转
				ExifInterface exif = new ExifInterface(imageUrl);
				int degree = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
				// EXIF orientation 6 means the image must turn 90 degrees clockwise to display
				// upright; every other value leaves the bitmap as it is.
				if(degree==6){
					bitmap = ImageUtil.adjustPhotoRotation(bitmap, 90);
				}
				clippingView.setBitmap(bitmap, clipType);
			} catch (FileNotFoundException e) {
				// On a read failure the error is only logged and the view stays without a bitmap.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void initListens() {

	}

	public void onOkClick(View v) {

		// The file name comes from the "name" extra; a name of "avatar" gives sdcardCachePath
		// followed by "avatar.jpg".
		String savePath = GlobalVars.sdcardCachePath+imageName+".jpg";
		clippingView.saveFile(savePath);

		Intent i = new Intent();
		i.putExtra("url", savePath);
		// Backing out returns -2 instead.
		setResult(RESULT_OK, i);
		finish();
	}

	public void onRotateClick(View v) {
		clippingView.rotateCenter(90);
	}

	public void onReturnClick(View v) {
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// -2 differs from both RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a
		// backed-out clip apart from either.
		setResult(-2, new Intent());
		finish();
	}

}
