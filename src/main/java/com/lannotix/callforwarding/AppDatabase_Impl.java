/*
 * Room database implementation that owns schema creation, schema validation and the two DAOs.
 * createOpenHelper wraps a delegate in a RoomOpenHelper. For a new database, the delegate creates
 * both tables and records the identity row. On open, it stores the database and starts
 * invalidation tracking. onValidateSchema compares each table found on disk with the expected
 * column set. The DAO getters build each DAO once, lazily, and pass this database in, so all
 * statements and transactions go through it. clearAllTables empties both tables in one
 * transaction.
 */
package com.lannotix.callforwarding;

import android.content.Context;

import app.coupon.db.CouponDaoImpl;
import app.subscription.db.SubscriptionDaoImpl;

import com.lannotix.callforwarding.saveusedcoupon.dao.CouponDao;
import com.lannotix.callforwarding.usersubscription.dao.SubscriptionDao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * volatile so that a DAO published inside the synchronized block is seen fully built by
     * threads reading it on the unlocked fast path.
     */
    public volatile CouponDao couponDao;
    public volatile SubscriptionDao subscriptionDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The first string after the callback is the same literal that createAllTables() writes into
        // room_master_table. Change both together when the schema changes.
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            // Every CREATE uses IF NOT EXISTS, so running this on a database that already has the
            // tables does not fail. The columns here must agree with the expected maps in onValidateSchema(), or
            // that check reports a mismatch.
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `Subscription` (`uid` INTEGER NOT NULL, `startDate` TEXT, `endDate` TEXT, PRIMARY KEY(`uid`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `Coupon` (`uid` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `provider` TEXT, `name` TEXT, PRIMARY KEY(`uid`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // A fixed id of 42 with OR REPLACE keeps a single identity row however often this
                // runs.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5523235d1c9aa8aa75c7152661ff1c15')");
            }

            // Drops only the two entity tables; room_master_table is not dropped here.
            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `Subscription`");
                db.execSQL("DROP TABLE IF EXISTS `Coupon`");
            }

            // Nothing extra runs after the tables are created.
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Keeps the opened database in the base-class field, then lets the invalidation
                // tracker set itself up on that same database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Each Column gives name, SQL type, NOT NULL flag, position in the primary key (0
                // means not in it), default value and origin; uid is NOT NULL and the only key
                // column, matching the CREATE statement.
                HashMap<String, TableInfo.Column> subscriptionColumns = new HashMap<>(3);
                subscriptionColumns.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
                subscriptionColumns.put("startDate", new TableInfo.Column("startDate", "TEXT", false, 0, null, 1));
                subscriptionColumns.put("endDate", new TableInfo.Column("endDate", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> subscriptionForeignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> subscriptionIndices = new HashSet<>(0);
                TableInfo subscriptionExpected = new TableInfo("Subscription", subscriptionColumns, subscriptionForeignKeys, subscriptionIndices);
                TableInfo subscriptionFound = TableInfo.read(db, "Subscription");
                // Returns on the first mismatch, so a bad Subscription table is reported without
                // Coupon being checked.
                if (!subscriptionExpected.equals(subscriptionFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "Subscription(com.lannotix.callforwarding.usersubscription.model.Subscription).\n Expected:\n" + subscriptionExpected + "\n Found:\n" + subscriptionFound);
                }
                HashMap<String, TableInfo.Column> couponColumns = new HashMap<>(4);
                couponColumns.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
                // duration is NOT NULL, matching the CREATE statement and the int field it is
                // bound from.
                couponColumns.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
                couponColumns.put("provider", new TableInfo.Column("provider", "TEXT", false, 0, null, 1));
                couponColumns.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> couponForeignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> couponIndices = new HashSet<>(0);
                TableInfo couponExpected = new TableInfo("Coupon", couponColumns, couponForeignKeys, couponIndices);
                TableInfo couponFound = TableInfo.read(db, "Coupon");
                // Validation passes only when both tables match.
                if (couponExpected.equals(couponFound)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "Coupon(com.lannotix.callforwarding.saveusedcoupon.model.Coupon).\n Expected:\n" + couponExpected + "\n Found:\n" + couponFound);
            }
        }, "5523235d1c9aa8aa75c7152661ff1c15", "02e2cce940d6af7758ca805d07f30f15");
        Context context = config.context;
        String name = config.name;
        // A null context is rejected; the name is passed on as given.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(openHelper).build();
        // The configured factory builds the actual helper, with openHelper as its callback for
        // create, open and validation.
        return config.sqliteOpenHelperFactory.create(configuration);
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTables = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // No shadow tables or views; only the two entity tables are watched for changes.
        return new InvalidationTracker(this, shadowTables, viewTables, "Subscription", "Coupon");
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Rows are deleted but the tables and room_master_table stay; both deletes commit
            // together or neither does.
            db.execSQL("DELETE FROM `Subscription`");
            db.execSQL("DELETE FROM `Coupon`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public SubscriptionDao subscriptionDao() {
        SubscriptionDao dao;
        // Fast path without locking once the DAO exists.
        if (this.subscriptionDao != null) {
            return this.subscriptionDao;
        }
        synchronized (this) {
            // Checked again under the lock, so two racing callers still create only one instance.
            if (this.subscriptionDao == null) {
                this.subscriptionDao = new SubscriptionDaoImpl(this);
            }
            dao = this.subscriptionDao;
        }
        return dao;
    }

    @Override
    public CouponDao couponDao() {
        CouponDao dao;
        // Same double-checked pattern as subscriptionDao().
        if (this.couponDao != null) {
            return this.couponDao;
        }
        synchronized (this) {
            if (this.couponDao == null) {
                this.couponDao = new CouponDaoImpl(this);
            }
            dao = this.couponDao;
        }
        return dao;
    }
}
