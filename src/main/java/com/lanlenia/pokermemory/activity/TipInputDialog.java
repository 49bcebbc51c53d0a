/*
 * Shows a modal dialog whose wording and layout come from intent extras. The "type" extra picks
 * which of the message, input field and button rows are visible, and "isCanBack" decides whether
 * back or an outside touch may close it. Results reach the caller through three static callbacks,
 * which the caller must set before launching and which onDestroy clears, so each launch needs them
 * set again. Each button handler calls its callback if one is set, then finishes with the zoom
 * animation.
 */
package com.lanlenia.pokermemory.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.i.InterfaceObj;

public class TipInputDialog extends BaseActivity {

    /**
     * Receives the OK result: a text value for input types, or the message view's drawing cache
     * for type 0.
     */
    public static InterfaceObj getData;
    /**
     * Called with null on cancel.
     */
    public static InterfaceObj getData2;
    /**
     * Called with null on next.
     */
    public static InterfaceObj getData3;
    private TextView tvShow;
    private TextView tvTitle;
    private EditText etContent;
    private View layoutTitle;
    private int type;
    private Button btn, btnCancel;
    private View layoutSelect;
    private Button btnOk;
    private View layoutOk;
    /**
     * False by default, so the dialog can only be closed through its buttons unless the caller
     * allows it.
     */
    private boolean isCanBack = false;
    private View layoutNext;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip_input);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        init();
    }

    private void init() {
        initViews();
        initListens();
        initDatas();
    }

    private void initViews() {
        tvShow = (TextView) findViewById(R.id.tvShow);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        etContent = (EditText) findViewById(R.id.etContent);
        layoutTitle = findViewById(R.id.layoutTitle);
        layoutSelect = findViewById(R.id.layoutSelect);
        layoutOk = findViewById(R.id.layoutOk);
        layoutNext = findViewById(R.id.layoutNext);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnOk = (Button) findViewById(R.id.btnOk);
        btn = (Button) findViewById(R.id.btn);
        btnNext = (Button) findViewById(R.id.btnNext);
    }

    /**
     * No listeners are set in code; the button handlers below take a View, the signature Android
     * uses for handlers named in layout onClick attributes.
     */
    private void initListens() {
    }

    private void initDatas() {
        type = getIntent().getIntExtra("type", 0);
        isCanBack = getIntent().getBooleanExtra("isCanBack", false);
        setFinishOnTouchOutside(isCanBack);
        tvTitle.setText(getIntent().getStringExtra("title"));
        tvShow.setText(getIntent().getStringExtra("show"));
        etContent.setHint(getIntent().getStringExtra("hint"));
        btnCancel.setText(getIntent().getStringExtra("cancel"));
        btnNext.setText(getIntent().getStringExtra("next"));
        btnOk.setText(getIntent().getStringExtra("ok"));
        // The same "ok" label goes to both OK buttons, so whichever row the type shows carries it.
        btn.setText(getIntent().getStringExtra("ok"));
        // Types 1 and 5 show the input field, 5 limiting it to digits. Types 0 and 2 show the
        // message, and type 6 only the next row. Any other value keeps the layout's own
        // visibility.
        switch (type) {
            case 0:
                tvShow.setVisibility(View.VISIBLE);
                etContent.setVisibility(View.GONE);
                break;
            case 1:
                tvShow.setVisibility(View.GONE);
                etContent.setVisibility(View.VISIBLE);
                break;
            case 2: //general tip popup, OK button only
                tvShow.setVisibility(View.VISIBLE);
                etContent.setVisibility(View.GONE);
                layoutSelect.setVisibility(View.GONE);
                layoutOk.setVisibility(View.VISIBLE);
                break;
            case 5: //输入框只能是纯数字
                tvShow.setVisibility(View.GONE);
                etContent.setVisibility(View.VISIBLE);
                etContent.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 6: //shows the "next" button row
                tvShow.setVisibility(View.GONE);
                etContent.setVisibility(View.GONE);
                layoutNext.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void onCancel(View v) {
        if (getData2 != null) getData2.onComplete(null);
        finish();
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    public void onNext(View view) {
        if (getData3 != null) getData3.onComplete(null);
        finish();
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    /**
     * Only type 0 passes the message view's drawing cache; every other type, including 2 and 6
     * where the field is hidden, passes the field's text.
     */
    public void onOk(View view) {
        if (getData != null)
            if (type == 0) getData.onComplete(tvShow.getDrawingCache());
            else getData.onComplete(etContent.getText().toString());
        finish();
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    @Override
    public void onBackPressed() {
        // When back is not allowed the press is swallowed and the dialog stays open.
        if (isCanBack) {
            finish();
            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clearing the static callbacks drops references to the caller after the dialog ends.
        getData = null;
        getData2 = null;
        getData3 = null;
        super.onDestroy();
    }
}
