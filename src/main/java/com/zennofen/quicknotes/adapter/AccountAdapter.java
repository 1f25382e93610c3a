/*
 * Binds a caller-owned list of accounts to rows that show each account's name and balance, with
 * one flag that masks every balance at once. showMoney and hideMoney flip the flag and rebind
 * every row. Taps and long presses on a row go back to the AccountItemListener with the row layout
 * and its adapter position. The list is read by reference, so whoever changes it must notify the
 * adapter.
 */
package com.zennofen.quicknotes.adapter;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennofen.quicknotes.R;
import com.zennofen.quicknotes.model.Account;

import java.util.List;

/**
 * Wallet account rows: the name and the balance, or "***" while amounts are hidden.
 */
public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.ViewHolder> {
    private List<Account> accounts;
    private AccountItemListener listener;
    private boolean hidden;

    public AccountAdapter(List<Account> accounts, AccountItemListener listener) {
        this.accounts = accounts;
        this.listener = listener;
    }

    public void showMoney() {
        hidden = false;
        notifyDataSetChanged();
    }

    public void hideMoney() {
        hidden = true;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // hidden is read at bind time, so a row bound after hideMoney shows the mask even without
        // another notify.
        Account account = accounts.get(position);
        holder.nameText.setText(account.getName());
        holder.balanceText.setText(hidden ? "***" : String.valueOf(account.getBalance()));
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ConstraintLayout row;
        private TextView nameText;
        private TextView balanceText;

        ViewHolder(View view) {
            super(view);
            // The cast requires item_account to have a ConstraintLayout as its root view.
            row = (ConstraintLayout) view;
            nameText = view.findViewById(R.id.account_name);
            balanceText = view.findViewById(R.id.account_balance);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives RecyclerView.NO_POSITION (-1) while the row is being
            // removed or the data changed without a new layout, so the listener may get -1.
            listener.onItemClick(row, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            // The listener's result goes back to the view, and true consumes the long press so no
            // click follows it.
            return listener.onItemLongClick(row, getAdapterPosition());
        }
    }

    public interface AccountItemListener {

        void onItemClick(ConstraintLayout constraintLayout, int pos);

        boolean onItemLongClick(ConstraintLayout constraintLayout, int pos);
    }
}
