/*
 * Owns the task list and the ScheduleAdapter that shows it, both made in onCreate, which Android
 * calls before onCreateView. The view step wires the list to a RecyclerView with a sticky-header
 * decoration whose provider reads each task's DateGroup, then calls reload. Other screens call
 * reload and scrollToPosition to refresh the list or move it.
 */
package com.zennofen.quicknotes.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennofen.quicknotes.R;
import com.zennofen.quicknotes.adapter.ScheduleAdapter;
import com.zennofen.quicknotes.database.DataStore;
import com.zennofen.quicknotes.model.DateGroup;
import com.zennofen.quicknotes.model.Task;
import com.zennofen.quicknotes.util.AccountUtils;
import com.zennofen.quicknotes.view.StickyHeaderDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the tasks not completed, in sections by due time under sticky headers.
 */
public class ScheduleFragment extends Fragment {
    private List<Task> tasks;
    private ScheduleAdapter adapter;
    private DataStore repository;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.layout_schedule, container, false);
        // adapter is never null here because onCreate has already run.
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The provider returns null instead of indexing into an empty task list.
        recyclerView.addItemDecoration(new StickyHeaderDecoration(getContext(), StickyHeaderDecoration.COLORS, 0, 0, 0, 0, true, new StickyHeaderDecoration.SectionProvider() {
            @Override
            public DateGroup getGroup(int pos) {
                return tasks.size() == 0 ? null : tasks.get(pos).getGroup();
            }
        }));
        // The list starts empty, so it is loaded from the store and sorted before the first draw.
        reload(true, true);
        return recyclerView;
    }

    /**
     * refreshRepository refills the list from the store; sort orders the list before grouping,
     * otherwise the list is grouped in its present order.
     */
    public void reload(boolean refreshRepository, boolean sort) {
        // With false the list keeps its present items, and only the section data and the rows are
        // redone.
        if (refreshRepository)
            repository.loadScheduleEvents(tasks);
        // Without sorting, tasks of one type that are not adjacent end up in separate sections,
        // because setGroups joins only neighbours.
        if (sort)
            AccountUtils.sortTasks(tasks);
        else
            AccountUtils.groupTasks(tasks);
        // Rebinds every row, since grouping may change the section data of any task.
        adapter.notifyDataSetChanged();
    }

    public void scrollToPosition(int position) {
        // Needs onCreateView to have run, since recyclerView is set there.
        recyclerView.scrollToPosition(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tasks = new ArrayList<>();
        adapter = new ScheduleAdapter(tasks);
        repository = DataStore.getInstance();
    }
}
