/*
 * Shows, creates or edits one position-hook record: a name, an explanation, an optional picture
 * and a list of position entries. The "type" extra picks browse, create or edit mode. In create
 * mode the name is checked first, and only then are the list and the add-image button shown. Rows
 * write their text back into posList when they lose focus. onComplete checks that every slot is
 * filled, and update joins posList into a comma-separated string, saves it through
 * GlobalVars.positionInfoDao and refreshes GlobalVars.positionInfoList. Pictures are saved under
 * imagePath in the cache folder, and imageHeightRunnable loads and sizes them.
 */
package com.lanlenia.pokermemory.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.PositionInfo;
import com.lanlenia.pokermemory.i.InterfaceObj;
import com.lanlenia.pokermemory.utils.DialogUtil;
import com.lanlenia.pokermemory.utils.FileUtil;
import com.lanlenia.pokermemory.utils.ImageUtil;
import com.lanlenia.pokermemory.utils.MD5Util;
import com.lanlenia.pokermemory.utils.StringUtil;
import com.lanlenia.pokermemory.utils.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class PositionCreateActivity extends BaseActivity {
    /**
     * A new record starts with this many empty slots, and onComplete treats a list with fewer
     * entries than this as incomplete.
     */
    public static final int COUNT = 26;
    public static final int TYPE_BROWSE = 0;
    public static final int TYPE_CREATE = 1;
    public static final int TYPE_EDIT = 2;

    private Button btn;
    private EditText evName;
    private EditText evDes;
    private TextView tvName;
    private TextView tvDes;
    private TextView tvTip;
    private TextView tvTitle;
    private TextView tvRight;
    /**
     * The row editor and its index that last gained focus; onComplete copies this editor's text
     * into posList because a row that still has focus has not yet written its text back.
     */
    private EditText lastText = null;
    private int lastPos = -1;
    private int type;
    /**
     * Backed by Arrays.asList, so it has a fixed size: set works, but add or remove would throw
     * UnsupportedOperationException.
     */
    private List<String> posList;
    private ListView listView;
    private PositionInfo info;
    private View footerView;
    /**
     * A single shared field that getView reassigns for every row it binds.
     */
    private Holder holder;
    private MyAdapter adapter;
    private ImageView ivImage;
    private ImageView ivAdd;
    private ScrollView scrollView;
    /**
     * Reposts itself until ivImage has been measured with a width above zero, then loads the
     * bitmap for imagePath and keeps its aspect ratio. If no bitmap loads, nothing changes and the
     * runnable is not posted again.
     */
    private Runnable imageHeightRunnable = new Runnable() {

        @Override
        public void run() {
            int width = ivImage.getMeasuredWidth();

            if (width > 0) {
                Bitmap bitmap = ImageUtil.getBitmapFromName(imagePath);
                if (bitmap != null) {
                    ViewGroup.LayoutParams params = ivImage.getLayoutParams();
                    // Example: a bitmap of 800x600 in a view 400 wide gives 600*400/800 = 300.
                    // With a window height of 1800 the cap is 1800/1.8 = 1000, so 300 is kept.
                    int h = (int) ((float) (bitmap.getHeight() * width) / (bitmap.getWidth()));

                    if (h > GlobalVars.windowHeight / 1.8) {
                        h = (int) (GlobalVars.windowHeight / 1.8);
                    }

                    params.height = h;
                    params.width = width;
                    ivImage.setLayoutParams(params);
                    ivImage.setImageBitmap(bitmap);
                    ivImage.setVisibility(View.VISIBLE);
                    ivAdd.setVisibility(View.GONE);
                }
            } else {
                ivImage.post(imageHeightRunnable);
            }
        }
    };

    /**
     * Set by onComplete and stored by update; when update runs without onComplete before it, the
     * value saved is false.
     */
    private boolean isComplete = false;
    /**
     * The image key: the stored image name, or an MD5 of the name. It becomes sdcardCachePath +
     * imagePath + ".jpg" for saved pictures and is the name passed to ImageUtil.getBitmapFromName.
     */
    private String imagePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setContentView(R.layout.activity_position_create);
        // A missing "type" extra falls back to browse mode.
        this.type = getIntent().getIntExtra("type", TYPE_BROWSE);
        // Null in create mode, and both initDatas and update branch on that.
        this.info = (PositionInfo) getIntent().getSerializableExtra("data");

        // initDatas runs after initListens, so its evName.setText already passes through the name
        // watcher; the mode switch that follows then resets tvTip.
        initViews();
        initListens();
        initDatas();
    }

    private void initViews() {
        tvName = (TextView) findViewById(R.id.tvName);
        tvDes = (TextView) findViewById(R.id.tvDes);
        evName = (EditText) findViewById(R.id.evName);
        evDes = (EditText) findViewById(R.id.evDes);
        ivImage = (ImageView) findViewById(R.id.ivImage);
        ivAdd = (ImageView) findViewById(R.id.ivAdd);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        tvTip = (TextView) findViewById(R.id.tvTip);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.listView);
        // Inflated without a parent; btn lives inside it, so btn can be tapped only after
        // initDatas attaches the footer.
        footerView = LayoutInflater.from(this).inflate(R.layout.view_footer_position2, null);
        btn = (Button) footerView.findViewById(R.id.btn);
    }

    private void initListens() {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PositionCreateActivity.this, ShowImageActivity.class);
                // Uses the saved record's image name when there is one, and falls back to
                // imagePath for a picture picked during creation.
                intent.putExtra("fileName", (info != null && StringUtil.isNotBlank(info.getImage())) ? info.getImage() : imagePath);
                startActivity(intent);
            }
        });

        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case TYPE_BROWSE:
                        onEdit();
                        break;
                    case TYPE_CREATE:
                        // Compares against the label that initDatas sets for create mode;
                        // nextForCreate changes that label, so the next tap goes to onComplete.
                        if ("下一步".equals(tvRight.getText())) {
                            nextForCreate();
                        } else {
                            onComplete();
                        }
                        break;
                    case TYPE_EDIT:
                        onComplete();
                        break;
                }
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case TYPE_BROWSE:
                        update();
                        break;
                    case TYPE_CREATE:
                        update();
                        break;
                    case TYPE_EDIT:
                        // After confirmation, removes the record by its hook, reloads the global
                        // list and closes the screen.
                        DialogUtil.showTwoBtnDialog(PositionCreateActivity.this, "提示", "是否删除该地点桩？删除后无法恢复！", null, new InterfaceObj() {
                            @Override
                            public void onComplete(Object bean) {
                                GlobalVars.positionInfoDao.delete(info.getHook());
                                GlobalVars.positionInfoList = GlobalVars.positionInfoDao.findAll();
                                finish();
                            }
                        });
                        break;
                }
            }
        });

        evName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every keystroke: the name turns red and the tip shows while
                // checkNameOnly rejects the text.
                if (checkNameOnly(s.toString())) {
                    evName.setTextColor(Color.BLACK);
                    tvTip.setVisibility(View.GONE);
                } else {
                    evName.setTextColor(Color.RED);
                    tvTip.setVisibility(View.VISIBLE);
                }
            }
        });

        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickDialog();
            }
        });
    }

    /**
     * A name is accepted only when it is non-blank and neither it nor its saved "_" form is
     * already a key in the dao's hookMap.
     */
    private boolean checkNameOnly(String hook) {
        // Example: "Home" is rejected if hookMap holds "Home" or "_Home"; update saves new names
        // with the "_" prefix.
        return StringUtil.isNotBlank(hook) && !GlobalVars.positionInfoDao.hookMap.containsKey(hook)
                && !GlobalVars.positionInfoDao.hookMap.containsKey("_" + hook);
    }

    /**
     * Locks the checked name into a TextView, reveals the position list and the add-image button,
     * and derives imagePath from the name so that picked pictures are saved under that key. On
     * failure the dialog text says whether the name was blank or a duplicate.
     */
    private void nextForCreate() {
        String hook = evName.getText().toString();

        if (checkNameOnly(hook)) {
            tvName.setText(hook);
            evName.setVisibility(View.GONE);
            tvName.setVisibility(View.VISIBLE);
            tvRight.setText("完成");
            listView.setVisibility(View.VISIBLE);
            ivAdd.setVisibility(View.VISIBLE);
            imagePath = MD5Util.stringToMD5(evName.getText().toString());
        } else {
            DialogUtil.showOneBtnDialog(this, "提示", "地点桩的名字不能" + (StringUtil.isNotBlank(hook) ? "重复" : "为空"), "知道了", null, false);
        }
    }

    /**
     * Restarts this activity in edit mode with the same record and finishes the browse instance,
     * so Back from edit does not return to browse.
     */
    private void onEdit() {
        Intent intent = new Intent(this, PositionCreateActivity.class);
        intent.putExtra("type", PositionCreateActivity.TYPE_EDIT);
        intent.putExtra("data", info);
        startActivity(intent);
        finish();
    }

    /**
     * Example: 26 entries with slot 5 empty set isComplete to false and show a dialog; choosing to
     * save there still calls update, which stores the record as incomplete.
     */
    private void onComplete() {
        isComplete = true;
        int size = 0;

        if (lastPos >= 0 && lastText != null) {
            posList.set(lastPos, lastText.getText().toString());    //保存上个修改结果
        }
        if (posList != null) {
            size = posList.size();
        }
        if (size >= COUNT) {
            for (int i = 0; i < size; i++) {
                // The literal "null" is counted as empty because update's StringBuilder writes a
                // null slot as that text.
                if (StringUtil.isBlank(posList.get(i)) || "null".equals(posList.get(i))) {
                    isComplete = false;
                    break;
                }
            }
        } else {
            isComplete = false;
        }

        if (isComplete) {
            update();
        } else {
            DialogUtil.showTwoBtnDialog(PositionCreateActivity.this, "提示", "位置并未全部填写，该桩只能保存并不能使用。", "取消", "保存并退出", null, new InterfaceObj() {
                @Override
                public void onComplete(Object bean) {
                    update();
                }
            }, false);
        }
    }

    private void update() {
        // A record is built here only in create mode. Example: the name "Home" is saved as the
        // hook "_Home", and a name that already starts with "_" is kept as it is.
        if (info == null) {
            info = new PositionInfo();
            String hook = evName.getText().toString();             //地点桩名

            if (StringUtil.isBlank(hook)) {
                ToastUtil.showCenterShort(this, "标题不能为空！");
                return;
            }
            if (!hook.substring(0, 1).equals("_")) {
                hook = "_" + hook;
            }
            info.setHook(hook);
        }
        // The image name is stored only when a bitmap loads for imagePath, so a record without a
        // picture gets no image name.
        if (ImageUtil.getBitmapFromName(imagePath) != null) {
            info.setImage(this.imagePath);
        }
        info.setComplete(isComplete);
        // STATUS_CUSTOM is what edit mode checks to decide whether it shows the footer with the
        // delete button.
        info.addStatus(PositionInfo.STATUS_CUSTOM);
        info.setExplain(evDes.getText().toString());     //说明
        StringBuilder builder = new StringBuilder();
        // Joins the entries with commas and puts no comma after the last one: entries a, b, c give
        // "a,b,c".
        for (int i = 0, n = posList.size() - 1; i < n; i++) {
            builder.append(posList.get(i)).append(",");
        }
        builder.append(posList.get(posList.size() - 1));
        info.setData(builder.toString());
        // Saves the record, reloads the shared list so other screens see the change, and closes
        // this screen.
        GlobalVars.positionInfoDao.update(info);
        GlobalVars.positionInfoList = GlobalVars.positionInfoDao.findAll();
        finish();
    }

    /**
     * Sets imagePath and posList from the record, or creates COUNT empty slots when there is none,
     * then shows or hides views and sets labels for the mode.
     */
    private void initDatas() {
        if (this.info != null) {
            if (StringUtil.isNotBlank(this.info.getImage())) {
                this.imagePath = this.info.getImage();
                // Posted so it runs after layout; the runnable keeps reposting until ivImage has a
                // width.
                ivImage.post(imageHeightRunnable);
            } else {
                this.imagePath = MD5Util.stringToMD5(this.info.getHook());
                ivImage.setVisibility(View.GONE);
                if (type == TYPE_EDIT) {
                    ivAdd.setVisibility(View.VISIBLE);
                }
            }

            tvName.setText(this.info.getHook());
            evName.setText(this.info.getHook());
            tvDes.setText(this.info.getExplain());
            evDes.setText(this.info.getExplain());
            // Arrays.asList is backed by the array from getPosArr, so posList.set writes into that
            // array.
            posList = Arrays.asList(this.info.getPosArr());
        } else {
            posList = Arrays.asList(new String[COUNT]);
        }
        String right = "";
        switch (type) {
            case TYPE_BROWSE:
                tvName.setVisibility(View.VISIBLE);
                tvDes.setVisibility(View.VISIBLE);
                evName.setVisibility(View.GONE);
                evDes.setVisibility(View.GONE);
                tvTip.setVisibility(View.GONE);
                btn.setText("删除");
                tvTitle.setText("浏览地点桩");
                right = "编辑";
                break;
            case TYPE_CREATE:
                tvName.setVisibility(View.GONE);
                tvDes.setVisibility(View.GONE);
                evName.setVisibility(View.VISIBLE);
                evDes.setVisibility(View.VISIBLE);
                tvTip.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                tvTitle.setText("创建地点桩");
                right = "下一步";
                break;
            case TYPE_EDIT:
                tvName.setVisibility(View.VISIBLE);
                tvDes.setVisibility(View.GONE);
                evName.setVisibility(View.GONE);
                evDes.setVisibility(View.VISIBLE);
                tvTip.setVisibility(View.GONE);
                btn.setText("删除");
                tvTitle.setText("编辑地点桩");

                // The delete footer is added only in edit mode, and only for records carrying
                // STATUS_CUSTOM.
                if (this.info.checkStatus(PositionInfo.STATUS_CUSTOM)) {
                    listView.addFooterView(footerView);
                }

                right = "完成";
                break;
        }
        tvRight.setText(right);
        adapter = new MyAdapter(this);
        listView.setAdapter(adapter);
        // Posted so the scroll to the top happens after the views have been laid out with their
        // new content.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        });
    }

    /**
     * 对话框，设置图片
     */
    private void showPickDialog() {
        // The album button starts an ACTION_PICK request with code 1. The camera button creates
        // the cache folder if needed and starts a capture with code 2 that writes to the fixed
        // file from getOutputMediaFileUri.
        new AlertDialog.Builder(this)
                .setTitle("设置图像")
                .setNegativeButton("相册", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, 1);
                    }
                })
                .setPositiveButton("拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        File f = new File(GlobalVars.sdcardCachePath);
                        if (!f.exists()) {
                            f.mkdirs();
                        }
                        // Also stores photoPath, which the code-2 result copies from.
                        Uri fileUri = getOutputMediaFileUri();
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        startActivityForResult(intent, 2);
                    }
                })
                .show();
    }

    /**
     * 结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 3 is the crop result, code 2 the camera result, and any other code (the album uses
        // 1) is handled as a gallery pick. Every successful result reposts imageHeightRunnable to
        // reload the picture from imagePath.
        if (resultCode == RESULT_OK) {
            if (requestCode == 3) {
                if (data != null) {
                    setPicToView(data);
                }
            } else if (requestCode == 2) {
                String fileName = GlobalVars.sdcardCachePath + imagePath + ".jpg";
                // Copies the capture into the cache under imagePath, then sends that copy to the
                // crop screen, whose result comes back as code 3.
                FileUtil.copyFile(photoPath, fileName);
                startPhotoZoom(fileName);
            } else {
                String fileName = GlobalVars.sdcardCachePath + imagePath + ".jpg";

                // Writes the picked image straight into the cache file under imagePath, without
                // the crop step.
                ImageUtil.scaleImageFile(ImageUtil.getBitmapFromUri(getContentResolver(), data.getData()), new File(fileName), 90);
                ivImage.setVisibility(View.VISIBLE);
            }

            ivImage.post(imageHeightRunnable);
        }
    }

    /**
     * 设置某些属性
     */
    public void startPhotoZoom(String fileName) {
        // Starts the crop screen with request code 3, so its result comes back to
        // onActivityResult.
        Intent intent = new Intent(this, ClippingPhotoActivity.class);
        intent.putExtra("url", fileName);
        // The crop replaces the picture under imagePath, the name the screen shows and update() stores.
        intent.putExtra("name", imagePath);
        startActivityForResult(intent, 3);
    }

    /**
     * 设置图片
     */
    private void setPicToView(Intent picdata) {
        // Shows the file path that the crop screen returned at once; the imageHeightRunnable
        // posted afterwards reloads the picture by imagePath and sizes it. On an IOException the
        // stack trace is printed and the previous picture stays.
        String fileName = picdata.getStringExtra("url");
        try {
            FileInputStream in = new FileInputStream(fileName);
            Bitmap photo = BitmapFactory.decodeStream(in);
            in.close();

            ivImage.setImageBitmap(photo);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by getOutputMediaFileUri just before the camera starts, and read when the code-2 result
     * arrives.
     */
    private String photoPath = null;    //Android 拍照后取得的图片路径

    /**
     * 创建一个用于存放媒体文件的uri
     */
    protected Uri getOutputMediaFileUri() {
        // Returns null when the Pictures/Poker folder can't be created.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Poker");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }


        // A fixed file name, so each capture overwrites the one before.
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_poker.jpg");

        this.photoPath = mediaFile.getAbsolutePath();

        return Uri.fromFile(mediaFile);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows from posList each time the screen comes back into view.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // In create and edit modes, Back asks for confirmation and then closes without saving.
        if (type != TYPE_BROWSE) {
            DialogUtil.showTwoBtnDialog(PositionCreateActivity.this, "提示", "您是否确定返回？", null, new InterfaceObj() {
                @Override
                public void onComplete(Object bean) {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * One row per posList entry, numbered from 1, shown as text in browse mode and as an editor in
     * the other modes.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return posList != null ? posList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return posList != null ? posList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the views cached in their tag instead of inflating and looking
            // them up again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_position_create, parent, false);
                holder = new Holder();
                holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.evName = (EditText) convertView.findViewById(R.id.evName);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            String str = posList.get(position);

            // The text "null" left by a saved empty slot is shown as an empty field.
            if ("null".equals(str)) {
                str = "";
            }
            // Example: position 0 shows "1：".
            holder.tvNum.setText((position + 1) + "：");
            holder.tvName.setText(str);
            holder.evName.setText(str);

            if (type != TYPE_BROWSE) {
                holder.tvName.setVisibility(View.GONE);
                holder.evName.setVisibility(View.VISIBLE);

                // Bound again on every getView because rows are recycled: losing focus writes the
                // text to this position, and gaining focus records the row for onComplete.
                // Example: after typing in row 3 and tapping done without leaving the field,
                // lastPos is 2, so onComplete still saves that text.
                holder.evName.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            posList.set(position, ((EditText) v).getText().toString());
                        } else {
                            lastPos = position;
                            lastText = ((EditText) v);
                        }
                    }
                });
            } else {
                holder.tvName.setVisibility(View.VISIBLE);
                holder.evName.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Views of one row, cached in the row's tag by getView.
     */
    class Holder {
        TextView tvNum;
        TextView tvName;
        EditText evName;
    }
}
