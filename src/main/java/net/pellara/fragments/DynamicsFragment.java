/*
 * Shows sessions from a 14-day window that ends at the start of tomorrow. onCreateView builds a
 * DynamicsView around this fragment and computes startTime and endTime. loadSessions then queries
 * Session.get on a background thread and swaps the result into the public sessions list before
 * refreshing the view. The view's loading, no-data and content panels are switched so that one is
 * visible per state, and onDestroyView cancels any pending load.
 */
package net.pellara.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.pellara.models.db.Session;
import net.pellara.views.DynamicsView;

public class DynamicsFragment extends Fragment {
    public List<Session> sessions = new ArrayList<>();
    public long startTime, endTime;
    DynamicsView dynamicsView;
    AsyncTask<Void, Void, List<Session>> loadTask;

    /**
     * Each call replaces loadTask with a new task; onPreExecute and onPostExecute run on the UI
     * thread, and doInBackground runs off it.
     */
    public void loadSessions() {
        loadTask = new AsyncTask<Void, Void, List<Session>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                dynamicsView.noDataText.setVisibility(View.INVISIBLE);
                dynamicsView.contentLayout.setVisibility(View.INVISIBLE);
                dynamicsView.loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected List<Session> doInBackground(Void... voids) {
                return Session.get(startTime, endTime);
            }

            @Override
            protected void onPostExecute(List<Session> sessions) {
                onSessionsLoaded(sessions);
            }

            protected void onSessionsLoaded(List<Session> result) {
                sessions = result;

                dynamicsView.refresh();

                // An empty list shows the no-data text instead of the content; in both branches
                // the loading indicator is hidden afterwards.
                if (result.size() == 0) {
                    dynamicsView.noDataText.setVisibility(View.VISIBLE);
                    dynamicsView.contentLayout.setVisibility(View.INVISIBLE);
                } else {
                    dynamicsView.noDataText.setVisibility(View.INVISIBLE);
                    dynamicsView.contentLayout.setVisibility(View.VISIBLE);
                }
                dynamicsView.loadingView.setVisibility(View.INVISIBLE);
            }

        };
        loadTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dynamicsView = new DynamicsView(this);

        // Range ends at the start of tomorrow and covers the last 14 days
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(System.currentTimeMillis());
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        end.add(Calendar.DAY_OF_MONTH, 1);
        endTime = end.getTimeInMillis();
        // Example: at 15:30 on any day, endTime is 00:00 of the next day and startTime is 00:00
        // thirteen days before today, so today plus the 13 days before it are covered.
        startTime = endTime - TimeUnit.DAYS.toMillis(14L);

        dynamicsView.refresh();
        loadSessions();
        return dynamicsView;
    }

    @Override
    public void onDestroyView() {
        // A cancelled AsyncTask does not call onPostExecute, so a late result cannot touch views
        // after they are destroyed.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroyView();
    }
}
