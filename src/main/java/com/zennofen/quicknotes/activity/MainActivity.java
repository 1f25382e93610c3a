/*
 * Shows four fragment pages in a ViewPager that a row of four bottom tab buttons switches between,
 * and offers a dialog for recording a timed task. initView builds the pages, makes the tab buttons
 * fade in and out as the pages scroll, and creates the click listener before the buttons are
 * looked up, because findTabButton attaches that listener at lookup time. selectTab jumps to a
 * page and sets each button's alpha. showRecordDialog uses five NumberPickers to build a
 * timestamp. It stores a Task through DataStore and asks the schedule page to reload.
 */
package com.zennofen.quicknotes.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.zennofen.quicknotes.R;
import com.zennofen.quicknotes.adapter.MainPagerAdapter;
import com.zennofen.quicknotes.database.DataStore;
import com.zennofen.quicknotes.model.Task;
import com.zennofen.quicknotes.settings.HomeFragment;
import com.zennofen.quicknotes.settings.ScheduleFragment;
import com.zennofen.quicknotes.settings.SettingsFragment;
import com.zennofen.quicknotes.settings.WalletFragment;
import android.support.v4.view.ViewPager;
import com.zennofen.quicknotes.util.TimeUtil;
import com.zennofen.quicknotes.util.ToastUtils;
import com.zennofen.quicknotes.view.BottomImageButton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private ViewPager viewPager;

    private HomeFragment homeFragment;
    private ScheduleFragment scheduleFragment;
    private WalletFragment walletFragment;

    private View.OnClickListener tabClickListener;
    private BottomImageButton[] tabButtons;

    private DataStore dataRepository;

    /**
     * The listener is attached here, so this is called only after tabClickListener has been
     * assigned; called earlier, it would attach null.
     */
    private BottomImageButton findTabButton(int id) {
        final BottomImageButton btn = findViewById(id);
        btn.setOnClickListener(tabClickListener);
        return btn;
    }

    /**
     * Jumps without animation and shows only the chosen button (alpha 1, the rest 0). Returns
     * false, changing nothing, when that page is already showing, so a caller can tell a repeated
     * tap apart.
     */
    private boolean selectTab(int position) {
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, false);
            for (int i = 0; i < tabButtons.length; ++i) {
                tabButtons[i].setAlpha(i == position ? 1f : 0f);
            }
            return true;
        }
        return false;
    }

    /**
     * 初始化视图及配置项
     */
    private void initView() {
        // 配置toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // 配置viewPager
        viewPager = findViewById(R.id.viewpager);
        // With four pages, a limit of 3 on each side keeps every page alive, so switching tabs
        // never destroys a fragment.
        viewPager.setOffscreenPageLimit(3);
        final List<Fragment> fragmentList = new ArrayList<>();
        // The list order fixes the page positions 0 to 3, which must match the order of tabButtons
        // and the indexes used by selectTab. The fields keep references for the getters and for
        // the schedule reload.
        fragmentList.add(homeFragment = new HomeFragment());
        fragmentList.add(scheduleFragment = new ScheduleFragment());
        fragmentList.add(walletFragment = new WalletFragment());
        fragmentList.add(new SettingsFragment());
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragmentList));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // i is the left-hand page and v the offset from 0 to 1. Halfway from page 1 to
                // page 2 (v = 0.5), both buttons get alpha 0.5. The guard stops i + 1 from going
                // past the last button when i is page 3.
                tabButtons[i].setAlpha(1f - v);
                if (i + 1 != tabButtons.length) {
                    tabButtons[i + 1].setAlpha(v);
                }
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // 配置底部标签按钮
        tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.homepage_button:
                        selectTab(0);
                        break;
                    case R.id.schedule_button:
                        // A tap on the schedule tab while it is already showing scrolls its list
                        // back to the top instead.
                        if (!selectTab(1)) {
                            scheduleFragment.scrollToPosition(0);
                        }
                        break;
                    case R.id.wallet_button:
                        selectTab(2);
                        break;
                    case R.id.me_button:
                        selectTab(3);
                        break;
                    default:
                        break;
                }
            }
        };
        // The array order must match the page order, because alpha is set by page index.
        tabButtons = new BottomImageButton[]{findTabButton(R.id.homepage_button),
                findTabButton(R.id.schedule_button), findTabButton(R.id.wallet_button),
                findTabButton(R.id.me_button)};
        // On first start the pager is already on page 0, so this returns false without touching
        // any button alpha.
        selectTab(0);
        // 配置dataStore
        dataRepository = DataStore.getInstance();
    }

    /**
     * Builds and shows a dialog with a text box and pickers for year, month, day, hour and minute,
     * set to the current time. Confirming with non-empty text saves a Task at the picked time.
     */
    private void showRecordDialog() {

        final View dialogContent =
                View.inflate(this, R.layout.layout_record_an_idea, null);
        final EditText editText = dialogContent.findViewById(R.id.edit_text);
        final NumberPicker[] pickers = {
                dialogContent.findViewById(R.id.year_picker), // 0
                dialogContent.findViewById(R.id.month_picker), // 1
                dialogContent.findViewById(R.id.date_picker), // 2
                dialogContent.findViewById(R.id.hour_picker), // 3
                dialogContent.findViewById(R.id.minute_picker) // 4
        };
        pickers[0].setMinValue(1900);
        pickers[0].setMaxValue(2099);
        pickers[1].setMinValue(1);
        pickers[1].setMaxValue(12);
        pickers[2].setMinValue(1);
        // The day range starts at 31 and is narrowed to the real month length once year and month
        // are known.
        pickers[2].setMaxValue(31);
        pickers[3].setMinValue(0);
        pickers[3].setMaxValue(23);
        pickers[4].setMinValue(0);
        pickers[4].setMaxValue(59);
        final NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads single digits, so 5 becomes "05" and 12 stays "12". Only the hour and
                // minute pickers use it.
                return value < 10 ? "0" + value : "" + value;
            }
        };
        pickers[3].setFormatter(formatter);
        pickers[4].setFormatter(formatter);
        final NumberPicker.OnValueChangeListener valueChangeListener =
                new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // The year and month cases fall through on purpose: they first reset the
                        // day maximum to that month's length, which clamps a day that is too
                        // large, and then refresh the date hint as the date case does. Hour and
                        // minute changes match no case and leave the hint as it is.
                        switch (picker.getId()) {
                            case R.id.year_picker:
                            case R.id.month_picker:
                                pickers[2].setMaxValue(
                                        TimeUtil.getDaysInMonth(pickers[0].getValue(), pickers[1].getValue()));
                            case R.id.date_picker:
                                editText.setHint(TimeUtil.formatDate(pickers[0].getValue(),
                                        pickers[1].getValue(), pickers[2].getValue()));
                                break;
                        }
                    }
                };
        // The array is read in the same index order as pickers: year, month, day, hour, minute.
        final int[] initPickerValue = TimeUtil.toDateFields(System.currentTimeMillis());
        // If the field lookup fails, the exception skips the whole loop, so no picker gets its
        // starting value or listener, and only the ranges set above apply.
        try {
            // 通过反射获取NumberPicker对象的mInputText字段
            final Field mInputText = NumberPicker.class.getDeclaredField("mInputText");
            mInputText.setAccessible(true);
            final InputFilter[] nullFilters = new InputFilter[0];
            for (int i = 0; i < pickers.length; ++i) {
                // 清空输入框的输入过滤器
                ((EditText) mInputText.get(pickers[i])).setFilters(nullFilters);
                // 禁用NumberPicker获得焦点
                pickers[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                // The day value is set while its maximum is still 31, and the line after the loop
                // narrows it to the real month length.
                pickers[i].setValue(initPickerValue[i]);
                pickers[i].setOnValueChangedListener(valueChangeListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The change listener has not run during setup, so the day range and the hint are set here
        // by hand.
        pickers[2].setMaxValue(TimeUtil.getDaysInMonth(pickers[0].getValue(), pickers[1].getValue()));
        editText.setHint(TimeUtil.formatDate(pickers[0].getValue(), pickers[1].getValue(), pickers[2].getValue()));

        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.record_an_idea))
                .setView(dialogContent)
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String event = editText.getText().toString();
                        // Empty text saves nothing, and the dialog still closes. The date hint is
                        // not text, so it is never saved as the event.
                        if (event.length() != 0) {
                            final long timestamp = TimeUtil.toTimestamp(
                                    pickers[0].getValue(), pickers[1].getValue(), pickers[2].getValue(),
                                    pickers[3].getValue(), pickers[4].getValue());
                            final Task scheduledEvent = new Task(event, timestamp);
                            dataRepository.addScheduleEvent(scheduledEvent);
                            ToastUtils.show(getString(R.string.save_successfully));
                            // Reloads the schedule page so that the new task shows up there.
                            scheduleFragment.reload(true, true);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .setNeutralButton(getString(R.string.now), null)
                .create();
        final Window window = dialog.getWindow();
        if (window != null) {
            // Asks for the keyboard to be open when the dialog appears, so the user can type the
            // idea straight away.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // AlertDialog creates its buttons only on show(), so getButton below must come after this
        // call.
        dialog.show();
        // 这里手动设置按钮的点击事件，是为了避免dialog直接消失
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int[] initPickerValue =
                                TimeUtil.toDateFields(System.currentTimeMillis());
                        for (int i = 0; i < pickers.length; ++i) {
                            pickers[i].setValue(initPickerValue[i]);
                        }
                        // setValue does not run the change listener, so the date range and hint
                        // are refreshed by hand. The date is set again once the range fits this
                        // month, since the old range may have cut it short.
                        pickers[2].setMaxValue(TimeUtil.getDaysInMonth(pickers[0].getValue(), pickers[1].getValue()));
                        pickers[2].setValue(initPickerValue[2]);
                        editText.setHint(TimeUtil.formatDate(pickers[0].getValue(), pickers[1].getValue(), pickers[2].getValue()));
                    }
                });
    }

    /**
     * These return the fragments built in initView; they are null until onCreate has run.
     */
    public HomeFragment getHomeFragment() {
        return homeFragment;
    }

    public ScheduleFragment getScheduleFragment() {
        return scheduleFragment;
    }

    public WalletFragment getWalletFragment() {
        return walletFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks up its views.
        setContentView(R.layout.activity_main);
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            // Only the record action is handled here; every other item goes to the superclass.
            case R.id.action_record_an_idea:
                showRecordDialog();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }
}
