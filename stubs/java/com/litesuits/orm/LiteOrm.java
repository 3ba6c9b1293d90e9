// Stand-in for the LiteOrm library, written from the app's calls: a small ORM on Android's SQLite.
// Each class has a table named after it, with a column for each of its own and inherited
// non-static, non-transient fields of a plain type (text, numbers, booleans, byte[]); an integer
// field named "id" is the auto-increment key and is set on the object after an insert. Every value
// is bound as a parameter; the where and order clauses the app passes are used as written.
package com.litesuits.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.SQLiteHelper;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiteOrm {

    private static final String KEY = "id";

    private final SQLiteHelper helper;
    private final Set<String> tables = new HashSet<>();

    private LiteOrm(DataBaseConfig config) {
        helper = new SQLiteHelper(config);
    }

    public static LiteOrm newCascadeInstance(DataBaseConfig config) {
        return new LiteOrm(config);
    }

    /** This instance already stands for the cascade one. */
    public LiteOrm cascade() {
        return this;
    }

    public long save(Object entity) {
        Class<?> c = entity.getClass();
        ContentValues values = values(entity);
        Field key = key(c);
        Object id = key == null ? null : get(key, entity);
        if (key != null && (id == null || ((Number) id).longValue() == 0)) {
            values.remove(KEY);
        }
        long rowId = table(c).insertWithOnConflict(c.getSimpleName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (key != null && rowId != -1) {
            set(key, entity, key.getType() == int.class || key.getType() == Integer.class ? (Object) (int) rowId : (Object) rowId);
        }
        return rowId;
    }

    public <T> ArrayList<T> query(Class<T> claxx) {
        return query(new QueryBuilder<>(claxx));
    }

    public <T> ArrayList<T> query(QueryBuilder<T> qb) {
        String sql = "SELECT * FROM " + qb.claxx.getSimpleName()
                + (qb.where == null ? "" : " WHERE " + qb.where)
                + (qb.orderBy == null ? "" : " ORDER BY " + qb.orderBy);
        ArrayList<T> list = new ArrayList<>();
        try (Cursor cursor = table(qb.claxx).rawQuery(sql, qb.whereArgs)) {
            while (cursor.moveToNext()) {
                list.add(read(cursor, qb.claxx));
            }
        }
        return list;
    }

    public <T> T queryById(long id, Class<T> claxx) {
        ArrayList<T> list = query(new QueryBuilder<>(claxx).where(KEY + "=?", id));
        return list.isEmpty() ? null : list.get(0);
    }

    public int update(Object entity) {
        ContentValues values = values(entity);
        values.remove(KEY);
        return table(entity.getClass()).update(entity.getClass().getSimpleName(), values, KEY + "=?", idArg(entity));
    }

    public int update(WhereBuilder where, ColumnsValue cvs, ConflictAlgorithm conflict) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < cvs.columns.length; i++) {
            put(values, cvs.columns[i], cvs.values[i]);
        }
        return table(where.claxx).updateWithOnConflict(where.claxx.getSimpleName(), values, where.where, where.whereArgs, conflict.code);
    }

    public int delete(Object entity) {
        return table(entity.getClass()).delete(entity.getClass().getSimpleName(), KEY + "=?", idArg(entity));
    }

    public int delete(Class<?> claxx) {
        return table(claxx).delete(claxx.getSimpleName(), null, null);
    }

    private synchronized SQLiteDatabase table(Class<?> c) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Each table is created only once per instance, and never changed after that. The library
        // compares an existing table with the class and adds any new columns; here, a field added
        // later gets no column in a table that already exists.
        if (tables.add(c.getName())) {
            Field key = key(c);
            // Tables are named by the class's simple name. The library uses the @Table
            // annotation's value, or otherwise the full class name with its dots turned into
            // underscores.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(c.getSimpleName()).append(" (");
            for (Field f : fields(c)) {
                sql.append(f.getName()).append(' ').append(sqlType(f.getType()))
                        .append(f.equals(key) ? " PRIMARY KEY AUTOINCREMENT" : "").append(", ");
            }
            sql.setLength(sql.length() - 2);
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    private static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && sqlType(f.getType()) != null) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static Field key(Class<?> c) {
        for (Field f : fields(c)) {
            Class<?> t = f.getType();
            if (f.getName().equals(KEY) && (t == int.class || t == Integer.class || t == long.class || t == Long.class)) {
                return f;
            }
        }
        return null;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == byte[].class) return "BLOB";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class) return "INTEGER";
        return null;
    }

    private static String[] idArg(Object entity) {
        Field key = key(entity.getClass());
        if (key == null) {
            throw new IllegalArgumentException(entity.getClass().getName() + " has no " + KEY + " field");
        }
        return new String[]{String.valueOf(get(key, entity))};
    }

    private static ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        for (Field f : fields(entity.getClass())) {
            put(values, f.getName(), get(f, entity));
        }
        return values;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) values.putNull(column);
        else if (value instanceof String) values.put(column, (String) value);
        else if (value instanceof byte[]) values.put(column, (byte[]) value);
        else if (value instanceof Boolean) values.put(column, (Boolean) value ? 1 : 0);
        else if (value instanceof Double || value instanceof Float) values.put(column, ((Number) value).doubleValue());
        else if (value instanceof Number) values.put(column, ((Number) value).longValue());
        else values.put(column, value.toString());
    }

    private static <T> T read(Cursor cursor, Class<T> c) {
        T entity = create(c);
        for (Field f : fields(c)) {
            int i = cursor.getColumnIndex(f.getName());
            if (i < 0) continue;
            Class<?> t = f.getType();
            Object value;
            if (cursor.isNull(i) && !t.isPrimitive()) value = null;
            else if (t == String.class) value = cursor.getString(i);
            else if (t == byte[].class) value = cursor.getBlob(i);
            else if (t == boolean.class || t == Boolean.class) value = cursor.getInt(i) != 0;
            else if (t == int.class || t == Integer.class) value = cursor.getInt(i);
            else if (t == long.class || t == Long.class) value = cursor.getLong(i);
            else if (t == short.class || t == Short.class) value = cursor.getShort(i);
            else if (t == float.class || t == Float.class) value = cursor.getFloat(i);
            else value = cursor.getDouble(i);
            set(f, entity, value);
        }
        return entity;
    }

    /** Builds an object through its shortest constructor, with empty texts and zeros; the fields are set after. */
    private static <T> T create(Class<T> c) {
        Constructor<?> shortest = null;
        for (Constructor<?> k : c.getDeclaredConstructors()) {
            if (shortest == null || k.getParameterTypes().length < shortest.getParameterTypes().length) shortest = k;
        }
        Class<?>[] types = shortest.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0) : types[i] == String.class ? "" : null;
        }
        try {
            shortest.setAccessible(true);
            return c.cast(shortest.newInstance(args));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + c.getName(), e);
        }
    }

    private static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object entity, Object value) {
        try {
            f.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
