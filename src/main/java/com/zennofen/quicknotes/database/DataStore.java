/*
 * Stores the app's nodes, scheduled tasks, wallet accounts and wallet events in the SQLite
 * database that DatabaseHelper creates, behind one process-wide instance. Each public method gets
 * a handle from the helper, does its reads or writes and closes it. The private helpers take that
 * handle as a parameter, so several steps of one operation share it. Model objects are turned into
 * ContentValues by the *ToValues helpers and rebuilt from cursors by column position. Adding or
 * deleting a wallet event also rewrites the stored balance of each account it touches, and
 * deleting one side of a transfer removes its mirrored side too.
 */
package com.zennofen.quicknotes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennofen.quicknotes.base.BaseApplication;
import com.zennofen.quicknotes.model.Account;
import com.zennofen.quicknotes.model.Node;
import com.zennofen.quicknotes.model.Task;
import com.zennofen.quicknotes.model.Transaction;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DataStore {

    /**
     * Source of every database handle used here; public methods open one per call and close it
     * before returning.
     */
    private DatabaseHelper helper;

    /**
     * Private, so the static instance below is the only DataStore and the only owner of this
     * helper.
     */
    private DataStore(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * Evaluated once, when the class is first initialized, so whatever
     * BaseApplication.getInstance() returns at that moment becomes the helper's context for the
     * life of the process.
     */
    private static DataStore instance = new DataStore(BaseApplication.getInstance());

    public static DataStore getInstance() {
        return instance;
    }

    /**
     * Keys must match the columns of table_node in DatabaseHelper. _id is left out, so an insert
     * gets a fresh id and an update addresses the existing row through its where clause instead.
     */
    private ContentValues nodeToValues(Node n) {
        ContentValues values = new ContentValues();
        values.put("node_text", n.getText());
        values.put("node_jump_value", n.getJumpValue());
        values.put("node_weight", n.getWeight());
        values.put("node_index", n.getIndex());
        return values;
    }

    private ContentValues scheduleToValues(Task e) {
        ContentValues values = new ContentValues();
        values.put("schedule_event_event", e.getName());
        values.put("schedule_event_date", e.getDueTime());
        values.put("schedule_event_loop_interval", e.getLoopInterval());
        // Booleans are stored as 1 or 0 in INTEGER columns, which is why reads test getInt != 0
        // and the completion filter compares with the text "0".
        values.put("schedule_event_remind_checked", e.isRemind());
        values.put("schedule_event_importance_checked", e.isImportant());
        values.put("schedule_event_is_complete", e.isComplete());
        return values;
    }

    private ContentValues accountToValues(Account a) {
        ContentValues values = new ContentValues();
        values.put("wallet_account_account_name", a.getName());
        // Written as the BigDecimal's string form and read back with new BigDecimal, so both value
        // and scale round-trip: 12.50 comes back as 12.50, not 12.5.
        values.put("wallet_account_account_money", String.valueOf(a.getBalance()));
        values.put("wallet_account_asset_or_liability", a.isAsset());
        return values;
    }

    private ContentValues eventToValues(Transaction e) {
        ContentValues values = new ContentValues();
        values.put("wallet_event_location", e.getLocation());
        values.put("wallet_event_source_account_name", e.getAccountName());
        values.put("wallet_event_money_type", e.getSign());
        values.put("wallet_event_target_account_name", e.getTargetAccount());
        values.put("wallet_event_operation_type", e.getOperationType());
        values.put("wallet_event_date", e.getTimestamp());
        // The same String.valueOf form is rebuilt in queryWalletEvent and matched as exact text
        // there.
        values.put("wallet_event_money", String.valueOf(e.getAmount()));
        values.put("wallet_event_remark", e.getNote());
        return values;
    }

    /**
     * Returns every node whose node_index equals index, or an empty list if there are none.
     * Columns are read by position, so the projection order must follow the Node constructor's
     * arguments. The node's index is taken from the argument, not read back.
     */
    private List<Node> queryNodes(SQLiteDatabase db, int index) {
        List<Node> result = new ArrayList<>();
        Cursor c =  db.query("table_node", new String[]{
                "_id",
                "node_text",
                "node_jump_value",
                "node_weight",
        }, "node_index=?", new String[]{ String.valueOf(index) }, null, null, null);
        while (c.moveToNext())
            result.add(new Node(c.getInt(0), c.getString(1), c.getInt(2), c.getInt(3), index));
        c.close();
        return result;
    }

    /**
     * Looks the account up by name through the caller's handle, so it sees writes made earlier on
     * that handle. If several rows share the name, the first row the query returns is used.
     */
    private Account queryWalletAccount(SQLiteDatabase db, String name) {
        Cursor c = db.query("table_wallet_account", new String[]{
                "_id",
                "wallet_account_account_money",
                "wallet_account_asset_or_liability"
        }, "wallet_account_account_name=?", new String[]{ name }, null, null, null);
        c.moveToNext();
        Account result = new Account(c.getInt(0), name, new BigDecimal(c.getString(1)), c.getInt(2) != 0);
        c.close();
        return result;
    }

    // finds the mirrored event of a transfer: opposite sign with source and target accounts swapped
    private Transaction queryWalletEvent(SQLiteDatabase db, Transaction t) {
        // Every condition is compared with text built from t. The money argument is
        // String.valueOf(amount), so a mirror is found only when both sides stored the amount with
        // the same scale. Any sign other than "+" searches for "+". The result is null when
        // nothing matches, and only the first match is used.
        Transaction event = null;
        Cursor c = db.query("table_wallet_event", new String[] {
                "_id",
                "wallet_event_location",
                "wallet_event_source_account_name",
                "wallet_event_money_type",
                "wallet_event_target_account_name",
                "wallet_event_operation_type",
                "wallet_event_date",
                "wallet_event_money",
                "wallet_event_remark"
        }, "wallet_event_location=? AND wallet_event_source_account_name=? AND wallet_event_money_type=? AND wallet_event_target_account_name=? AND wallet_event_operation_type=? AND wallet_event_date=? AND wallet_event_money=?", new String[] {
                t.getLocation(),
                t.getTargetAccount(),
                t.getSign().equals("+") ? "-" : "+",
                t.getAccountName(),
                t.getOperationType(),
                String.valueOf(t.getTimestamp()),
                String.valueOf(t.getAmount())
        }, null, null, null);
        if (c.getCount() != 0) {
            c.moveToNext();
            event = new Transaction(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getLong(6), new BigDecimal(c.getString(7)), c.getString(8));
        }
        c.close();
        return event;
    }

    /**
     * Replaces the caller's list contents with every account row, in the order the query returns
     * them.
     */
    public void loadWalletAccounts(List<Account> result) {
        result.clear();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query("table_wallet_account", new String[]{
                "_id",
                "wallet_account_account_name",
                "wallet_account_account_money",
                "wallet_account_asset_or_liability"
        }, null, null, null, null, null);
        while (c.moveToNext()) {
            result.add(new Account(c.getInt(0), c.getString(1), new BigDecimal(c.getString(2)), c.getInt(3) != 0));
        }
        c.close();
        db.close();
    }

    public void loadScheduleEvents(List<Task> result) {
        result.clear();
        // A writable handle is needed because overdue tasks are updated while the cursor is being
        // read.
        SQLiteDatabase db = helper.getWritableDatabase();
        // Only incomplete tasks are selected, so the completion column is not projected and each
        // Task is built with complete set to false.
        Cursor c = db.query("table_schedule_event", new String[] {
                "_id",
                "schedule_event_event",
                "schedule_event_date",
                "schedule_event_loop_interval",
                "schedule_event_remind_checked",
                "schedule_event_importance_checked",
        }, "schedule_event_is_complete=?", new String[]{ "0" }, null, null, null);
        Task e;
        while (c.moveToNext()) {
            e = new Task(c.getInt(0), c.getString(1), c.getLong(2), c.getInt(3), c.getInt(4) != 0, c.getInt(5) != 0, false);
            // An overdue task is changed and written back before it is added, so the returned list
            // and the table agree on it. The write goes through this open handle: the helper hands
            // out one shared database, and updateScheduleEvent would close it under the cursor.
            if (e.isOverdue()) {
                e.setRemind(false);
                db.update("table_schedule_event", scheduleToValues(e), "_id=?", new String[]{ String.valueOf(e.getSequence()) });
            }
            result.add(e);
        }
        c.close();
        db.close();
    }

    /**
     * Appends the next page of one account's events to result. It returns false when the rows run
     * out before pageSize items were added. The list's current size acts as the offset, so callers
     * page by calling again with the same list. Sorting by date and then by _id, both descending,
     * gives a fixed order, so consecutive pages neither repeat nor skip rows while the table is
     * unchanged.
     */
    public boolean loadWalletEvents(List<Transaction> result, String accountName, int pageSize) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query("table_wallet_event", new String[] {
                "_id",
                "wallet_event_location",
                "wallet_event_source_account_name",
                "wallet_event_money_type",
                "wallet_event_target_account_name",
                "wallet_event_operation_type",
                "wallet_event_date",
                "wallet_event_money",
                "wallet_event_remark"
        }, "wallet_event_source_account_name=?", new String[] { accountName
        }, null, null, "wallet_event_date DESC, _id DESC");
        // The cursor starts before the first row, and move is relative to that position. With 20
        // items held, move(20) lands on row 19 and the first moveToNext reads row 20. With an
        // empty list, move(0) stays before the first row.
        c.move(result.size());
        boolean succeed = true;
        // A last page of exactly pageSize rows still returns true; the next call then adds nothing
        // and returns false.
        for (int i = 0; i < pageSize; ++i) {
            if (!c.moveToNext()) {
                succeed = false;
                break;
            }
            result.add(new Transaction(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getLong(6), new BigDecimal(c.getString(7)), c.getString(8)));
        }
        c.close();
        db.close();
        return succeed;
    }

    /**
     * Position i of the outer list holds the nodes of index i, for the indexes 0 to 18 that
     * DatabaseHelper seeds. All 19 queries share one handle.
     */
    public List<List<Node>> getAllNodes() {
        List<List<Node>> nodes = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        for (int i = 0; i < 19; ++i)
            nodes.add(queryNodes(db, i));
        db.close();
        return nodes;
    }

    public List<Node> getNodesByIndex(int index) {
        SQLiteDatabase db = helper.getReadableDatabase();
        List<Node> nodes = queryNodes(db, index);
        db.close();
        return nodes;
    }

    /**
     * Overwrites the name, balance and asset flag of the row with the account's _id. It uses the
     * caller's handle so it can follow a balance read within the same operation.
     */
    private void writeWalletAccount(SQLiteDatabase db, Account a) {
        db.update("table_wallet_account", accountToValues(a), "_id=?", new String[]{ String.valueOf(a.getSequence()) });
    }

    public void addNode(Node n) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.insert("table_node", null, nodeToValues(n));
        db.close();
    }

    public void addScheduleEvent(Task s) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.insert("table_schedule_event", null, scheduleToValues(s));
        db.close();
    }

    public void addWalletAccount(Account a) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.insert("table_wallet_account", null, accountToValues(a));
        db.close();
    }

    /**
     * The new balance is the account's signed balance plus the event's signed amount. For example,
     * 100.00 and -20.00 give 80.00. The account is looked up by the event's account name.
     */
    public void addWalletEvent(Transaction t) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.insert("table_wallet_event", null, eventToValues(t));
        // The insert, balance read and balance write all run on one open handle before it is
        // closed. The account is found by name, not id, so the event's source account name must
        // match an account row.
        Account a = queryWalletAccount(db, t.getAccountName());
        a.setBalance(a.getSignedBalance().add(t.getSignedAmount()));
        writeWalletAccount(db, a);
        db.close();
    }

    public void updateNode(Node n) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.update("table_node", nodeToValues(n), "_id=?", new String[]{ String.valueOf(n.getSequence()) });
        db.close();
    }

    public void updateScheduleEvent(Task s) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.update("table_schedule_event", scheduleToValues(s), "_id=?", new String[]{ String.valueOf(s.getSequence()) });
        db.close();
    }

    public void updateWalletAccount(Account a) {
        SQLiteDatabase db = helper.getWritableDatabase();
        writeWalletAccount(db, a);
        db.close();
    }

    public void updateWalletEvent(Transaction t) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.update("table_wallet_event", eventToValues(t), "_id=?", new String[]{ String.valueOf(t.getSequence()) });
        db.close();
    }

    public void deleteNode(Node n) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("table_node", "_id=?", new String[]{ String.valueOf(n.getSequence()) });
        db.close();
    }

    public void deleteScheduleEvent(Task s) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("table_schedule_event", "_id=?", new String[]{ String.valueOf(s.getSequence()) });
        db.close();
    }

    public void deleteWalletAccount(Account a) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("table_wallet_account", "_id=?", new String[]{ String.valueOf(a.getSequence()) });
        db.close();
    }

    /**
     * Only table_wallet_event is changed here. Both name columns are rewritten so that transfers
     * naming the account on either side still pair up in queryWalletEvent.
     */
    public void renameAccount(String oldName, String newName) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("wallet_event_source_account_name", newName);
        db.update("table_wallet_event", values, "wallet_event_source_account_name=?", new String[] { oldName });
        // Without this clear, the second update would also set the source column on rows whose
        // target was the old name.
        values.clear();
        values.put("wallet_event_target_account_name", newName);
        db.update("table_wallet_event", values, "wallet_event_target_account_name=?", new String[] { oldName });
        db.close();
    }

    public void deleteWalletEvent(Transaction t) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("table_wallet_event", "_id=?", new String[]{ String.valueOf(t.getSequence()) });
        // Subtracting the signed amount undoes what addWalletEvent added. With a balance of 80.00
        // and an event of -20.00, 80.00 - (-20.00) gives back 100.00.
        Account a = queryWalletAccount(db, t.getAccountName());
        a.setBalance(a.getSignedBalance().subtract(t.getSignedAmount()));
        writeWalletAccount(db, a);
        // The mirror's own account, which is the event's target, is corrected the same way. A
        // transfer therefore disappears from both sides with both balances restored, while an
        // event without a mirror changes one account only.
        Transaction mirror = queryWalletEvent(db, t);
        if (mirror != null) {
            db.delete("table_wallet_event", "_id=?", new String[]{ String.valueOf(mirror.getSequence()) });
            a = queryWalletAccount(db, mirror.getAccountName());
            a.setBalance(a.getSignedBalance().subtract(mirror.getSignedAmount()));
            writeWalletAccount(db, a);
        }
        db.close();
    }

    /**
     * Removes completed tasks and every wallet event. Account rows and their stored balances are
     * left as they are.
     */
    public void clearTransientRecords() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("table_schedule_event", "schedule_event_is_complete=?", new String[]{ "1" });
        db.delete("table_wallet_event", null, null);
        db.close();
    }

}
