package com.zennofen.quicknotes;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zennofen.quicknotes.activity.MainActivity;
import com.zennofen.quicknotes.database.DataStore;
import com.zennofen.quicknotes.model.Task;
import com.zennofen.quicknotes.settings.HomeFragment;
import com.zennofen.quicknotes.settings.ScheduleFragment;
import com.zennofen.quicknotes.settings.SettingsFragment;
import com.zennofen.quicknotes.settings.WalletFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsFourPagesAndTabsSwitchThem() {
        MainActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        Class<?>[] pages = {HomeFragment.class, ScheduleFragment.class, WalletFragment.class, SettingsFragment.class};
        for (int i = 0; i < 4; i++) {
            Fragment page = (Fragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            assertTrue(pages[i].isInstance(page));
            assertTrue(page.isAdded());
        }
        int[] tabs = {R.id.homepage_button, R.id.schedule_button, R.id.wallet_button, R.id.me_button};
        StringBuilder screen = new StringBuilder("First screen: toolbar \"" + activity.getSupportActionBar().getTitle() + "\", pages");
        for (int i = 0; i < 4; i++) {
            screen.append(' ').append(pages[i].getSimpleName());
        }
        screen.append(", tabs");
        for (int tab : tabs) {
            screen.append(' ').append(((TextView) activity.findViewById(tab)).getText());
        }
        System.out.println(screen);
        assertEquals(0, pager.getCurrentItem());
        for (int j = 0; j < 4; j++) {
            assertEquals(j == 0 ? 1f : 0f, activity.findViewById(tabs[j]).getAlpha(), 0f);
        }
        for (int i = 3; i >= 0; i--) {
            tap(activity.findViewById(tabs[i]));
            assertEquals(i, pager.getCurrentItem());
            for (int j = 0; j < 4; j++) {
                assertEquals(i == j ? 1f : 0f, activity.findViewById(tabs[j]).getAlpha(), 0f);
            }
        }
        // a swipe crossfades the tabs with the pager and lands on the next page
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        assertEquals(0.4f, activity.findViewById(R.id.homepage_button).getAlpha(), 0.01f);
        assertEquals(0.6f, activity.findViewById(R.id.schedule_button).getAlpha(), 0.01f);
        pager.endFakeDrag();
        idle();
        assertEquals(1, pager.getCurrentItem());

        // a tap on the Schedule tab while it shows scrolls its list to the top
        for (int i = 0; i < 30; i++) {
            DataStore.getInstance().addScheduleEvent(new Task("task " + i, System.currentTimeMillis() + 3600000L * (i + 1)));
        }
        activity.getScheduleFragment().reload(true, true);
        RecyclerView list = activity.getScheduleFragment().getView().findViewById(R.id.schedule_recycler_view);
        list.scrollToPosition(25);
        idle();
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        tap(activity.findViewById(R.id.schedule_button));
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }
}
