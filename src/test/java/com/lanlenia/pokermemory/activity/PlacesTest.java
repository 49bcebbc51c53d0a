/*
 * Exercises the memory-palace place screens under Robolectric, each test starting from the settled
 * level map. The helpers set up the parts every test shares. custom writes a place straight into
 * positionInfoDao and reloads positionInfoList. browse opens the place list through the More panel
 * and waits for the server's places. row builds the list row for a hook. pickPicture answers a
 * gallery request, and fill types names into the row fields. dialog opens the last started intent
 * as the TipInputDialog a screen raised. The tests cover browsing and its long-press guard,
 * viewing a seeded place, creating places complete and incomplete, editing and deleting a custom
 * one, and the download, share and paid states of the server's places.
 */
package com.lanlenia.pokermemory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlenia.pokermemory.AppRunner;
import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.MediaStoreStandIn;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.PositionInfo;
import com.lanlenia.pokermemory.utils.ImageUtil;
import com.lanlenia.pokermemory.widget.MaskDownloadView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Memory-palace places: browse, view, create, edit, delete, and the server's places. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    private UnitActivity map;

    @Before
    public void start() throws Exception {
        map = AppRunner.settledLevelMap();
    }

    /**
     * Twenty-six names, one per position row of a place, so filling all of them makes a place
     * complete; the last one, 浴缸, is checked as index 25.
     */
    private static final String ROWS = "门口,鞋柜,衣架,镜子,沙发,茶几,电视,音箱,窗台,窗帘,书架,书桌,台灯,椅子,地毯,花瓶,挂钟,冰箱,餐桌,水槽,灶台,橱柜,阳台,晾衣架,洗衣机,浴缸";

    /** A custom place as the create screen stores it. */
    private static PositionInfo custom(String hook, String rows, boolean complete) {
        // Hooks passed here start with "_", the form the create screen stores custom places under,
        // as "_书房二" shows for the name 书房二.
        PositionInfo place = new PositionInfo(hook, "", "我的地方", rows, "", 1, PositionInfo.STATUS_CUSTOM);
        place.setComplete(complete);
        // update is how the place gets into the DAO.
        GlobalVars.positionInfoDao.update(place);
        // positionInfoList is reloaded because the screens and the count checks read that list
        // rather than the DAO.
        GlobalVars.positionInfoList = GlobalVars.positionInfoDao.findAll();
        return place;
    }

    private ActivityController<PositionBrowseActivity> browse() throws Exception {
        map.findViewById(R.id.funMore).findViewById(R.id.icon).performClick();
        GridView more = (GridView) map.findViewById(R.id.layoutMore);
        // Item 3 of the More grid starts the place browser, whose intent is then replayed into a
        // real activity.
        more.getAdapter().getView(3, null, more).findViewById(R.id.icon).performClick();
        ActivityController<PositionBrowseActivity> browse = Robolectric.buildActivity(PositionBrowseActivity.class, AppRunner.started()).setup();
        // The idle gives the server's place list time to arrive before the list is read.
        AppRunner.idle(1000);
        return browse;
    }

    /**
     * Returns a freshly built view for the first item whose hook matches, or null when no item
     * does, which makes the callers' findViewById throw.
     */
    private static View row(Activity screen, String hook) {
        ListView list = (ListView) screen.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((PositionInfo) list.getAdapter().getItem(i)).getHook().equals(hook)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }


    /** Picks a picture from the gallery for the screen's add button. */
    private static void pickPicture(PositionCreateActivity screen) throws Exception {
        screen.findViewById(R.id.ivAdd).performClick();
        AppRunner.choosePictureSource("相册");
        File picked = AppRunner.picture(new File(GlobalVars.sdcardCachePath, "gallery.png"));
        // getNextStartedActivityForResult removes the gallery request, so it cannot be answered
        // twice.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The idle lets the picked picture load before the caller saves.
        AppRunner.idle(200);
    }

    /** Types names into the first rows, one row after another as the focus moves on. */
    private static void fill(PositionCreateActivity screen, String[] names) {
        // Fields are reached through getChildAt, so each index filled must be a row the list has
        // laid out as a child.
        ListView rows = (ListView) screen.findViewById(R.id.listView);
        for (int i = 0; i < names.length; i++) {
            EditText field = (EditText) rows.getChildAt(i).findViewById(R.id.evName);
            // Focus is moved to each field before typing, as the helper's comment says entries
            // follow the focus row by row.
            field.requestFocus();
            field.setText(names[i]);
        }
    }

    private static TipInputDialog dialog() throws ClassNotFoundException {
        // The screen under test started the dialog as an activity, so it is read from the last
        // started intent.
        return AppRunner.open(AppRunner.started());
    }

    @Test
    public void browseShowsTheSeedsThenTheServersPlacesSortedAndLeavingSavesItsTime() throws Exception {
        // An incomplete custom place, whose row should show its tip.
        custom("_阳台", "晾衣架,花盆", false);
        ActivityController<PositionBrowseActivity> browse = browse();
        ListView list = (ListView) browse.get().findViewById(R.id.listView);
        // Four local places (the three seeded places plus the custom one) and three server places
        // (花园, 书房 and 城堡, all used later).
        assertEquals(4 + 3, list.getAdapter().getCount());
        assertEquals("花园", ((PositionInfo) list.getAdapter().getItem(0)).getHook());
        assertEquals("书房", ((PositionInfo) list.getAdapter().getItem(1)).getHook());
        // The tip shows for the incomplete custom place and stays hidden for the seeded 大熊卧室.
        assertEquals(View.VISIBLE, row(browse.get(), "_阳台").findViewById(R.id.tvTip).getVisibility());
        assertEquals(View.GONE, row(browse.get(), "大熊卧室").findViewById(R.id.tvTip).getVisibility());

        // a long touch on a custom place offers no download that would wipe it
        int index = 0;
        // The long-click listener is passed the adapter position, so the custom place's index is
        // found first.
        while (!"_阳台".equals(((PositionInfo) list.getAdapter().getItem(index)).getHook())) {
            index++;
        }
        list.getOnItemLongClickListener().onItemLongClick(list, row(browse.get(), "_阳台"), index, index);
        // No intent started means the long press on a custom place opened nothing.
        assertNull(AppRunner.started());

        browse.pause().stop().destroy();
        // Destroying the browser writes a time record, and findAll's first one is typed 地点桩.
        assertEquals("地点桩", GlobalVars.trainTimeInfoDao.findAll().get(0).getType());
    }

    @Test
    public void aPlaceShowsItsPictureAndNumberedPositionsAndOpensItsEditor() throws Exception {
        PositionBrowseActivity browse = browse().get();
        ListView list = (ListView) browse.findViewById(R.id.listView);
        int index = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The loop keeps the last index whose hook is 大熊卧室, and -1 if none.
            index = "大熊卧室".equals(((PositionInfo) list.getAdapter().getItem(i)).getHook()) ? i : index;
        }
        list.performItemClick(null, index, index);
        Intent view = AppRunner.started();
        // A plain click opens the place with type 0, which the screen titles 浏览地点桩.
        assertEquals(0, view.getIntExtra("type", -1));
        PositionCreateActivity place = AppRunner.open(view);
        AppRunner.idle(200);
        assertEquals("浏览地点桩", ((TextView) place.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("大熊卧室", ((TextView) place.findViewById(R.id.tvName)).getText().toString());
        ListView rows = (ListView) place.findViewById(R.id.listView);
        assertEquals(26, rows.getAdapter().getCount());
        // Row numbers are 1-based and end with a full-width colon.
        assertEquals("1：", ((TextView) rows.getChildAt(0).findViewById(R.id.tvNum)).getText().toString());
        assertEquals("走廊", ((TextView) rows.getChildAt(0).findViewById(R.id.tvName)).getText().toString());

        ImageView picture = (ImageView) place.findViewById(R.id.ivImage);
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
        // Tapping the picture opens ShowImageActivity, and tapping its image finishes that viewer.
        picture.performClick();
        ShowImageActivity big = AppRunner.open(AppRunner.started());
        assertNotNull(((ImageView) big.findViewById(R.id.image)).getDrawable());
        AppRunner.tap(big.findViewById(R.id.image));
        assertTrue(big.isFinishing());

        // In view mode the right action reopens the place with TYPE_EDIT and finishes the viewing
        // screen.
        place.findViewById(R.id.tvRight).performClick();
        assertEquals(PositionCreateActivity.TYPE_EDIT, AppRunner.started().getIntExtra("type", -1));
        assertTrue(place.isFinishing());
    }

    @Test
    public void aNewPlaceIsCheckedNamedFilledAndSavedCompleteOrNot() throws Exception {
        // Type 1 opens an empty place for creation.
        PositionCreateActivity create = AppRunner.open(new Intent(map, PositionCreateActivity.class).putExtra("type", 1));
        EditText name = (EditText) create.findViewById(R.id.evName);
        View tip = create.findViewById(R.id.tvTip);
        name.setText("大熊卧室");
        // The duplicate tip appears while typing, and it shows again as a dialog when saving is
        // tried.
        assertEquals(View.VISIBLE, tip.getVisibility());
        create.findViewById(R.id.tvRight).performClick();
        assertEquals("地点桩的名字不能重复", ((TextView) dialog().findViewById(R.id.tvShow)).getText().toString());
        // A single space counts as an empty name.
        name.setText(" ");
        create.findViewById(R.id.tvRight).performClick();
        assertEquals("地点桩的名字不能为空", ((TextView) dialog().findViewById(R.id.tvShow)).getText().toString());
        name.setText("书房二");
        assertEquals(View.GONE, tip.getVisibility());
        // A valid name moves the screen on: the right action now reads 完成 and the add-picture
        // button appears.
        create.findViewById(R.id.tvRight).performClick();
        assertEquals("完成", ((TextView) create.findViewById(R.id.tvRight)).getText().toString());
        assertEquals(View.VISIBLE, create.findViewById(R.id.ivAdd).getVisibility());
        AppRunner.idle(200);

        // a photo goes to the crop screen, even before the place exists
        MediaStoreStandIn.install();
        create.findViewById(R.id.ivAdd).performClick();
        AppRunner.choosePictureSource("拍照");
        Intent capture = shadowOf(create).getNextStartedActivityForResult().intent;
        AppRunner.picture(new File(((Uri) capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(create).receiveResult(capture, Activity.RESULT_OK, null);
        // The camera result is routed into a crop request even though nothing has been saved yet.
        Intent cropping = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(ClippingPhotoActivity.class.getName(), cropping.getComponent().getClassName());
        AppRunner.idle(200);
        // the cropped picture, not the photo, is what the screen and its view show
        ClippingPhotoActivity crop = AppRunner.open(cropping);
        crop.onOkClick(null);
        // The crop screen returns the saved file's path in the "url" extra.
        Bitmap cropped = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("url"));
        assertNotEquals(90, cropped.getHeight());
        shadowOf(create).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        AppRunner.idle(200);
        ImageView picture = (ImageView) create.findViewById(R.id.ivImage);
        // Heights are compared, so both the screen's own image and the full-size viewer must hold
        // the cropped bitmap rather than the photo.
        assertEquals(cropped.getHeight(), ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());
        picture.performClick();
        ShowImageActivity big = AppRunner.open(AppRunner.started());
        assertEquals(cropped.getHeight(), ((BitmapDrawable) ((ImageView) big.findViewById(R.id.image)).getDrawable()).getBitmap().getHeight());

        fill(create, ROWS.split(","));
        create.findViewById(R.id.tvRight).performClick();
        assertTrue(create.isFinishing());
        // The name 书房二 is stored under the hook "_书房二".
        PositionInfo saved = GlobalVars.positionInfoDao.hookMap.get("_书房二");
        assertTrue(saved.isComplete());
        assertTrue(saved.isCustom());
        assertEquals(26, saved.getPosArr().length);
        assertEquals("浴缸", saved.getPosArr()[25]);
        // The saved image name resolves through ImageUtil to the cropped bitmap.
        assertEquals(cropped.getHeight(), ImageUtil.getBitmapFromName(saved.getImage()).getHeight());

        // the same name again is taken, with or without its "_"
        PositionCreateActivity again = AppRunner.open(new Intent(map, PositionCreateActivity.class).putExtra("type", 1));
        ((EditText) again.findViewById(R.id.evName)).setText("书房二");
        // A new place named 书房二 clashes with the stored "_书房二", so the check covers the name both
        // with and without the prefix.
        assertEquals(View.VISIBLE, again.findViewById(R.id.tvTip).getVisibility());

        // a place with rows left empty is saved only after the warning, as incomplete
        ((EditText) again.findViewById(R.id.evName)).setText("车库");
        again.findViewById(R.id.tvRight).performClick();
        AppRunner.idle(200);
        fill(again, new String[]{"卷帘门", "工具架", "车位"});
        // Only three of twenty-six rows are filled, so saving first raises the warning dialog.
        again.findViewById(R.id.tvRight).performClick();
        TipInputDialog warning = dialog();
        assertEquals("位置并未全部填写，该桩只能保存并不能使用。", ((TextView) warning.findViewById(R.id.tvShow)).getText().toString());
        // Confirming the warning stores the place, but marked incomplete.
        warning.findViewById(R.id.btnOk).performClick();
        PositionInfo garage = GlobalVars.positionInfoDao.hookMap.get("_车库");
        assertFalse(garage.isComplete());
        assertEquals("卷帘门", garage.getPosArr()[0]);
        // the three seeded places and the two new ones
        assertEquals(5, GlobalVars.positionInfoList.size());
    }

    @Test
    public void aCustomPlaceIsEditedWithAPictureAndDeleted() throws Exception {
        // A complete custom place, passed to the editor in the "data" extra.
        PositionInfo mine = custom("_书房三", ROWS, true);
        PositionCreateActivity edit = AppRunner.open(new Intent(map, PositionCreateActivity.class)
                .putExtra("type", PositionCreateActivity.TYPE_EDIT).putExtra("data", mine));
        AppRunner.idle(200);
        ((EditText) edit.findViewById(R.id.evDes)).setText("朝南的书房");
        // Only the first row is retyped; the other rows keep their ROWS names.
        fill(edit, new String[]{"木门"});
        pickPicture(edit);
        edit.findViewById(R.id.tvRight).performClick();
        PositionInfo saved = GlobalVars.positionInfoDao.hookMap.get("_书房三");
        assertEquals("朝南的书房", saved.getExplain());
        assertEquals("木门", saved.getPosArr()[0]);
        // Picking a picture gives the place a non-empty image name with a matching .jpg file in
        // the cache path.
        assertFalse(saved.getImage().isEmpty());
        assertTrue(new File(GlobalVars.sdcardCachePath, saved.getImage() + ".jpg").exists());

        PositionCreateActivity again = AppRunner.open(new Intent(map, PositionCreateActivity.class)
                .putExtra("type", PositionCreateActivity.TYPE_EDIT).putExtra("data", saved));
        ListView rows = (ListView) again.findViewById(R.id.listView);
        // Index 26 follows the twenty-six rows, and is the footer row that holds the delete
        // button.
        View footer = rows.getAdapter().getView(26, null, rows);
        footer.findViewById(R.id.btn).performClick();
        TipInputDialog ask = dialog();
        assertEquals("是否删除该地点桩？删除后无法恢复！", ((TextView) ask.findViewById(R.id.tvShow)).getText().toString());
        ask.findViewById(R.id.btnOk).performClick();
        // After confirming, the hook is gone from hookMap and positionInfoList is back to the
        // three seeded places.
        assertNull(GlobalVars.positionInfoDao.hookMap.get("_书房三"));
        assertEquals(3, GlobalVars.positionInfoList.size());
    }

    @Test
    public void serverPlacesDownloadShareOrStayLockedUnpaid() throws Exception {
        PositionBrowseActivity browse = browse().get();
        MaskDownloadView study = (MaskDownloadView) row(browse, "书房").findViewById(R.id.loadView);
        // A free server place not yet on the device is labelled 下载.
        assertEquals("下载", ((TextView) study.findViewById(R.id.tvStatus)).getText().toString());
        // a download that fails says so, and a later tap tries again
        AppRunner.serverDown();
        study.performClick();
        AppRunner.idle(1000);
        assertEquals("文件下载失败: 书房", ShadowToast.getTextOfLatestToast());
        AppRunner.serverUp();
        study.performClick();
        AppRunner.idle(1000);
        // A finished download hides the mask, writes pos_shufang.tm, and stores the place under 书房
        // without a "_" prefix.
        assertEquals(View.GONE, study.getVisibility());
        assertEquals("文件下载完成: 书房", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(GlobalVars.positionCachePath, "pos_shufang.tm").exists());
        PositionInfo downloaded = GlobalVars.positionInfoDao.hookMap.get("书房");
        assertEquals(26, downloaded.getPosArr().length);
        assertEquals("房门", downloaded.getPosArr()[0]);

        MaskDownloadView garden = (MaskDownloadView) row(browse, "花园").findViewById(R.id.loadView);
        // A place labelled 分享获取 asks first, and confirming opens ShareActivity with the place as
        // the share's aim.
        assertEquals("分享获取", ((TextView) garden.findViewById(R.id.tvStatus)).getText().toString());
        garden.performClick();
        dialog().findViewById(R.id.btnOk).performClick();
        Intent share = AppRunner.started();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("position", share.getStringExtra("aim"));
        assertEquals("p2", share.getStringExtra("aim_id"));

        MaskDownloadView castle = (MaskDownloadView) row(browse, "城堡").findViewById(R.id.loadView);
        // A priced place reports that payment is not available, starts nothing, and keeps its
        // price label when its row is rebuilt.
        assertEquals("￥6.0", ((TextView) castle.findViewById(R.id.tvStatus)).getText().toString());
        castle.performClick();
        AppRunner.idle(1000);
        assertEquals("支付未开通，未付款", ShadowToast.getTextOfLatestToast());
        assertNull(AppRunner.started());
        assertEquals("￥6.0", ((TextView) ((MaskDownloadView) row(browse, "城堡").findViewById(R.id.loadView)).findViewById(R.id.tvStatus)).getText().toString());
    }
}
