/*
 * Exercises the result screen's three menu exports: a PDF report, the intervals as a text file and
 * a shared screenshot. Each test saves a session with StoredSessions, opens it, grants storage
 * unless refusal is being tested, and picks a menu item. It then inspects the file written under
 * the app-named folder on external storage, the viewer intent started from the snackbar, or the
 * share chooser.
 */
package net.pellara.export;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import net.pellara.RobolectricTestBase;
import net.pellara.StoredSessions;
import net.pellara.activities.SessionGeneralActivity;
import net.pellara.demo.R;
import net.pellara.models.SessionType;
import net.pellara.models.db.Session;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import static net.pellara.activities.SessionGeneralActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionExportTest extends RobolectricTestBase {

    /**
     * FileProvider keeps the roots it read in a static cache, while Robolectric gives each test
     * its own external storage folder: the cache must start empty.
     */
    @Before
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    static void grantStorage() {
        // Grants both storage permissions to the application; without them each export shows the
        // need_permission toast instead, as the last test checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The session's file of the given extension in the app's folder on external storage. */
    static File exported(SessionGeneralActivity activity, String extension) {
        // The file name is the app name, an underscore, the creation time formatted by
        // DateFormatter with every run of non-digits removed, then the extension; a formatted "1.2
        // 3:45" would give "12345".
        return new File(new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name)),
                activity.getString(R.string.app_name) + "_"
                        + DateFormatter.formatDateTime(activity.currentSession.timeCreated).replaceAll("[^0-9]+", "")
                        + extension);
    }

    /** Taps "open" on the snackbar the export shows and returns the viewer intent it starts. */
    static Intent openFromSnackbar(SessionGeneralActivity activity, int requestCode) throws Exception {
        // The snackbar action may not exist right after the menu pick, so its presence is awaited
        // through StoredSessions.until before the click.
        StoredSessions.until(() -> activity.findViewById(android.support.design.R.id.snackbar_action) != null);
        View open = activity.findViewById(android.support.design.R.id.snackbar_action);
        assertTrue(open.isShown());
        open.performClick();
        // The viewer is started for a result, so it is read from the started-for-result queue;
        // callers pass 10 for the PDF and 11 for the text file.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        // A content URI under the app's provider authority, not a file path, is what reaches the
        // viewer.
        assertEquals("content", started.intent.getData().getScheme());
        assertEquals("net.pellara.demo.provider", started.intent.getData().getAuthority());
        return started.intent;
    }

    static String pageText(PdfReader reader, int page) throws Exception {
        return new PdfTextExtractor(reader).getTextFromPage(page);
    }

    /** Counts the images of the report; each must fit the width of its page. */
    static int imageCount(PdfReader reader) {
        int images = 0;
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            // A page without images may have no XObject dictionary, hence the empty-set fallback;
            // only entries of the Image subtype are counted, so form XObjects are skipped.
            PdfDictionary objects = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
            for (Object name : objects == null ? Collections.emptySet() : objects.getKeys()) {
                PdfDictionary image = objects.getAsStream((PdfName) name);
                if (PdfName.IMAGE.equals(image.getAsName(PdfName.SUBTYPE))) {
                    images++;
                    // Compares the image's pixel width with the page's width in points.
                    assertTrue(image.getAsNumber(PdfName.WIDTH).intValue() <= reader.getPageSize(page).getWidth());
                }
            }
        }
        return images;
    }

    /** In landscape the charts are wider than the page's boxes for them. */
    @Test
    @Config(qualifiers = "land")
    public void pdfReportHoldsTheSessionOnThreePagesWithItsCharts() throws Exception {
        grantStorage();
        SessionGeneralActivity activity = open(StoredSessions.save(SessionType.GENERAL, System.currentTimeMillis(), 150, 800, 40).getId());
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_export)));
        Intent viewer = openFromSnackbar(activity, 10);
        assertEquals("application/pdf", viewer.getType());

        PdfReader reader = new PdfReader(exported(activity, ".pdf").getPath());
        // Each of the three parts starts a page; the third runs on to a fourth.
        assertTrue(reader.getNumberOfPages() >= 3);
        String first = pageText(reader, 1);
        // The first page must carry the exportpfd_2 string, the 150 passed to StoredSessions.save
        // and the session's pulse.
        assertTrue(first.contains(activity.getString(R.string.exportpfd_2)));
        assertTrue(first.contains(activity.getString(R.string.obch_2) + ": 150"));
        assertTrue(first.contains(activity.getString(R.string.obch_3) + ": " + activity.currentSession.pulse));
        assertTrue(pageText(reader, 2).startsWith(activity.getString(R.string.exportpfd_6)));
        // The SDNN line prints the standard deviation cast to int, so 41.9 would show as 41.
        assertTrue(pageText(reader, 2).contains(activity.getString(R.string.sdnn) + ": "
                + (int) activity.intervals.getStatistical().getStandardDeviation()));
        assertTrue(pageText(reader, 3).startsWith(activity.getString(R.string.exportpfd_10)));
        // The launcher icon and the four charts.
        assertEquals(5, imageCount(reader));
    }

    @Test
    public void pdfTableRowsFollowTheBands() throws Exception {
        grantStorage();
        // A fast, rigid rhythm with little energy.
        SessionGeneralActivity activity = open(StoredSessions.save(SessionType.GENERAL, System.currentTimeMillis(), 150, 500, 2).getId());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_export));
        StringBuilder text = new StringBuilder();
        PdfReader reader = new PdfReader(exported(activity, ".pdf").getPath());
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(pageText(reader, page));
        }
        String pdf = text.toString();
        // Each pair is a row label and the band text expected for this session.
        int[][] rows = {
                {R.string.zagkrzakl_1, R.string.zagkrzakl_1_3}, {R.string.zagkrzakl_2, R.string.zagkrzakl_2_4},
                {R.string.energy, R.string.zagkrzakl_5_1}, {R.string.sost_reg_sys_1, R.string.sost_reg_sys_1_5},
                {R.string.sost_reg_sys_2, R.string.sost_reg_sys_2_5}, {R.string.sost_reg_sys_3, R.string.sost_reg_sys_3_5},
                {R.string.be_title, R.string.be_bar_300}, {R.string.bak_title, R.string.ksh_bar_33},
                {R.string.stress_index, R.string.stress_7}, {R.string.centr_uprav_ritm, R.string.centr_uprav_ritm2}};
        for (int[] row : rows) {
            String label = activity.getString(row[0]);
            // lastIndexOf takes the label's last occurrence, so any earlier mention is skipped and
            // the table row is checked; the text right after it, trimmed, must begin with the
            // band's string.
            int at = pdf.lastIndexOf(label);
            assertTrue(label, at >= 0);
            assertTrue(label, pdf.substring(at + label.length()).trim().startsWith(activity.getString(row[1])));
        }
    }

    @Test
    public void intervalsAreExportedAsText() throws Exception {
        grantStorage();
        Session session = StoredSessions.save(SessionType.GENERAL, System.currentTimeMillis(), 150, 800, 40);
        SessionGeneralActivity activity = open(session.getId());
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_export_rr)));
        openFromSnackbar(activity, 11);
        String text = new String(Files.readAllBytes(exported(activity, ".txt").toPath()), StandardCharsets.UTF_8);
        StringBuilder expected = new StringBuilder();
        for (int ms : session.getListIntervals()) {
            // Values are joined with bare commas, no spaces and no trailing separator, so the file
            // must match exactly; 812 and 790 give 812,790.
            expected.append(expected.length() == 0 ? "" : ",").append(ms);
        }
        assertEquals(expected.toString(), text);
        // One value per saved interval: 150.
        assertEquals(150, text.split(",").length);
    }

    @Test
    public void resultScreenIsSharedAsAnImage() throws Exception {
        grantStorage();
        SessionGeneralActivity activity = open(StoredSessions.save(SessionType.GENERAL, System.currentTimeMillis(), 150, 800, 40).getId());
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share)));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // Handed out through the FileProvider, readable by the app that is picked.
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the content URI back through the activity's resolver shows the provider serves
        // the file; the decoded image must match the decor view's size, so the whole window is
        // captured.
        Bitmap bitmap = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(image));
        View screen = activity.getWindow().getDecorView();
        assertEquals(screen.getWidth(), bitmap.getWidth());
        assertEquals(screen.getHeight(), bitmap.getHeight());
        // The shared text must hold the app's store link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=net.pellara.demo"));
    }

    @Test
    public void exportsNeedStoragePermission() throws Exception {
        // No grantStorage here, so each of the three items must end in the need_permission toast.
        SessionGeneralActivity activity = open(StoredSessions.save(SessionType.GENERAL, System.currentTimeMillis(), 150, 800, 40).getId());
        for (int item : new int[]{R.id.action_export, R.id.action_export_rr, R.id.action_share}) {
            // Clearing the toasts first makes each pass check its own toast, not one left from the
            // pass before.
            ShadowToast.reset();
            assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(item)));
            // Runs 16 ms of main-thread work so a toast posted to the queue is shown.
            idle(16);
            assertEquals(activity.getString(R.string.need_permission), ShadowToast.getTextOfLatestToast());
        }
        File folder = exported(activity, ".pdf").getParentFile();
        // Either the folder was never made or it is empty: no file was written, and no viewer or
        // chooser was started.
        assertFalse(folder.exists() && folder.list().length > 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
