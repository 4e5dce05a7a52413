// Stand-in for LiteOrm's QueryBuilder: selects rows of a class's table.
package com.litesuits.orm.db.assit;

public class QueryBuilder<T> {
    private final Class<T> queryClass;
    private final WhereBuilder whereBuilder;

    public QueryBuilder(Class<T> queryClass) {
        this.queryClass = queryClass;
        this.whereBuilder = new WhereBuilder(queryClass);
    }

    public static <T> QueryBuilder<T> create(Class<T> queryClass) {
        return new QueryBuilder<>(queryClass);
    }

    public Class<T> getQueryClass() {
        return queryClass;
    }

    public WhereBuilder getWhereBuilder() {
        return whereBuilder;
    }

    /**
     * Replaces the condition; each ? takes the next value of whereArgs.
     */
    public QueryBuilder<T> where(String where, Object[] whereArgs) {
        whereBuilder.where(where, whereArgs);
        return this;
    }

    public QueryBuilder<T> whereAnd(String where, Object[] whereArgs) {
        whereBuilder.and(where, whereArgs);
        return this;
    }

    /**
     * Adds "column IN (values)", joined with AND to any earlier condition.
     */
    public QueryBuilder<T> whereIn(String column, Object... values) {
        whereBuilder.in(column, values);
        return this;
    }
}
