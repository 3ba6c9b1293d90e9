/*
 * Wraps a single cascade LiteOrm database, explorer.db at schema version 2, behind a singleton
 * reached through instance. The list query returns an Observable that runs on the IO scheduler
 * once subscribed, while every other method calls LiteOrm directly on the caller's thread. The
 * database is opened when the singleton is first built, so App.instance must already be set by
 * then.
 */
package com.solvodex.sz.nfcpaperanys.model.db

import com.litesuits.orm.LiteOrm
import com.litesuits.orm.db.DataBaseConfig
import com.litesuits.orm.db.assit.QueryBuilder
import com.litesuits.orm.db.assit.SQLiteHelper
import com.solvodex.sz.nfcpaperanys.App

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * 本地数据源
 */
class LocalDataSource private constructor() {

    val liteOrm: LiteOrm = run {
        val config = DataBaseConfig(App.instance.applicationContext, "explorer.db")
        config.debugged = false
        config.dbVersion = 2
        // The upgrade callback takes no action when the version changes.
        config.onUpdateListener =
            SQLiteHelper.OnUpdateListener { _, _, _ ->
            }
        LiteOrm.newCascadeInstance(config)
    }

    //静态内部类持有单例，首次访问时才创建
    private object Inner {
        val INSTANCE = LocalDataSource()
    }

    companion object {

        val instance: LocalDataSource
            get() = Inner.INSTANCE
    }

    /**
     * Emits one list of rows, highest id first.
     */
    fun <T> query(clazz: Class<T>): Observable<List<T>?> {
        return Observable.create<List<T>?> { e ->
            e.onNext(liteOrm.query(QueryBuilder(clazz).orderBy("id DESC")))
        }.subscribeOn(Schedulers.io())
    }

    fun <T> query(id: Long, clazz: Class<T>): T? = liteOrm.queryById(id, clazz)

    fun cascade(): LiteOrm = liteOrm.cascade()

    fun save(obj: Any) {
        liteOrm.save(obj)
    }

    /**
     * The stored row is deleted and then saved again, so it is replaced rather than updated in
     * place.
     */
    fun renewSave(obj: Any) {
        liteOrm.delete(obj)
        liteOrm.save(obj)
    }

    fun <T> queryAll(clazz: Class<T>): ArrayList<T> {
        return liteOrm.query(clazz)
    }

    /**
     * Only value is passed as a bound argument. key goes into the SQL text as given, so it must be
     * a plain column name.
     */
    fun <T> getQueryByWhere(clazz: Class<T>, key: String, value: String): ArrayList<T> {
        return liteOrm.query(QueryBuilder(clazz).where(key + "=?", value))
    }

    /**
     * value is used as the LIKE pattern as given, so callers must add any % or _ wildcards
     * themselves.
     */
    fun <T> getQueryByWhereLike(clazz: Class<T>, key: String, value: String): ArrayList<T> {
        return liteOrm.query(QueryBuilder(clazz).where("$key LIKE ?", value))
    }

    fun delete(obj: Any) {
        liteOrm.delete(obj)
    }

    fun delete(clazz: Class<*>) {
        liteOrm.delete(clazz)
    }

    fun update(obj: Any) {
        liteOrm.update(obj)
    }

}
