/*
 * Shows a shared list of tasks as rows of name, formatted due time and a Remind toggle. Binding
 * copies each task's remind flag into the toggle. A tap on the toggle flips the flag on the task
 * object, writes the task through DataStore and sets the toggle from the new value, without
 * rebinding the row.
 */
package com.zennofen.quicknotes.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennofen.quicknotes.R;
import com.zennofen.quicknotes.database.DataStore;
import com.zennofen.quicknotes.model.Task;
import com.zennofen.quicknotes.util.TimeUtil;
import com.zennofen.quicknotes.view.Remind;

import java.util.List;

/**
 * Task rows: the name, the due time and the reminder bell, which a tap turns on or off and saves.
 */
public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ViewHolder> {
    private List<Task> tasks;

    public ScheduleAdapter(List<Task> tasks) {
        this.tasks = tasks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Task task = tasks.get(position);
        holder.nameText.setText(task.getName());
        // TimeUtil.formatDateTime gives yyyy-MM-dd HH:mm in the default time zone.
        holder.timeText.setText(TimeUtil.formatDateTime(task.getDueTime()));
        holder.remind.setChecked(task.isRemind());
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameText;
        private TextView timeText;
        private Remind remind;

        ViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.task_name);
            timeText = view.findViewById(R.id.task_time);
            remind = view.findViewById(R.id.task_remind);
            // Only the bell listens for taps, and the rest of the row has no click handler.
            remind.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The task is looked up by its current adapter position, so it stays correct after
            // rows above it move.
            Task task = tasks.get(getAdapterPosition());
            task.setRemind(!task.isRemind());
            DataStore.getInstance().updateScheduleEvent(task);
            remind.setChecked(task.isRemind());
        }
    }
}
