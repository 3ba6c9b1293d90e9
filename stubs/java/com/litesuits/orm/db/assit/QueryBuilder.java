// Stand-in for the LiteOrm library's QueryBuilder, written from the app's calls: which rows of a
// class's table to read (a where clause with "?" placeholders and its values) and in what order.
package com.litesuits.orm.db.assit;

public class QueryBuilder<T> {

    public final Class<T> claxx;
    public String where;
    public String[] whereArgs;
    public String orderBy;

    public QueryBuilder(Class<T> claxx) {
        this.claxx = claxx;
    }

    public QueryBuilder<T> where(String where, Object... whereArgs) {
        this.where = where;
        this.whereArgs = WhereBuilder.strings(whereArgs);
        return this;
    }

    public QueryBuilder<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }
}
