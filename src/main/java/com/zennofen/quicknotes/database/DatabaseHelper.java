/*
 * Creates and seeds the SQLite database that DataStore reads and writes, through the platform's
 * SQLiteOpenHelper lifecycle. When the database file does not exist yet, onCreate builds four
 * tables (nodes, scheduled tasks, wallet accounts and wallet events) and then fills three of them
 * with starter rows built from string resources. Seeding order matters: wallet accounts are
 * derived from the nodes already inserted at index 15, so insertDefaultWalletAccounts must run
 * after insertDefaultNodes. The schema version is fixed at 1 and onUpgrade does nothing, so this
 * class never alters an existing database file.
 */
package com.zennofen.quicknotes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennofen.quicknotes.R;
import com.zennofen.quicknotes.base.AppConstants;
import com.zennofen.quicknotes.util.TimeUtil;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Kept so that onCreate, which runs only when a handle is first requested, can resolve string
     * resources for the seed rows.
     */
    private Context context;

    public DatabaseHelper(Context context) {
        // The name and version decide when the helper calls back. onCreate runs when QuickNotes.db
        // is opened and does not yet exist. onUpgrade runs only when the number passed here is
        // higher than the version stored in the file. With a null factory, default cursors are
        // used.
        super(context, "QuickNotes.db", null, 1);
        this.context = context;
    }

    /**
     * Runs once per database file, inside a transaction that SQLiteOpenHelper opens around it. If
     * any statement or cast below throws, the tables and seed rows are rolled back together.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // These column names are the keys used by DataStore's nodeToValues and node queries.
        // AUTOINCREMENT stops _id values from being reused after deletes, and DataStore updates
        // and deletes rows by those ids.
        db.execSQL(
                "CREATE TABLE table_node(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "node_text TEXT," +
                        "node_jump_value INTEGER," +
                        "node_weight INTEGER," +
                        "node_index INTEGER)"
        );
        // The date column holds a whole number; the seed rows below store a base time plus
        // millisecond offsets. The three flag columns hold 1 or 0, because booleans put into
        // ContentValues are bound as integers.
        db.execSQL(
                "CREATE TABLE table_schedule_event(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "schedule_event_event TEXT," +
                        "schedule_event_date INTEGER," +
                        "schedule_event_loop_interval INTEGER," +
                        "schedule_event_remind_checked INTEGER," +
                        "schedule_event_importance_checked INTEGER," +
                        "schedule_event_is_complete INTEGER)"
        );
        // The balance is TEXT, so a BigDecimal's string form such as 0.00 is stored and returned
        // unchanged. Accounts are matched by name elsewhere, and nothing in this schema makes
        // names unique.
        db.execSQL(
                "CREATE TABLE table_wallet_account(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "wallet_account_account_name TEXT," +
                        "wallet_account_account_money TEXT," +
                        "wallet_account_asset_or_liability INTEGER)"
        );
        // Money is TEXT, as in the account table, while the date is INTEGER. The sign column holds
        // the text that DataStore compares with "+" and "-".
        db.execSQL(
                "CREATE TABLE table_wallet_event(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "wallet_event_location TEXT," +
                        "wallet_event_source_account_name TEXT," +
                        "wallet_event_money_type TEXT," +
                        "wallet_event_target_account_name TEXT," +
                        "wallet_event_operation_type TEXT," +
                        "wallet_event_date INTEGER," +
                        "wallet_event_money TEXT," +
                        "wallet_event_remark TEXT)"
        );
        // Nodes go first, because insertDefaultWalletAccounts queries table_node and would find no
        // index-15 rows without them.
        insertDefaultNodes(db);
        insertDefaultSchedules(db);
        insertDefaultWalletAccounts(db);
    }

    /**
     * Empty: while the version passed to the constructor stays 1, this is not called.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The flat array holds four entries per node and the loop reads it in steps of four. Its
     * length must stay a multiple of four, and each group must be a String followed by three
     * integers. Otherwise the casts or the data[i + 3] read throw during onCreate, and the whole
     * creation rolls back.
     */
    private void insertDefaultNodes(SQLiteDatabase db) {
        // Indexes 0 to 18 are used, each listed in one contiguous run, which matches the 0 to 18
        // range that DataStore.getAllNodes reads back. Indexes 7, 8 and 9 include nodes with empty
        // text. Index 17 uses the same string resources as index 15, and index 15's texts also
        // become the default wallet account names.
        ContentValues values;
        // each entry: node text, jump value, weight, node index
        Object[] data = new Object[] {
                context.getString(R.string.today),
                6,
                1,
                0,

                context.getString(R.string.tomorrow),
                6,
                1,
                0,

                context.getString(R.string.the_day_after_tomorrow),
                6,
                1,
                0,

                context.getString(R.string.now),
                11,
                1,
                0,

                context.getString(R.string.custom_time),
                1,
                2,
                0,

                context.getString(R.string.xxxx_xx_xx),
                1,
                2,
                1,

                context.getString(R.string.this_month),
                3,
                1,
                1,

                context.getString(R.string.next_month),
                3,
                1,
                1,

                context.getString(R.string.the_month_after_next),
                3,
                1,
                1,

                context.getString(R.string.the_week_after_next),
                4,
                1,
                1,

                context.getString(R.string.next_week),
                4,
                1,
                1,

                context.getString(R.string.this_week),
                4,
                1,
                1,

                "0",
                0,
                1,
                2,
                "1",
                0,
                1,
                2,
                "2",
                0,
                1,
                2,
                "3",
                0,
                1,
                2,
                "4",
                0,
                1,
                2,
                "5",
                0,
                1,
                2,
                "6",
                0,
                1,
                2,
                "7",
                0,
                1,
                2,
                "8",
                0,
                1,
                2,
                "9",
                0,
                1,
                2,

                context.getString(R.string.year),
                1,
                2,
                2,

                "0",
                0,
                1,
                3,
                "1",
                0,
                1,
                3,
                "2",
                0,
                1,
                3,
                "3",
                0,
                1,
                3,
                "4",
                0,
                1,
                3,
                "5",
                0,
                1,
                3,
                "6",
                0,
                1,
                3,
                "7",
                0,
                1,
                3,
                "8",
                0,
                1,
                3,
                "9",
                0,
                1,
                3,

                context.getString(R.string.month),
                1,
                2,
                3,

                "0",
                0,
                1,
                4,
                "1",
                0,
                1,
                4,
                "2",
                0,
                1,
                4,
                "3",
                0,
                1,
                4,
                "4",
                0,
                1,
                4,
                "5",
                0,
                1,
                4,
                "6",
                0,
                1,
                4,
                "7",
                0,
                1,
                4,
                "8",
                0,
                1,
                4,
                "9",
                0,
                1,
                4,

                context.getString(R.string.date),
                2,
                2,
                4,

                context.getString(R.string.sunday),
                1,
                1,
                5,
                context.getString(R.string.monday),
                1,
                1,
                5,
                context.getString(R.string.tuesday),
                1,
                1,
                5,
                context.getString(R.string.wednesday),
                1,
                1,
                5,
                context.getString(R.string.thursday),
                1,
                1,
                5,
                context.getString(R.string.friday),
                1,
                1,
                5,
                context.getString(R.string.saturday),
                1,
                1,
                5,

                context.getString(R.string.forenoon),
                1,
                1,
                6,
                context.getString(R.string.before_dawn),
                2,
                1,
                6,
                context.getString(R.string.afternoon),
                3,
                1,
                6,
                context.getString(R.string.evening),
                1,
                1,
                6,

                "",
                0,
                1,
                7,
                "",
                0,
                1,
                7,
                "",
                0,
                1,
                7,
                "",
                0,
                1,
                7,
                "",
                0,
                1,
                7,
                "",
                0,
                1,
                7,

                context.getString(R.string.sixoclock),
                3,
                1,
                7,
                context.getString(R.string.sevenoclock),
                3,
                1,
                7,
                context.getString(R.string.eightoclock),
                3,
                1,
                7,
                context.getString(R.string.nineoclock),
                3,
                1,
                7,
                context.getString(R.string.tenoclock),
                3,
                1,
                7,
                context.getString(R.string.elevenoclock),
                3,
                1,
                7,

                context.getString(R.string.zerooclock),
                2,
                1,
                8,
                context.getString(R.string.oneoclock),
                2,
                1,
                8,
                context.getString(R.string.twooclock),
                2,
                1,
                8,
                context.getString(R.string.threeoclock),
                2,
                1,
                8,
                context.getString(R.string.fouroclock),
                2,
                1,
                8,
                context.getString(R.string.fiveoclock),
                2,
                1,
                8,

                "",
                0,
                1,
                8,
                "",
                0,
                1,
                8,
                "",
                0,
                1,
                8,
                "",
                0,
                1,
                8,
                "",
                0,
                1,
                8,
                "",
                0,
                1,
                8,

                context.getString(R.string.twelveoclock),
                1,
                1,
                9,
                context.getString(R.string.oneoclock),
                1,
                1,
                9,
                context.getString(R.string.twooclock),
                1,
                1,
                9,
                context.getString(R.string.threeoclock),
                1,
                1,
                9,
                context.getString(R.string.fouroclock),
                1,
                1,
                9,
                context.getString(R.string.fiveoclock),
                1,
                1,
                9,

                "",
                0,
                1,
                9,
                "",
                0,
                1,
                9,
                "",
                0,
                1,
                9,
                "",
                0,
                1,
                9,
                "",
                0,
                1,
                9,
                "",
                0,
                1,
                9,

                "0",
                0,
                1,
                10,
                "1",
                0,
                1,
                10,
                "2",
                0,
                1,
                10,
                "3",
                0,
                1,
                10,
                "4",
                0,
                1,
                10,
                "5",
                0,
                1,
                10,
                "6",
                0,
                1,
                10,
                "7",
                0,
                1,
                10,
                "8",
                0,
                1,
                10,
                "9",
                0,
                1,
                10,

                context.getString(R.string.minute),
                1,
                2,
                10,

                context.getString(R.string.go_to),
                1,
                1,
                11,

                context.getString(R.string.at),
                3,
                1,
                11,

                context.getString(R.string.airport),
                1,
                1,
                12,
                context.getString(R.string.home),
                1,
                1,
                12,
                context.getString(R.string.company),
                1,
                1,
                12,
                context.getString(R.string.meetingrm_),
                1,
                1,
                12,
                context.getString(R.string.library),
                1,
                1,
                12,

                context.getString(R.string.getonplane),
                6,
                1,
                13,
                context.getString(R.string.repayment),
                6,
                1,
                13,
                context.getString(R.string.meeting),
                6,
                1,
                13,
                context.getString(R.string.cookdinner),
                6,
                1,
                13,
                context.getString(R.string.readbook),
                6,
                1,
                13,
                context.getString(R.string.learning),
                6,
                1,
                13,
                context.getString(R.string.havearest),
                6,
                1,
                13,
                context.getString(R.string.develop),
                6,
                1,
                13,

                context.getString(R.string.home),
                1,
                1,
                14,
                context.getString(R.string.restaurant),
                1,
                1,
                14,
                context.getString(R.string.store),
                1,
                1,
                14,
                context.getString(R.string.company),
                1,
                1,
                14,
                context.getString(R.string.winebar),
                1,
                1,
                14,

                context.getString(R.string.wallet),
                1,
                1,
                15,
                context.getString(R.string.alipay),
                1,
                1,
                15,
                context.getString(R.string.wechat),
                1,
                1,
                15,
                context.getString(R.string.bankcard),
                1,
                1,
                15,
                context.getString(R.string.creditcard),
                1,
                1,
                15,
                context.getString(R.string.someone),
                1,
                1,
                15,

                context.getString(R.string.transfer),
                1,
                1,
                16,
                context.getString(R.string.income),
                2,
                1,
                16,
                context.getString(R.string.sal_income),
                2,
                1,
                16,
                context.getString(R.string.cost),
                2,
                1,
                16,
                context.getString(R.string.eatingcost),
                2,
                1,
                16,
                context.getString(R.string.buycost),
                2,
                1,
                16,

                context.getString(R.string.wallet),
                1,
                1,
                17,
                context.getString(R.string.alipay),
                1,
                1,
                17,
                context.getString(R.string.wechat),
                1,
                1,
                17,
                context.getString(R.string.bankcard),
                1,
                1,
                17,
                context.getString(R.string.creditcard),
                1,
                1,
                17,
                context.getString(R.string.someone),
                1,
                1,
                17,

                "0",
                0,
                1,
                18,
                "1",
                0,
                1,
                18,
                "2",
                0,
                1,
                18,
                "3",
                0,
                1,
                18,
                "4",
                0,
                1,
                18,
                "5",
                0,
                1,
                18,
                "6",
                0,
                1,
                18,
                "7",
                0,
                1,
                18,
                "8",
                0,
                1,
                18,
                "9",
                0,
                1,
                18,
                ".",
                0,
                1,
                18,

                context.getString(R.string.money_unit_text),
                1,
                1,
                18
        };
        // With i = 0 the first node takes entries 0 to 3, and with i = 4 the second takes entries
        // 4 to 7. That gives data.length / 4 rows inserted in array order, so within an index,
        // earlier entries get lower _id values.
        for (int i = 0; i < data.length; i += 4) {
            values = new ContentValues();
            // The integer literals in the Object array were autoboxed to Integer, which is what
            // the casts below expect. Digit strings such as "0" are stored as text, not as
            // numbers.
            values.put("node_text", (String) data[i]);
            values.put("node_jump_value", (Integer) data[i + 1]);
            values.put("node_weight", (Integer) data[i + 2]);
            values.put("node_index", (Integer) data[i + 3]);
            // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing; the
            // loop goes on to the next group either way.
            db.insert("table_node", null, values);
        }
    }

    /**
     * Adds three sample tasks, due one, two and seven days after the current time. All are
     * incomplete, so DataStore.loadScheduleEvents returns them, and all have reminders and
     * importance off and a loop interval of 0.
     */
    private void insertDefaultSchedules(SQLiteDatabase db) {
        // One ContentValues is reused. The shared columns are set once, and each later put of an
        // existing key replaces its value, so only the text and date change between inserts.
        ContentValues values = new ContentValues();
        values.put("schedule_event_loop_interval", 0);
        values.put("schedule_event_remind_checked", false);
        values.put("schedule_event_importance_checked", false);
        // false is stored as 0, the value that DataStore's incomplete-task filter compares
        // against.
        values.put("schedule_event_is_complete", false);
        // All three dates use this one base time, so the gaps between them are exactly the
        // offsets: 24 × 60 × 60 × 1000 = 86400000, twice that is 172800000, and seven times is
        // 604800000.
        long now = TimeUtil.currentTime();
        // offsets in milliseconds: one day, two days, one week
        values.put("schedule_event_event", context.getString(R.string.meetingrm_) + AppConstants.spacer + context.getString(R.string.meeting));
        values.put("schedule_event_date", now + 86400000L);
        db.insert("table_schedule_event", null, values);
        values.put("schedule_event_event", context.getString(R.string.library) + AppConstants.spacer + context.getString(R.string.readbook));
        values.put("schedule_event_date", now + 172800000L);
        db.insert("table_schedule_event", null, values);
        values.put("schedule_event_event", context.getString(R.string.company) + AppConstants.spacer + context.getString(R.string.repayment));
        values.put("schedule_event_date", now + 604800000L);
        db.insert("table_schedule_event", null, values);
    }

    /**
     * Creates one asset account with a zero balance for each node at index 15, named by that
     * node's text. It sees those nodes because insertDefaultNodes inserted them earlier on this
     * same connection, within the same onCreate.
     */
    private void insertDefaultWalletAccounts(SQLiteDatabase db) {
        // The index is passed as the text "15". node_index has INTEGER affinity, so SQLite
        // converts the argument and it matches the integer rows.
        Cursor c = db.query("table_node", new String[]{ "node_text" }, "node_index=?", new String[]{ "15" }, null, null, null);
        ContentValues values;
        while (c.moveToNext()) {
            values = new ContentValues();
            values.put("wallet_account_account_name", c.getString(0));
            // Stored as the text 0.00, so DataStore's new BigDecimal read gives zero with two
            // decimal places.
            values.put("wallet_account_account_money", "0.00");
            // true is stored as 1, which DataStore reads back as an asset through getInt != 0.
            values.put("wallet_account_asset_or_liability", true);
            db.insert("table_wallet_account", null, values);
        }
        c.close();
    }

}
