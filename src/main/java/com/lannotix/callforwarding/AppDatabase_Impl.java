package com.lannotix.callforwarding;

import android.content.Context;

import app.coupon.db.CouponDaoImpl;
import app.subscription.db.SubscriptionDaoImpl;

import com.lannotix.callforwarding.saveusedcoupon.dao.CouponDao;
import com.lannotix.callforwarding.usersubscription.dao.SubscriptionDao;

import g.u.f_2;
import g.u.h_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Fields are volatile so the unlocked first read in each DAO getter sees a DAO that another thread
 * has fully constructed.
 */
public final class AppDatabase_Impl extends AppDatabase {
    public volatile CouponDao couponDao;
    public volatile SubscriptionDao subscriptionDao;

    @Override
    public g.w.a.c e(g.u.a config) {
        // The first string after the callback is the same literal that a() writes into
        // room_master_table. Change both together when the schema changes.
        h_2 openHelper = new h_2(config, new h_2.a(1) {
            // Every CREATE uses IF NOT EXISTS, so running this on a database that already has the
            // tables does not fail. The columns here must agree with the expected maps in b(), or
            // that check reports a mismatch.
            @Override
            public void a(g.w.a.b db) {
                ((g.w.a.f.a) db).c.execSQL("CREATE TABLE IF NOT EXISTS `Subscription` (`uid` INTEGER NOT NULL, `startDate` TEXT, `endDate` TEXT, PRIMARY KEY(`uid`))");
                g.w.a.f.a database = (g.w.a.f.a) db;
                database.c.execSQL("CREATE TABLE IF NOT EXISTS `Coupon` (`uid` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `provider` TEXT, `name` TEXT, PRIMARY KEY(`uid`))");
                database.c.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id 42 keeps a single row, so repeated runs
                // overwrite it instead of adding rows.
                database.c.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5523235d1c9aa8aa75c7152661ff1c15')");
            }

            // Subscription is checked before Coupon and the method returns on the first mismatch,
            // so the message names only the first failing table. It succeeds only when both tables
            // match.
            @Override
            public h_2.b b(g.w.a.b db) {
                HashMap<String, g.u.m.c.a> subscriptionColumns = new HashMap<>(3);
                // Must mirror the Subscription DDL: only uid is NOT NULL and the primary key, and
                // startDate and endDate are nullable TEXT.
                subscriptionColumns.put("uid", new g.u.m.c.a("uid", "INTEGER", true, 1, (String) null, 1));
                subscriptionColumns.put("startDate", new g.u.m.c.a("startDate", "TEXT", false, 0, (String) null, 1));
                subscriptionColumns.put("endDate", new g.u.m.c.a("endDate", "TEXT", false, 0, (String) null, 1));
                HashSet<g.u.m.c.b> subscriptionFirstSet = new HashSet<>(0);
                HashSet<g.u.m.c.d> subscriptionSecondSet = new HashSet<>(0);
                g.u.m.c subscriptionExpected = new g.u.m.c("Subscription", subscriptionColumns, subscriptionFirstSet, subscriptionSecondSet);
                g.u.m.c subscriptionFound = g.u.m.c.a(db, "Subscription");
                if (!subscriptionExpected.equals(subscriptionFound)) {
                    return new h_2.b(false, "Subscription(com.lannotix.callforwarding.usersubscription.model.Subscription).\n Expected:\n" + subscriptionExpected + "\n Found:\n" + subscriptionFound);
                }
                HashMap<String, g.u.m.c.a> couponColumns = new HashMap<>(4);
                couponColumns.put("uid", new g.u.m.c.a("uid", "INTEGER", true, 1, (String) null, 1));
                // duration is NOT NULL in the DDL, so its flag is true, unlike provider and name.
                couponColumns.put("duration", new g.u.m.c.a("duration", "INTEGER", true, 0, (String) null, 1));
                couponColumns.put("provider", new g.u.m.c.a("provider", "TEXT", false, 0, (String) null, 1));
                couponColumns.put("name", new g.u.m.c.a("name", "TEXT", false, 0, (String) null, 1));
                HashSet<g.u.m.c.b> couponFirstSet = new HashSet<>(0);
                HashSet<g.u.m.c.d> couponSecondSet = new HashSet<>(0);
                g.u.m.c couponExpected = new g.u.m.c("Coupon", couponColumns, couponFirstSet, couponSecondSet);
                g.u.m.c couponFound = g.u.m.c.a(db, "Coupon");
                if (couponExpected.equals(couponFound)) {
                    return new h_2.b(true, (String) null);
                }
                return new h_2.b(false, "Coupon(com.lannotix.callforwarding.saveusedcoupon.model.Coupon).\n Expected:\n" + couponExpected + "\n Found:\n" + couponFound);
            }
        }, "5523235d1c9aa8aa75c7152661ff1c15", "02e2cce940d6af7758ca805d07f30f15");
        Context context = config.b;
        String name = config.c;
        // The helper is already built at this point, but a null context throws here before
        // anything is opened.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        g.w.a.c.b configuration = new g.w.a.c.b(context, name, openHelper);
        return config.a.a(configuration);
    }

    @Override
    public f_2 d() {
        HashMap<String, String> shadowTables = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // Both tables are listed, and the maps are empty because no shadow tables or views exist.
        return new f_2(this, shadowTables, viewTables, "Subscription", "Coupon");
    }

    @Override
    public SubscriptionDao subscriptionDao() {
        // Double-checked lazy creation. The unlocked read skips the lock once a DAO exists, and
        // the re-check under the lock stops two threads from each creating one. The same instance
        // is returned for the life of this object.
        SubscriptionDao dao;
        if (this.subscriptionDao != null) {
            return this.subscriptionDao;
        }
        synchronized (this) {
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
