package com.zennofen.quicknotes.model;

import com.zennofen.quicknotes.util.AccountUtils;

/**
 * Raw Comparable: compareTo casts, so comparing with a non-Task throws ClassCastException. Order
 * uses the finished flag, then due time, then sequence. Priority, importance and pinning don't
 * affect it.
 */
public class Task implements Comparable {
    private int sequence;
    private long dueTime;
    private String name;
    private boolean important;
    private boolean finished;
    private boolean pinned;
    private int priority;
    private DateGroup group;

    /**
     * The other constructors leave sequence at 0, so their tasks tie whenever due times are equal.
     */
    public Task(int sequence, String name, long dueTime, int priority, boolean important, boolean finished, boolean pinned) {
        this(name, dueTime, priority, important, finished, pinned);
        this.sequence = sequence;
    }

    public Task(String name, long dueTime) {
        this(name, dueTime, 0, false, false, false);
    }

    public Task(String name, long dueTime, int priority, boolean important, boolean finished, boolean pinned) {
        this.name = name;
        this.dueTime = dueTime;
        this.priority = priority;
        this.important = important;
        this.finished = finished;
        this.pinned = pinned;
        this.group = new DateGroup();
    }

    /**
     * Sequence breaks ties between equal due times.
     */
    private int compareByDueTime(Task t1, Task t2) {
        int compareResult = AccountUtils.compare(t1.dueTime, t2.dueTime);
        if (compareResult == 0) {
            compareResult = AccountUtils.compare(t1.sequence, t2.sequence);
        }
        return compareResult;
    }

    public int getSequence() {
        return sequence;
    }

    public int compareOrder(Task another) {
        int result = AccountUtils.compare(finished, another.finished);

        if (result == 0) {
            result = compareByDueTime(this, another);
        }
        return result;
    }


    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setDueTime(long dueTime) {
        this.dueTime = dueTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGroup(String label, int type, int position, int count) {
        this.group.setValues(label, type, position, count);
    }

    public void setImportant(boolean important) {
        this.important = important;
    }

    public String getName() {
        return name;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public long getDueTime() {
        return dueTime;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }


    @Override
    public int compareTo(Object o) {
        return compareOrder((Task) o);
    }

    public int getPriority() {
        return priority;
    }


    public boolean isImportant() {
        return important;
    }


    public boolean isFinished() {
        return finished;
    }


    public boolean isPinned() {
        return pinned;
    }


    /**
     * Depends on the current clock, so the result can change without the task changing.
     */
    public boolean isOverdue() {
        return dueTime < System.currentTimeMillis();
    }


    /**
     * Means within the next 24 hours (86400000 ms), not the calendar day. Example: at 10:00, a
     * task due 09:00 the next day counts, and a time already past does not.
     */
    public boolean isDueToday() {
        long currentTime = System.currentTimeMillis();
        return currentTime <= dueTime && dueTime < currentTime + 86400000L;
    }


    public DateGroup getGroup() {
        return this.group;
    }

}
