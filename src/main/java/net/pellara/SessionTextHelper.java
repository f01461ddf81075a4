/*
 * Builds a pool of hint labels from string resources once per instance and hands out a random one
 * on each request. Seven hints always go in. The rest depend on the stored data source and session
 * time: source 0 adds seven more, source 2 adds three of those, and a session time of 120 adds
 * one. nextHint shuffles the whole list in place and returns its first entry, so the same hint can
 * come back twice in a row.
 */
package net.pellara;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

import net.pellara.demo.R;
import net.pellara.models.Label;
import net.pellara.storages.SettingsStorage;

public class SessionTextHelper {

    private Context context;
    private ArrayList<Label> hints = new ArrayList<>();
    public SessionTextHelper(Context context) {
        this.context = context;
        loadHints();
    }

    private void loadHints() {

        hints.add(new Label(context.getString(R.string.hint_content_1)));
        hints.add(new Label(context.getString(R.string.hint_content_2)));
        hints.add(new Label(context.getString(R.string.hint_content_3)));
        hints.add(new Label(context.getString(R.string.hint_content_8)));
        hints.add(new Label(context.getString(R.string.hint_content_13)));
        hints.add(new Label(context.getString(R.string.hint_content_14)));
        hints.add(new Label(context.getString(R.string.hint_content_15)));

        // Settings are read only here at construction, so a later change to data source or session
        // time needs a new helper to change the pool.
        if (SettingsStorage.getInstance(context).getDataSource() == 0) {
            hints.add(new Label(context.getString(R.string.hint_content_4)));
            hints.add(new Label(context.getString(R.string.hint_content_5)));
            hints.add(new Label(context.getString(R.string.hint_content_6)));
            hints.add(new Label(context.getString(R.string.hint_content_12)));
        }

        if (SettingsStorage.getInstance(context).getDataSource() == 0 ||
                SettingsStorage.getInstance(context).getDataSource() == 2) {
            hints.add(new Label(context.getString(R.string.hint_content_7)));
            hints.add(new Label(context.getString(R.string.hint_content_11)));
            hints.add(new Label(context.getString(R.string.hint_content_9)));
        }

        if (SettingsStorage.getInstance(context).getTimeSession() == 120) {
            hints.add(new Label(context.getString(R.string.hint_content_10)));
        }
    }

    public Label nextHint() {
        // Shuffling reorders the list itself on every call. The list is never empty, because seven
        // entries are added without any condition.
        Collections.shuffle(hints);
        return hints.get(0);
    }
}
