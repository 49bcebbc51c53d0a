/*
 * Renders one card-style tile: a background drawable and a foreground image picked from a
 * HookInfo, an error marker, and the name in up to three text slots. onMeasure locks the tile to
 * the source border aspect ratio from GlobalVars and scales the inner image to the source content
 * size. It then reapplies the name layout through setTypeName, whose text sizes and margins depend
 * on the measured width and height. Touches go to a single OnTouchListener, which runs upRunnable
 * on press and on release and turns a short press into a click for the listener stored by
 * setOnClickListener.
 */
package com.lanlenia.pokermemory.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.HookInfo;
import com.lanlenia.pokermemory.utils.DensityUtil;
import com.lanlenia.pokermemory.utils.ImageUtil;

public class PokerView extends RelativeLayout {
    /**
     * Bit flags for typeName that can be combined, e.g. TYPE_NAME_CENTER | TYPE_NAME_LEFT (3)
     * shows both the center and the left name.
     */
    public static final int TYPE_NAME_CENTER = 1;
    public static final int TYPE_NAME_LEFT = 2;
    public static final int TYPE_NAME_RIGHT = 4;

    private ImageView ivImage;
    private TextView  tvName;
    private ImageView ivError;
    private TextView tvLeftName;
    private TextView tvRightName;

    private boolean isShowImage;    //是否显示图标
    private int typeName;           //名称显示类型
    private HookInfo data;          //显示数据
    private boolean isError;        //是否错误信息
    private int imageWidth;         //图片宽度
    private int imageHeight;        //图片高度

    public final int DEPEND_ON_WIDTH = 0;
    public final int DEPEND_ON_HEIGHT = 1;
    private int depend_type = DEPEND_ON_WIDTH;      // 基于宽度还是高度来计算尺寸 0:基于宽度 1:基于高度

    /**
     * Size from the last onMeasure after the aspect correction; setTypeName reads these, so before
     * the first measure they are 0 and the side names get zero text size and margins.
     */
    private int childWidthSize = 0;
    private int childHeightSize = 0;

    /**
     * Set on ACTION_DOWN and compared on ACTION_UP to tell a tap from a hold.
     */
    private long downTime;          //触屏时间
    private OnClickListener clickListener = null;                   //点击事件
    public Runnable upRunnable = null;                              //触屏按下及抬起时执行

    public PokerView(Context context) {
        super(context);
        init();
    }

    public PokerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typeArr = getContext().obtainStyledAttributes(attrs, R.styleable.PokerView, 0, 0);
        // Index 0 of the PokerView styleable selects the sizing mode; without the attribute the
        // width drives the height.
        depend_type = typeArr.getInt(0, DEPEND_ON_WIDTH);
        typeArr.recycle();
        init();
    }

    public PokerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typeArr = getContext().obtainStyledAttributes(attrs, R.styleable.PokerView, 0, 0);
        depend_type = typeArr.getInt(0, DEPEND_ON_WIDTH);
        typeArr.recycle();
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_poker, this);
        initViews();
        initListens();
    }

    private void initViews(){
        ivImage = (ImageView) findViewById(R.id.ivImage);
        tvName = (TextView) findViewById(R.id.tvName);
        ivError = (ImageView) findViewById(R.id.ivError);
        tvLeftName = (TextView) findViewById(R.id.tvLeftName);
        tvRightName = (TextView) findViewById(R.id.tvRightName);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    private void initListens(){
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every action keeps this view receiving the whole gesture;
                // moves and cancels match no case and are ignored.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis();
                        if (upRunnable != null)
                            upRunnable.run();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (upRunnable != null)
                            upRunnable.run();
                        // A release within 200 ms of the press counts as a click: down at 1000 and
                        // up at 1150 fires, up at 1250 does not; where the finger ends up is not
                        // checked.
                        if (System.currentTimeMillis() - downTime < 200 && clickListener != null)
                            clickListener.onClick(PokerView.this);
                        break;
                }
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 调用measure方法设置宽高的最大值
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        // Starts from the sizes the parent allows, via getDefaultSize with a 0 minimum, then
        // replaces one of them below so the tile keeps the border ratio.
        childWidthSize = this.getMeasuredWidth();
        childHeightSize = this.getMeasuredHeight();

        // In width mode a 300 px wide view gets a height of 300 * heightSourceBorder /
        // widthSourceBorder; the double cast makes the division fractional before the multiply.
        if(depend_type == DEPEND_ON_WIDTH) {
            childHeightSize = (int) (GlobalVars.heightSourceBorder * ((double)childWidthSize / GlobalVars.widthSourceBorder));
        }else{
            childWidthSize = (int) (GlobalVars.widthSourceBorder * ((double)childHeightSize / GlobalVars.heightSourceBorder));
        }
        // The image keeps the same share of the tile that the content area has of the border in
        // the source artwork, worked out separately for width and height.
        imageWidth = (int) ((double)childWidthSize / GlobalVars.widthSourceBorder * GlobalVars.widthSourceContent);
        imageHeight = (int) ((double)childHeightSize / GlobalVars.heightSourceBorder * GlobalVars.heightSourceContent);
        ViewGroup.LayoutParams layoutParams = ivImage.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;
        ivImage.setLayoutParams(layoutParams);

        // 最终子布局的宽高
        int childWidth = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);

        // 根据类型设置名称展示
        setTypeName(typeName);

        super.onMeasure(childWidth, childHeight);
    }

    public void setImageResource(int resId) {
        ivImage.setImageResource(resId);
    }

    public void setImageBitmap(Bitmap bitmap) {
        ivImage.setImageBitmap(bitmap);
    }

    public void setText(String text){
        // Only the center and left views get the text; tvRightName keeps whatever text it already
        // has.
        tvName.setText(text);
        tvLeftName.setText(text);
    }

    public boolean isShowImage() {
        return isShowImage;
    }

    public void setShowImage(boolean showImage) {
        isShowImage = showImage;
        ivImage.setVisibility(isShowImage ? VISIBLE : GONE);
    }

    public int getTypeName() {
        return typeName;
    }

    public void setTypeName(int typeName) {
        this.typeName = typeName;
        // Each flag is tested by masking; for LEFT the masked value is 0 or 2 and for RIGHT 0 or
        // 4, so the "> 1" tests are true exactly when that flag is set.
        tvName.setVisibility((typeName & TYPE_NAME_CENTER) > 0 ? VISIBLE : GONE);
        if ((typeName & TYPE_NAME_LEFT) > 1) {
            tvLeftName.setVisibility(VISIBLE);
            // Text size and margins are fractions of the measured tile, passed through
            // DensityUtil.px2dip before setTextSize.
            tvLeftName.setTextSize(DensityUtil.px2dip(getContext(), 0.09039548f * childWidthSize));
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) tvLeftName.getLayoutParams();
            layoutParams.setMargins((int) (childWidthSize * 0.03672316384180791), (int) (childHeightSize * 0.2620967741935484), 0, 0);
            tvLeftName.setLayoutParams(layoutParams);
        } else {
            tvLeftName.setVisibility(GONE);
        }

        if ((typeName & TYPE_NAME_RIGHT) > 1) {
            tvRightName.setVisibility(VISIBLE);
            // The right name scales with the width in source-border units: 32 units of text size,
            // and margins of 13 units from the right and 130 units from the bottom.
            tvRightName.setTextSize(DensityUtil.px2dip(getContext(), (32.0f / GlobalVars.widthSourceBorder) * childWidthSize));
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) tvRightName.getLayoutParams();
            layoutParams.setMargins(0, 0, (int) ((double)childWidthSize * (13.0/GlobalVars.widthSourceBorder)), (int) ((double)childWidthSize * (130.0 / GlobalVars.widthSourceBorder)));
            tvRightName.setLayoutParams(layoutParams);
        } else {
            tvRightName.setVisibility(GONE);
        }
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean isError) {
        this.isError = isError;
        ivError.setVisibility(isError ? VISIBLE : GONE);
    }

    public HookInfo getData() {
        return data;
    }

    public void setData(HookInfo hookInfo) {
        this.data = hookInfo;

        // A null or hidden HookInfo blanks the tile with a transparent background, no image and no
        // text; the stored data is still replaced.
        if(hookInfo == null || hookInfo.isHide()){
            setBackgroundColor(Color.TRANSPARENT);
            setImageBitmap(null);
            setText(null);
        }else {
            setText(hookInfo.getHookName());
            // The first character of the image name picks the text color: names starting with "f"
            // or "x" get red text, all others near-black. getImage() must be non-null and
            // non-empty here, since substring(0, 1) runs outside the try.
            if ("f".equals(hookInfo.getImage().substring(0, 1)) || "x".equals(hookInfo.getImage().substring(0, 1))) {
                tvLeftName.setTextColor(0xFFE60012);
                tvRightName.setTextColor(0xFFE60012);
            } else {
                tvLeftName.setTextColor(0xFF0D131A);
                tvRightName.setTextColor(0xFF0D131A);
            }
            try {
                // Resources are looked up by name at run time: the background is the drawable
                // named exactly getImage(), the foreground the one named getImage() + "_res"; an
                // exception while loading is printed and the remaining steps are skipped.
                setBackgroundResource(getResources().getIdentifier(hookInfo.getImage(), "drawable", getContext().getPackageName()));
                Bitmap bitmap = ImageUtil.getBitmapFromName(hookInfo.getImage() + "_res");
                // The loaded bitmap is used only when the custom flag is set and loading succeeded;
                // otherwise the drawable named image + "_res" is used.
                if (hookInfo.checkStatus(GlobalVars.TYPE_STATUS_CUSTOM) && bitmap != null)
                    setImageBitmap(bitmap);
                else
                    setImageResource(getResources().getIdentifier(hookInfo.getImage() + "_res", "drawable", getContext().getPackageName()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
