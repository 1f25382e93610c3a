/*
 * Orders lists of accounts and tasks and writes section data into each item's DateGroup.
 * sortAccounts and sortTasks sort by the items' own compareTo and then group them. The group
 * methods give each item a type number, and setGroups turns runs of equal types into sections,
 * each item getting a title, its position in the run and the run's length. Callers that want to
 * keep the present order call the group methods directly.
 */
package com.zennofen.quicknotes.util;

import com.zennofen.quicknotes.base.AppConstants;
import com.zennofen.quicknotes.model.Account;
import com.zennofen.quicknotes.model.DateGroup;
import com.zennofen.quicknotes.model.Task;

import java.util.Collections;
import java.util.List;

/**
 * Ordering and sections for the wallet's accounts and the schedule's tasks.
 */
public class AccountUtils {
    /**
     * Milliseconds in a day: 24 * 60 * 60 * 1000.
     */
    private static final long DAY = 86400000L;
    /**
     * Upper bounds in days for the sections after today: tomorrow, the day after tomorrow, then
     * in 7, 14, 30 and 90 days.
     */
    private static final int[] dayLimits = {2, 3, 7, 14, 30, 90};

    /**
     * The true one sorts first.
     */
    public static int compare(boolean b1, boolean b2) {
        return Boolean.compare(b2, b1);
    }

    public static int compare(long l1, long l2) {
        return Long.compare(l1, l2);
    }

    public static int compare(int i1, int i2) {
        return Integer.compare(i1, i2);
    }

    /**
     * Joins the non-empty parts with AppConstants.spacer.
     */
    public static String buildSummary(String location, String first, String second) {
        StringBuilder builder = new StringBuilder();
        for (String part : new String[]{location, first, second}) {
            // Parts must be non-null. Empty ones are skipped with no spacer, so ("", "a", "b")
            // gives a, the spacer, then b.
            if (part.length() != 0) {
                if (builder.length() != 0) builder.append(AppConstants.spacer);
                builder.append(part);
            }
        }
        return builder.toString();
    }

    public static void sortAccounts(List<Account> accounts) {
        Collections.sort(accounts);
        groupAccounts(accounts);
    }

    /**
     * Assets are type 0 and liabilities type 1, in the order given.
     */
    public static void groupAccounts(List<Account> accounts) {
        int count = accounts.size();
        DateGroup[] groups = new DateGroup[count];
        int[] types = new int[count];
        for (int i = 0; i < count; i++) {
            groups[i] = accounts.get(i).getGroup();
            types[i] = accounts.get(i).isAsset() ? 0 : 1;
        }
        setGroups(groups, types, new String[]{DateGroup.titleAsset, DateGroup.titleLiability});
    }

    public static void sortTasks(List<Task> tasks) {
        Collections.sort(tasks);
        groupTasks(tasks);
    }

    /**
     * Types follow the section order: 0 important, 1 out of date, 2 today (the next 24 hours),
     * then tomorrow, the day after tomorrow, in 7, 14, 30 and 90 days, and 9 in future.
     */
    public static void groupTasks(List<Task> tasks) {
        int count = tasks.size();
        DateGroup[] groups = new DateGroup[count];
        int[] types = new int[count];
        for (int i = 0; i < count; i++) {
            Task task = tasks.get(i);
            groups[i] = task.getGroup();
            if (task.isImportant()) {
                types[i] = 0;
            } else if (task.isOverdue()) {
                types[i] = 1;
            } else if (task.isDueToday()) {
                types[i] = 2;
            } else {
                // Integer division rounds down, so a task 47 hours away counts as 1 day.
                long days = (task.getDueTime() - System.currentTimeMillis()) / DAY;
                // The loop moves past each limit that days reaches. Example: 5 days passes 2 and 3
                // but not 7, giving type 5, in 7 days; 100 days passes all six limits and gives
                // type 9.
                int type = 3;
                while (type < 9 && days >= dayLimits[type - 3]) type++;
                types[i] = type;
            }
        }
        setGroups(groups, types, new String[]{DateGroup.titleImportantEvent, DateGroup.titleOutOfDate,
                DateGroup.titleToday, DateGroup.titleTomorrow, DateGroup.titleTheDayAfterTomorrow,
                DateGroup.titleInSevenDays, DateGroup.titleInFourteenDays, DateGroup.titleInThirtyDays,
                DateGroup.titleInNinetyDays, DateGroup.titleInFuture});
    }

    /**
     * Each run of neighbours with one type is a section: every item gets the type's title, the
     * type, its place in the run and the run's length.
     */
    private static void setGroups(DateGroup[] groups, int[] types, String[] titles) {
        for (int start = 0, end; start < types.length; start = end) {
            // Example: types [0, 0, 2, 2, 2, 5] make three sections, and the item at index 3 gets
            // position 1 and count 3.
            end = start + 1;
            while (end < types.length && types[end] == types[start]) end++;
            for (int i = start; i < end; i++) {
                // types[i] indexes titles, so each type must be below the length of titles, and
                // groups and types must be of equal length.
                groups[i].setValues(titles[types[i]], types[i], i - start, end - start);
            }
        }
    }
}
