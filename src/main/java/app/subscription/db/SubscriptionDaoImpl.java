package app.subscription.db;

import android.database.Cursor;

import com.lannotix.callforwarding.usersubscription.dao.SubscriptionDao;
import com.lannotix.callforwarding.usersubscription.model.Subscription;

import g.u.b;
import g.u.c;
import g.u.g_2;
import g.u.i_2;
import g.u.k_2;
import g.w.a.f.f_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Same write pattern as the coupon DAO, plus an update of endDate by uid.
 */
public final class SubscriptionDaoImpl implements SubscriptionDao {
    public final g_2 roomDatabase;
    public final c<Subscription> insertionAdapter;
    public final b<Subscription> deletionAdapter;
    public final k_2 updateAdapter;

    public SubscriptionDaoImpl(g_2 database) {
        this.roomDatabase = database;
        this.insertionAdapter = new c<Subscription>(database) {
            @Override
            public String c() {
                // OR ABORT makes a duplicate uid fail instead of replacing the existing row.
                return "INSERT OR ABORT INTO `Subscription` (`uid`,`startDate`,`endDate`) VALUES (?,?,?)";
            }

            @Override
            public void e(f_2 statement, Subscription subscription) {
                // startDate and endDate are nullable and are bound as SQL NULL when absent.
                statement.c.bindLong(1, subscription.getUid());
                if (subscription.getStartDate() == null) {
                    statement.c.bindNull(2);
                } else {
                    statement.c.bindString(2, subscription.getStartDate());
                }
                if (subscription.getEndDate() == null) {
                    statement.c.bindNull(3);
                } else {
                    statement.c.bindString(3, subscription.getEndDate());
                }
            }
        };
        this.deletionAdapter = new b<Subscription>(database) {
            @Override
            public String c() {
                return "DELETE FROM `Subscription` WHERE `uid` = ?";
            }

            @Override
            public void e(f_2 statement, Subscription subscription) {
                statement.c.bindLong(1, subscription.getUid());
            }
        };
        this.updateAdapter = new k_2(database) {
            @Override
            public String c() {
                // Placeholder 1 is endDate and placeholder 2 is uid, matching the binding order in
                // updateEndDate.
                return "UPDATE subscription SET endDate=? WHERE uid = ?";
            }
        };
    }

    /**
     * All subscriptions share one statement inside one c()/f() pair. If one insert throws, later
     * ones are not attempted and j() is skipped. With no arguments the loop does nothing and j()
     * still runs.
     */
    @Override
    public void insertAll(Subscription... subscriptions) {
        this.roomDatabase.b();
        this.roomDatabase.c();
        try {
            c<Subscription> adapter = this.insertionAdapter;
            f_2 statement = adapter.a();
            try {
                for (Subscription subscription : subscriptions) {
                    adapter.e(statement, subscription);
                    statement.d.executeInsert();
                }
            } finally {
                // d() runs whether the loop finished or threw.
                adapter.d(statement);
            }
            this.roomDatabase.j();
        } finally {
            this.roomDatabase.f();
        }
    }

    @Override
    public void updateEndDate(String endDate, long uid) {
        this.roomDatabase.b();
        f_2 statement = updateAdapter.a();
        statement.c.bindString(1, endDate);
        statement.c.bindLong(2, uid);
        // Arguments are bound before c() is called. Only the execution and j() sit inside the try.
        this.roomDatabase.c();
        try {
            statement.a();
            this.roomDatabase.j();
        } finally {
            this.roomDatabase.f();
            k_2 adapter = this.updateAdapter;
            // Hands the shared statement back to the adapter
            if (statement == adapter.c) {
                adapter.a.set(false);
            }
        }
    }

    @Override
    public void delete(Subscription subscription) {
        this.roomDatabase.b();
        this.roomDatabase.c();
        try {
            deletionAdapter.f(subscription);
            this.roomDatabase.j();
        } finally {
            this.roomDatabase.f();
        }
    }

    @Override
    public List<Subscription> getAll() {
        i_2 query = i_2.f("SELECT * FROM subscription", 0);
        // The lower-case table name still matches `Subscription` because SQLite table names are
        // case-insensitive.
        this.roomDatabase.b();
        Cursor cursor = g.u.m.b.a(this.roomDatabase, query, false, null);
        try {
            int uidIndex = g.t.a.g(cursor, "uid");
            int startDateIndex = g.t.a.g(cursor, "startDate");
            int endDateIndex = g.t.a.g(cursor, "endDate");
            ArrayList<Subscription> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(new Subscription(cursor.getLong(uidIndex), cursor.getString(startDateIndex), cursor.getString(endDateIndex)));
            }
            return list;
        } finally {
            cursor.close();
            query.i();
        }
    }
}
