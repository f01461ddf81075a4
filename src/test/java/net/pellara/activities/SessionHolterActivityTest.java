package net.pellara.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.pellara.RobolectricTestBase;
import net.pellara.demo.R;
import net.pellara.models.SessionType;
import net.pellara.models.db.Session;
import net.pellara.sensors.ble.HeartRateStrap;
import net.pellara.sensors.ble.bluetooth.GattUuids;
import net.pellara.views.RippleIndicator;
import net.pellara.views.charts.CardiointervalogramOverviewHolter;
import net.pellara.views.charts.CardiointervalogramSession;
import net.pellara.views.charts.PulsogramSessionHolter;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class SessionHolterActivityTest extends RobolectricTestBase {

    /** The values of the indicator rows below the charts: duration, average, peak; min, avg, max. */
    private static String indicators(SessionHolterActivity activity) {
        ViewGroup rows = activity.findViewById(R.id.llIndicators);
        StringBuilder text = new StringBuilder();
        for (int row = 0; row < 2; row++) {
            ViewGroup values = (ViewGroup) ((ViewGroup) ((ViewGroup) rows.getChildAt(row)).getChildAt(0)).getChildAt(1);
            for (int i = 0; i < 3; i++) {
                text.append(((TextView) values.getChildAt(i)).getText()).append(' ');
            }
        }
        return text.toString();
    }

    /** Draws the screen as a frame does; the overview chart places its entries when drawn. */
    private static void drawScreen(SessionHolterActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void tap(View view, float x) {
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /** A workout recorded from the strap, stopped, saved, and reopened from the history. */
    @Test
    public void recordsWorkout() throws Exception {
        HeartRateStrap strap = new HeartRateStrap();
        SessionHolterActivity activity = Robolectric.buildActivity(SessionHolterActivity.class).setup().get();
        idle(1000);
        activity.findViewById(R.id.hintPulseZone1).performClick();
        idle(100);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(ShadowView.innerText(help.getWindow().getDecorView()).contains(activity.getString(R.string.hr_zones_text)));
        help.dismiss();

        activity.findViewById(R.id.button).performClick();
        idle(4500);
        // the bound service answers behind the start dialog's first frame
        idle(100);
        strap.connect(GattUuids.HEART_RATE_SERVICE, GattUuids.HEART_RATE_MEASUREMENT);
        idle(100);
        for (int i = 0; i < 20; i++) {
            // RR from 1024/1024 s down to 720/1024 s, a pulse rising from 60 to 85
            int rr = 1024 - 16 * i;
            strap.notify((byte) 0x10, (byte) 60, (byte) rr, (byte) (rr >> 8));
            Thread.sleep(60);
            idle(20);
        }
        PulsogramSessionHolter pulse = activity.findViewById(R.id.chart_pulsogram);
        assertEquals(20, pulse.getData().getEntryCount());
        assertEquals(5, pulse.getAxisLeft().getLimitLines().size());
        // with the scroll hint gone the button stays at the bottom, under a chart of positive height
        View button = activity.findViewById(R.id.btn_start);
        assertEquals(((View) button.getParent()).getHeight(), button.getBottom());
        assertTrue(pulse.getHeight() > 0);
        assertTrue(pulse.getTop() >= activity.findViewById(R.id.llIndicatorsHeader).getBottom());
        assertTrue(pulse.getBottom() <= button.getTop());
        assertEquals(20, ((CardiointervalogramSession) activity.findViewById(R.id.chart_cig)).getData().getEntryCount());
        // four beats far too long in a row: the last beat leaves the pulsogram, the first stays
        float first = pulse.getData().getDataSetByIndex(0).getEntryForIndex(0).getX();
        for (int i = 0; i < 4; i++) {
            strap.notify((byte) 0x10, (byte) 60, (byte) 0, (byte) 6);
            Thread.sleep(60);
            idle(20);
        }
        assertEquals(19, pulse.getData().getEntryCount());
        assertEquals(first, pulse.getData().getDataSetByIndex(0).getEntryForIndex(0).getX(), 0f);
        // refreshed by the one-second ticker: elapsed time and five pulses
        assertTrue(indicators(activity), indicators(activity).matches("\\d\\d:\\d\\d( \\d+){5} "));

        activity.findViewById(R.id.button).performClick();
        idle(100);
        assertTrue(Session.getAll().isEmpty());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        Session saved = Session.getAll().get(0);
        assertEquals(SessionType.CONTINUOUS.getCode(), saved.type);
        assertEquals(20, saved.getListIntervals().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.session).getVisibility());

        Intent fromHistory = new Intent(activity, SessionHolterActivity.class).putExtra("id", saved.getId());
        SessionHolterActivity stored = Robolectric.buildActivity(SessionHolterActivity.class, fromHistory).setup().get();
        idle(1000);
        // the overview's points are posted behind the first frame
        idle(100);
        drawScreen(stored);
        CardiointervalogramOverviewHolter overview = stored.findViewById(R.id.chart_overview);
        assertEquals(20, overview.getData().getEntryCount());
        // the points keep the beats' own spacing, some 60 ms here
        List<Long> times = saved.getListIntervalsTime();
        IDataSet points = overview.getData().getDataSetByIndex(0);
        for (int i = 1; i < 20; i++) {
            assertEquals(times.get(i) - times.get(0), points.getEntryForIndex(i).getX() - points.getEntryForIndex(0).getX(), 0f);
        }
        String whole = indicators(stored);
        assertEquals(indicators(activity), whole);
        tap(overview, overview.getWidth() * 0.1f);
        tap(overview, overview.getWidth() * 0.5f);
        String range = indicators(stored);
        assertNotEquals(whole, range);
        // a third tap clears the range; a range picked backwards is the same range
        tap(overview, overview.getWidth() * 0.5f);
        assertEquals(whole, indicators(stored));
        tap(overview, overview.getWidth() * 0.5f);
        tap(overview, overview.getWidth() * 0.1f);
        assertEquals(range, indicators(stored));
    }

    /** The start dialog's ripples as they begin: the first one small, the two not yet started full size. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ripplesScaleEachOnItsOwn() {
        RippleIndicator ripples = new RippleIndicator();
        ripples.setBounds(0, 0, 100, 100);
        ripples.start();
        idle(100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        ripples.draw(new Canvas(bitmap));
        assertTrue(Color.alpha(bitmap.getPixel(90, 50)) > 0);
    }
}
