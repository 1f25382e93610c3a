/*
 * Holds one to-do item: name, due time in milliseconds compared against System.currentTimeMillis,
 * loop interval, and the remind, important and complete flags, plus a DateGroup filled by
 * setGroup. The constructors chain down to the six-argument one, which creates the group. Only the
 * seven-argument constructor sets sequence; otherwise it stays 0. isOverdue and isDueToday read
 * the clock on each call, so their answers change over time without any setter being called.
 */
package com.zennofen.quicknotes.model;

import com.zennofen.quicknotes.util.AccountUtils;

/**
 * Raw Comparable: compareTo casts, so comparing with a non-Task throws ClassCastException. Order
 * uses the important flag, then due time, then sequence. Loop interval, reminder and completion
 * don't affect it.
 */
public class Task implements Comparable {
    private int sequence;
    private long dueTime;
    private String name;
    private boolean remind;
    private boolean important;
    private boolean complete;
    private int loopInterval;
    private DateGroup group;

    public Task(int sequence, String name, long dueTime, int loopInterval, boolean remind, boolean important, boolean complete) {
        this(name, dueTime, loopInterval, remind, important, complete);
        this.sequence = sequence;
    }

    /**
     * Defaults are no loop interval (0), no reminder, not important and not complete.
     */
    public Task(String name, long dueTime) {
        this(name, dueTime, 0, false, false, false);
    }

    public Task(String name, long dueTime, int loopInterval, boolean remind, boolean important, boolean complete) {
        this.name = name;
        this.dueTime = dueTime;
        this.loopInterval = loopInterval;
        this.remind = remind;
        this.important = important;
        this.complete = complete;
        this.group = new DateGroup();
    }

    /**
     * Equal due times fall back to sequence, so two tasks compare as 0 only when both due time and
     * sequence match; compareOrder runs this only after the important flags tie.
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
        int result = AccountUtils.compare(important, another.important);

        if (result == 0) {
            result = compareByDueTime(this, another);
        }
        return result;
    }


    public void setLoopInterval(int loopInterval) {
        this.loopInterval = loopInterval;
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

    public void setRemind(boolean remind) {
        this.remind = remind;
    }

    public String getName() {
        return name;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }

    public long getDueTime() {
        return dueTime;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }


    @Override
    public int compareTo(Object o) {
        return compareOrder((Task) o);
    }

    public int getLoopInterval() {
        return loopInterval;
    }


    public boolean isRemind() {
        return remind;
    }


    public boolean isImportant() {
        return important;
    }


    public boolean isComplete() {
        return complete;
    }


    public boolean isOverdue() {
        return dueTime < System.currentTimeMillis();
    }


    /**
     * This is a rolling 24-hour window from now, not the calendar day. With now at 1000, due times
     * from 1000 through 86400999 count, but 86401000 does not. A task due before now is overdue
     * rather than due today.
     */
    public boolean isDueToday() {
        long currentTime = System.currentTimeMillis();
        return currentTime <= dueTime && dueTime < currentTime + 86400000L;
    }


    public DateGroup getGroup() {
        return this.group;
    }

}
