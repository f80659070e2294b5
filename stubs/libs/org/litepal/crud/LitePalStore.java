/*
 * Stand-in for LitePal 2 (org.litepal): the SQLite side of the stand-in. Reads assets/litepal.xml,
 * opens the database through SQLiteOpenHelper, makes one table per model class (key column id,
 * then one column per stored field, adding columns that later fields need), and writes and reads
 * models by reflection. Every value goes to SQLite as a parameter.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Xml;

import org.litepal.annotation.Column;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LitePalStore {

    private static final String TAG = "LitePal";
    private static final String KEY = "id";

    private static Context appContext;
    private static SQLiteOpenHelper helper;
    private static final List<String> mappings = new ArrayList<>();
    private static final Set<String> readyTables = new HashSet<>();
    private static final Map<Class<?>, List<Field>> columnFields = new HashMap<>();
    private static final Map<Class<?>, List<Field>> keyFields = new HashMap<>();

    private LitePalStore() {
    }

    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        if (helper != null) {
            helper.close();
            helper = null;
        }
        readyTables.clear();
    }

    // ---- database ----

    private static synchronized SQLiteDatabase db() {
        if (helper == null) {
            if (appContext == null) {
                throw new IllegalStateException("LitePal.initialize(context) has not been called");
            }
            String name = "litepal";
            int version = 1;
            mappings.clear();
            InputStream in = null;
            try {
                in = appContext.getAssets().open("litepal.xml");
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if ("dbname".equals(parser.getName())) {
                        name = parser.getAttributeValue(null, "value");
                    } else if ("version".equals(parser.getName())) {
                        version = Integer.parseInt(parser.getAttributeValue(null, "value").trim());
                    } else if ("mapping".equals(parser.getName())) {
                        mappings.add(parser.getAttributeValue(null, "class"));
                    }
                }
            } catch (IOException e) {
                // Real LitePal fails when assets/litepal.xml is missing. This stub only logs it
                // and goes on with a database named litepal at version 1 and no mapped classes.
                // Tables then appear only when dbFor first meets each model class.
                Log.w(TAG, "no assets/litepal.xml, using database " + name);
            } catch (Exception e) {
                throw new IllegalStateException("assets/litepal.xml cannot be read", e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            String file = name.endsWith(".db") ? name : name + ".db";
            helper = new SQLiteOpenHelper(appContext, file, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                // Raising the version in litepal.xml does nothing here beyond what onOpen does. On
                // an upgrade, LitePal also drops the tables of removed classes and the columns of
                // removed fields. This stub only creates missing tables and adds missing columns,
                // so old columns stay.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // tables and new columns are made in onOpen
                }

                @Override
                public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }

                @Override
                public void onOpen(SQLiteDatabase db) {
                    for (String className : mappings) {
                        try {
                            ensureTable(db, Class.forName(className, true, appContext.getClassLoader()));
                        } catch (ClassNotFoundException e) {
                            throw new IllegalStateException("litepal.xml maps a missing class " + className, e);
                        }
                    }
                }
            };
        }
        return helper.getWritableDatabase();
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    private static boolean isKeyName(String name) {
        return name.equalsIgnoreCase("id") || name.equalsIgnoreCase("_id");
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        // A field of any other type, such as byte[] or another model, gets no column and is
        // neither saved nor loaded. LitePal stores byte[] as a BLOB and turns model-typed fields
        // into associations kept through foreign keys.
        return null;
    }

    private static synchronized void scan(Class<?> modelClass) {
        if (columnFields.containsKey(modelClass)) {
            return;
        }
        List<Field> columns = new ArrayList<>();
        List<Field> keys = new ArrayList<>();
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        Set<String> names = new HashSet<>();
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                if (isKeyName(field.getName())) {
                    field.setAccessible(true);
                    keys.add(field);
                } else if (sqlType(field.getType()) != null && names.add(field.getName().toLowerCase())) {
                    field.setAccessible(true);
                    columns.add(field);
                }
            }
        }
        columnFields.put(modelClass, columns);
        keyFields.put(modelClass, keys);
    }

    private static synchronized void ensureTable(SQLiteDatabase db, Class<?> modelClass) {
        String table = tableName(modelClass);
        if (readyTables.contains(table)) {
            return;
        }
        scan(modelClass);
        List<Field> columns = columnFields.get(modelClass);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (").append(KEY).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns) {
            sql.append(", ").append(columnDefinition(field));
        }
        sql.append(")");
        db.execSQL(sql.toString());
        // columns of fields added since the table was made
        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex).toLowerCase());
            }
        } finally {
            cursor.close();
        }
        for (Field field : columns) {
            if (!existing.contains(field.getName().toLowerCase())) {
                Column column = field.getAnnotation(Column.class);
                // SQLite cannot add a UNIQUE column to a table
                String definition = field.getName() + " " + sqlType(field.getType())
                        + (column != null && column.defaultValue().length() > 0
                        ? " DEFAULT " + quote(column.defaultValue()) : "");
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + definition);
            }
        }
        readyTables.add(table);
    }

    private static String columnDefinition(Field field) {
        StringBuilder definition = new StringBuilder(field.getName()).append(' ').append(sqlType(field.getType()));
        Column column = field.getAnnotation(Column.class);
        if (column != null) {
            if (column.unique()) {
                definition.append(" UNIQUE");
            }
            if (column.defaultValue().length() > 0) {
                definition.append(" DEFAULT ").append(quote(column.defaultValue()));
            }
        }
        return definition.toString();
    }

    /** A default value as an SQL literal (DDL takes no parameters). */
    private static String quote(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    private static SQLiteDatabase dbFor(Class<?> modelClass) {
        SQLiteDatabase db = db();
        ensureTable(db, modelClass);
        return db;
    }

    // ---- objects <-> rows ----

    private static ContentValues valuesOf(Object model) {
        ContentValues values = new ContentValues();
        for (Field field : columnFields.get(model.getClass())) {
            Object value;
            try {
                value = field.get(model);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            String name = field.getName();
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof String) {
                values.put(name, (String) value);
            } else if (value instanceof Character) {
                values.put(name, value.toString());
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof Date) {
                values.put(name, ((Date) value).getTime());
            } else if (value instanceof Float || value instanceof Double) {
                values.put(name, ((Number) value).doubleValue());
            } else {
                values.put(name, ((Number) value).longValue());
            }
        }
        return values;
    }

    private static void setKey(Object model, long key) {
        if (model instanceof LitePalSupport) {
            ((LitePalSupport) model).baseObjId = key;
        }
        for (Field field : keyFields.get(model.getClass())) {
            setNumberOrText(model, field, key);
        }
    }

    private static void setNumberOrText(Object model, Field field, long key) {
        Class<?> type = field.getType();
        try {
            if (type == long.class || type == Long.class) {
                field.set(model, key);
            } else if (type == int.class || type == Integer.class) {
                field.set(model, (int) key);
            } else if (type == String.class) {
                field.set(model, String.valueOf(key));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T fromRow(Class<T> modelClass, Cursor cursor) {
        T model;
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            model = constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(modelClass.getName() + " needs a constructor without arguments", e);
        }
        setKey(model, cursor.getLong(cursor.getColumnIndexOrThrow(KEY)));
        for (Field field : columnFields.get(modelClass)) {
            int index = cursor.getColumnIndex(field.getName());
            if (index < 0) {
                continue;
            }
            Class<?> type = field.getType();
            boolean isNull = cursor.isNull(index);
            if (isNull && type.isPrimitive()) {
                continue;
            }
            try {
                if (isNull) {
                    field.set(model, null);
                } else if (type == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (type == char.class || type == Character.class) {
                    String s = cursor.getString(index);
                    if (s.length() > 0) {
                        field.set(model, s.charAt(0));
                    }
                } else if (type == int.class || type == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (type == short.class || type == Short.class) {
                    field.set(model, cursor.getShort(index));
                } else if (type == byte.class || type == Byte.class) {
                    field.set(model, (byte) cursor.getInt(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(model, cursor.getInt(index) != 0);
                } else if (type == float.class || type == Float.class) {
                    field.set(model, cursor.getFloat(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(model, cursor.getDouble(index));
                } else if (type == Date.class) {
                    field.set(model, new Date(cursor.getLong(index)));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return model;
    }

    private static String[] args(String[] conditions) {
        if (conditions == null || conditions.length <= 1) {
            return null;
        }
        return Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    // ---- operations ----

    static synchronized boolean save(LitePalSupport model) {
        Class<?> modelClass = model.getClass();
        SQLiteDatabase db = dbFor(modelClass);
        ContentValues values = valuesOf(model);
        try {
            if (model.baseObjId > 0 && db.update(tableName(modelClass), values, KEY + " = ?",
                    new String[]{String.valueOf(model.baseObjId)}) > 0) {
                return true;
            }
            long key = db.insertOrThrow(tableName(modelClass), null, values);
            setKey(model, key);
            return true;
        } catch (SQLException e) {
            Log.e(TAG, "save " + modelClass.getSimpleName() + " failed", e);
            return false;
        }
    }

    static synchronized boolean saveOrUpdate(LitePalSupport model, String[] conditions) {
        if (where(conditions) == null) {
            return save(model);
        }
        Class<?> modelClass = model.getClass();
        SQLiteDatabase db = dbFor(modelClass);
        String table = tableName(modelClass);
        List<Long> keys = new ArrayList<>();
        Cursor cursor = db.query(table, new String[]{KEY}, where(conditions), args(conditions), null, null, KEY);
        try {
            while (cursor.moveToNext()) {
                keys.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        if (keys.isEmpty()) {
            return save(model);
        }
        ContentValues values = valuesOf(model);
        db.beginTransaction();
        try {
            for (Long key : keys) {
                db.update(table, values, KEY + " = ?", new String[]{String.valueOf(key)});
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(TAG, "update " + table + " failed", e);
            return false;
        } finally {
            db.endTransaction();
        }
        setKey(model, keys.get(0));
        return true;
    }

    public static synchronized <T> List<T> find(Class<T> modelClass, String[] conditions) {
        SQLiteDatabase db = dbFor(modelClass);
        List<T> models = new ArrayList<>();
        Cursor cursor = db.query(tableName(modelClass), null, where(conditions), args(conditions), null, null, null);
        try {
            while (cursor.moveToNext()) {
                models.add(fromRow(modelClass, cursor));
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    public static synchronized <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids == null || ids.length == 0) {
            return find(modelClass, null);
        }
        String[] conditions = new String[ids.length + 1];
        StringBuilder in = new StringBuilder(KEY).append(" IN (");
        for (int i = 0; i < ids.length; i++) {
            in.append(i == 0 ? "?" : ", ?");
            conditions[i + 1] = String.valueOf(ids[i]);
        }
        conditions[0] = in.append(')').toString();
        return find(modelClass, conditions);
    }

    public static synchronized int deleteAll(Class<?> modelClass, String[] conditions) {
        SQLiteDatabase db = dbFor(modelClass);
        return db.delete(tableName(modelClass), where(conditions), args(conditions));
    }
}
