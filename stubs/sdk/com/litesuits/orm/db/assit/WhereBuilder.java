/*
 * Stands in for LiteOrm's WhereBuilder (com.litesuits.orm, not served by any registry): the where
 * clause of a delete on one class's table, its values bound as parameters.
 */
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
    private final Class<?> tableClass;
    private final StringBuilder where = new StringBuilder();
    private final List<String> whereArgs = new ArrayList<String>();

    public WhereBuilder(Class<?> tableClass) {
        this.tableClass = tableClass;
    }

    /** Adds a condition, joined to earlier ones with AND; each ? takes the next value. */
    public WhereBuilder where(String where, Object... whereArgs) {
        if (this.where.length() > 0) {
            this.where.append(" AND ");
        }
        this.where.append('(').append(where).append(')');
        if (whereArgs != null) {
            for (Object arg : whereArgs) {
                // Booleans are stored as 1/0.
                this.whereArgs.add(arg == null ? null
                        : arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg));
            }
        }
        return this;
    }

    public WhereBuilder equals(String column, Object value) {
        return where(column + "=?", value);
    }

    public Class<?> getTableClass() {
        return tableClass;
    }

    /** The clause, or null when no condition was added. */
    public String getWhere() {
        return where.length() == 0 ? null : where.toString();
    }

    public String[] getWhereArgs() {
        return whereArgs.isEmpty() ? null : whereArgs.toArray(new String[whereArgs.size()]);
    }
}
