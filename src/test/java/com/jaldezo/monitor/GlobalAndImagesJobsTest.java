/*
 * Drives the main activity through its left menu to test two flows end to end. The first covers
 * the public camera list: playback, capture, record and sound, rotation, and saving a favourite
 * that is still there after a fresh login. The second covers the month-grouped gallery of captured
 * files, with open, share and delete. openMenu clicks a menu slot and idles. globalList builds on
 * it to open slot 0 and wait for a four-row list. Both tests read and write the directory from
 * AppPresenter.getMediaPath, and the first also reads static presenter state such as loginInstance
 * and beanCollections.
 */
package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;

import com.cmcc.lib.ui.waterfall.view.ScaleImageView;
import com.cmcc.lib.ui.waterfall.view.XListView;
import com.jaldezo.goolink.R;
import com.jaldezo.monitor.activity.ChannelListActivity;
import com.jaldezo.monitor.activity.FavoriteNameActivity;
import com.jaldezo.monitor.activity.GlobalShowVideoPlayActivity;
import com.jaldezo.monitor.activity.ViewPagerActivity;
import com.jaldezo.monitor.fragment.FragmentCloud;
import com.jaldezo.monitor.fragment.FragmentGlobal;
import com.jaldezo.monitor.fragment.FragmentImageMgr;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.tonicartos.widget.langtao.GridItem;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J19 public cameras and favourites, J20 captured pictures and videos. */
@RunWith(RobolectricTestRunner.class)
public class GlobalAndImagesJobsTest extends AppTestBase {

    /**
     * Clicks the row by position with no row view, then idles so the fragment switch has finished
     * before callers look the page up by tag.
     */
    private static void openMenu(MainActivity activity, int slot) {
        ListView menu = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.left_menu).getView();
        menu.performItemClick(null, slot, 0);
        idle();
    }

    /**
     * Opens slot 0 and blocks until the adapter holds exactly four rows, the count both calls in
     * the first test rely on.
     */
    private static XListView globalList(MainActivity activity) {
        openMenu(activity, 0);
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag(FragmentGlobal.class.getName());
        XListView list = (XListView) page.getView().findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        return list;
    }

    @Test
    public void publicCameraListPlaysAndBecomesFavourite() {
        account("global@example.com", "secret1");
        MainActivity activity = startApp();
        XListView list = globalList(activity);
        // Slot 6 brings up the cloud page, whose login form is filled in below.
        openMenu(activity, 6);
        View cloud = activity.getSupportFragmentManager().findFragmentByTag(FragmentCloud.class.getName()).getView();
        ((EditText) cloud.findViewById(R.id.ce_ezviz_login_account)).setText("global@example.com");
        ((EditText) cloud.findViewById(R.id.ce_ezviz_login_pwd)).setText("secret1");
        cloud.findViewById(R.id.btn_ezviz_login_login).performClick();
        // The login finishes off the calling thread, so the test waits until
        // AppPresenter.loginInstance is non-null.
        waitFor(() -> AppPresenter.loginInstance != null);
        // Reopens the public page after login and waits for its four rows again; the row below
        // still comes from the list found before login.
        globalList(activity);
        // Row 1 is built straight from the adapter, not from a laid-out child, so its image view
        // can be watched while it loads.
        View row = list.getAdapter().getView(1, null, list);
        ScaleImageView picture = (ScaleImageView) row.findViewById(R.id.news_pic);
        // Waits until the picture is a loaded bitmap 320 pixels wide, not a placeholder.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 320);

        list.performItemClick(row, 1, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(GlobalShowVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // setup runs the player through create, start and resume with the intent the list click
        // produced.
        ActivityController<GlobalShowVideoPlayActivity> shown = Robolectric.buildActivity(GlobalShowVideoPlayActivity.class, play).setup();
        GlobalShowVideoPlayActivity player = shown.get();
        File media = new File(AppPresenter.getMediaPath());
        // Capture is clicked again on each poll until the media directory holds a file, because
        // the player may not capture before its stream is ready.
        waitFor(() -> {
            ((CheckBox) player.findViewById(R.id.cb_capture)).performClick();
            return media.list().length > 0;
        });
        CheckBox record = (CheckBox) player.findViewById(R.id.cb_record);
        // Two clicks start and stop one recording.
        record.performClick();
        record.performClick();
        // File.list has no fixed order, so either of the first two names may be the mp4 next to
        // the captured picture.
        assertTrue(media.list()[0].endsWith(".mp4") || media.list()[1].endsWith(".mp4"));
        CheckBox sound = (CheckBox) player.findViewById(R.id.cb_sound);
        sound.performClick();
        assertTrue(sound.isChecked());
        // recording and listening keep their boxes through landscape and back
        record.performClick();
        RuntimeEnvironment.setQualifiers("+land");
        shown.configurationChange();
        assertTrue(((CheckBox) player.findViewById(R.id.cb_record)).isChecked());
        RuntimeEnvironment.setQualifiers("+port");
        shown.configurationChange();
        assertTrue(((CheckBox) player.findViewById(R.id.cb_sound)).isChecked());
        // The record box is fetched again after the two configuration changes; this fourth click
        // stops recording and unchecks it.
        record = (CheckBox) player.findViewById(R.id.cb_record);
        record.performClick();
        assertFalse(record.isChecked());
        ((CheckBox) player.findViewById(R.id.cb_collection)).performClick();
        // The collection box asks for a name through a result-returning start of
        // FavoriteNameActivity.
        Intent ask = shadowOf(player).getNextStartedActivityForResult().intent;
        FavoriteNameActivity name = Robolectric.buildActivity(FavoriteNameActivity.class, ask).setup().get();
        ((EditText) name.findViewById(R.id.favorite_name)).setText("My square");
        name.findViewById(R.id.commit).performClick();
        // Hands the name screen's result code and intent back to the player, as its
        // onActivityResult would get them.
        shadowOf(player).receiveResult(ask, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        // Entry 1 of add_favorite_result is the success text that the latest toast must show.
        String ok = activity.getResources().getStringArray(R.array.add_favorite_result)[1];
        waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast()));
        // Logs out and back in through the protocol, where 1 from login counts as success. The
        // first entry of clist then carries the typed name, so the favourite outlives the session.
        ProtocolInteractive.getInstance().exit("global@example.com");
        BeanCollections.LoginBean again = new BeanCollections.LoginBean();
        again.ua = "global@example.com";
        again.up = "secret1";
        assertEquals(1, ProtocolInteractive.getInstance().login(again, activity));
        assertEquals("My square", AppPresenter.beanCollections.clist.get(0).cname);
        // the favourite's channel, named, in the live channel list
        ExpandableListAdapter channels = ((ExpandableListView) Robolectric.buildActivity(ChannelListActivity.class).setup().get()
                .findViewById(R.id.channel_expandablelistview)).getExpandableListAdapter();
        // The last group of the channel list holds the favourite; its first child keeps the
        // camera's own name "Square", not the favourite name.
        DeviceInfo square = (DeviceInfo) channels.getChild(channels.getGroupCount() - 1, 0);
        assertEquals("Square", square.getChannelName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // thumbnails are decoded as the start command's native graphics do
    public void capturedFilesByMonthOpenAndDelete() throws Exception {
        // Writes a real 64x48 JPEG and a short non-video file with an .mp4 name into the media
        // directory.
        File media = new File(AppPresenter.getMediaPath());
        File picture = new File(media, "JDZ0000001-1.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File video = new File(media, "JDZ0000001-2.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write("GLNKREC".getBytes());
        }
        // The two files are dated in different months, so the grid puts them under separate
        // headers; dates are parsed in the default time zone.
        picture.setLastModified(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-15").getTime());
        video.setLastModified(new SimpleDateFormat("yyyy-MM-dd").parse("2023-11-02").getTime());
        MainActivity activity = startApp();
        openMenu(activity, 5);
        GridView grid = (GridView) activity.getSupportFragmentManager()
                .findFragmentByTag(FragmentImageMgr.class.getName()).getView().findViewById(R.id.asset_grid);
        // Waits for the adapter to fill, then measures and lays the grid out at 480x800 so that
        // getHeaderAt and getChildAt have views to return.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        StickyGridHeadersGridView sticky = (StickyGridHeadersGridView) grid;
        // In the adapter's flat positions the newer month comes first: its header is at 0 and its
        // file at 3, and the older month's header is at 6 and its file at 9.
        assertEquals("2024-03", ((TextView) sticky.getHeaderAt(0)).getText().toString());
        assertEquals(picture.getPath(), ((GridItem) grid.getAdapter().getItem(3)).getPath());
        assertEquals("2023-11", ((TextView) sticky.getHeaderAt(6)).getText().toString());
        assertEquals(video.getPath(), ((GridItem) grid.getAdapter().getItem(9)).getPath());

        // Tapping position 9 outside selection mode opens ViewPagerActivity, which starts on pager
        // item 1.
        grid.performItemClick(grid.getChildAt(9), 9, grid.getAdapter().getItemId(9));
        Intent open = shadowOf(activity).getNextStartedActivity();
        ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, open).setup().get();
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.vp_images)).getCurrentItem());

        // The action bar's right button comes first, so the tap on position 3 marks the picture
        // instead of opening it. The share then carries a single stream.
        activity.getActionBar().getCustomView().findViewById(R.id.action_right_bto).performClick();
        grid.performItemClick(grid.getChildAt(3), 3, grid.getAdapter().getItemId(3));
        View page = activity.getSupportFragmentManager().findFragmentByTag(FragmentImageMgr.class.getName()).getView();
        page.findViewById(R.id.image_view_share_btn).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        page.findViewById(R.id.image_view_delete_btn).performClick();
        // The first child of the first child of the dialog's content is taken as the confirm
        // button.
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) sheet.getChildAt(0)).getChildAt(0).performClick(); // confirm
        idle();
        assertFalse(picture.exists());
        assertTrue(video.exists());
        // With the March picture gone, only the November group is left, and the flat count drops
        // to six.
        assertEquals(6, grid.getAdapter().getCount());
    }
}
