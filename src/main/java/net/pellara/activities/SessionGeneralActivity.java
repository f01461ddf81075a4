/*
 * Shows one stored session. The id comes from the launch intent's "id" extra; without it, the
 * activity returns to the main screen. A background task loads the session along with its interval
 * list wrapped in an ExportListener. The base class's overview view is then refreshed on the main
 * thread and the progress dialog is closed. Menu items delete the session, export it to PDF or to
 * an interval file, share a screenshot or edit the note, all acting on the loaded currentSession.
 */
package net.pellara.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import net.pellara.Analytics;
import net.pellara.ExportListener;
import net.pellara.demo.R;
import net.pellara.dialogs.NoteDialog;
import net.pellara.dialogs.ProgressDialog;
import net.pellara.export.PdfReportExporter;
import net.pellara.export.ScreenshotHelper;
import net.pellara.export.SessionExporter;
import net.pellara.models.db.Session;

public class SessionGeneralActivity extends SessionPagerActivity {

    AsyncTask<Void, Void, Session> loadTask;
    ProgressDialog progressDialog;


    private void setupActionBar() {

        ActionBar ab = getSupportActionBar();
        ab.setIcon(R.mipmap.ic_launcher);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setElevation(0);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_left);
        drawable.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        ab.setHomeAsUpIndicator(drawable);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Set from the intent before loadSession runs, and read on the background thread.
     */
    long sessionId;

    /**
     * Shows the progress dialog and then starts the load. currentSession and intervals are
     * assigned only by the task, so the menu actions use whatever the finished load stored.
     */
    public void loadSession() {
        loadTask = new AsyncTask<Void, Void, Session>() {

            // Runs off the main thread. intervals is assigned here, before the result is posted
            // back to the main thread.
            protected Session loadSessionInBackground(Void... params) {
                Session session = Session.get(sessionId);
                intervals = new ExportListener(session.getListIntervals());
                return session;
            };

            // Runs on the main thread. currentSession is set before the overview refresh calls
            // run, and the dialog is dismissed only after all of them.
            protected void onSessionLoaded(Session session) {
                currentSession = session;
                overview.showResult();
                overview.refreshAll();
                overview.refreshData();
                overview.updateMetricRows();
                overview.refreshSummary();
                overview.updateHistory();
                overview.updateBottomRows();
                progressDialog.dismiss();
            };

            @Override
            protected Session doInBackground(Void[] params) {
                return loadSessionInBackground(params);
            }

            @Override
            protected void onPostExecute(Session session) {
                onSessionLoaded(session);
            }
        };
        progressDialog.show();
        loadTask.execute();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is created before the id check, so onDestroy can dismiss it even when the
        // activity finishes early.
        progressDialog = new ProgressDialog(this, R.string.please_wait);
        setContentView(overview);
        setupActionBar();
        // A missing intent, missing extras or missing id key sends the user to MainActivity and
        // finishes, and no load is started.
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("id")) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        sessionId = getIntent().getExtras().getLong("id");
        loadSession();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.session, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the overview is not
        // refreshed after the activity is destroyed.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            // Deletes the stored session, then leaves the screen the same way the home button
            // does.
            case R.id.action_delete: {
                currentSession.delete();
                onBackPressed();
                break;
            }
            case R.id.action_export: {
                PdfReportExporter.exportSession(this, currentSession, intervals, overview);
                break;
            }
            case R.id.action_export_rr: {
                SessionExporter.exportSession(this, currentSession, intervals);
                break;
            }
            case R.id.action_share: {
                ScreenshotHelper.takeScreenshot(this, currentSession);
                break;
            }
            case R.id.action_note: {
                // The listener refreshes only the note on the overview once the dialog reports a
                // change.
                new NoteDialog(this, currentSession, new NoteDialog.NoteChangeListener() {
                    @Override
                    public void onNoteChanged() {
                        overview.updateNote();
                    }
                }).show();
                break;
            }
            // Unhandled items go to the base class, and every handled case reaches the final
            // return true.
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onStart() {
        Analytics.sendScreenView(this, SessionGeneralActivity.class.getSimpleName());
        super.onStart();
    }




}
