/*
 * Checks a first launch of the main screen and what follows it, under native graphics so the
 * screen can be drawn into real pixels. The first start shows the session and menu fragments,
 * starts the intro, asks for the required permissions, schedules the reminder alarm for eight
 * o'clock, shows the rate dialog and sends one analytics hit. A PNG of the screen is written under
 * target for viewing, and nothing here reads it back. A second main activity, built with the
 * permissions granted, starts nothing, and the intro hands over to the main screen only at its
 * last page.
 */
package net.pellara;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import net.pellara.activities.MainActivity;
import net.pellara.activities.PreviewActivity;
import net.pellara.demo.R;
import net.pellara.fragments.MenuFragment;
import net.pellara.fragments.SessionController;
import net.pellara.receivers.ReminderReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends MainScreenTestBase {

    @Test
    public void startsMainActivity() throws Exception {
        // Nine earlier launches over eleven days: this one makes the rate prompt due.
        App.instance.getSharedPreferences("android_rate_pref_file", 0).edit().putInt("android_rate_launch_times", 9)
                .putLong("android_rate_install_date", System.currentTimeMillis() - 11 * 24 * 3600 * 1000L).commit();
        // Counted before start, so the check below sees only the hits this launch sends.
        int sent = Analytics.getTracker(App.instance).getHits().size();
        MainActivity activity = start();
        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.drawer.isShown());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SessionController);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.id_container_menu) instanceof MenuFragment);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which start gave it by idling.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The intro is the first activity started.
        assertEquals(PreviewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertArrayEquals(Permissions.requiredPermissions,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(ReminderReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Read in the default time zone, the alarm is set for the next 08:00, so it is later than
        // now.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        // The rate prompt, made due by the preset launch count and install time.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        List<Map<String, String>> hits = Analytics.getTracker(activity).getHits();
        // Exactly one new hit, naming the main activity.
        assertEquals(sent + 1, hits.size());
        assertEquals("MainActivity", hits.get(sent).get("&cd"));

        // The intro opens on the first launch only, permissions are asked for while missing; the
        // intro's last page returns to the main screen.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(App.instance).grantPermissions(Permissions.requiredPermissions);
        // Built directly rather than by start(), so controller still holds the first activity.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        ViewPager pager = preview.findViewById(R.id.viewpager);
        // Five pages; before the last one is shown the intro starts nothing.
        assertEquals(5, pager.getAdapter().getCount());
        assertNull(shadowOf(preview).getNextStartedActivity());
        // Index 4 is the last page; idling lets the hand-over run.
        pager.setCurrentItem(4);
        idle(1000);
        Intent back = shadowOf(preview).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // the intro is not kept once it has handed over, so Back can leave the main screen
        assertTrue((preview.getPackageManager().getActivityInfo(preview.getComponentName(), 0).flags
                & ActivityInfo.FLAG_NO_HISTORY) != 0);
    }
}
