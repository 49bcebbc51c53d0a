/*
 * A dialog-style activity that shows one randomly chosen tip, closes on an outside touch or back,
 * and offers a quit action and a store-rating action. Quitting finishes this dialog and then, 200
 * ms later, the activity held in UnitActivity.instance. Zoom animations are played both on entry
 * and on every close.
 */
package com.lanlenia.pokermemory.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.lanlenia.pokermemory.R;

// 提示对话框
public class QuitOutDialog extends BaseActivity {

    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_quitout);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        init();
    }

    // 初始化
    private void init() {
        initViews();
        initDatas();
    }

    private void initViews() {
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    private void initDatas() {
        String[] strs = new String[]{"您的五星好评是我们进步的正能量，如果您有什么建议也欢迎您提出，我们会努力改进的。谢谢！",
                "左上角的阅读和联想图标是每天的任务，建议每天完成，会有意想不到的效果的",
                "左上角的读牌和联想训练时，如果一时想不起对应的图像可以单击相应的牌来提示",
                "关卡训练在复牌阶段，在初级阶段底下牌的图像或文字提示可能会被后面的牌盖住，此时可以长按这张牌",
                "熟悉地点桩的方法是让自己身临其境，想象自己在那个场景，然后按顺序走一遍",
                "如果觉得某张牌对应的图像或者文字不太满意可以到扑克桩里自定义修改桩"};
        // Math.random() is in [0, 1), so the index runs from 0 to length-1. For example, 0.9 * 6 =
        // 5.4 becomes 5, the last tip.
        tvContent.setText(strs[(int) (Math.random() * strs.length)]);

        setFinishOnTouchOutside(true);// 开始点击屏幕外部关闭对话框
    }

    // 退出
    public void onQuitClick(View v) {
        // The dialog closes first. Finishing UnitActivity is posted 200 ms later on the Handler of
        // the current thread, which here is the UI thread.
        onBackPressed();
        // 延迟关闭UnitActivity
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UnitActivity.instance.finish();
            }
        }, 200);
    }

    // 关闭当前对话框，finish()
    @Override
    public void onBackPressed() {
        finish();
        // This is called right after finish() so the close also uses the zoom transition.
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    // 点击评分
    public void onScoreClick(View v) {
        // This opens this app's own listing in an installed app store through the market: scheme.
        String uri = "market://details?id=" + getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
