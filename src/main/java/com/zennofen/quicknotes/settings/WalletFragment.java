/*
 * Shows the wallet's accounts in a list, with total assets, total liabilities and net assets above
 * it. It lets the user mask every amount, open an account's event screen or set an account's
 * balance. onCreate must run before onCreateView, because it creates the account list, the adapter
 * sharing that list and the store handle, and reads the saved mask flag. Every change goes through
 * reload, which can refill the list from the store, sorts or groups it, notifies the adapter,
 * recomputes the totals and prints them. A balance edit records the signed difference as a
 * Transaction, updates the account in memory and reloads without reading the store.
 */
package com.zennofen.quicknotes.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennofen.quicknotes.R;
import com.zennofen.quicknotes.activity.WalletEventActivity;
import com.zennofen.quicknotes.adapter.AccountAdapter;
import com.zennofen.quicknotes.base.AppConstants;
import com.zennofen.quicknotes.database.DataStore;
import com.zennofen.quicknotes.model.Account;
import com.zennofen.quicknotes.model.DateGroup;
import com.zennofen.quicknotes.model.Transaction;
import com.zennofen.quicknotes.util.AccountUtils;
import com.zennofen.quicknotes.util.ToastUtils;
import com.zennofen.quicknotes.view.StickyHeaderDecoration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class WalletFragment extends Fragment implements View.OnClickListener, AccountAdapter.AccountItemListener {
    /**
     * Default shared preferences; the mask flag lives under "hide_money_flag".
     */
    private SharedPreferences preferences;
    private boolean hidden;
    private ImageView toggleImage;
    private Drawable openIcon;
    private Drawable closedIcon;
    /**
     * These are derived by recalculateTotals from accounts and are null until the first reload.
     */
    private BigDecimal netAsset;
    private BigDecimal totalAsset;
    private BigDecimal totalLiability;
    private TextView netAssetText;
    private TextView assetText;
    private TextView liabilityText;
    /**
     * One list object, created in onCreate and passed both to the adapter and to the store's
     * loader. Its contents change but the field is not reassigned, so the adapter always sees the
     * current accounts.
     */
    private List<Account> accounts;
    private AccountAdapter adapter;
    private DataStore repository;

    /**
     * Balances are stored unsigned, so liabilities add up as positive amounts and are subtracted
     * at the end. For example, assets of 100.00 and 20.50 with one liability of 30.00 give 120.50,
     * 30.00 and a net of 90.50. Starting from "0.00" keeps two decimal places, so an empty list
     * prints 0.00.
     */
    private void recalculateTotals() {
        netAsset = new BigDecimal("0.00");
        totalAsset = new BigDecimal("0.00");
        totalLiability = new BigDecimal("0.00");

        for (Account account : accounts) {
            if (account.isAsset()) {
                totalAsset = totalAsset.add(account.getBalance());
            } else {
                totalLiability = totalLiability.add(account.getBalance());
            }
        }
        netAsset = totalAsset.subtract(totalLiability);
    }

    private void refreshDisplay() {
        // Only prints the stored totals; a caller that changed the list must recalculate first.
        if (hidden)
            hideAmounts();
        else
            showAmounts();
    }

    private void showAmounts() {
        toggleImage.setImageDrawable(openIcon);
        netAssetText.setText(String.valueOf(netAsset));
        assetText.setText(String.valueOf(totalAsset));
        liabilityText.setText(String.valueOf(totalLiability));
        adapter.showMoney();
    }

    /**
     * Replaces all three totals with "***" and has the adapter mask the per-account amounts as
     * well; the totals themselves are kept.
     */
    private void hideAmounts() {
        toggleImage.setImageDrawable(closedIcon);
        netAssetText.setText("***");
        assetText.setText("***");
        liabilityText.setText("***");
        adapter.hideMoney();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_wallet, container, false);
        netAssetText = rootView.findViewById(R.id.net_asset_text_view);
        assetText = rootView.findViewById(R.id.asset_text_view);
        liabilityText = rootView.findViewById(R.id.liability_text_view);
        RecyclerView recyclerView = rootView.findViewById(R.id.wallet_account_recycler_view);
        toggleImage = rootView.findViewById(R.id.toggle_money);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new StickyHeaderDecoration(getContext(), new int[]{0xffccff90, 0xffff8a80}, 20, 0, 0, 12, false, new StickyHeaderDecoration.SectionProvider() {
            @Override
            public DateGroup getGroup(int pos) {
                // Headers are taken from each account's DateGroup; with an empty list the
                // decoration gets null instead of an index into nothing.
                return accounts.size() == 0 ? null : accounts.get(pos).getGroup();
            }
        }));
        toggleImage.setOnClickListener(this);
        // accounts, adapter and repository must already exist here; onCreate(...) assigns them.
        reload(true, true);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code counts. Only RESULT_OK reloads from the store, so a cancelled event
        // screen leaves the list as it is.
        if(resultCode == Activity.RESULT_OK)
            reload(true, true);
    }

    @Override
    public void onItemClick(ConstraintLayout constraintLayout, int pos) {
        Intent intent = new Intent(getContext(), WalletEventActivity.class);
        // The event screen gets the account by name under "ACCOUNT_NAME", and onActivityResult
        // handles its result.
        intent.putExtra("ACCOUNT_NAME", accounts.get(pos).getName());
        startActivityForResult(intent, 0);
    }

    /**
     * refreshRepository refills the list from the store; false re-sorts the in-memory list only.
     * sort picks sortAccounts over groupAccounts. Totals are recalculated before
     * refreshDisplay prints them.
     */
    public void reload(boolean refreshRepository, boolean sort) {
        if (refreshRepository)
            repository.loadWalletAccounts(accounts);
        if (sort)
            AccountUtils.sortAccounts(accounts);
        else
            AccountUtils.groupAccounts(accounts);
        adapter.notifyDataSetChanged();
        recalculateTotals();
        refreshDisplay();
    }

    @Override
    public boolean onItemLongClick(ConstraintLayout constraintLayout, int pos) {
        View dialogView = View.inflate(getContext(), R.layout.layout_set_money_dialog, null);
        final Account account = accounts.get(pos);
        final EditText editText = dialogView.findViewById(R.id.money_edit_text);
        AppCompatSpinner spinner = dialogView.findViewById(R.id.money_asset_or_liability);
        // Read as a signed value before confirm applies the spinner's side, so the difference is
        // taken against the original sign.
        final BigDecimal oldBalance = account.getSignedBalance();
        // The side picked in the spinner, applied to the account only on confirm.
        final boolean[] asset = { account.isAsset() };
        // The field shows the unsigned balance with the cursor at its end; the side is held by the
        // spinner.
        String oldBalanceString = account.getBalance().toString();
        editText.setText(oldBalanceString);
        editText.setSelection(oldBalanceString.length());
        // Spinner position 0 is asset, 1 is liability
        spinner.setSelection(account.isAsset() ? 0 : 1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A one-element array is used because the anonymous listener can only capture
                // final locals but has to change this value.
                asset[0] = i == 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.set) + AppConstants.spacer + account.getName() +
                        AppConstants.spacer + getString(R.string.money))
                .setView(dialogView)
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String moneyString = editText.getText().toString();
                        // Empty input counts as 0.00. ROUND_DOWN truncates toward zero: "12.345"
                        // becomes 12.34. Input that is no number, such as a lone ".", saves nothing.
                        BigDecimal newBalance;
                        try {
                            newBalance = new BigDecimal(moneyString.length() == 0 ? "0.00" : moneyString)
                                    .setScale(2, BigDecimal.ROUND_DOWN);
                        } catch (NumberFormatException e) {
                            ToastUtils.show(getString(R.string.save_failed));
                            return;
                        }
                        // Worked case: an asset at 50.00 set to 30 as a liability gives newBalance
                        // -30.00 and a difference of -80.00. That is recorded as a "-" event of
                        // 80.00, and setBalance then stores 30.00 with asset false.
                        account.setAsset(asset[0]);
                        if (!account.isAsset())
                            newBalance = newBalance.negate();
                        BigDecimal difference = newBalance.subtract(oldBalance);
                        int differenceSignum = difference.signum();
                        // With no difference, no event is written and no toast is shown. The side
                        // chosen above has still been applied, so a 0.00 balance can switch sides.
                        if (differenceSignum != 0) {
                            Transaction event = new Transaction("", account.getName(),
                                    differenceSignum == -1 ? "-" : "+", "", getString(R.string.balance_modification), System.currentTimeMillis(),
                                    difference.abs(), "");
                            repository.addWalletEvent(event);
                            account.setBalance(newBalance);
                            ToastUtils.show(getString(R.string.modify_successfully));
                        }
                        // Re-sorts the in-memory list and refreshes the totals without reading the
                        // store, and runs even when nothing was saved.
                        reload(false, true);
                    }
                }).setNegativeButton(getString(R.string.cancel), null).create();
        Window window = dialog.getWindow();
        // getWindow can return null. When a window is present, the keyboard opens with the dialog
        // so the amount can be typed at once.
        if (window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openIcon = ContextCompat.getDrawable(getContext(), R.drawable.eye_open);
        closedIcon = ContextCompat.getDrawable(getContext(), R.drawable.eye_close);
        accounts = new ArrayList<>();
        adapter = new AccountAdapter(accounts, this);
        repository = DataStore.getInstance();
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // An absent flag means the amounts are shown.
        hidden = preferences.getBoolean("hide_money_flag", false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toggle_money:
                // The flip is saved with apply, which writes in the background. Only the display
                // is refreshed, since the totals do not change.
                hidden = !hidden;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("hide_money_flag", hidden);
                editor.apply();
                refreshDisplay();
                break;
            default:
                break;
        }
    }
}
