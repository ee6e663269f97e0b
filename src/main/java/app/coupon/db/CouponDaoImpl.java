/*
 * Room DAO for the Coupon table. The constructor builds two reusable statement adapters on the
 * shared RoomDatabase: one inserts a full row and one deletes by uid. insertAll and delete each
 * run one adapter inside a transaction. getAll reads every row and maps each cursor row back into
 * a Coupon. The column order bound by the insert adapter (uid, duration, provider, name) must
 * match its SQL placeholders and the columns getAll reads back.
 */
package app.coupon.db;

import android.database.Cursor;

import com.lannotix.callforwarding.saveusedcoupon.dao.CouponDao;
import com.lannotix.callforwarding.saveusedcoupon.model.Coupon;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Every write runs between beginTransaction() and endTransaction(), with endTransaction() in a finally block so it runs even
 * when the statement throws.
 */
public final class CouponDaoImpl implements CouponDao {
    /**
     * Owns the transactions and supplies every statement and cursor used below.
     */
    public final RoomDatabase roomDatabase;
    public final EntityInsertionAdapter<Coupon> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<Coupon> deletionAdapter;

    public CouponDaoImpl(RoomDatabase database) {
        this.roomDatabase = database;
        this.insertionAdapter = new EntityInsertionAdapter<Coupon>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes a second coupon with an existing uid fail with a constraint
                // error, so insertAll never marks its transaction successful and it rolls back.
                return "INSERT OR ABORT INTO `Coupon` (`uid`,`duration`,`provider`,`name`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Coupon coupon) {
                statement.bindLong(1, coupon.getUid());
                // duration is an int widened to long here; getAll reads it back with getInt.
                statement.bindLong(2, (long) coupon.getDuration());
                // provider and name may be null; they are bound as SQL NULL, which the nullable
                // TEXT columns accept.
                if (coupon.getProvider() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, coupon.getProvider());
                }
                if (coupon.getName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, coupon.getName());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Coupon>(database) {
            @Override
            public String createQuery() {
                // Matches on uid only, so the other fields of the passed coupon are ignored; a uid
                // with no row deletes nothing and raises no error.
                return "DELETE FROM `Coupon` WHERE `uid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Coupon coupon) {
                statement.bindLong(1, coupon.getUid());
            }
        };
    }

    @Override
    public void insertAll(Coupon coupon) {
        this.roomDatabase.assertNotSuspendingTransaction();
        this.roomDatabase.beginTransaction();
        try {
            EntityInsertionAdapter<Coupon> adapter = this.insertionAdapter;
            // Binds, executes and hands the shared statement back to the adapter
            adapter.insert(coupon);
            this.roomDatabase.setTransactionSuccessful();
        } finally {
            this.roomDatabase.endTransaction();
        }
    }

    @Override
    public void delete(Coupon coupon) {
        this.roomDatabase.assertNotSuspendingTransaction();
        this.roomDatabase.beginTransaction();
        try {
            // handle binds the uid and runs the DELETE; the affected-row count is not passed back
            // to the caller.
            deletionAdapter.handle(coupon);
            this.roomDatabase.setTransactionSuccessful();
        } finally {
            this.roomDatabase.endTransaction();
        }
    }

    @Override
    public List<Coupon> getAll() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM coupon", 0);
        this.roomDatabase.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.roomDatabase, query, false, null);
        try {
            int uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int providerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "provider");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            // Sized to the row count; an empty table yields an empty list, never null.
            ArrayList<Coupon> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Constructor arguments are in the order uid, duration, provider, name; a NULL
                // provider or name comes back as null.
                list.add(new Coupon(cursor.getLong(uidIndex), cursor.getInt(durationIndex), cursor.getString(providerIndex), cursor.getString(nameIndex)));
            }
            return list;
        } finally {
            // The cursor is closed before the query is released, on normal return and on exception
            // alike.
            cursor.close();
            query.release();
        }
    }
}
