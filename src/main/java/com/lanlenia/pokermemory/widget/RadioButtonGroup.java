/*
 * Shows a list of names as radio buttons in a GridView and keeps at most one of them checked.
 * setNames and setCurrentName each install a fresh adapter, and as rows are built or recycled
 * getView moves the check to the button showing currentName. A tap, handled by radioClickListener,
 * unchecks the previous button, checks the tapped one and notifies the
 * OnRadioButtonCheckedChangedListener. currentName itself changes only through setCurrentName.
 */
package com.lanlenia.pokermemory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.lanlenia.pokermemory.R;

import java.util.List;

public class RadioButtonGroup extends LinearLayout {
    private Context context;

    private static Holder holder;
    class Holder{
        RadioButton btn;
    }

    private List<String> names;
    private String currentName;
    /**
     * The button currently drawn checked, or null; getView and the click listener share it so that
     * only one check is visible at a time.
     */
    private RadioButton currentBtn;
    private GridView gridView;
    public RadioButtonGroup(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RadioButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public RadioButtonGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init(){
        inflate(context, R.layout.view_radiobutton_group, this);
        initViews();
        initListens();
        initDatas();
    }

    private void initViews(){
        gridView = (GridView) findViewById(R.id.gridView);
    }

    public void setNames(List<String> names) {
        this.names = names;
        // The old rows go with the old adapter, so the check is derived afresh.
        currentBtn = null;
        gridView.setAdapter(new MyAdapter());
    }

    public String getCurrentName() {
        return currentName;
    }

    public void setCurrentName(String currentName) {
        this.currentName = currentName;
        currentBtn = null;
        gridView.setAdapter(new MyAdapter());
    }

    private OnRadioButtonCheckedChangedListener radioListener;

    public void setOnRadioButtonCheckedChangedListener(OnRadioButtonCheckedChangedListener listener){
        radioListener = listener;
    }

    private void initListens(){

    }

    private void initDatas(){

    }

    /**
     * Unchecks the previous button before checking the tapped one; tapping the already-checked
     * button leaves it checked and still calls the listener.
     */
    private OnClickListener radioClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentBtn != null)
                currentBtn.setChecked(false);
            currentBtn = (RadioButton) v;
            currentBtn.setChecked(true);
            if (radioListener != null) radioListener.onChanged(currentBtn);
        }
    };

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list gives an empty grid rather than an exception.
            return names==null ? 0 : names.size();
        }

        @Override
        public Object getItem(int position) {
            return names==null ? null : names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then reused; the Holder stored in the tag spares recycled
            // rows another findViewById.
            if(convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_radiobutton, parent, false);
                holder = new Holder();
                holder.btn = (RadioButton) convertView.findViewById(R.id.radioButton);
                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }

            String name = names.get(position);
            // A checked button recycled for another name is no longer the current one.
            if (holder.btn == currentBtn && !name.equals(holder.btn.getText().toString())) {
                currentBtn.setChecked(false);
                currentBtn = null;
            }
            holder.btn.setText(name);
            // With duplicate names, a second button showing currentName is not checked while the
            // first one still holds the check and shows that name.
            if (name.equals(currentName) && currentBtn != holder.btn) {
                if ((currentBtn != null && !currentBtn.getText().equals(currentName)) || currentBtn == null) {
                    if (currentBtn != null)
                        currentBtn.setChecked(false);
                    currentBtn = holder.btn;
                    currentBtn.setChecked(true);
                }
            }
            // Set on every bind so recycled buttons keep the shared click handler.
            holder.btn.setOnClickListener(radioClickListener);
            return convertView;
        }
    }

    public interface OnRadioButtonCheckedChangedListener{
        void onChanged(RadioButton btn);
    }
}
