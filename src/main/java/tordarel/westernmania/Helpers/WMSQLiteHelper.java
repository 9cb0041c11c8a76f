package tordarel.westernmania.Helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the subscription receipts that SubscriptionDataSource keeps. A receipt id
 * is unique, so storing a receipt again replaces its row.
 */
public class WMSQLiteHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "westernmania.db";
    private static final int DATABASE_VERSION = 1;

    private static final String CREATE_SUBSCRIPTIONS = "CREATE TABLE subscriptions ("
            + "receipt_id TEXT PRIMARY KEY NOT NULL, "
            + "user_id TEXT NOT NULL, "
            + "date_from INTEGER NOT NULL, "
            + "date_to INTEGER, "
            + "sku TEXT NOT NULL)";

    public WMSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SUBSCRIPTIONS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS subscriptions");
        onCreate(db);
    }
}
