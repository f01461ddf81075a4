// Stand-in for ActiveAndroid's Model: one row of its @Table; save() stores the @Column fields and
// queries read them back.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.List;

public abstract class Model {

    private Long id;

    /**
     * The row id, or null before the first save.
     */
    public final Long getId() {
        return id;
    }

    /**
     * Inserts the row when it has no id yet, else updates it; returns the id.
     */
    public final Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : ActiveAndroid.columns(getClass())) {
                String name = field.getAnnotation(Column.class).name();
                Object value = field.get(this);
                if (value instanceof Model) {
                    value = ((Model) value).getId();
                }
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof String) {
                    values.put(name, (String) value);
                } else {
                    values.put(name, ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = ActiveAndroid.tableName(getClass());
        if (id == null) {
            id = ActiveAndroid.database(getClass()).insert(table, null, values);
        } else {
            ActiveAndroid.database(getClass()).update(table, values, "id = ?", new String[]{id.toString()});
        }
        return id;
    }

    /**
     * Deletes the row.
     */
    public final void delete() {
        ActiveAndroid.database(getClass())
                .delete(ActiveAndroid.tableName(getClass()), "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The models of {@code type} whose column {@code foreignKey} holds this model's id.
     */
    protected <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(foreignKey + " = ?", getId()).execute();
    }

    /**
     * Sets the id and the @Column fields from the cursor's current row; a Model field is loaded by
     * the id its column holds.
     */
    final void load(Cursor cursor) throws IllegalAccessException {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        for (Field field : ActiveAndroid.columns(getClass())) {
            int i = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
            Class<?> type = field.getType();
            if (cursor.isNull(i)) {
                if (!type.isPrimitive()) {
                    field.set(this, null);
                }
            } else if (type == String.class) {
                field.set(this, cursor.getString(i));
            } else if (type == int.class || type == Integer.class) {
                field.set(this, cursor.getInt(i));
            } else if (type == long.class || type == Long.class) {
                field.set(this, cursor.getLong(i));
            } else {
                field.set(this, new Select().from(type.asSubclass(Model.class))
                        .where("id = ?", cursor.getLong(i)).executeSingle());
            }
        }
    }
}
