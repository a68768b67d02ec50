/*
 * Stands in for LiteOrm (com.litesuits.orm, not served by any registry), the annotation ORM the
 * browser's DB module and the data-sync queue keep their rows in. Only the members the app calls,
 * over android.database.sqlite. A class maps to one table: @Table names it (else the class's simple
 * name), each declared field that is not static, final or @Ignore is a column named by @Column (else
 * the field's name), and the @PrimaryKey field is an auto-increment key. Strings, numbers and
 * booleans are stored as they are, any other field as a serialized BLOB. A table is created on the
 * first use of its class.
 */
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LiteOrm {

    private static final String TAG = "LiteOrm";

    private static final Map<Class<?>, EntityTable> TABLES = new HashMap<Class<?>, EntityTable>();

    private final SQLiteOpenHelper helper;
    private final Set<String> createdTables = new HashSet<String>();
    private boolean debugged;

    private LiteOrm(final DataBaseConfig config) {
        debugged = config.debugged;
        helper = new SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (config.onUpdateListener != null) {
                    config.onUpdateListener.onUpdate(db, oldVersion, newVersion);
                }
            }
        };
    }

    public static LiteOrm newSingleInstance(Context context, String dbName) {
        return newSingleInstance(new DataBaseConfig(context, dbName));
    }

    public static LiteOrm newSingleInstance(DataBaseConfig config) {
        return new LiteOrm(config);
    }

    /** Logs each statement when on. */
    public void setDebugged(boolean debugged) {
        this.debugged = debugged;
    }

    public <T> ArrayList<T> query(Class<T> claxx) {
        return query(new QueryBuilder<T>(claxx));
    }

    public <T> ArrayList<T> query(QueryBuilder<T> builder) {
        EntityTable table = ready(builder.getQueryClass());
        WhereBuilder where = builder.getWhereBuilder();
        log("select " + table.name + " where " + where.getWhere() + " order by " + builder.getOrderBy()
                + " limit " + builder.getLimit());
        Cursor cursor = db().query(table.name, null, where.getWhere(), where.getWhereArgs(), null, null,
                builder.getOrderBy(), builder.getLimit());
        try {
            ArrayList<T> list = new ArrayList<T>();
            while (cursor.moveToNext()) {
                list.add(builder.getQueryClass().cast(table.read(cursor)));
            }
            return list;
        } finally {
            cursor.close();
        }
    }

    /** The row with this key, or null. */
    public <T> T queryById(long id, Class<T> claxx) {
        EntityTable table = ready(claxx);
        ArrayList<T> list = query(new QueryBuilder<T>(claxx).whereEquals(table.keyColumn(), id));
        return list.isEmpty() ? null : list.get(0);
    }

    public long queryCount(Class<?> claxx) {
        return DatabaseUtils.queryNumEntries(db(), ready(claxx).name);
    }

    /** Adds the row; an unset (0) auto-increment key is assigned and written back. -1 on failure. */
    public long insert(Object entity) {
        return insert(entity, false);
    }

    /** As insert, but a row with the same key is replaced. */
    public long save(Object entity) {
        return insert(entity, true);
    }

    /** Writes the row with the entity's key; the number of rows changed. */
    public int update(Object entity) {
        EntityTable table = ready(entity.getClass());
        log("update " + table.name + " " + table.keyValue(entity));
        return db().update(table.name, table.values(entity, false), table.keyColumn() + "=?",
                new String[]{String.valueOf(table.keyValue(entity))});
    }

    public int delete(Object entity) {
        EntityTable table = ready(entity.getClass());
        log("delete " + table.name + " " + table.keyValue(entity));
        return db().delete(table.name, table.keyColumn() + "=?",
                new String[]{String.valueOf(table.keyValue(entity))});
    }

    public int delete(WhereBuilder where) {
        EntityTable table = ready(where.getTableClass());
        log("delete " + table.name + " where " + where.getWhere());
        return db().delete(table.name, where.getWhere(), where.getWhereArgs());
    }

    public int deleteAll(Class<?> claxx) {
        EntityTable table = ready(claxx);
        log("delete " + table.name);
        return db().delete(table.name, null, null);
    }

    private long insert(Object entity, boolean replace) {
        EntityTable table = ready(entity.getClass());
        Object key = table.key == null ? null : table.keyValue(entity);
        boolean unset = key == null || ((Number) key).longValue() == 0;
        log("insert " + table.name + " " + key);
        ContentValues values = table.values(entity, !unset);
        // insert() logs a failed insert and gives -1 rather than throwing.
        long rowId = replace ? db().insertWithOnConflict(table.name, null, values, SQLiteDatabase.CONFLICT_REPLACE)
                : db().insert(table.name, null, values);
        if (rowId != -1 && table.key != null) {
            table.set(table.key, entity, table.key.getType() == int.class || table.key.getType() == Integer.class
                    ? (Object) (int) rowId : (Object) rowId);
        }
        return rowId;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /** The class's table, created in this database on its first use. */
    private EntityTable ready(Class<?> claxx) {
        EntityTable table;
        synchronized (TABLES) {
            table = TABLES.get(claxx);
            if (table == null) {
                table = new EntityTable(claxx);
                TABLES.put(claxx, table);
            }
        }
        synchronized (createdTables) {
            if (!createdTables.contains(table.name)) {
                String sql = table.createSql();
                log(sql);
                db().execSQL(sql);
                createdTables.add(table.name);
            }
        }
        return table;
    }

    private void log(String message) {
        if (debugged) {
            Log.d(TAG, message);
        }
    }

    /** How one class maps to its table. */
    private static final class EntityTable {
        final Class<?> claxx;
        final String name;
        Field key;
        String keyName;
        /** Columns other than the key, by column name. */
        final Map<String, Field> columns = new LinkedHashMap<String, Field>();

        EntityTable(Class<?> claxx) {
            this.claxx = claxx;
            Table table = claxx.getAnnotation(Table.class);
            name = table != null ? table.value() : claxx.getSimpleName();
            for (Field field : claxx.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic()
                        || field.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                field.setAccessible(true);
                Column column = field.getAnnotation(Column.class);
                String columnName = column != null ? column.value() : field.getName();
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    key = field;
                    keyName = columnName;
                } else {
                    columns.put(columnName, field);
                }
            }
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name + "\" (");
            if (key != null) {
                // AssignType.AUTO_INCREMENT, the only kind there is.
                sql.append('"').append(keyName).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
            }
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                if (sql.charAt(sql.length() - 1) != '(') {
                    sql.append(", ");
                }
                sql.append('"').append(column.getKey()).append("\" ").append(sqlType(column.getValue().getType()));
            }
            return sql.append(')').toString();
        }

        String keyColumn() {
            if (key == null) {
                throw new IllegalArgumentException(claxx.getName() + " has no @PrimaryKey");
            }
            return '"' + keyName + '"';
        }

        Object keyValue(Object entity) {
            keyColumn();
            return get(key, entity);
        }

        ContentValues values(Object entity, boolean withKey) {
            ContentValues values = new ContentValues();
            if (withKey) {
                put(values, keyName, key.getType(), get(key, entity));
            }
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                Field field = column.getValue();
                put(values, column.getKey(), field.getType(), get(field, entity));
            }
            return values;
        }

        Object read(Cursor cursor) {
            Object entity = newInstance();
            if (key != null) {
                readField(cursor, keyName, key, entity);
            }
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                readField(cursor, column.getKey(), column.getValue(), entity);
            }
            return entity;
        }

        private void readField(Cursor cursor, String column, Field field, Object entity) {
            int index = cursor.getColumnIndex(column);
            if (index < 0 || cursor.isNull(index)) {
                // A primitive keeps its default.
                if (!field.getType().isPrimitive()) {
                    set(field, entity, null);
                }
                return;
            }
            Class<?> type = field.getType();
            Object value;
            if (type == String.class) {
                value = cursor.getString(index);
            } else if (type == boolean.class || type == Boolean.class) {
                value = cursor.getLong(index) != 0;
            } else if (type == int.class || type == Integer.class) {
                value = cursor.getInt(index);
            } else if (type == long.class || type == Long.class) {
                value = cursor.getLong(index);
            } else if (type == float.class || type == Float.class) {
                value = cursor.getFloat(index);
            } else if (type == double.class || type == Double.class) {
                value = cursor.getDouble(index);
            } else if (type == byte[].class) {
                value = cursor.getBlob(index);
            } else {
                value = deserialize(cursor.getBlob(index));
            }
            set(field, entity, value);
        }

        /** Through the no-argument constructor, else the shortest one given zeros and nulls. */
        private Object newInstance() {
            Constructor<?> shortest = null;
            for (Constructor<?> constructor : claxx.getDeclaredConstructors()) {
                if (shortest == null || constructor.getParameterTypes().length < shortest.getParameterTypes().length) {
                    shortest = constructor;
                }
            }
            Class<?>[] types = shortest.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0) : null;
            }
            try {
                shortest.setAccessible(true);
                return shortest.newInstance(args);
            } catch (Exception e) {
                throw new RuntimeException("cannot create " + claxx.getName(), e);
            }
        }

        private static String sqlType(Class<?> type) {
            if (type == String.class) {
                return "TEXT";
            } else if (type == boolean.class || type == Boolean.class || type == int.class || type == Integer.class
                    || type == long.class || type == Long.class) {
                return "INTEGER";
            } else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
                return "REAL";
            }
            return "BLOB";
        }

        private static void put(ContentValues values, String column, Class<?> type, Object value) {
            if (value == null) {
                values.putNull(column);
            } else if (type == String.class) {
                values.put(column, (String) value);
            } else if (type == boolean.class || type == Boolean.class) {
                values.put(column, (Boolean) value ? 1 : 0);
            } else if (type == int.class || type == Integer.class || type == long.class || type == Long.class) {
                values.put(column, ((Number) value).longValue());
            } else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
                values.put(column, ((Number) value).doubleValue());
            } else if (type == byte[].class) {
                values.put(column, (byte[]) value);
            } else {
                values.put(column, serialize(value));
            }
        }

        private static Object get(Field field, Object entity) {
            try {
                return field.get(entity);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        private static void set(Field field, Object entity, Object value) {
            try {
                field.set(entity, value);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        private static byte[] serialize(Object value) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(value);
                out.close();
                return bytes.toByteArray();
            } catch (java.io.IOException e) {
                throw new RuntimeException("cannot store " + value.getClass().getName(), e);
            }
        }

        private static Object deserialize(byte[] data) {
            try {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
                try {
                    return in.readObject();
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                throw new RuntimeException("cannot read a stored object", e);
            }
        }
    }
}
