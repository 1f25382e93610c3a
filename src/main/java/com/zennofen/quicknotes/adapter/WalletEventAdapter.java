/*
 * Binds a caller-owned list of wallet transactions to rows and can append one footer row. The
 * footer exists only after setNoMoreData: getItemCount then reports one more than the list, and
 * getItemViewType marks the position past the last event as TYPE_END. onCreateViewHolder builds a
 * plain centred TextView for the footer, and onBindViewHolder skips it. Taps and long presses on
 * event rows reach the OnItemActionListener with the row layout and position.
 */
package com.zennofen.quicknotes.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennofen.quicknotes.R;
import com.zennofen.quicknotes.model.Transaction;
import com.zennofen.quicknotes.util.TimeUtil;

import java.util.List;

/**
 * An account's wallet events: summary, signed amount, time and note. Once setNoMoreData is called,
 * a last row says that no more events exist.
 */
public class WalletEventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_EVENT = 0;
    private static final int TYPE_END = 1;
    /**
     * Used to inflate event rows, to build the footer view and to read string resources.
     */
    private Context context;
    private List<Transaction> events;
    private OnItemActionListener listener;
    private boolean noMoreData;

    public WalletEventAdapter(Context context, List<Transaction> events, OnItemActionListener listener) {
        this.context = context;
        this.events = events;
        this.listener = listener;
    }

    /**
     * Only sets the flag, so the caller has to notify the adapter for the footer to appear;
     * nothing here clears it again.
     */
    public void setNoMoreData() {
        noMoreData = true;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 events and the footer on, positions 0 to 2 are events and position 3 is
        // TYPE_END.
        return position < events.size() ? TYPE_EVENT : TYPE_END;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_END) {
            TextView endText = new TextView(context);
            endText.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            endText.setGravity(Gravity.CENTER);
            // setPadding takes pixels, so the footer's spacing is 24 raw pixels above and below.
            endText.setPadding(0, 24, 0, 24);
            endText.setText(R.string.no_more_data);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the footer
            // view.
            return new RecyclerView.ViewHolder(endText) {
            };
        }
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_wallet_event, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The footer holder is not this class's ViewHolder and needs no binding, because its text
        // was set when it was built.
        if (viewHolder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) viewHolder;
            Transaction event = events.get(position);
            holder.summaryText.setText(event.getSummary());
            // Sign, amount and the money unit string are joined with no space between them.
            holder.amountText.setText(event.getSign() + event.getAmount() + context.getString(R.string.money_unit));
            holder.timeText.setText(TimeUtil.formatDateTime(event.getTimestamp()));
            holder.noteText.setText(event.getNote());
        }
    }

    @Override
    public int getItemCount() {
        return noMoreData ? events.size() + 1 : events.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ConstraintLayout row;
        private TextView summaryText;
        private TextView amountText;
        private TextView timeText;
        private TextView noteText;

        ViewHolder(View view) {
            super(view);
            // The cast needs item_wallet_event's root view to be a ConstraintLayout.
            row = (ConstraintLayout) view;
            summaryText = view.findViewById(R.id.event_summary);
            amountText = view.findViewById(R.id.event_amount);
            timeText = view.findViewById(R.id.event_time);
            noteText = view.findViewById(R.id.event_note);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.showEditDialog(row, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            return listener.showDeleteDialog(row, getAdapterPosition());
        }
    }

    public interface OnItemActionListener {

        void showEditDialog(ConstraintLayout constraintLayout, int walletEventPos);

        boolean showDeleteDialog(ConstraintLayout constraintLayout, int walletEventPos);
    }
}
