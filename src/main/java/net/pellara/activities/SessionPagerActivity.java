package net.pellara.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import net.pellara.ExportListener;
import net.pellara.models.db.Session;
import net.pellara.views.SessionPagerView;

/**
 * Base of the stored-session screen. It builds the two-tab overview and holds the session and its
 * analysis for the view, its fragments and the exporters.
 */
public class SessionPagerActivity extends AppCompatActivity {

    public SessionPagerView overview;
    public ExportListener intervals;
    public Session currentSession;

    /**
     * The overview exists once this returns, so the subclass can set it as content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overview = new SessionPagerView(this);
    }
}
