/*
 * Exercises the home screen's word wheel from end to end. pick drives the MagicButton by reading
 * its private sectors and touching the sector of each word. The tests then check the wheel's line,
 * the toasts, the lists and the store, and lastTask finds the newest stored task by sequence. The
 * last test calls NoteSaver directly to cover each time form, exact due times and the notes it
 * must refuse. The wallet assertions assume the wallet balance is 0 before the first note.
 */
package com.zennofen.quicknotes;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zennofen.quicknotes.activity.MainActivity;
import com.zennofen.quicknotes.database.DataStore;
import com.zennofen.quicknotes.model.Task;
import com.zennofen.quicknotes.model.Transaction;
import com.zennofen.quicknotes.util.NoteSaver;
import com.zennofen.quicknotes.view.MagicButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class HomeTest extends AppTest {

    /**
     * Opens the wheel with a tap on its centre, then taps the sector of each word: a string id or
     * a digit.
     */
    private static void pick(MagicButton wheel, Object... words) throws ReflectiveOperationException {
        // A closed wheel is first opened by a touch at its centre; an open one is not touched
        // there.
        if (!(Boolean) field(wheel, "active")) {
            touch(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 2f);
        }
        for (String word : words(words)) {
            // Read again for each word, since each pick moves the wheel to a new level with new
            // sectors.
            List<?> sectors = (List<?>) field(wheel, "sectors");
            int count = (Integer) field(wheel, "sectorCount");
            boolean found = false;
            // Only the first sectorCount entries are searched, and the first sector whose text
            // equals the word is touched.
            for (int i = 0; i < count && !found; i++) {
                Object sector = sectors.get(i);
                if (word.equals(field(sector, "text"))) {
                    // textX and textY are offsets from the centre, so the touch lands on the
                    // word's label.
                    touch(wheel, wheel.getWidth() / 2f + (Float) field(sector, "textX"), wheel.getHeight() / 2f + (Float) field(sector, "textY"));
                    found = true;
                }
            }
            if (!found) fail("no sector " + word);
        }
    }

    private static List<String> words(Object... words) {
        List<String> result = new ArrayList<>();
        for (Object word : words) {
            // Integers are string resource ids and are turned into their text, while digits such
            // as "3" and "." pass as they are.
            result.add(word instanceof Integer ? text((Integer) word) : (String) word);
        }
        return result;
    }

    /**
     * Today plus dayOffset days at hour:minute, with zero seconds and milliseconds to match the
     * times NoteSaver stores.
     */
    private static long at(int dayOffset, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, dayOffset);
        return at(calendar, hour, minute);
    }

    private static long at(Calendar calendar, int hour, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static Task lastTask() {
        List<Task> tasks = new ArrayList<>();
        DataStore.getInstance().loadScheduleEvents(tasks);
        // The highest sequence is the newest row, and an empty store throws here.
        Task last = tasks.get(0);
        for (Task task : tasks) {
            if (task.getSequence() > last.getSequence()) last = task;
        }
        return last;
    }

    @Test
    public void scheduleNoteIsSavedAndListed() throws Exception {
        MainActivity activity = launch();
        MagicButton wheel = activity.findViewById(R.id.magic_button);
        TextView line = activity.findViewById(R.id.homepage_text_view);
        pick(wheel, R.string.tomorrow, R.string.forenoon, R.string.nineoclock, "3", "0", R.string.minute);
        // With these resources, the picked words show on the line as English text joined by
        // spaces.
        assertEquals("tomorrow forenoon 9 o'clock 30 minute", line.getText().toString());
        // The event words complete the note, which is saved at once and closes the wheel.
        pick(wheel, R.string.go_to, R.string.library, R.string.readbook);
        assertEquals(text(R.string.save_successfully), toast());
        assertFalse((Boolean) field(wheel, "active"));
        Task task = lastTask();
        assertEquals("library reading", task.getName());
        assertEquals(at(1, 9, 30), task.getDueTime());
        RecyclerView list = activity.findViewById(R.id.schedule_recycler_view);
        // rows binds every row, so the new task is found even when it is off screen.
        assertTrue(rows(list, R.id.task_name).contains("library reading"));
    }

    @Test
    public void walletNotesChangeBalancesAndBadNotesSaveNothing() throws Exception {
        MainActivity activity = launch();
        MagicButton wheel = activity.findViewById(R.id.magic_button);
        // Spending 25.5 from a wallet at 0 leaves -25.50, with two decimals from NoteSaver's
        // setScale(2).
        pick(wheel, R.string.today, R.string.evening, R.string.sevenoclock, "0", R.string.minute,
                R.string.at, R.string.restaurant, R.string.wallet, R.string.eatingcost, "2", "5", ".", "5", R.string.money_unit_text);
        assertEquals(text(R.string.save_successfully), toast());
        assertEquals(new BigDecimal("-25.50"), balance("wallet"));
        // Income of 100 brings -25.50 to 74.50.
        pick(wheel, R.string.now, R.string.at, R.string.company, R.string.wallet, R.string.sal_income, "1", "0", "0", R.string.money_unit_text);
        assertEquals(new BigDecimal("74.50"), balance("wallet"));
        RecyclerView list = activity.findViewById(R.id.wallet_account_recycler_view);
        // The name and balance columns are read row by row, and the balance on the wallet row is
        // compared.
        assertEquals("74.50", rows(list, R.id.account_balance).get(rows(list, R.id.account_name).indexOf("wallet")));

        // a transfer writes the event on both accounts, the pair that deleting finds
        pick(wheel, R.string.now, R.string.at, R.string.home, R.string.wallet, R.string.transfer, R.string.bankcard, "1", "0", R.string.money_unit_text);
        // A transfer of 10 moves money out of the wallet and into bank card.
        assertEquals(new BigDecimal("64.50"), balance("wallet"));
        assertEquals(new BigDecimal("10.00"), balance("bank card"));
        List<Transaction> events = new ArrayList<>();
        DataStore.getInstance().loadWalletEvents(events, "bank card", 20);
        assertEquals("+", events.get(0).getSign());
        assertEquals("wallet", events.get(0).getTargetAccount());
        DataStore.getInstance().deleteWalletEvent(events.get(0));
        // Deleting only the bank card event also returns the 10 to the wallet.
        assertEquals(new BigDecimal("74.50"), balance("wallet"));

        // an amount that is not a number and an impossible date save nothing
        pick(wheel, R.string.now, R.string.at, R.string.home, R.string.wallet, R.string.buycost, "1", ".", "2", ".", "3", R.string.money_unit_text);
        // 1.2.3 is not a decimal, so BigDecimal throws and NoteSaver reports failure.
        assertEquals(text(R.string.save_failed), toast());
        pick(wheel, R.string.custom_time, R.string.xxxx_xx_xx, "2", "0", "2", "7", R.string.year, "2", R.string.month,
                "3", "1", R.string.date, R.string.forenoon, R.string.sixoclock, "0", R.string.minute, R.string.go_to, R.string.home, R.string.meeting);
        // 31 February 2027 does not exist, so toTimestamp refuses it and no task is stored.
        assertEquals(text(R.string.save_failed), toast());
        assertEquals(new BigDecimal("74.50"), balance("wallet"));
    }

    @Test
    public void undoDropsOneWordAndResetClearsTheLine() throws Exception {
        MainActivity activity = launch();
        MagicButton wheel = activity.findViewById(R.id.magic_button);
        TextView line = activity.findViewById(R.id.homepage_text_view);
        // Undo removes afternoon, so the line reads today and evening can take its place.
        pick(wheel, R.string.today, R.string.afternoon);
        tap(activity.findViewById(R.id.undo));
        assertEquals("today", line.getText().toString());
        pick(wheel, R.string.evening, R.string.eightoclock);
        assertEquals("today evening 8 o'clock", line.getText().toString());
        tap(activity.findViewById(R.id.reset));
        // Reset empties the line and closes the wheel, and the next pick opens the wheel again
        // from its centre.
        assertEquals("", line.getText().toString());
        assertFalse((Boolean) field(wheel, "active"));
        pick(wheel, R.string.now);
        assertEquals("now", line.getText().toString());
    }

    @Test
    public void noteSaverReadsEachTimeFormAndRefusesBadNotes() {
        NoteSaver saver = new NoteSaver(RuntimeEnvironment.getApplication());
        Object[] event = {R.string.go_to, R.string.home, R.string.meeting};
        // Each note is a time form followed by the go_to event words. Expected times: the day
        // after tomorrow at 0:05, today at 12:00 and at 17:59 (the afternoon hours start at
        // twelve), today at 23:01, 29 February 2028 at 6:00 in a leap year, the 15th of next month
        // at 10:00, and next week's Monday at 1:00.
        Object[][] notes = {
                {R.string.the_day_after_tomorrow, R.string.before_dawn, R.string.zerooclock, "5", R.string.minute},
                {R.string.today, R.string.afternoon, R.string.twelveoclock, "0", R.string.minute},
                {R.string.today, R.string.afternoon, R.string.fiveoclock, "5", "9", R.string.minute},
                {R.string.today, R.string.evening, R.string.elevenoclock, "1", R.string.minute},
                {R.string.custom_time, R.string.xxxx_xx_xx, "2", "0", "2", "8", R.string.year, "0", "2", R.string.month,
                        "2", "9", R.string.date, R.string.forenoon, R.string.sixoclock, "0", R.string.minute},
                {R.string.custom_time, R.string.next_month, "1", "5", R.string.date, R.string.forenoon, R.string.tenoclock, "0", R.string.minute},
                {R.string.custom_time, R.string.next_week, R.string.monday, R.string.before_dawn, R.string.oneoclock, "0", R.string.minute},
        };
        Calendar nextMonth = Calendar.getInstance();
        // Day 1 is set before the month shift, as NoteSaver does, so the 15th of next month is
        // reached from any day of this one.
        nextMonth.set(Calendar.DAY_OF_MONTH, 1);
        nextMonth.add(Calendar.MONTH, 1);
        nextMonth.set(Calendar.DAY_OF_MONTH, 15);
        // This is the week formula with next week (offset 4) and Monday (weekday 1): 7 + 1 +
        // Calendar.SUNDAY - today equals 7 + MONDAY - today.
        int toMonday = 7 + Calendar.MONDAY - Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        Calendar leapDay = Calendar.getInstance();
        leapDay.set(2028, Calendar.FEBRUARY, 29);
        long[] expected = {at(2, 0, 5), at(0, 12, 0), at(0, 17, 59), at(0, 23, 1), at(leapDay, 6, 0),
                at(nextMonth, 10, 0), at(toMonday, 1, 0)};
        for (int i = 0; i < notes.length; i++) {
            List<String> words = words(notes[i]);
            words.addAll(words(event));
            assertEquals(0, saver.save(words));
            assertEquals("note " + i, expected[i], lastTask().getDueTime());
        }
        long before = System.currentTimeMillis();
        assertEquals(0, saver.save(words(R.string.now, R.string.go_to, R.string.home, R.string.meeting)));
        // now keeps the current time to the millisecond, so only a lower bound can be checked.
        assertTrue(lastTask().getDueTime() >= before);

        int last = lastTask().getSequence();
        // The bad notes are month 13, an empty month, the 32nd of this month and minute 75. The
        // appended forenoon, six o'clock, 0, minute completes the clocks of the first three notes,
        // while the fourth fails before reaching them.
        Object[][] bad = {
                {R.string.custom_time, R.string.xxxx_xx_xx, "2", "0", "2", "7", R.string.year, "1", "3", R.string.month, "1", R.string.date},
                {R.string.custom_time, R.string.xxxx_xx_xx, "2", "0", "2", "7", R.string.year, R.string.month, "1", R.string.date},
                {R.string.custom_time, R.string.this_month, "3", "2", R.string.date},
                {R.string.today, R.string.forenoon, R.string.sixoclock, "7", "5", R.string.minute},
        };
        for (Object[] note : bad) {
            List<String> words = words(note);
            words.addAll(words(R.string.forenoon, R.string.sixoclock, "0", R.string.minute));
            words.addAll(words(event));
            assertEquals(2, saver.save(words));
        }
        // An unchanged newest sequence shows that no bad note stored a task.
        assertEquals(last, lastTask().getSequence());
        // An amount that is only a dot is not a number, so the wallet note fails.
        assertEquals(2, saver.save(words(R.string.now, R.string.at, R.string.home, R.string.wallet, R.string.income, ".", R.string.money_unit_text)));
        BigDecimal balance = balance("wallet");
        assertEquals(1, saver.save(words(R.string.now, R.string.at, R.string.home, R.string.wallet, R.string.income, "1", ".", "2", "3", "9", R.string.money_unit_text)));
        // 1.239 is truncated to 1.23, not rounded.
        assertEquals(balance.add(new BigDecimal("1.23")), balance("wallet"));
    }
}
