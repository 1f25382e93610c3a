/*
 * Robolectric tests for the wallet feature. They cover the account list and its totals, setting a
 * balance through the long-press dialog, masking amounts, and the per-account details page with
 * paging, note editing and deletion. They also cover the sorting and grouping rules in
 * AccountUtils. The tests drive the real activities and dialogs, then check the results both on
 * screen and in DataStore. Most steps call idle() before the next dialog lookup or button press,
 * so that posted UI work has finished.
 */
package com.zennofen.quicknotes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.zennofen.quicknotes.activity.MainActivity;
import com.zennofen.quicknotes.activity.WalletEventActivity;
import com.zennofen.quicknotes.database.DataStore;
import com.zennofen.quicknotes.model.Account;
import com.zennofen.quicknotes.model.DateGroup;
import com.zennofen.quicknotes.model.Transaction;
import com.zennofen.quicknotes.util.AccountUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends AppTest {

    /**
     * Every test that reads account rows goes through this single lookup of the wallet's account
     * RecyclerView.
     */
    private static RecyclerView accountList(MainActivity activity) {
        return activity.findViewById(R.id.wallet_account_recycler_view);
    }

    /**
     * Returns the shown text of a total field, so amounts are compared as formatted strings such
     * as "0.00" or "***".
     */
    private static String total(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Long-presses the account's row and confirms the set-money dialog with the amount and side.
     */
    private static void setBalance(MainActivity activity, String name, String amount, int side) {
        // The row is found by its shown name, so this depends on the account list order at call
        // time.
        RecyclerView list = accountList(activity);
        row(list, rows(list, R.id.account_name).indexOf(name)).performLongClick();
        // Idling lets the long press open its dialog before the dialog's views are looked up.
        idle();
        ((EditText) dialog().findViewById(R.id.money_edit_text)).setText(amount);
        ((AppCompatSpinner) dialog().findViewById(R.id.money_asset_or_liability)).setSelection(side);
        // Lets the spinner's selection take effect before the dialog is confirmed.
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void walletListsAccountsAndSetsBalances() throws Exception {
        MainActivity activity = launch();
        tap(activity.findViewById(R.id.wallet_button));
        RecyclerView list = accountList(activity);
        // Expected default accounts, in the order the list shows them.
        assertEquals(Arrays.asList("wallet", "Alipay", "WeChat", "bank card", "credit", "someone"), rows(list, R.id.account_name));
        assertEquals("0.00", total(activity, R.id.net_asset_text_view));

        // Side 0 is the asset side; side 1 stores the amount as a negative balance, as the credit
        // checks below show.
        setBalance(activity, "Alipay", "100", 0);
        assertEquals(text(R.string.modify_successfully), toast());
        setBalance(activity, "credit", "50.129", 1);
        // 50.129 is stored as 50.12 and not rounded to 50.13, so extra digits are cut off, then
        // negated for the liability side.
        assertEquals(new BigDecimal("-50.12"), balance("credit"));
        assertEquals("credit", rows(list, R.id.account_name).get(5));
        // Reads the fragment's private accounts list to confirm that the sixth account is labelled
        // with the liability group.
        assertEquals(DateGroup.titleLiability, ((List<Account>) field(activity.getWalletFragment(), "accounts")).get(5).getGroup().getLabel());
        // Net is assets minus liabilities: 100.00 - 50.12 = 49.88.
        assertEquals("49.88", total(activity, R.id.net_asset_text_view));
        assertEquals("100.00", total(activity, R.id.asset_text_view));
        assertEquals("50.12", total(activity, R.id.liability_text_view));

        // a side picked and then cancelled is not kept; a lone "." saves nothing
        row(list, rows(list, R.id.account_name).indexOf("Alipay")).performLongClick();
        idle();
        ((AppCompatSpinner) dialog().findViewById(R.id.money_asset_or_liability)).setSelection(1);
        idle();
        press(DialogInterface.BUTTON_NEGATIVE);
        setBalance(activity, "credit", "50.12", 1);
        // Alipay still counts as an asset, so the cancelled liability pick left it unchanged.
        assertEquals("100.00", total(activity, R.id.asset_text_view));
        setBalance(activity, "credit", ".", 1);
        assertEquals(text(R.string.save_failed), toast());
        // A failed save leaves the stored balance untouched.
        assertEquals(new BigDecimal("-50.12"), balance("credit"));
        List<Transaction> events = new ArrayList<>();
        // Loads at most 20 of the credit account's events into the list.
        DataStore.getInstance().loadWalletEvents(events, "credit", 20);
        assertEquals(text(R.string.balance_modification), events.get(0).getSummary());
        assertEquals("-", events.get(0).getSign());

        // empty input counts as 0.00
        setBalance(activity, "Alipay", "", 0);
        // Blank text saves as zero, not as a failure like ".".
        assertEquals(new BigDecimal("0.00"), balance("Alipay"));
        events.clear();
        DataStore.getInstance().loadWalletEvents(events, "Alipay", 20);
        assertEquals("-", events.get(0).getSign());
        // The change from 100.00 to 0.00 is recorded as a minus event of 100.00, the size of the
        // drop.
        assertEquals(new BigDecimal("100.00"), events.get(0).getAmount());
    }

    @Test
    public void eyeToggleMasksEveryAmountAndIsRemembered() {
        MainActivity activity = launch();
        // A single tap masks totals and per-account balances together.
        tap(activity.findViewById(R.id.toggle_money));
        assertEquals("***", total(activity, R.id.net_asset_text_view));
        assertEquals("***", total(activity, R.id.liability_text_view));
        for (String balance : rows(accountList(activity), R.id.account_balance)) {
            assertEquals("***", balance);
        }
        // A fresh launch starts masked, so the toggle state outlives the activity.
        activity = launch();
        assertEquals("***", total(activity, R.id.asset_text_view));
        tap(activity.findViewById(R.id.toggle_money));
        // Tapping again restores the real amounts.
        assertEquals("0.00", rows(accountList(activity), R.id.account_balance).get(0));
        assertEquals("0.00", total(activity, R.id.asset_text_view));
    }

    @Test
    public void detailsPageEditAndDeleteEvents() {
        DataStore store = DataStore.getInstance();
        // Twenty-five older shop costs plus the transfer below give WeChat 26 events, more than
        // one 20-item page.
        for (int i = 0; i < 25; i++) {
            store.addWalletEvent(new Transaction("store", "WeChat", "-", "", "shop cost", 1000 + i, new BigDecimal("2.00"), ""));
        }
        // A transfer is stored as two events: a minus on WeChat and a mirrored plus on wallet,
        // both with the same time value.
        store.addWalletEvent(new Transaction("home", "WeChat", "-", "wallet", "transfer", 5000, new BigDecimal("7.00"), ""));
        store.addWalletEvent(new Transaction("home", "wallet", "+", "WeChat", "transfer", 5000, new BigDecimal("7.00"), ""));
        MainActivity main = launch();
        tap(main.findViewById(R.id.wallet_button));
        RecyclerView accounts = accountList(main);
        tap(row(accounts, rows(accounts, R.id.account_name).indexOf("WeChat")));
        // The details page is started for a result with the account name as an extra; the test
        // builds it from that same intent.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("WeChat", intent.getStringExtra("ACCOUNT_NAME"));
        WalletEventActivity details = Robolectric.buildActivity(WalletEventActivity.class, intent).setup().get();
        idle();
        RecyclerView list = details.findViewById(R.id.wallet_event_recycler_view);
        // Only the first page of 20 events is loaded at first.
        assertEquals(20, list.getAdapter().getItemCount());
        // The transfer, the newest event, is listed first, and its summary is built from its
        // parts.
        assertEquals("home transfer wallet", rows(list, R.id.event_summary).get(0));
        assertEquals("-7.00 yuan", rows(list, R.id.event_amount).get(0));

        // scrolling to the end loads the rest, then says no more events exist
        for (int i = 0; i < 2; i++) {
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            // Idling gives the smooth scroll and the following page load time to finish before the
            // next scroll.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        // 26 events plus a final footer row at position 26 whose text says there is no more data.
        assertEquals(27, list.getAdapter().getItemCount());
        assertEquals(text(R.string.no_more_data), ((TextView) list.findViewHolderForAdapterPosition(26).itemView).getText().toString());

        // a tap edits the note
        tap(row(list, 1));
        ((EditText) dialog().findViewById(R.id.edit_text)).setText("gift");
        press(DialogInterface.BUTTON_POSITIVE);
        List<Transaction> events = new ArrayList<>();
        store.loadWalletEvents(events, "WeChat", 20);
        // The edit is both saved to the store and shown in the row.
        assertEquals("gift", events.get(1).getNote());
        assertEquals("gift", rows(list, R.id.event_note).get(1));

        // a long press deletes after confirming, the transfer with its mirror
        BigDecimal weChat = balance("WeChat");
        BigDecimal wallet = balance("wallet");
        // Deleting the transfer row removes both halves: WeChat gets its 7.00 back and wallet
        // loses 7.00.
        row(list, 0).performLongClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.delete_successfully), toast());
        assertEquals(weChat.add(new BigDecimal("7.00")), balance("WeChat"));
        assertEquals(wallet.subtract(new BigDecimal("7.00")), balance("wallet"));
        // RESULT_OK tells the Wallet page that data changed.
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        // One event fewer: 25 events plus the footer.
        assertEquals(26, list.getAdapter().getItemCount());

        // the Wallet page reloads on return
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        idle();
        // The balance column shows the magnitude without a sign, hence abs().
        assertEquals(weChat.add(new BigDecimal("7.00")).abs().toString(),
                rows(accounts, R.id.account_balance).get(rows(accounts, R.id.account_name).indexOf("WeChat")));
    }

    @Test
    public void accountsSortAssetsFirstAndGroupInRuns() {
        // true sorts before false, and numbers sort in ascending order.
        assertTrue(AccountUtils.compare(true, false) < 0);
        assertTrue(AccountUtils.compare(2L, 1L) > 0 && AccountUtils.compare(1, 2) < 0 && AccountUtils.compare(3, 3) == 0);
        assertEquals("home transfer wallet", AccountUtils.buildSummary("home", "transfer", "wallet"));
        // Empty parts are left out, with no stray spaces.
        assertEquals("balance modification", AccountUtils.buildSummary("", "", "balance modification"));
        List<Account> accounts = new ArrayList<>(Arrays.asList(new Account(3, "c", BigDecimal.ONE, false),
                new Account(2, "b", BigDecimal.ONE, true), new Account(1, "a", BigDecimal.ONE, false)));
        // Grouping on unsorted input forms runs of adjacent accounts with the same flag, so each
        // account here is a run of one that is both first and last.
        AccountUtils.groupAccounts(accounts);
        assertEquals(DateGroup.titleLiability, accounts.get(0).getGroup().getLabel());
        assertTrue(accounts.get(0).getGroup().isLast() && accounts.get(2).getGroup().isFirst());
        // Sorting puts the true-flagged (asset, type 0) account first, then the others by
        // ascending first argument, and regroups them so that a and c share one run.
        AccountUtils.sortAccounts(accounts);
        assertEquals("b", accounts.get(0).getName());
        assertEquals(0, accounts.get(0).getGroup().getType());
        assertEquals("a", accounts.get(1).getName());
        assertEquals(1, accounts.get(2).getGroup().getType());
        assertTrue(accounts.get(1).getGroup().isFirst() && accounts.get(2).getGroup().isLast());
    }
}
