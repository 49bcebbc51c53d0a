/*
 * Drives the card-hook screens under Robolectric, with each test starting from the level map that
 * AppRunner.settledLevelMap returns. The browse test reaches the grid through the map's More
 * panel, then checks the deck and the training-time record written when the grid is destroyed. The
 * details test pages the pager, edits one card, and checks both the stored HookInfo and the page
 * shown afterwards. The picture test runs the camera and gallery sources through
 * ClippingPhotoActivity. Results from started screens are handed back by answer, once per pending
 * request and in the order the requests were made.
 */
package com.lanlenia.pokermemory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlenia.pokermemory.AppRunner;
import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.MediaStoreStandIn;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.HookInfo;
import com.lanlenia.pokermemory.widget.PokerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Card hooks: browse, details and edit, with a custom picture through the crop screen. */
@RunWith(RobolectricTestRunner.class)
public class HooksTest {

    private UnitActivity map;

    @Before
    public void start() throws Exception {
        map = AppRunner.settledLevelMap();
    }

    /** Answers the request an activity made for another app's result, as that app would. */
    private static void answer(Activity activity, int resultCode, Intent data) {
        // getNextStartedActivityForResult removes the oldest pending request, so a second answer
        // goes to the next one. With none pending, the .intent access throws.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // receiveResult finds the request code of that intent and delivers resultCode and data to
        // the activity's onActivityResult.
        shadowOf(activity).receiveResult(request, resultCode, data);
    }


    @Test
    public void theBrowseGridShowsTheDeckAndLeavingSavesItsTime() throws Exception {
        map.findViewById(R.id.funMore).findViewById(R.id.icon).performClick();
        GridView more = (GridView) map.findViewById(R.id.layoutMore);
        // Item 2 of the More grid starts the browse screen. getView with a null convertView builds
        // the item fresh, so its click runs without the grid being laid out.
        more.getAdapter().getView(2, null, more).findViewById(R.id.icon).performClick();
        // The intent the map started is replayed into a real TrainBrowseActivity, and setup runs
        // it through create, start and resume.
        ActivityController<TrainBrowseActivity> browse = Robolectric.buildActivity(TrainBrowseActivity.class, AppRunner.started()).setup();
        GridView grid = (GridView) browse.get().findViewById(R.id.gridView);
        assertEquals(52, grid.getAdapter().getCount());
        View card = grid.getAdapter().getView(5, null, grid);
        assertEquals("黑牛", ((PokerView) card.findViewById(R.id.pokerView)).getData().getHookName());
        AppRunner.tap(card.findViewById(R.id.pokerView));
        // Tapping the card at adapter index 5 starts the next screen with that same index as
        // "position".
        assertEquals(5, AppRunner.started().getIntExtra("position", -1));

        // Ending the browse screen's lifecycle is what writes the time record, and findAll's first
        // record is typed 扑克桩.
        browse.pause().stop().destroy();
        assertEquals("扑克桩", GlobalVars.trainTimeInfoDao.findAll().get(0).getType());
    }

    @Test
    public void detailsPageThroughTheCardsAndShowAnEditOnReturn() throws Exception {
        HookDetailsActivity details = AppRunner.open(new Intent(map, HookDetailsActivity.class).putExtra("position", 5));
        // Progress is 1-based, so position 5 shows 6/52, and moving to item 6 must update the same
        // TextView to 7/52.
        assertEquals("6/52", ((TextView) details.findViewById(R.id.tvProgress)).getText().toString());
        ViewPager pager = (ViewPager) details.findViewById(R.id.vPager);
        pager.setCurrentItem(6);
        assertEquals("7/52", ((TextView) details.findViewById(R.id.tvProgress)).getText().toString());

        details.findViewById(R.id.btnEdit).performClick();
        // peek leaves the request pending so that answer can still consume it once the editor is
        // done.
        Intent edit = shadowOf(details).peekNextStartedActivityForResult().intent;
        // The editor gets the page currently shown (6), not the position the details screen was
        // opened with.
        assertEquals(6, edit.getIntExtra("position", -1));
        HookEditActivity editor = AppRunner.open(edit);
        ((EditText) editor.findViewById(R.id.etHookName)).setText("黑漆桶");
        ((EditText) editor.findViewById(R.id.etActive)).setText("黑漆泼向");
        ((EditText) editor.findViewById(R.id.etPassive)).setText("漆桶的提手");
        ((EditText) editor.findViewById(R.id.etExplain)).setText("形象");
        // The right title-bar action saves the four fields and finishes the editor, and index 6 of
        // findAll is the card it was opened for.
        editor.findViewById(R.id.tvRight).performClick();
        assertTrue(editor.isFinishing());
        HookInfo stored = GlobalVars.hookInfoDao.findAll().get(6);
        assertEquals("黑漆桶", stored.getHookName());
        assertEquals("漆桶的提手", stored.getPassive());

        // The reply is RESULT_CANCELED with no data, yet the page checked below shows the edit. So
        // the refresh seen here does not come from the result's extras.
        answer(details, Activity.RESULT_CANCELED, null);
        View page = null;
        // The pager's children are not indexed by item position, so the 黑桃7 page is found by its
        // text.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView hook = (TextView) pager.getChildAt(i).findViewById(R.id.tvHook);
            if (hook.getText().toString().startsWith("黑桃7")) {
                page = pager.getChildAt(i);
            }
        }
        assertNotNull(page);
        assertEquals("黑桃7 — 黑漆桶", ((TextView) page.findViewById(R.id.tvHook)).getText().toString());
        assertEquals("主动连接点：黑漆泼向", ((TextView) page.findViewById(R.id.tvActive)).getText().toString());
    }

    @Test
    public void aCustomPictureComesThroughTheCropAndSurvivesATextEdit() throws Exception {
        HookEditActivity editor = AppRunner.open(new Intent(map, HookEditActivity.class).putExtra("position", 0));
        // the camera, then backing out of the crop, changes nothing
        MediaStoreStandIn.install();
        AppRunner.tap(editor.findViewById(R.id.pokerView));
        AppRunner.choosePictureSource("拍照");
        Intent capture = shadowOf(editor).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A file is written at the EXTRA_OUTPUT path the camera intent carries, so the capture has
        // a picture to crop.
        AppRunner.picture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The camera's RESULT_OK carries no data; the editor then starts the crop screen that the
        // next line peeks at.
        answer(editor, Activity.RESULT_OK, null);
        ClippingPhotoActivity crop = AppRunner.open(shadowOf(editor).peekNextStartedActivityForResult().intent);
        crop.onReturnClick(null);
        // Backing out of the crop gives result code -2, which is passed to the editor unchanged.
        assertEquals(-2, shadowOf(crop).getResultCode());
        answer(editor, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // the gallery, turned and cropped
        AppRunner.tap(editor.findViewById(R.id.pokerView));
        AppRunner.choosePictureSource("相册");
        File picked = AppRunner.picture(new File(GlobalVars.sdcardCachePath, "gallery.png"));
        answer(editor, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent cropIntent = shadowOf(editor).peekNextStartedActivityForResult().intent;
        // The crop output is named after the card at position 0, and it lands as h1_res.jpg in the
        // cache path checked below.
        assertEquals("h1_res", cropIntent.getStringExtra("name"));
        crop = AppRunner.open(cropIntent);
        crop.onRotateClick(null);
        crop.onOkClick(null);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(new File(GlobalVars.sdcardCachePath, "h1_res.jpg").length() > 0);
        answer(editor, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        assertTrue(((ImageView) editor.findViewById(R.id.ivImage)).getDrawable() instanceof BitmapDrawable);
        editor.findViewById(R.id.tvRight).performClick();
        // Saving sets status 1 on the card, and the last part expects that status to survive an
        // edit of the text alone.
        assertTrue(GlobalVars.hookInfoDao.findAll().get(0).checkStatus(1));

        // editing only the text keeps the custom picture
        HookEditActivity again = AppRunner.open(new Intent(map, HookEditActivity.class).putExtra("position", 0));
        ((EditText) again.findViewById(R.id.etExplain)).setText("礼帽");
        again.findViewById(R.id.tvRight).performClick();
        HookInfo stored = GlobalVars.hookInfoDao.findAll().get(0);
        assertEquals("礼帽", stored.getExplain());
        assertTrue(stored.checkStatus(1));
    }
}
