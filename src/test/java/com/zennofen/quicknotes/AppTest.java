/*
 * Base for Robolectric tests that run the real MainActivity and act on it through its views. Every
 * helper that causes work on the main thread ends with idle, because Robolectric's paused main
 * looper runs posted tasks only when asked. Assertions can then read views, dialogs, toasts and
 * the store directly, and field reads private members where no view shows the state.
 */
package com.zennofen.quicknotes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zennofen.quicknotes.activity.MainActivity;
import com.zennofen.quicknotes.database.DataStore;
import com.zennofen.quicknotes.model.Account;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does, from the manifest's launcher intent, and drives its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup runs create, start and resume and makes the activity visible.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected static void tap(View view) {
        view.performClick();
        idle();
    }

    protected static void touch(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // A down event and an up event at the same point, 50 ms apart, form a tap at view
        // coordinates x, y.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    protected static AlertDialog dialog() {
        // The cast fails if the latest dialog shown is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void press(int button) {
        // button is a DialogInterface button constant such as BUTTON_POSITIVE.
        tap(dialog().getButton(button));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Scrolls the row into view, as a user does before touching it.
     */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        // A position the list cannot lay out gives no holder, and this line then throws
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * What each row of the list shows in the given view, every row bound, on screen or not.
     */
    protected static List<String> rows(RecyclerView list, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder per position avoids recycling, so rows off screen are read as well. A
            // row without the given view, such as a footer, gives null.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView view = holder.itemView.findViewById(id);
            texts.add(view == null ? null : view.getText().toString());
        }
        return texts;
    }

    /**
     * The account's stored balance, negative for a liability.
     */
    protected static BigDecimal balance(String name) {
        List<Account> accounts = new ArrayList<>();
        DataStore.getInstance().loadWalletAccounts(accounts);
        for (Account account : accounts) {
            // The lookup is by exact name, and an unknown name fails the test.
            if (account.getName().equals(name)) return account.getSignedBalance();
        }
        throw new AssertionError(name);
    }

    protected static Object field(Object object, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the object's own class, not its superclasses.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
