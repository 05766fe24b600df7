package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.cmcc.lib.ui.waterfall.view.ScaleImageView;
import com.cmcc.lib.ui.waterfall.view.XListView;
import com.jaldezo.goolink.R;
import com.jaldezo.monitor.activity.FavoriteNameActivity;
import com.jaldezo.monitor.activity.GlobalShowVideoPlayActivity;
import com.jaldezo.monitor.fragment.FragmentCloud;
import com.jaldezo.monitor.fragment.FragmentGlobal;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitorpresenter.AppPresenter;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J19 public cameras and favourites, J20 captured pictures and videos. */
@RunWith(RobolectricTestRunner.class)
public class GlobalAndImagesJobsTest extends AppTestBase {

    private static void openMenu(MainActivity activity, int slot) {
        ListView menu = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.left_menu).getView();
        menu.performItemClick(null, slot, 0);
        idle();
    }

    private static XListView globalList(MainActivity activity) {
        openMenu(activity, 0);
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag(FragmentGlobal.class.getName());
        XListView list = (XListView) page.getView().findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        return list;
    }

    @Test
    public void publicCameraListPlaysAndBecomesFavourite() {
        BeanCollections.RegisterBean reg = new BeanCollections.RegisterBean();
        reg.ua = "global@example.com";
        reg.up = "secret1";
        assertEquals(1, ProtocolInteractive.getInstance().register(reg));
        MainActivity activity = startApp();
        XListView list = globalList(activity);
        openMenu(activity, 6);
        View cloud = activity.getSupportFragmentManager().findFragmentByTag(FragmentCloud.class.getName()).getView();
        ((EditText) cloud.findViewById(R.id.ce_ezviz_login_account)).setText(reg.ua);
        ((EditText) cloud.findViewById(R.id.ce_ezviz_login_pwd)).setText(reg.up);
        cloud.findViewById(R.id.btn_ezviz_login_login).performClick();
        waitFor(() -> AppPresenter.loginInstance != null);
        globalList(activity);
        View row = list.getAdapter().getView(1, null, list);
        ScaleImageView picture = (ScaleImageView) row.findViewById(R.id.news_pic);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 320);

        list.performItemClick(row, 1, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(GlobalShowVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        GlobalShowVideoPlayActivity player = Robolectric.buildActivity(GlobalShowVideoPlayActivity.class, play).setup().get();
        File media = new File(AppPresenter.getMediaPath());
        waitFor(() -> {
            ((CheckBox) player.findViewById(R.id.cb_capture)).performClick();
            return media.list().length > 0;
        });
        ((CheckBox) player.findViewById(R.id.cb_collection)).performClick();
        Intent ask = shadowOf(player).getNextStartedActivityForResult().intent;
        FavoriteNameActivity name = Robolectric.buildActivity(FavoriteNameActivity.class, ask).setup().get();
        ((EditText) name.findViewById(R.id.favorite_name)).setText("My square");
        name.findViewById(R.id.commit).performClick();
        shadowOf(player).receiveResult(ask, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        String ok = activity.getResources().getStringArray(R.array.add_favorite_result)[1];
        waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast()));
        ProtocolInteractive.getInstance().exit(reg.ua);
        BeanCollections.LoginBean again = new BeanCollections.LoginBean();
        again.ua = reg.ua;
        again.up = reg.up;
        assertEquals(1, ProtocolInteractive.getInstance().login(again, activity));
        assertEquals("My square", AppPresenter.BeanCollections.clist.get(0).cname);
    }
}
