// Stand-in for LiteOrm: keeps each class's objects in its own SQLite table, columns taken from
// the class's fields by reflection.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.enums.AssignType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LiteOrm implements DataBase {
    private static final Map<Class<?>, Table> TABLES = new ConcurrentHashMap<>();

    private final SQLiteOpenHelper helper;
    private final Set<Class<?>> readyTables = new HashSet<>();

    private LiteOrm(Context context, String dbName) {
        Context app = context.getApplicationContext();
        helper = new SQLiteOpenHelper(app != null ? app : context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are made on first use of each class.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Opens (creating if needed) the database dbName in the app's database folder.
     */
    public static LiteOrm newSingleInstance(Context context, String dbName) {
        return new LiteOrm(context, dbName);
    }

    @Override
    public synchronized long save(Object entity) {
        Table t = Table.of(entity.getClass());
        return insert(open(t), t, entity);
    }

    @Override
    public synchronized int save(Collection<?> collection) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (Object entity : collection) {
                Table t = Table.of(entity.getClass());
                if (insert(open(t), t, entity) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    @Override
    public synchronized <T> T queryById(long id, Class<T> claxx) {
        Table t = Table.of(claxx);
        // A class without @PrimaryKey is looked up by SQLite's rowid here, whereas LiteOrm itself
        // rejects an entity class that has no primary key.
        String keyColumn = t.key != null ? quote(t.key.getName()) : "rowid";
        ArrayList<T> list = select(open(t), t, claxx, keyColumn + " = ?",
                new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public synchronized <T> ArrayList<T> query(QueryBuilder<T> qb) {
        Table t = Table.of(qb.getQueryClass());
        WhereBuilder w = qb.getWhereBuilder();
        return select(open(t), t, qb.getQueryClass(), w.getWhereClause(), w.getWhereArgs());
    }

    @Override
    public synchronized long queryCount(QueryBuilder<?> qb) {
        Table t = Table.of(qb.getQueryClass());
        WhereBuilder w = qb.getWhereBuilder();
        return DatabaseUtils.queryNumEntries(open(t), quote(t.name), w.getWhereClause(),
                w.getWhereArgs());
    }

    @Override
    public synchronized int delete(Object entity) {
        Table t = Table.of(entity.getClass());
        if (t.key == null) {
            throw new IllegalArgumentException(entity.getClass() + " has no @PrimaryKey");
        }
        return open(t).delete(quote(t.name), quote(t.key.getName()) + " = ?",
                new String[]{String.valueOf(get(t.key, entity))});
    }

    @Override
    public synchronized int delete(WhereBuilder where) {
        Table t = Table.of(where.getTableClass());
        return open(t).delete(quote(t.name), where.getWhereClause(), where.getWhereArgs());
    }

    @Override
    public synchronized int deleteAll(Class<?> claxx) {
        Table t = Table.of(claxx);
        return open(t).delete(quote(t.name), null, null);
    }

    /**
     * The database with the class's table made and any column for a new field added.
     */
    private SQLiteDatabase open(Table t) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (readyTables.contains(t.claxx)) {
            return db;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(quote(t.name)).append(" (");
        for (int i = 0; i < t.columns.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(columnDefinition(t, t.columns.get(i)));
        }
        db.execSQL(sql.append(')').toString());

        Set<String> existing = new HashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + quote(t.name) + ")", null);
        try {
            int nameIndex = c.getColumnIndexOrThrow("name");
            while (c.moveToNext()) {
                existing.add(c.getString(nameIndex));
            }
        } finally {
            c.close();
        }
        for (Field f : t.columns) {
            if (!existing.contains(f.getName()) && f != t.key) {
                db.execSQL("ALTER TABLE " + quote(t.name) + " ADD COLUMN "
                        + columnDefinition(t, f));
            }
        }
        readyTables.add(t.claxx);
        return db;
    }

    private static String columnDefinition(Table t, Field f) {
        String def = quote(f.getName()) + " " + sqlType(f.getType());
        if (f == t.key) {
            def += " PRIMARY KEY";
            if (t.assign == AssignType.AUTO_INCREMENT) {
                def += " AUTOINCREMENT";
            }
        }
        return def;
    }

    private static long insert(SQLiteDatabase db, Table t, Object entity) {
        ContentValues values = new ContentValues();
        boolean assignKey = false;
        for (Field f : t.columns) {
            Object value = get(f, entity);
            if (f == t.key && t.assign == AssignType.AUTO_INCREMENT
                    && (value == null || ((Number) value).longValue() == 0)) {
                assignKey = true;
                continue;
            }
            put(values, f.getName(), value);
        }
        String nullColumnHack = t.key != null ? quote(t.key.getName()) : null;
        long rowId = db.insertWithOnConflict(quote(t.name), nullColumnHack, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        if (assignKey && rowId != -1) {
            Class<?> type = t.key.getType();
            set(t.key, entity, type == int.class || type == Integer.class
                    ? (Object) (int) rowId : (Object) rowId);
        }
        return rowId;
    }

    private static <T> ArrayList<T> select(SQLiteDatabase db, Table t, Class<T> claxx,
            String where, String[] args) {
        ArrayList<T> list = new ArrayList<>();
        Cursor c = db.query(quote(t.name), null, where, args, null, null, null);
        try {
            while (c.moveToNext()) {
                T obj = newInstance(claxx);
                for (Field f : t.columns) {
                    int index = c.getColumnIndex(f.getName());
                    if (index >= 0) {
                        read(c, index, f, obj);
                    }
                }
                list.add(obj);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, ((Number) value).longValue());
        }
    }

    private static void read(Cursor c, int index, Field f, Object obj) {
        Class<?> type = f.getType();
        Object value;
        if (c.isNull(index)) {
            if (type.isPrimitive()) {
                return;
            }
            value = null;
        } else if (type == String.class) {
            value = c.getString(index);
        } else if (type == int.class || type == Integer.class) {
            value = c.getInt(index);
        } else if (type == long.class || type == Long.class) {
            value = c.getLong(index);
        } else if (type == short.class || type == Short.class) {
            value = c.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            value = (byte) c.getInt(index);
        } else if (type == float.class || type == Float.class) {
            value = c.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            value = c.getDouble(index);
        } else {
            value = c.getInt(index) != 0;
        }
        set(f, obj, value);
    }

    private static <T> T newInstance(Class<T> claxx) {
        try {
            Constructor<T> constructor = claxx.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + claxx.getName(), e);
        }
    }

    private static Object get(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object obj, Object value) {
        try {
            f.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == float.class || type == double.class || type == Float.class
                || type == Double.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    /**
     * A class's table: its name and the fields stored in it.
     */
    private static final class Table {
        final Class<?> claxx;
        final String name;
        final List<Field> columns = new ArrayList<>();
        Field key;
        AssignType assign;

        private Table(Class<?> claxx) {
            this.claxx = claxx;
            this.name = claxx.getName().replace('.', '_').replace('$', '_');
            for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || !isStorable(f.getType())) {
                        continue;
                    }
                    f.setAccessible(true);
                    columns.add(f);
                    PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
                    if (pk != null && key == null) {
                        key = f;
                        assign = pk.value();
                    }
                }
            }
        }

        static Table of(Class<?> claxx) {
            Table t = TABLES.get(claxx);
            if (t == null) {
                t = new Table(claxx);
                TABLES.put(claxx, t);
            }
            return t;
        }

        /**
         * Only String, the primitives other than char and the boxed number and Boolean types
         * become columns. A field of any other type is skipped, so it is never saved or loaded
         * here, whereas LiteOrm itself also stores byte arrays and serializable objects.
         */
        private static boolean isStorable(Class<?> type) {
            return type == String.class || (type.isPrimitive() && type != char.class)
                    || type == Integer.class || type == Long.class || type == Short.class
                    || type == Byte.class || type == Float.class || type == Double.class
                    || type == Boolean.class;
        }
    }
}
