package com.zennofen.quicknotes;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zennofen.quicknotes.activity.MainActivity;
import com.zennofen.quicknotes.database.DataStore;
import com.zennofen.quicknotes.model.Account;
import com.zennofen.quicknotes.model.Task;
import com.zennofen.quicknotes.model.Transaction;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Its own class: backup and restore copy the database file of the app that DataStore opened
 * first, the one of this JVM's first test.
 */
public class SettingsDataTest extends AppTest {

    @Test
    public void cleanupBackupRestoreAndAbout() throws Exception {
        DataStore store = DataStore.getInstance();
        store.addScheduleEvent(new Task("completed", System.currentTimeMillis(), 0, false, false, true));
        store.addWalletEvent(new Transaction("", "Alipay", "+", "", "income", 1, new BigDecimal("9.00"), ""));
        MainActivity activity = launch();
        tap(activity.findViewById(R.id.me_button));
        View backup = activity.findViewById(R.id.backup_data);
        View restore = activity.findViewById(R.id.restore_data);
        assertEquals(View.GONE, backup.getVisibility());
        assertEquals(View.GONE, restore.getVisibility());

        // restore with no backup says so
        tap(restore);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.backup_data_is_not_exists), toast());

        tap(backup);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.backup_data_successful), toast());

        tap(activity.findViewById(R.id.cleanup_data));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.cleanup_data_successful), toast());
        List<Transaction> events = new ArrayList<>();
        assertTrue(!store.loadWalletEvents(events, "Alipay", 20) && events.isEmpty());
        List<Account> accounts = new ArrayList<>();
        store.loadWalletAccounts(accounts);
        assertEquals(new BigDecimal("9.00"), accounts.get(1).getSignedBalance());

        tap(restore);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.restore_data_successful), toast());
        store.loadWalletEvents(events, "Alipay", 20);
        assertEquals(1, events.size());

        tap(activity.findViewById(R.id.about_quicknotes));
        TextView title = dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("About QuickNotes version 1.0", title.getText().toString());
        press(DialogInterface.BUTTON_NEUTRAL);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https", intent.getData().getScheme());
    }
}
