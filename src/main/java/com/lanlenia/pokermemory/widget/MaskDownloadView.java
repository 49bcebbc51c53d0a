/*
 * Shows a status overlay on one position entry and moves that entry from locked to ready. setData
 * reads the PositionInfo and picks an action code and a label, and the click listener runs that
 * action: a share dialog, a payment request, a download, or the finishing step. Downloads run on a
 * worker thread in downFile, which streams the file to disk and posts numbered messages to
 * handler. On message 2, handler unpacks the file, saves the result through the DAO and hides the
 * overlay. The worker and handler share fileSize, downLoadFileSize, filename and isLoading.
 */
package com.lanlenia.pokermemory.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.PositionInfo;
import com.lanlenia.pokermemory.i.InterfaceObj;
import com.lanlenia.pokermemory.utils.CombineFileUtil;
import com.lanlenia.pokermemory.utils.DialogUtil;
import com.lanlenia.pokermemory.utils.HttpUtil;
import com.lanlenia.pokermemory.utils.JsonUtil;
import com.lanlenia.pokermemory.utils.ShareUtil;
import com.lanlenia.pokermemory.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class MaskDownloadView extends LinearLayout{
    private PositionInfo data;
    private ProgressBar bgBar;
    private TextView tvStatus;
    private ImageView ivHot;
    private ImageView ivNew;
    /**
     * Image name of the entry last offered for sharing, shared by every instance; when setData
     * later binds an entry with this image and no cached file, it starts that download at once.
     */
    public static String currentName;
    /**
     * Set only by setData; code 5 has no branch in the click switch, so tapping an invite overlay
     * does nothing.
     */
    private int type=0;     //1-分享 2-购买 3-下载 4-解析 5-邀请

    public MaskDownloadView(Context context) {
        super(context);
        init();
    }

    public MaskDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskDownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_mask_download, this);
        initViews();
        initListens();
        initDatas();
    }

    private void initViews() {
        bgBar = (ProgressBar) findViewById(R.id.bgBar);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        ivHot = (ImageView) findViewById(R.id.ivHot);
        ivNew = (ImageView) findViewById(R.id.ivNew);
    }

    private void initDatas() {
    }

    private void initListens() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type){
                    case 4:
                        // Code 4 means the file is already on disk, so the click goes straight to
                        // the finishing step of message 2 with no network access.
                        sendMsg(2);
                        break;
                    case 3:
                        downloadFile();
                        break;
                    case 2:
                        // Asks the server for an order for the entry's pid; a null reply does
                        // nothing, otherwise the returned fields fill a PayReq sent through an
                        // IWXAPI registered with GlobalVars.WX_APP_ID.
                        HttpUtil.pay(data.getPid(), 1, new InterfaceObj() {
                            @Override
                            public void onComplete(Object obj) {
                                JSONObject object=(JSONObject)obj;
                                if(object!=null){
                                    IWXAPI wxAPI=WXAPIFactory.createWXAPI(getContext(), null);
                                    wxAPI.registerApp(GlobalVars.WX_APP_ID);
                                    PayReq payReq=new PayReq();
                                    payReq.appId=GlobalVars.WX_APP_ID;
                                    payReq.partnerId=JsonUtil.getRawString("partnerId", object);
                                    payReq.prepayId=JsonUtil.getRawString("prepayId", object);
                                    payReq.packageValue="Sign=WXPay";
                                    payReq.nonceStr=JsonUtil.getRawString("nonceStr", object);
                                    payReq.timeStamp=JsonUtil.getRawString("timeStamp", object);
                                    payReq.sign=JsonUtil.getRawString("sign", object);
                                    wxAPI.sendReq(payReq);
                                }
                            }
                        });
                        break;
                    case 1:
                        DialogUtil.showTwoBtnDialog(getContext(), "提示",
                                "分享到朋友圈即可免费获取【" + data.getHook() + "】", "取消", "分享", null, new InterfaceObj() {
                                    @Override
                                    public void onComplete(Object obj){
                                        // Recorded before sharing so that a later setData for this
                                        // image starts its download.
                                        currentName=data.getImage();
                                        ShareUtil.share(getContext(), "秒记扑克，带你走进记忆大师的世界！",
                                                1, "position", data.getPid());
                                    }
                                }, true);
                        break;
                    default: break;
                }
            }
        });
    }

    /**
     * Total bytes reported by the server and bytes written so far; the download thread writes them
     * and handler reads them to compute the percentage.
     */
    int fileSize;
    int downLoadFileSize=0;
    /**
     * Base name used by the finishing step: setData sets it to the image name and downFile
     * overwrites it from the URL.
     */
    String filename;
    private boolean isLoading=false;

    /**
     * Blocking, so it must run off the UI thread, as it does from downloadFile; path is joined to
     * the name by plain concatenation, so it must end with a separator.
     */
    public void downFile(String urlStr,String path) throws IOException{
        // Takes the text between the last slash and the last dot, e.g. .../position/abc.tm gives
        // abc, which equals the image name when that name has neither character.
        filename = urlStr.substring(urlStr.lastIndexOf("/") + 1, urlStr.lastIndexOf("."));
        URLConnection conn = new URL(urlStr).openConnection();
        conn.connect();
        InputStream is = conn.getInputStream();
        this.fileSize = conn.getContentLength();

        // A missing or zero Content-Length leaves no way to compute a percentage, so it aborts;
        // downloadFile turns the exception into message -1.
        if (this.fileSize <= 0) throw new RuntimeException("无法获知文件大小 ");
        if (is == null) throw new RuntimeException("stream is null");
        File dir = new File(path);
        File file = new File(path + filename + ".tm");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        // Opening without append truncates any partial .tm left by an earlier attempt.
        FileOutputStream fos = new FileOutputStream(path + filename + ".tm");
        byte buf[] = new byte[1024];
        downLoadFileSize = 0;
        // Message 0 marks the start; each read of up to 1024 bytes then posts message 1, and
        // message 2 after end of stream starts unpacking.
        sendMsg(0);
        do {
            int numread = is.read(buf);
            if (numread == -1) {
                break;
            }
            fos.write(buf, 0, numread);
            downLoadFileSize += numread;
            sendMsg(1);
        } while (true);

        sendMsg(2);

        try {
            fos.close();
            is.close();
        } catch (Exception ex) {
            Log.e("tag", "error: " + ex.getMessage(), ex);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0:
                        isLoading = true;
                        // falls through to show the progress
                    case 1:
                        isLoading = true;
                        // Multiplying by 100L keeps the product in a long, since an int would
                        // overflow past about 21 MB. Example: 512000 of 2048000 bytes gives 25.
                        int result = (int) (downLoadFileSize * 100L / fileSize);
                        tvStatus.setText(result + "%");
                        bgBar.setProgress(result);
                        break;
                    case 2:
                        isLoading = false;
                        tvStatus.setText("解析中");
                        // Unpacks the file named by filename, passing whether the entry is not
                        // base; the returned string becomes the entry's data and is saved through
                        // the DAO, and the shared list is reloaded from it.
                        String des=CombineFileUtil.unCombineFile(filename, !data.isBase());
                        MaskDownloadView.this.setVisibility(View.GONE);
                        data.setData(des);
                        GlobalVars.positionInfoDao.update(data);
                        GlobalVars.positionInfoList=GlobalVars.positionInfoDao.findAll();
                        // Base entries finish without a toast, because they are processed on bind
                        // and never downloaded.
                        if(!data.isBase()){
                            ToastUtil.showShort(MaskDownloadView.this.getContext(), "文件下载完成: "+data.getHook());
                        }
                        break;
                    case -1:
                        isLoading = false;
                        // The error text comes from the message bundle, which the catch in
                        // downloadFile fills.
                        String error = msg.getData().getString("error");
                        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Posts a message carrying only what; every state change of the overlay passes through handler
     * this way.
     */
    private void sendMsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        handler.sendMessage(msg);
    }

    /**
     * Base entries skip the network and go straight to message 2. For other entries, isLoading
     * blocks a second start until message 2 or -1 clears it.
     */
    public void downloadFile() {
        if(data.isBase()){
            sendMsg(2);
        }else if (!isLoading) {
            // One download at a time per view, until it ends or fails.
            isLoading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The URL is the base from the system property pokermemory.download_url,
                        // with a built-in default, plus the image name and .tm; the file is saved
                        // under GlobalVars.positionCachePath.
                        downFile(System.getProperty("pokermemory.download_url", "https://downloads.example/position/") + data.getImage() + ".tm", GlobalVars.positionCachePath);
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = -1;
                        msg.getData().putString("error", "文件下载失败: " + data.getHook());
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    public PositionInfo getData() {
        return data;
    }

    /**
     * Chooses the action. An unlocked entry that is base or has a cached .tm gets code 4, or the
     * overlay is hidden if its .jpg already exists; an unlocked uncached entry gets code 3. For
     * locked entries, getType 3, 2, 1 and 0 map to codes 5, 1, 2 and 3.
     */
    public void setData(PositionInfo data) {
        this.data = data;
        this.filename=data.getImage();
        String desc="";
        if(data != null){
            if(data.isUnlock()){
                if(data.isBase() || new File(GlobalVars.positionCachePath+data.getImage() + ".tm").exists()){
                    if(new File(GlobalVars.sdcardCachePath+data.getImage()+".jpg").exists()){
                        setVisibility(View.GONE);
                        return;
                    }
                    desc = "解析";
                    type=4;
                    if(data.isBase()){
                        // The message is handled on the looper after this method returns and makes
                        // the view visible, so message 2 still ends with the overlay hidden.
                        sendMsg(2);
                    }
                }else{
                    type=3;
                    desc = "下载";
                    if(data.getImage().equals(currentName)){
                        downloadFile();
                    }
                }
            }else {
                switch (data.getType()){
                    case 3:
                        type=5;
                        desc = "邀请";
                        break;
                    case 2:
                        type=1;
                        desc = "分享获取";
                        break;
                    case 1:
                        type=2;
                        // Price is held in hundredths: 600 shows as ￥6.0.
                        desc = "￥"+data.getPrice()/100.0;
                        break;
                    case 0:
                        type=3;
                        desc="下载";
                        break;
                    default: break;
                }
            }
        }
        tvStatus.setText(desc);
        ivHot.setVisibility(View.GONE);
        ivNew.setVisibility(View.GONE);
        // Status 3 shows the hot badge and status 2 the new badge; both are hidden first so a
        // rebind clears the old badge.
        switch (data.getStatus()){
            case 3:
                ivHot.setVisibility(View.VISIBLE);
                break;
            case 2:
                ivNew.setVisibility(View.VISIBLE);
                break;
            case 0:
            case 1:
            default:
                break;
        }
        setVisibility(View.VISIBLE);
    }
}
