/*
 * Lists the transactions of the account named by the "ACCOUNT_NAME" intent extra, fetching them
 * from DataStore in batches of 20 into a list that the adapter shares. Another batch is fetched
 * each time the user scrolls to the bottom. The adapter calls back through OnItemActionListener to
 * edit an entry's note or delete an entry. The activity changes the list in place and notifies the
 * adapter after each change.
 */
package com.zennofen.quicknotes.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.zennofen.quicknotes.R;
import com.zennofen.quicknotes.adapter.WalletEventAdapter;
import com.zennofen.quicknotes.base.AppConstants;
import com.zennofen.quicknotes.database.DataStore;
import com.zennofen.quicknotes.model.Transaction;
import com.zennofen.quicknotes.util.ToastUtils;
import com.zennofen.quicknotes.view.SectionDividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class WalletEventActivity extends AppCompatActivity implements WalletEventAdapter.OnItemActionListener {

    /**
     * The adapter holds this same list object. loadWalletEvents fills it, and the delete dialog
     * removes entries from it.
     */
    private List<Transaction> walletEvents;
    private WalletEventAdapter walletEventAdapter;

    private DataStore dataRepository;
    private String accountName;

    private void initView() {
        // 获取账户名
        accountName = getIntent().getStringExtra("ACCOUNT_NAME");
        // 绑定标题及返回键
        final Toolbar toolbar = findViewById(R.id.toolbar);
        // The title is the account name, the shared spacer, and the "details" string.
        toolbar.setTitle(accountName + AppConstants.spacer + getString(R.string.details));
        setSupportActionBar(toolbar);
        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // 绑定 RecyclerView
        walletEvents = new ArrayList<>();
        final RecyclerView recyclerView = findViewById(R.id.wallet_event_recycler_view);
        recyclerView.setAdapter(walletEventAdapter = new WalletEventAdapter(this, walletEvents, this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SectionDividerDecoration(this));
        // Registered before dataRepository is assigned. Scroll events arrive only after initView
        // has returned, though, so the repository is set by then.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // canScrollVertically(1) is false once the list cannot move further down,
                    // which means the bottom has been reached.
                    if (!recyclerView.canScrollVertically(1)) { // 检测到滑到底
                        if (!dataRepository.loadWalletEvents(walletEvents, accountName, 20)) { // 无更多事件
                            walletEventAdapter.setNoMoreData();
                        }
                        walletEventAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // 配置 dataStore
        dataRepository = DataStore.getInstance();
        // Fetches the first batch of up to 20 entries. A false result tells the adapter that no
        // more data will come, which stops further loading.
        if (!dataRepository.loadWalletEvents(walletEvents, accountName, 20)) { // 无更多事件
            walletEventAdapter.setNoMoreData();
        }
        walletEventAdapter.notifyDataSetChanged();
    }

    @Override
    public void showEditDialog(ConstraintLayout constraintLayout, int walletEventPos) {

        final View dialogContent =
                View.inflate(this, R.layout.layout_edit_text_dialog, null);

        final Transaction walletEvent = walletEvents.get(walletEventPos);
        final EditText editText = dialogContent.findViewById(R.id.edit_text);
        final String note = walletEvent.getNote();
        if (note.length() == 0) {
            editText.setHint(getString(R.string.add_remark));
        } else {
            editText.setText(note);
            editText.setSelection(note.length());
        }
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(walletEvent.getSummary() + " " + walletEvent.getAmount() + getString(R.string.money_unit))
                .setView(dialogContent)
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The editor text is saved as it is, so confirming an empty box clears the
                        // note.
                        walletEvent.setNote(editText.getText().toString());
                        dataRepository.updateWalletEvent(walletEvent);
                        walletEventAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create();
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();
    }

    @Override
    public boolean showDeleteDialog(ConstraintLayout constraintLayout, final int walletEventPos) {

        final Transaction walletEvent = walletEvents.get(walletEventPos);
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(getString(R.string.whether_or_not_to_delete) + AppConstants.spacer +
                        walletEvent.getSummary() + " " + walletEvent.getAmount() +
                        getString(R.string.money_unit))
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        walletEvents.remove(walletEvent);
                        // A transfer is marked by its account equalling its target account and is
                        // listed as two neighbouring entries with opposite signs. Only the one
                        // that was tapped is passed to deleteWalletEvent; its partner is dropped
                        // from the list only.
                        if (walletEvent.getAccountName().equals(walletEvent.getTargetAccount())) { // 转账类型
                            // Removing the tapped entry shifts later entries down one place, so
                            // walletEventPos now points at the entry that came after it. If that
                            // was the end of the list, the partner is taken to be the previous
                            // entry. Otherwise the next entry counts as the partner only if every
                            // field matches except the sign, which must differ. If it does not
                            // match, the previous entry is used. For example, take [A, T+, T-, B].
                            // Tapping T+ at index 1 leaves [A, T-, B], and index 1 is T-, which
                            // matches. Tapping T- at index 2 leaves [A, T+, B]: B at index 2 does
                            // not match, so T+ at index 1 is removed.
                            Transaction inWalletEvent = null;
                            if (walletEventPos == walletEvents.size()) {
                                inWalletEvent = walletEvents.get(walletEventPos - 1);
                            } else {
                                final Transaction inWalletEventCandidate = walletEvents.get(walletEventPos);
                                if (!(inWalletEventCandidate.getAccountName().equals(walletEvent.getAccountName()) &&
                                        !inWalletEventCandidate.getSign().equals(walletEvent.getSign()) &&
                                        inWalletEventCandidate.getTargetAccount().equals(walletEvent.getTargetAccount()) &&
                                        inWalletEventCandidate.getOperationType().equals(walletEvent.getOperationType()) &&
                                        inWalletEventCandidate.getTimestamp() == walletEvent.getTimestamp() &&
                                        inWalletEventCandidate.getAmount().equals(walletEvent.getAmount()))) {
                                    inWalletEvent = walletEvents.get(walletEventPos - 1);
                                } else {
                                    inWalletEvent = inWalletEventCandidate;
                                }
                            }
                            walletEvents.remove(inWalletEvent);
                        }
                        dataRepository.deleteWalletEvent(walletEvent);
                        walletEventAdapter.notifyDataSetChanged();
                        // Tells an activity that started this one for a result that entries were
                        // deleted.
                        setResult(RESULT_OK);
                        ToastUtils.show(getString(R.string.delete_successfully));
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create();
        dialog.show();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_event);
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }
}
