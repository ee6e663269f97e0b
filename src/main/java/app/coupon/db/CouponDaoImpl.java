package app.coupon.db;

import android.database.Cursor;

import com.lannotix.callforwarding.saveusedcoupon.dao.CouponDao;
import com.lannotix.callforwarding.saveusedcoupon.model.Coupon;

import g.u.b;
import g.u.c;
import g.u.g_2;
import g.u.i_2;
import g.w.a.f.f_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Every write runs between roomDatabase.c() and f(), with f() in a finally block so it runs even
 * when the statement throws.
 */
public final class CouponDaoImpl implements CouponDao {
    public final g_2 roomDatabase;
    public final c<Coupon> insertionAdapter;
    public final b<Coupon> deletionAdapter;

    public CouponDaoImpl(g_2 database) {
        this.roomDatabase = database;
        this.insertionAdapter = new c<Coupon>(database) {
            @Override
            public String c() {
                // OR ABORT makes inserting a uid that already exists fail with a constraint error
                // instead of replacing the row.
                return "INSERT OR ABORT INTO `Coupon` (`uid`,`duration`,`provider`,`name`) VALUES (?,?,?,?)";
            }

            @Override
            public void e(f_2 statement, Coupon coupon) {
                // Positions 1 to 4 follow the column order in the INSERT text. A null provider or
                // name is bound as SQL NULL.
                statement.c.bindLong(1, coupon.getUid());
                statement.c.bindLong(2, (long) coupon.getDuration());
                if (coupon.getProvider() == null) {
                    statement.c.bindNull(3);
                } else {
                    statement.c.bindString(3, coupon.getProvider());
                }
                if (coupon.getName() == null) {
                    statement.c.bindNull(4);
                } else {
                    statement.c.bindString(4, coupon.getName());
                }
            }
        };
        this.deletionAdapter = new b<Coupon>(database) {
            @Override
            public String c() {
                return "DELETE FROM `Coupon` WHERE `uid` = ?";
            }

            @Override
            public void e(f_2 statement, Coupon coupon) {
                statement.c.bindLong(1, coupon.getUid());
            }
        };
    }

    @Override
    public void insertAll(Coupon coupon) {
        // Binds and inserts exactly one coupon despite the method name.
        this.roomDatabase.b();
        this.roomDatabase.c();
        try {
            c<Coupon> adapter = this.insertionAdapter;
            f_2 statement = adapter.a();
            try {
                adapter.e(statement, coupon);
                statement.d.executeInsert();
            } catch (Throwable t) {
                adapter.d(statement);
                throw t;
            }
            // Hands the shared statement back to the adapter
            if (statement == adapter.c) {
                adapter.a.set(false);
            }
            // Reached only when the insert did not throw.
            this.roomDatabase.j();
        } finally {
            this.roomDatabase.f();
        }
    }

    @Override
    public void delete(Coupon coupon) {
        this.roomDatabase.b();
        this.roomDatabase.c();
        try {
            deletionAdapter.f(coupon);
            this.roomDatabase.j();
        } finally {
            this.roomDatabase.f();
        }
    }

    @Override
    public List<Coupon> getAll() {
        // There are no arguments to bind. The lower-case table name matches `Coupon` because
        // SQLite table names are case-insensitive.
        i_2 query = i_2.f("SELECT * FROM coupon", 0);
        this.roomDatabase.b();
        Cursor cursor = g.u.m.b.a(this.roomDatabase, query, false, null);
        try {
            // Column indexes are looked up by name once, before iterating rows.
            int uidIndex = g.t.a.g(cursor, "uid");
            int durationIndex = g.t.a.g(cursor, "duration");
            int providerIndex = g.t.a.g(cursor, "provider");
            int nameIndex = g.t.a.g(cursor, "name");
            // An empty table yields an empty list, never null.
            ArrayList<Coupon> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // provider and name may come back null from their nullable TEXT columns.
                list.add(new Coupon(cursor.getLong(uidIndex), cursor.getInt(durationIndex), cursor.getString(providerIndex), cursor.getString(nameIndex)));
            }
            return list;
        } finally {
            cursor.close();
            query.i();
        }
    }
}
