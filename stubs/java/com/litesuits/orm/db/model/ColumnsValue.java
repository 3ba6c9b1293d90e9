// Stand-in for the LiteOrm library's ColumnsValue, written from the app's calls: the columns an
// update sets and their new values.
package com.litesuits.orm.db.model;

public class ColumnsValue {

    public final String[] columns;
    public final Object[] values;

    public ColumnsValue(String[] columns, Object[] values) {
        this.columns = columns;
        this.values = values;
    }
}
