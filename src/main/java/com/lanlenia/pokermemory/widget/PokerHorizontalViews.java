/*
 * Shows two hook cards side by side with their active and passive description panels and a link
 * text, and hides parts of them according to the status bits so the user can test recall. setDatas
 * fills the cards from the first two HookInfo items. setTypeAndStatus sets the mode and masks
 * through updateShowStatus, and card clicks then reveal and mask again. The flags isClick1 and
 * isClick2 hold the reveal state that the click handlers and updateShowStatus share.
 */
package com.lanlenia.pokermemory.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.HookInfo;
import com.lanlenia.pokermemory.dao.UnitInfo;
import com.lanlenia.pokermemory.dao.UserInfo;

import java.util.List;

/**
 * 扑克布局
 */
public class PokerHorizontalViews extends LinearLayout{
    private PokerView pokerView1,pokerView2;
    private View layoutDes1,layoutDes2;
    private TextView tvActive1,tvPassive1,tvActive2,tvPassive2;
    private TextView tvLink;
    private ImageView ivPos;
    private boolean isShowImage,isShowName,isShowLinkPoint,isShowLink;
    private List<HookInfo> datas;
    /**
     * These start as true so that the first updateShowStatus call applies the status mask.
     */
    private boolean isClick1=true,isClick2=true;
    /**
     * Mode 1 lets each card toggle on its own and uses the description panels; modes 3 and 5
     * toggle both cards and the link text together; any other mode ignores card clicks.
     */
    private int type=4;
    /**
     * Unit status bits: STATUS_IMAGE shows images and STATUS_WORD shows names. STATUS_LINKPOINT
     * shows the link text, or for type 1 the description panels.
     */
    private int status=0;
    /**
     * Created on the first setPos call and shared by all instances; holds five captions, one for
     * each position index.
     */
    private static String[] tips;

    public PokerHorizontalViews(Context context) {
        super(context);
        init();
    }

    public PokerHorizontalViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PokerHorizontalViews(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_pokers_horizontal, this);
        initViews();
        initListens();
    }

    private void initViews() {
        pokerView1=(PokerView) findViewById(R.id.pokerView1);
        pokerView2=(PokerView) findViewById(R.id.pokerView2);
        layoutDes1=findViewById(R.id.layoutDes1);
        tvActive1=(TextView) findViewById(R.id.tvActive1);
        tvPassive1=(TextView) findViewById(R.id.tvPassive1);
        layoutDes2=findViewById(R.id.layoutDes2);
        tvActive2=(TextView) findViewById(R.id.tvActive2);
        tvPassive2=(TextView) findViewById(R.id.tvPassive2);
        tvLink=(TextView) findViewById(R.id.tvLink);
        ivPos=(ImageView) findViewById(R.id.ivPos);
    }

    private void initListens() {
        pokerView1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false flag reveals the image, name and panel; a true flag applies the status
                // bits again. E.g. when status holds only STATUS_IMAGE, the second click after
                // setTypeAndStatus hides the name and panel once more.
                if(type == 1){
                    if(isClick1){
                        pokerView1.setShowImage((status & UnitInfo.STATUS_IMAGE) > 0);
                        pokerView1.setTypeName((status & UnitInfo.STATUS_WORD) > 0 ? PokerView.TYPE_NAME_CENTER : 0);
                        layoutDes1.setVisibility((status & UnitInfo.STATUS_LINKPOINT) > 0 ? VISIBLE : GONE);
                    }else {
                        pokerView1.setShowImage(true);
                        pokerView1.setTypeName(PokerView.TYPE_NAME_CENTER);
                        layoutDes1.setVisibility(VISIBLE);
                    }
                    isClick1=!isClick1;
                }else if(type==3 || type==5){
                    changeClickShow();
                }
            }
        });
        pokerView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type == 1){
                    if(isClick2){
                        pokerView2.setShowImage((status & UnitInfo.STATUS_IMAGE) > 0);
                        pokerView2.setTypeName((status & UnitInfo.STATUS_WORD) > 0 ? PokerView.TYPE_NAME_CENTER : 0);
                        layoutDes2.setVisibility((status & UnitInfo.STATUS_LINKPOINT) > 0 ? VISIBLE : GONE);
                    }else {
                        pokerView2.setShowImage(true);
                        pokerView2.setTypeName(PokerView.TYPE_NAME_CENTER);
                        layoutDes2.setVisibility(VISIBLE);
                    }
                    isClick2=!isClick2;
                }else if(type==3 || type==5){
                    changeClickShow();
                }
            }
        });
    }

    /**
     * Acts on both cards. When both flags are false it reveals everything, link text included, and
     * sets only isClick1, so the next click takes the else branch and masks both again.
     */
    private void changeClickShow() {
        if(!isClick1 && !isClick2){
            isClick1=true;
            setShowImage(true);
            setShowName(true);
            setShowLink(true);
        }else {
            isClick2=isClick1=false;
            setShowImage((status & UnitInfo.STATUS_IMAGE) > 0);
            setShowName((status & UnitInfo.STATUS_WORD) > 0);
            setShowLink((status & UnitInfo.STATUS_LINKPOINT) > 0);
        }
    }

    /**
     * Stores the mode and status bits before masking, because updateShowStatus and every later
     * click read both.
     */
    public void setTypeAndStatus(int type, int status){
        this.type=type;
        this.status=status;
        updateShowStatus();
    }

    /**
     * Masks only when at least one flag is true, then clears both; when both are already false the
     * display is left as it is. Mode 1 maps STATUS_LINKPOINT to the description panels, and other
     * modes map it to the link text.
     */
    public void updateShowStatus(){
        if(isClick1 || isClick2){
            isClick1=isClick2=false;
            setShowImage((status & UnitInfo.STATUS_IMAGE) > 0);
            setShowName((status & UnitInfo.STATUS_WORD) > 0);
            if(type==1){
                setShowLinkPoint((status & UnitInfo.STATUS_LINKPOINT) > 0);
            }else {
                setShowLink((status & UnitInfo.STATUS_LINKPOINT) > 0);
            }
        }
    }

    public boolean isShowImage() {
        return isShowImage;
    }

    public void setShowImage(boolean showImage) {
        isShowImage = showImage;
        pokerView1.setShowImage(showImage);
        pokerView2.setShowImage(showImage);
    }

    public boolean isShowName() {
        return isShowName;
    }

    public void setShowName(boolean showName) {
        isShowName = showName;
        pokerView1.setTypeName(showName ? PokerView.TYPE_NAME_CENTER : 0);
        pokerView2.setTypeName(showName ? PokerView.TYPE_NAME_CENTER : 0);
    }

    public boolean isShowLinkPoint() {
        return isShowLinkPoint;
    }

    /**
     * Controls only the two description panels; setShowLink sets the link text separately.
     */
    public void setShowLinkPoint(boolean showLinkPoint) {
        isShowLinkPoint = showLinkPoint;
        if(isShowLinkPoint){
            layoutDes1.setVisibility(VISIBLE);
            layoutDes2.setVisibility(VISIBLE);
        } else {
            layoutDes1.setVisibility(GONE);
            layoutDes2.setVisibility(GONE);
        }
    }

    public boolean isShowLink() {
        return isShowLink;
    }

    public void setShowLink(boolean showLink) {
        isShowLink = showLink;
        tvLink.setVisibility(showLink ? VISIBLE : GONE);
    }

    public List<HookInfo> getDatas() {
        return datas;
    }

    /**
     * Needs at least two items: with null or fewer, the views keep their earlier content, and any
     * items past the second are ignored.
     */
    public void setDatas(List<HookInfo> datas) {
        this.datas = datas;
        if(datas!=null && datas.size()>=2){
            pokerView1.setData(datas.get(0));
            pokerView2.setData(datas.get(1));

            tvActive1.setText(datas.get(0).getActive());
            tvPassive1.setText(datas.get(0).getPassive());

            tvActive2.setText(datas.get(1).getActive());
            tvPassive2.setText(datas.get(1).getPassive());

            // The direction setting decides which card leads the link. True joins the second
            // card's active text to the first card's passive text; false joins the first card's
            // active text to the second card's passive text.
            if(GlobalVars.getCurrentUser().getBooleanSetting(UserInfo.SETTING_DIRECTION)){
                tvLink.setText(datas.get(1).getActive()+datas.get(0).getPassive());
            }else {
                tvLink.setText(datas.get(0).getActive()+datas.get(1).getPassive());
            }
        }
    }

    /**
     * pos must be 0 to 4, because it indexes the five captions; pos+1 names the drawable, so pos 0
     * loads pos_train_1. The caption replaces the link text.
     */
    public void setPos(int pos){
        if(tips==null){
            tips=new String[]{"在走廊里，救护车把一罐红牛撞飞了","法师用冰冻住了坐在门槛上的皇上的帽子", "一把黑色的伞穿过绅士帽插在了推拉门上","沾满黑漆的刷子涂抹在站在地板上的我爱罗背着的葫芦上","麦克风的声音震碎了椅架旁的红酒杯"};
        }
        ivPos.setVisibility(VISIBLE);
        ivPos.setImageResource(getResources().getIdentifier("pos_train_" + (pos + 1),"drawable", getContext().getPackageName()));
        tvLink.setText(tips[pos]);
        // Changes the paint in place to a 2px white stroke with fake bold, so the text draws as
        // outlines, and the style stays on tvLink's paint for any text set later.
        TextPaint textPaint=tvLink.getPaint();
        tvLink.setTextColor(Color.WHITE);
        textPaint.setStrokeWidth(2.0f);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setFakeBoldText(true);
    }
}
