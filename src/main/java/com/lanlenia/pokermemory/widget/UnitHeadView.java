/*
 * Header of a unit entry: an icon, a row of three rating stars and a video marker, inflated from
 * view_unit_head. Callers drive it only through its setters, and a star's state is shown through
 * that star view's selected state.
 */
package com.lanlenia.pokermemory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanlenia.pokermemory.R;

import java.util.ArrayList;
import java.util.List;

public class UnitHeadView extends RelativeLayout {

    private ImageView ivIcon;                   //图标
    /**
     * Holds exactly three stars in on-screen order, so the indexes 0 to 2 used by setStar are
     * always valid.
     */
    private List<ImageView> starList;           //关卡评星列表
    private View layoutStart;                   //关卡评星布局
    private ImageView iconVedio;                //视频图标
    private boolean isVedio = false;            //是否为视频内容

    public UnitHeadView(Context context) {
        super(context);
        init();
    }

    public UnitHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UnitHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_unit_head, this);
        initViews();
        initDatas();
        initListens();
    }

    private void initViews(){
        ivIcon = (ImageView) findViewById(R.id.ivIcon);
        starList = new ArrayList<>();
        starList.add((ImageView) findViewById(R.id.ivStart1));
        starList.add((ImageView) findViewById(R.id.ivStart2));
        starList.add((ImageView) findViewById(R.id.ivStart3));
        layoutStart = findViewById(R.id.layoutStart);
        iconVedio = (ImageView) findViewById(R.id.iconVedio);
    }

    public void setStar(int star){
        // Clamps to 0..3 and selects that many stars from the left: 5 selects all three, -1 clears
        // all, and 2 selects the first two and deselects the third.
        star = star < 0 ? 0 : star;
        star = star > 3 ? 3 : star;
        for (int i = 0; i < star; i++) {
            starList.get(i).setSelected(true);
        }
        for(int i = star; i < 3; i++){
            starList.get(i).setSelected(false);
        }
    }

    public void setImageResource(int resId){
        ivIcon.setImageResource(resId);
    }

    public void setShowStar(Boolean isShowStar){
        // isShowStar is unboxed here, so a null argument throws NullPointerException.
        layoutStart.setVisibility(isShowStar ? VISIBLE : GONE);
    }

    public boolean isVedio() {
        return isVedio;
    }

    public void setVedio(boolean vedio) {
        isVedio = vedio;
        // Keeps the flag and the marker's visibility in step.
        iconVedio.setVisibility(isVedio ? VISIBLE : GONE);
    }

    private void initDatas(){

    }

    private void initListens(){

    }
}
