/*
 * Stores subscription receipts in the SQLite table "subscriptions" through WMSQLiteHelper and
 * reads them back as SubscriptionRecord objects. open() must run before any query, insert or
 * cancel, because it assigns the database those methods use, and close() releases the helper. A
 * receipt counts as final once a row for it has date_to above zero: cancelSubscription writes that
 * end date, and insertOrUpdateSubscriptionRecord then leaves the receipt alone.
 */
package tordarel.westernmania.iap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tordarel.westernmania.Helpers.WMSQLiteHelper;

/**
 * Access to permanent storage data
 */
public class SubscriptionDataSource {
    private static final String TAG = "SampleIAPManager";
    // Database fields
    private final String[] allColumns = {"receipt_id",
            "user_id", "date_from", "date_to",
            "sku"};
    private final WMSQLiteHelper dbHelper;
    /**
     * Null until open() is called, so every data method depends on open() having run first.
     */
    private SQLiteDatabase database;

    public SubscriptionDataSource(Context context) {
        dbHelper = new WMSQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Looks up each column by name, so the order of allColumns does not affect the mapping.
     */
    private SubscriptionRecord cursorToSubscriptionRecord(Cursor cursor) {
        SubscriptionRecord subsRecord = new SubscriptionRecord();
        subsRecord.setAmazonReceiptId(cursor.getString(cursor.getColumnIndex("receipt_id")));
        subsRecord.setAmazonUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        subsRecord.setFrom(cursor.getLong(cursor.getColumnIndex("date_from")));
        subsRecord.setTo(cursor.getLong(cursor.getColumnIndex("date_to")));
        subsRecord.setSku(cursor.getString(cursor.getColumnIndex("sku")));
        return subsRecord;
    }

    /**
     * Returns the user's rows in query order. With no match, moveToFirst leaves the cursor after
     * the last row, the loop never runs and an empty list is returned.
     */
    final public List<SubscriptionRecord> getSubscriptionRecords(String userId) {
        Log.d(TAG, "getSubscriptionRecord: userId (" + userId + ")");
        Cursor cursor = database.query("subscriptions",
                allColumns, "user_id = ?", new String[]{userId},
                null, null, null);
        cursor.moveToFirst();
        List<SubscriptionRecord> results = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            SubscriptionRecord subsRecord = cursorToSubscriptionRecord(cursor);
            results.add(subsRecord);
            cursor.moveToNext();
        }
        Log.d(TAG, "getSubscriptionRecord: found " + results.size() + " records");
        // Make sure to close the cursor
        cursor.close();
        return results;
    }

    public void insertOrUpdateSubscriptionRecord(String receiptId, String userId, long from, long toDate, String sku) {
        Log.d(TAG, "insertOrUpdateSubscriptionRecord: receiptId (" + receiptId + ")," +
                "userId (" + userId + ")");
        // Counts rows for this receipt that already carry an end date. For example, after
        // cancelSubscription(id, 5000) sets date_to to 5000, a later call for id finds one row and
        // returns without writing.
        Cursor cursor = database.query("subscriptions",
                allColumns, "receipt_id = ? and date_to > 0", new String[]{receiptId},
                null, null, null);
        int count = cursor.getCount();
        cursor.close();

        if (count > 0) {
            Log.w(TAG, "Record already in final state");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("receipt_id", receiptId);
        values.put("user_id", userId);
        values.put("date_from", from);
        values.put("date_to", toDate);
        values.put("sku", sku);
        // CONFLICT_REPLACE removes any existing row that breaks a uniqueness constraint before
        // inserting, so re-sending a still-open receipt overwrites it instead of failing.
        database.insertWithOnConflict("subscriptions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean cancelSubscription(String receiptId, long cancelDate) {
        Log.d(TAG, "cancelSubscription: receiptId (" + receiptId + "), cancelDate:(" + cancelDate + ")");
        ContentValues values = new ContentValues();
        values.put("date_to", cancelDate);
        // Sets the end date on every row with this receipt id; the method returns false only when
        // no row matched.
        int updated = database.update("subscriptions", values, "receipt_id = ?", new String[]{receiptId});
        Log.d(TAG, "cancelSubscription: updated " + updated);
        return updated > 0;
    }
}
