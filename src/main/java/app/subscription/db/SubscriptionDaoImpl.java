/*
 * Room DAO for the Subscription table. Like the coupon DAO, it has an insert adapter and a
 * uid-keyed delete adapter, and it adds a shared UPDATE statement that changes only endDate. Every
 * write runs inside a transaction on the shared RoomDatabase. updateEndDate acquires the shared
 * statement, binds it, runs it and hands it back in finally. getAll maps each row into a
 * Subscription, with startDate and endDate kept as strings.
 */
package app.subscription.db;

import android.database.Cursor;

import com.lannotix.callforwarding.usersubscription.dao.SubscriptionDao;
import com.lannotix.callforwarding.usersubscription.model.Subscription;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class SubscriptionDaoImpl implements SubscriptionDao {
    public final RoomDatabase roomDatabase;
    public final EntityInsertionAdapter<Subscription> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<Subscription> deletionAdapter;
    /**
     * A plain shared statement for the endDate UPDATE rather than an entity adapter; updateEndDate
     * pairs acquire with release on it.
     */
    public final SharedSQLiteStatement updateAdapter;

    public SubscriptionDaoImpl(RoomDatabase database) {
        this.roomDatabase = database;
        this.insertionAdapter = new EntityInsertionAdapter<Subscription>(database) {
            @Override
            public String createQuery() {
                // OR ABORT: inserting a uid that already exists throws, and insertAll then rolls
                // back the whole batch.
                return "INSERT OR ABORT INTO `Subscription` (`uid`,`startDate`,`endDate`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Subscription subscription) {
                statement.bindLong(1, subscription.getUid());
                // Dates are stored as TEXT exactly as given; a null start or end date becomes SQL
                // NULL.
                if (subscription.getStartDate() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, subscription.getStartDate());
                }
                if (subscription.getEndDate() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, subscription.getEndDate());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Subscription>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Subscription` WHERE `uid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Subscription subscription) {
                statement.bindLong(1, subscription.getUid());
            }
        };
        this.updateAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Placeholder 1 is endDate and placeholder 2 is uid, matching the bind order in
                // updateEndDate.
                return "UPDATE subscription SET endDate=? WHERE uid = ?";
            }
        };
    }

    /**
     * All subscriptions share one statement inside one beginTransaction()/endTransaction() pair. If one insert throws, later
     * ones are not attempted and setTransactionSuccessful() is skipped. With no arguments the loop does nothing and it
     * still runs.
     */
    @Override
    public void insertAll(Subscription... subscriptions) {
        this.roomDatabase.assertNotSuspendingTransaction();
        this.roomDatabase.beginTransaction();
        try {
            EntityInsertionAdapter<Subscription> adapter = this.insertionAdapter;
            // One shared statement for all rows, released whether the loop finished or threw.
            adapter.insert(subscriptions);
            this.roomDatabase.setTransactionSuccessful();
        } finally {
            this.roomDatabase.endTransaction();
        }
    }

    @Override
    public void updateEndDate(String endDate, long uid) {
        this.roomDatabase.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = updateAdapter.acquire();
        statement.bindString(1, endDate);
        statement.bindLong(2, uid);
        // Arguments are bound before beginTransaction() is called. Only the execution and setTransactionSuccessful() sit inside the try.
        this.roomDatabase.beginTransaction();
        try {
            // The returned count of changed rows is discarded.
            statement.executeUpdateDelete();
            this.roomDatabase.setTransactionSuccessful();
        } finally {
            this.roomDatabase.endTransaction();
            SharedSQLiteStatement adapter = this.updateAdapter;
            // Hands the shared statement back to the adapter
            adapter.release(statement);
        }
    }

    @Override
    public void delete(Subscription subscription) {
        this.roomDatabase.assertNotSuspendingTransaction();
        this.roomDatabase.beginTransaction();
        try {
            // Deletes by uid only; the other fields of the passed object are not compared.
            deletionAdapter.handle(subscription);
            this.roomDatabase.setTransactionSuccessful();
        } finally {
            this.roomDatabase.endTransaction();
        }
    }

    @Override
    public List<Subscription> getAll() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM subscription", 0);
        this.roomDatabase.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.roomDatabase, query, false, null);
        try {
            int uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
            int startDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startDate");
            int endDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "endDate");
            // An empty table gives an empty list.
            ArrayList<Subscription> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Arguments follow the column order uid, startDate, endDate; NULL text columns
                // come back as null.
                list.add(new Subscription(cursor.getLong(uidIndex), cursor.getString(startDateIndex), cursor.getString(endDateIndex)));
            }
            return list;
        } finally {
            cursor.close();
            // Released after the cursor is closed, also when mapping throws.
            query.release();
        }
    }
}
