// Stand-in for the LiteOrm library's WhereBuilder, written from the app's calls: a where clause
// with "?" placeholders and its values, for one class's table.
package com.litesuits.orm.db.assit;

public class WhereBuilder {

    public final Class<?> claxx;
    public String where;
    public String[] whereArgs;

    private WhereBuilder(Class<?> claxx) {
        this.claxx = claxx;
    }

    public static WhereBuilder create(Class<?> claxx) {
        return new WhereBuilder(claxx);
    }

    public WhereBuilder where(String where, Object... whereArgs) {
        this.where = where;
        this.whereArgs = strings(whereArgs);
        return this;
    }

    static String[] strings(Object[] values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }
}
