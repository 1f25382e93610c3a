package com.zennofen.quicknotes;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.zennofen.quicknotes.activity.MainActivity;
import com.zennofen.quicknotes.database.DataStore;
import com.zennofen.quicknotes.model.Account;
import com.zennofen.quicknotes.model.DateGroup;
import com.zennofen.quicknotes.model.Node;
import com.zennofen.quicknotes.model.Task;
import com.zennofen.quicknotes.model.Transaction;
import com.zennofen.quicknotes.util.AccountUtils;
import com.zennofen.quicknotes.view.Remind;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScheduleTest extends AppTest {
    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;

    private static List<Task> tasks(MainActivity activity) throws ReflectiveOperationException {
        @SuppressWarnings("unchecked")
        List<Task> tasks = (List<Task>) field(activity.getScheduleFragment(), "tasks");
        return tasks;
    }

    private static Task find(List<Task> tasks, String name) {
        for (Task task : tasks) {
            if (task.getName().equals(name)) return task;
        }
        return null;
    }

    private static int count(String sql) throws ReflectiveOperationException {
        SQLiteDatabase db = ((SQLiteOpenHelper) field(DataStore.getInstance(), "helper")).getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        c.moveToNext();
        int result = c.getInt(0);
        c.close();
        return result;
    }

    @Test
    public void recordDialogSavesTaskIntoItsSection() throws Exception {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_record_an_idea);
        idle();
        EditText input = dialog().findViewById(R.id.edit_text);
        NumberPicker year = dialog().findViewById(R.id.year_picker);
        NumberPicker month = dialog().findViewById(R.id.month_picker);
        NumberPicker date = dialog().findViewById(R.id.date_picker);
        NumberPicker hour = dialog().findViewById(R.id.hour_picker);
        NumberPicker minute = dialog().findViewById(R.id.minute_picker);

        // year and month narrow the dates and the hint shows the date
        year.setValue(2028);
        month.setValue(2);
        shadowOf(month).getOnValueChangeListener().onValueChange(month, 1, 2);
        assertEquals(29, date.getMaxValue());
        assertEquals("2028-02-" + String.format("%02d", date.getValue()), input.getHint().toString());
        year.setValue(2027);
        shadowOf(year).getOnValueChangeListener().onValueChange(year, 2028, 2027);
        assertEquals(28, date.getMaxValue());

        // "now" puts the pickers back to the current time
        press(DialogInterface.BUTTON_NEUTRAL);
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR), year.getValue());
        assertEquals(now.get(Calendar.MONTH) + 1, month.getValue());
        assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), date.getMaxValue());
        assertEquals(now.get(Calendar.DAY_OF_MONTH), date.getValue());

        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(System.currentTimeMillis() + 2 * DAY + HOUR);
        year.setValue(due.get(Calendar.YEAR));
        month.setValue(due.get(Calendar.MONTH) + 1);
        date.setValue(due.get(Calendar.DAY_OF_MONTH));
        hour.setValue(due.get(Calendar.HOUR_OF_DAY));
        minute.setValue(due.get(Calendar.MINUTE));
        input.setText("write the report");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.save_successfully), toast());
        Task task = find(tasks(activity), "write the report");
        assertEquals(DateGroup.titleTheDayAfterTomorrow, task.getGroup().getLabel());
        RecyclerView list = activity.findViewById(R.id.schedule_recycler_view);
        assertTrue(rows(list, R.id.task_name).contains("write the report"));

        // a local time that a daylight-saving change skips still saves
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            shadowOf(activity).clickMenuItem(R.id.action_record_an_idea);
            idle();
            ((NumberPicker) dialog().findViewById(R.id.year_picker)).setValue(2027);
            ((NumberPicker) dialog().findViewById(R.id.month_picker)).setValue(3);
            ((NumberPicker) dialog().findViewById(R.id.date_picker)).setValue(28);
            ((NumberPicker) dialog().findViewById(R.id.hour_picker)).setValue(2);
            ((NumberPicker) dialog().findViewById(R.id.minute_picker)).setValue(30);
            ((EditText) dialog().findViewById(R.id.edit_text)).setText("set the clocks");
            press(DialogInterface.BUTTON_POSITIVE);
            assertEquals(text(R.string.save_successfully), toast());
            assertTrue(rows(list, R.id.task_name).contains("set the clocks"));
        } finally {
            TimeZone.setDefault(zone);
        }

        // empty text saves nothing
        int count = tasks(activity).size();
        shadowOf(activity).clickMenuItem(R.id.action_record_an_idea);
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        activity.getScheduleFragment().reload(true, true);
        assertEquals(count, tasks(activity).size());
    }

    @Test
    public void bellTogglesAndOverdueTasksLoseTheirReminder() throws Exception {
        DataStore.getInstance().addScheduleEvent(new Task("missed call", System.currentTimeMillis() - HOUR, 0, true, false, false));
        MainActivity activity = launch();
        tap(activity.findViewById(R.id.schedule_button));
        RecyclerView list = activity.findViewById(R.id.schedule_recycler_view);
        assertEquals(DateGroup.titleOutOfDate, tasks(activity).get(0).getGroup().getLabel());
        assertFalse(tasks(activity).get(0).isRemind());
        assertEquals(0, count("SELECT count(*) FROM table_schedule_event WHERE schedule_event_remind_checked=1"));

        Remind bell = row(list, 1).findViewById(R.id.task_remind);
        // a size changed and changed back gives the same outline, not both
        RectF before = new RectF();
        RectF after = new RectF();
        ((Path) field(bell, "uncheckedPath")).computeBounds(before, true);
        bell.layout(bell.getLeft(), bell.getTop(), bell.getLeft() + 2 * bell.getWidth(), bell.getTop() + 2 * bell.getHeight());
        bell.layout(bell.getLeft(), bell.getTop(), bell.getLeft() + bell.getWidth() / 2, bell.getTop() + bell.getHeight() / 2);
        ((Path) field(bell, "uncheckedPath")).computeBounds(after, true);
        assertEquals(before, after);
        Task task = tasks(activity).get(1);
        tap(bell);
        assertTrue((Boolean) field(bell, "checked"));
        List<Task> stored = new ArrayList<>();
        DataStore.getInstance().loadScheduleEvents(stored);
        assertTrue(find(stored, task.getName()).isRemind());
        tap(bell);
        assertFalse((Boolean) field(bell, "checked"));
        DataStore.getInstance().loadScheduleEvents(stored);
        assertFalse(find(stored, task.getName()).isRemind());
    }

    @Test
    public void sectionsFollowTheImportantFlagThenTheDueTime() {
        long now = System.currentTimeMillis();
        long[] offsets = {-HOUR, HOUR, DAY + HOUR, 2 * DAY - HOUR, 2 * DAY + HOUR, 3 * DAY + HOUR, 7 * DAY + HOUR,
                14 * DAY + HOUR, 30 * DAY + HOUR, 90 * DAY + HOUR};
        String[] labels = {DateGroup.titleOutOfDate, DateGroup.titleToday, DateGroup.titleTomorrow, DateGroup.titleTomorrow,
                DateGroup.titleTheDayAfterTomorrow, DateGroup.titleInSevenDays, DateGroup.titleInFourteenDays,
                DateGroup.titleInThirtyDays, DateGroup.titleInNinetyDays, DateGroup.titleInFuture};
        List<Task> tasks = new ArrayList<>();
        for (int i = offsets.length - 1; i >= 0; i--) {
            tasks.add(new Task(i, "task " + i, now + offsets[i], 0, false, false, false));
        }
        // the important flag, stored as importance_checked, sorts first whatever the due time
        tasks.add(new Task(20, "important", now + 400 * DAY, 0, false, true, false));
        AccountUtils.sortTasks(tasks);
        assertEquals("important", tasks.get(0).getName());
        assertEquals(DateGroup.titleImportantEvent, tasks.get(0).getGroup().getLabel());
        for (int i = 0; i < offsets.length; i++) {
            assertEquals("task " + i, tasks.get(i + 1).getName());
            assertEquals(labels[i], tasks.get(i + 1).getGroup().getLabel());
        }
        // the two tomorrow tasks make one section of two
        assertEquals(3, tasks.get(3).getGroup().getType());
        assertTrue(tasks.get(3).getGroup().isFirst() && !tasks.get(3).getGroup().isLast());
        assertTrue(tasks.get(4).getGroup().isLast());
        assertEquals(9, tasks.get(10).getGroup().getType());
    }

    @Test
    public void dataStoreDeletesPagesAndClearsRecords() throws Exception {
        DataStore store = DataStore.getInstance();
        store.addScheduleEvent(new Task("done task", System.currentTimeMillis() + DAY, 0, false, false, true));
        store.addScheduleEvent(new Task("open task", System.currentTimeMillis() + DAY));
        List<Task> tasks = new ArrayList<>();
        store.loadScheduleEvents(tasks);
        store.deleteScheduleEvent(find(tasks, "open task"));
        store.loadScheduleEvents(tasks);
        assertEquals(null, find(tasks, "open task"));
        assertEquals(Arrays.asList("wallet", "Alipay", "WeChat", "bank card", "credit", "someone").toString(),
                names(store.getNodesByIndex(17)));

        for (int i = 0; i < 20; i++) {
            store.addWalletEvent(new Transaction("", "someone", "-", "", "cost", i, new BigDecimal("1.00"), ""));
        }
        List<Transaction> events = new ArrayList<>();
        assertTrue(store.loadWalletEvents(events, "someone", 20));
        assertFalse(store.loadWalletEvents(events, "someone", 20));
        assertEquals(20, events.size());
        assertEquals(19, events.get(0).getTimestamp());

        assertEquals(1, count("SELECT count(*) FROM table_schedule_event WHERE schedule_event_is_complete=1"));
        store.clearTransientRecords();
        assertEquals(0, count("SELECT count(*) FROM table_wallet_event"));
        assertEquals(0, count("SELECT count(*) FROM table_schedule_event WHERE schedule_event_is_complete=1"));
        assertTrue(count("SELECT count(*) FROM table_schedule_event") > 0);
        List<Account> accounts = new ArrayList<>();
        store.loadWalletAccounts(accounts);
        assertEquals(new BigDecimal("-20.00"), accounts.get(5).getSignedBalance());
    }

    private static String names(List<Node> nodes) {
        List<String> names = new ArrayList<>();
        for (Node node : nodes) names.add(node.getText());
        return names.toString();
    }
}
