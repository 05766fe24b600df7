/*
 * Robolectric tests of MainActivity's shell. Most of them start the app through startApp() and
 * check which page fragment shows, the title in the custom action bar, and the services and
 * activities started; the rest cover the side menu, the back key, recreation, and BlockService's
 * timer thread. The helpers below read page state from the support fragment manager and map menu
 * positions to titles through the nav_drawer_items string array.
 */
package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.block.BlockService;
import com.jaldezo.monitor.flow.FlowCountService;
import com.jaldezo.monitor.fragment.FragmentCloud;
import com.jaldezo.monitor.fragment.FragmentPreview;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J1 to J3: start, side menu and back key. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest extends AppTestBase {

    /**
     * Pages are found by a tag equal to their class name. A page that is added but hidden still
     * sits in the fragment manager, so isAdded and !isHidden together mean it is the page being
     * shown.
     */
    private static boolean shown(MainActivity activity, Class<? extends Fragment> page) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(page.getName());
        return f != null && f.isAdded() && !f.isHidden();
    }

    /**
     * Reads the title from the action bar's custom view; this throws if the activity has no custom
     * view or the id is not a TextView.
     */
    private static String title(MainActivity activity) {
        return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.action_title_text)).getText().toString();
    }

    /**
     * Entry i is the title expected after menu item i is clicked, as the menu test checks for
     * positions 0 to 7.
     */
    private static String[] titles() {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.nav_drawer_items);
    }

    @Test
    public void startWithoutLoginOpensCloudPageAndStartsServices() {
        MainActivity activity = startApp();
        assertTrue(shown(activity, FragmentCloud.class));
        // Entry 6 is the title expected for the cloud page, which a start without a saved login
        // opens.
        assertEquals(titles()[6], title(activity));
        Set<String> services = new HashSet<>();
        // Each getNextStartedService call takes one intent off the queue, so the loop drains all
        // started services and the set makes the checks independent of their order.
        for (Intent i; (i = shadowOf(activity).getNextStartedService()) != null; ) {
            services.add(i.getComponent().getClassName());
        }
        assertTrue(services.contains(BlockService.class.getName()));
        assertTrue(services.contains(FlowCountService.class.getName()));
        // the version check offers the newer build; OK opens its download link
        versionOffer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.url() + "/apk/GooLink-2.1.0.apk", download.getDataString());
    }

    @Test
    public void startWithSavedLoginOpensPreviewAndLogsIn() {
        account("shell@example.com", "secret1");
        saveLogin("shell@example.com", "secret1");

        MainActivity activity = startApp();
        assertTrue(shown(activity, FragmentPreview.class));
        String ok = activity.getResources().getStringArray(R.array.login_result)[1];
        // The success text is entry 1 of login_result; waitFor allows for the toast not being
        // shown yet when startApp returns.
        waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(com.jaldezo.monitorpresenter.AppPresenter.loginInstance);
    }

    @Test
    public void menuOpensEachPageWithItsTitle() {
        MainActivity activity = startApp();
        // The action bar's left button has to open the sliding menu before its items can be
        // clicked.
        activity.getActionBar().getCustomView().findViewById(R.id.action_left_bto).performClick();
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        // The left_menu fragment's root view is itself the ListView, so it is cast directly.
        ListView menu = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.left_menu).getView();
        // Positions 0 to 7 are the first eight menu entries. Each click must switch the title to
        // the matching string and close the menu again.
        for (int i = 0; i < 8; i++) {
            // No row view is given, and the position doubles as the row id.
            menu.performItemClick(null, i, i);
            idle();
            assertEquals(titles()[i], title(activity));
            assertFalse(activity.getSlidingMenu().isMenuShowing());
        }
        // the devices page's right button opens the add screens
        menu.performItemClick(null, 2, 2);
        idle();
        View right = activity.getActionBar().getCustomView().findViewById(R.id.action_right_bto);
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        // Only checks that some activity was started, not which one.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backGoesToPreviewThenAsksAndCloses() {
        MainActivity activity = startApp();
        // Back on the cloud start page leads to the preview page (title entry 1) rather than
        // closing the app.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(shown(activity, FragmentPreview.class));
        assertEquals(titles()[1], title(activity));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second back, now on the preview page, must open a confirm dialog and leave the
        // activity running until its positive button is clicked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedAppShowsOnePage() {
        // setup() runs the activity through create, start and resume. recreate() then rebuilds it
        // as on a configuration change, restoring saved fragments.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        app.recreate();
        idle();
        int pages = 0;
        // Counts shown pages in the content container. More than one would mean a restored page
        // and a newly added one are both visible.
        for (Fragment f : app.get().getSupportFragmentManager().getFragments()) {
            if (f != null && f.getId() == R.id.content && f.isAdded() && !f.isHidden()) pages++;
        }
        // The activity is torn down before the assertion, so it is destroyed whether or not the
        // count matches.
        app.pause().stop().destroy();
        assertEquals(1, pages);
    }

    @Test
    public void lockServiceStopsItsTimerWhenDestroyed() {
        // java.util.Timer names its thread "Timer-" followed by a number, so this counts the live
        // timer threads before the service exists.
        long timers = timerThreads();
        Robolectric.buildService(BlockService.class).create().destroy();
        // Passes once the count of timer threads is back to its earlier value after create and
        // destroy. Polling allows for the thread ending a little after destroy returns.
        waitFor(() -> timerThreads() == timers);
    }

    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }
}
