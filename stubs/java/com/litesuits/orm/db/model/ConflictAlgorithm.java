// Stand-in for the LiteOrm library's ConflictAlgorithm, written from the app's calls: what an
// update does on a constraint conflict, as SQLite's code.
package com.litesuits.orm.db.model;

import android.database.sqlite.SQLiteDatabase;

public enum ConflictAlgorithm {
    /**
     * Only None is defined here, and it holds SQLite's conflict code, unlike LiteOrm, which also
     * has Rollback, Abort, Fail, Ignore and Replace.
     */
    None(SQLiteDatabase.CONFLICT_NONE);

    public final int code;

    ConflictAlgorithm(int code) {
        this.code = code;
    }
}
