// Stand-in for LiteOrm's DataBase: the operations the app runs on its object tables.
package com.litesuits.orm.db;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.util.ArrayList;
import java.util.Collection;

public interface DataBase {

    /**
     * Inserts the object, or replaces the row with the same primary key; returns the row id, or
     * -1 on failure.
     */
    long save(Object entity);

    /**
     * Saves each object in one transaction; returns how many were saved.
     */
    int save(Collection<?> collection);

    <T> T queryById(long id, Class<T> claxx);

    <T> ArrayList<T> query(QueryBuilder<T> qb);

    long queryCount(QueryBuilder<?> qb);

    int delete(Object entity);

    int delete(WhereBuilder where);

    int deleteAll(Class<?> claxx);
}
