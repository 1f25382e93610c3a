/*
 * Turns the list of picked words into one stored schedule event or wallet event. save resets a
 * cursor into the list and walks the list in one pass. readTime consumes the time words through
 * readClock and readHour, and save then consumes the rest, each step taking words with nextWord or
 * readNumber. A missing word, an unknown word or a bad number raises an exception that save turns
 * into the failure result, and that happens before anything is stored.
 */
package com.zennofen.quicknotes.util;

import android.content.Context;

import com.zennofen.quicknotes.R;
import com.zennofen.quicknotes.base.AppConstants;
import com.zennofen.quicknotes.database.DataStore;
import com.zennofen.quicknotes.model.Task;
import com.zennofen.quicknotes.model.Transaction;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

/**
 * Reads the words picked on the MagicButton wheel, in the grammar of the node table that
 * DatabaseHelper seeds: a time, then "go to", a place and an event, or "at", a place, an
 * account, a wallet item (a transfer adds its target account), the amount and the money unit.
 */
public class NoteSaver {
    private Context context;
    private List<String> words;
    /**
     * Cursor into words; each nextWord call returns the word there and moves the cursor on by one.
     */
    private int next;

    public NoteSaver(Context context) {
        this.context = context;
    }

    /**
     * Returns 0 after saving a schedule event, 1 after saving a wallet event and 2, with nothing
     * saved, for a note that can't be read.
     */
    public int save(List<String> selectedItems) {
        words = selectedItems;
        next = 0;
        try {
            long time = readTime();
            String word = nextWord();
            // The place is read before the verb is checked, so it is consumed on both paths.
            String place = nextWord();
            if (word.equals(context.getString(R.string.go_to))) {
                DataStore.getInstance().addScheduleEvent(new Task(place + AppConstants.spacer + nextWord(), time));
                return 0;
            } else if (!word.equals(context.getString(R.string.at))) {
                return 2;
            }
            String account = nextWord();
            String item = nextWord();
            // A transfer item is followed by the target account, and any other item reads no extra
            // word.
            String target = item.contains(context.getString(R.string.transfer)) ? nextWord() : null;
            // Truncated to two decimals, as WalletFragment rounds a typed balance.
            BigDecimal amount = new BigDecimal(readNumber(R.string.money_unit_text)).setScale(2, BigDecimal.ROUND_DOWN);
            // A transfer writes two events: a minus on the source that names the target, and a
            // plus on the target that names the source. Otherwise the sign depends on whether the
            // item contains the income word.
            if (target == null) {
                String sign = item.contains(context.getString(R.string.income)) ? "+" : "-";
                DataStore.getInstance().addWalletEvent(new Transaction(place, account, sign, "", item, time, amount, ""));
            } else {
                DataStore.getInstance().addWalletEvent(new Transaction(place, account, "-", target, item, time, amount, ""));
                DataStore.getInstance().addWalletEvent(new Transaction(place, target, "+", account, item, time, amount, ""));
            }
            return 1;
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            return 2;
        }
    }

    private String nextWord() {
        return words.get(next++);
    }

    /**
     * The digits picked before the given word, which is consumed too. Example: "2", "5", "date"
     * reads "25".
     */
    private String readNumber(int endWord) {
        StringBuilder builder = new StringBuilder();
        String end = context.getString(endWord);
        // If the end word never comes, nextWord runs past the list and the note fails. With no
        // digits before the end word the result is empty, and the parse that follows fails.
        for (String word = nextWord(); !word.equals(end); word = nextWord()) {
            builder.append(word);
        }
        return builder.toString();
    }

    /**
     * Position of word among the strings, or IllegalArgumentException when it is none of them.
     */
    private int indexOf(String word, int... strings) {
        for (int i = 0; i < strings.length; i++) {
            if (word.equals(context.getString(strings[i]))) return i;
        }
        throw new IllegalArgumentException(word);
    }

    private long readTime() {
        Calendar calendar = Calendar.getInstance();
        String word = nextWord();
        // now keeps the current seconds and milliseconds, while every other form goes through
        // readClock, whose times have both at zero.
        if (word.equals(context.getString(R.string.now))) {
            return calendar.getTimeInMillis();
        }
        if (word.equals(context.getString(R.string.custom_time))) {
            word = nextWord();
            if (word.equals(context.getString(R.string.xxxx_xx_xx))) {
                return readClock(Integer.parseInt(readNumber(R.string.year)),
                        Integer.parseInt(readNumber(R.string.month)), Integer.parseInt(readNumber(R.string.date)));
            }
            int offset = indexOf(word, R.string.this_month, R.string.next_month, R.string.the_month_after_next,
                    R.string.this_week, R.string.next_week, R.string.the_week_after_next);
            if (offset < 3) {
                // Day 1 is set before the month shift so the shift never lands on a day the target
                // month lacks. Only the year and month are kept, and the date comes from the next
                // words.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.MONTH, offset);
                return readClock(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                        Integer.parseInt(readNumber(R.string.date)));
            }
            // Weeks run from Sunday to Saturday.
            int weekday = indexOf(nextWord(), R.string.sunday, R.string.monday, R.string.tuesday,
                    R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday);
            // Example: on a Wednesday (DAY_OF_WEEK 4), next week (offset 4) and Monday (weekday 1)
            // add 7 + 1 + 1 - 4 = 5 days. this week with an earlier weekday gives a negative
            // shift, to a day already passed.
            calendar.add(Calendar.DATE, (offset - 3) * 7 + weekday + Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        } else {
            // today, tomorrow and the day after tomorrow add 0, 1 or 2 days, and any other word
            // fails the note.
            calendar.add(Calendar.DATE, indexOf(word, R.string.today, R.string.tomorrow, R.string.the_day_after_tomorrow));
        }
        return readClock(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The given day at the hour and minute read next.
     */
    private long readClock(int year, int month, int date) {
        // The minute is whatever digits come before the minute word, and toTimestamp refuses a
        // value such as 75.
        return TimeUtil.toTimestamp(year, month, date, readHour(), Integer.parseInt(readNumber(R.string.minute)));
    }

    /**
     * A part of the day and an hour word: forenoon 6 to 11, before dawn 0 to 5, afternoon 12 to
     * 17, evening 18 to 23.
     */
    private int readHour() {
        int period = indexOf(nextWord(), R.string.forenoon, R.string.before_dawn, R.string.afternoon, R.string.evening);
        String hour = nextWord();
        // Example: evening with the eleven o'clock word gives 18 + 5 = 23. An hour word outside
        // the period's list fails the note.
        if (period == 1) {
            return indexOf(hour, R.string.zerooclock, R.string.oneoclock, R.string.twooclock,
                    R.string.threeoclock, R.string.fouroclock, R.string.fiveoclock);
        } else if (period == 2) {
            return 12 + indexOf(hour, R.string.twelveoclock, R.string.oneoclock, R.string.twooclock,
                    R.string.threeoclock, R.string.fouroclock, R.string.fiveoclock);
        }
        return (period == 0 ? 6 : 18) + indexOf(hour, R.string.sixoclock, R.string.sevenoclock,
                R.string.eightoclock, R.string.nineoclock, R.string.tenoclock, R.string.elevenoclock);
    }
}
