/*
 * Full-screen viewer that loads an image by the file name passed in the "fileName" extra and shows
 * it in a zoomable image view. The view also receives this activity.
 */
package com.lanlenia.pokermemory.activity;

import android.os.Bundle;

import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.utils.ImageUtil;
import com.lanlenia.pokermemory.utils.StringUtil;
import com.lanlenia.pokermemory.widget.ZoomImageView;

public class ShowImageActivity extends BaseActivity {
    private ZoomImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        init();
    }

    private void init() {
        initViews();
        initDatas();
        initListens();
    }

    private void initViews() {
        image = (ZoomImageView) findViewById(R.id.image);
        image.setActivity(this);
    }

    private void initDatas() {
        String fileName = getIntent().getStringExtra("fileName");
        // A blank or missing name leaves the view empty rather than loading anything.
        if (StringUtil.isNotBlank(fileName)) {
            image.setImageBitmap(ImageUtil.getBitmapFromName(fileName));
        }
    }

    private void initListens() {

    }
}
