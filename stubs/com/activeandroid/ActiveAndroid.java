// Stand-in for ActiveAndroid's entry point: keeps the SQLite database "Application.db", makes each
// model's table from its @Table and @Column fields and runs the queries of From.
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ActiveAndroid {

    private static SQLiteOpenHelper helper;
    /** Models whose table exists in the open database. */
    private static final Set<Class<?>> tables = new HashSet<>();

    private ActiveAndroid() {
    }

    /**
     * Opens the database of this context anew (an earlier one is left to its owner) and makes the
     * tables of the models named (comma-separated) in the application's "AA_MODELS" meta-data;
     * other models get theirs on first use.
     */
    public static synchronized void initialize(Context context) {
        tables.clear();
        helper = new SQLiteOpenHelper(context, "Application.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String models = meta == null ? null : meta.getString("AA_MODELS");
            if (models != null) {
                for (String name : models.split(",")) {
                    database(Class.forName(name.trim()).asSubclass(Model.class));
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The database, with the table of {@code type} made if it is not there yet: an "id INTEGER
     * PRIMARY KEY AUTOINCREMENT" column, TEXT for String fields and INTEGER for the others (a
     * Model field holds the id of the model it names).
     */
    static synchronized SQLiteDatabase database(Class<? extends Model> type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (tables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type))
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                sql.append(", ").append(field.getAnnotation(Column.class).name())
                        .append(field.getType() == String.class ? " TEXT" : " INTEGER");
            }
            db.execSQL(sql.append(")").toString());
        }
        return db;
    }

    static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    /**
     * The @Column fields of {@code type} and its superclasses below Model, made accessible.
     */
    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * Runs a SELECT on the table of {@code type} (the where arguments bound to its ? marks) and
     * builds one model per row through the model's public no-argument constructor; used by From.
     */
    public static List<Model> query(Class<? extends Model> type, String where, String[] args,
                                    String orderBy, String limit) {
        Cursor cursor = database(type).query(tableName(type), null, where, args, null, null, orderBy, limit);
        try {
            List<Model> models = new ArrayList<>();
            while (cursor.moveToNext()) {
                Model model = type.newInstance();
                model.load(cursor);
                models.add(model);
            }
            return models;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
    }
}
