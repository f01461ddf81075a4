// Stand-in for ActiveAndroid's From: a SELECT on one model's table with a WHERE clause whose
// arguments are bound, and an ORDER BY.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.List;

public final class From {

    private final Class<? extends Model> type;
    private String where;
    private String[] args;
    private String orderBy;

    From(Class<? extends Model> type) {
        this.type = type;
    }

    /**
     * Sets the WHERE clause; its ? marks take {@code args} in order, bound as strings.
     */
    public From where(String clause, Object... args) {
        where = clause;
        this.args = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            this.args[i] = String.valueOf(args[i]);
        }
        return this;
    }

    /**
     * Sets the ORDER BY clause, e.g. "id DESC".
     */
    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * All matching rows as models.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        return (List<T>) (List<?>) ActiveAndroid.query(type, where, args, orderBy, null);
    }

    /**
     * The first matching row as a model, or null when none matches.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> T executeSingle() {
        List<Model> rows = ActiveAndroid.query(type, where, args, orderBy, "1");
        return rows.isEmpty() ? null : (T) rows.get(0);
    }
}
