// Stand-in for LiteOrm's WhereBuilder: a WHERE clause on a class's table, values bound as
// parameters.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WhereBuilder {
    private final Class<?> tableClass;
    private final StringBuilder clause = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    public WhereBuilder(Class<?> tableClass) {
        this.tableClass = tableClass;
    }

    public static WhereBuilder create(Class<?> tableClass, String where, Object[] whereArgs) {
        return new WhereBuilder(tableClass).where(where, whereArgs);
    }

    public Class<?> getTableClass() {
        return tableClass;
    }

    /**
     * Replaces the clause; each ? takes the next value of args.
     */
    public WhereBuilder where(String where, Object[] whereArgs) {
        clause.setLength(0);
        args.clear();
        return and(where, whereArgs);
    }

    /**
     * Adds a condition joined with AND.
     */
    public WhereBuilder and(String where, Object[] whereArgs) {
        if (clause.length() > 0) {
            clause.append(" AND ");
        }
        clause.append('(').append(where).append(')');
        if (whereArgs != null) {
            Collections.addAll(args, whereArgs);
        }
        return this;
    }

    /**
     * Adds "column IN (values)" joined with AND.
     */
    public WhereBuilder in(String column, Object[] values) {
        StringBuilder sb = new StringBuilder("\"").append(column).append("\" IN (");
        for (int i = 0; i < values.length; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return and(sb.append(')').toString(), values);
    }

    /**
     * The clause without the WHERE keyword, or null when empty.
     */
    public String getWhereClause() {
        return clause.length() == 0 ? null : clause.toString();
    }

    /**
     * The values as SQLite binds them here: booleans as 1/0, the rest as text.
     */
    public String[] getWhereArgs() {
        String[] out = new String[args.size()];
        for (int i = 0; i < out.length; i++) {
            Object v = args.get(i);
            out[i] = v instanceof Boolean ? ((Boolean) v ? "1" : "0") : String.valueOf(v);
        }
        return out;
    }
}
