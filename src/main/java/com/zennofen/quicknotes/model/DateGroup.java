/*
 * Holds one item's section data for a grouped list: a label, a type, the item's position within
 * its section and the section's size, all set together through setValues. isFirst and isLast
 * answer from position and count. The static titles are read from string resources once, when the
 * class is first loaded, through the BaseApplication instance, so that instance must exist by
 * then.
 */
package com.zennofen.quicknotes.model;

import com.zennofen.quicknotes.R;
import com.zennofen.quicknotes.base.BaseApplication;

public class DateGroup {
    private String label;
    private int type;
    private int position;
    private int count;
    private static BaseApplication application = BaseApplication.getInstance();
    public static final String titleImportantEvent = application.getString(R.string.title_important_event);
    public static final String titleOutOfDate = application.getString(R.string.title_out_of_date);
    public static final String titleToday = application.getString(R.string.title_today);
    public static final String titleTomorrow = application.getString(R.string.title_tomorrow);
    public static final String titleTheDayAfterTomorrow = application.getString(R.string.title_the_day_after_tomorrow);
    public static final String titleInSevenDays = application.getString(R.string.title_in_seven_days);
    public static final String titleInFourteenDays = application.getString(R.string.title_in_fourteen_days);
    public static final String titleInThirtyDays = application.getString(R.string.title_in_thirty_days);
    public static final String titleInNinetyDays = application.getString(R.string.title_in_ninety_days);
    public static final String titleInFuture = application.getString(R.string.title_in_future);
    public static final String titleAsset = application.getString(R.string.title_asset);
    public static final String titleLiability = application.getString(R.string.title_liability);

    public void setValues(String label, int type, int position, int count) {
        this.label = label;
        this.type = type;
        this.position = position;
        this.count = count;
    }

    public boolean isFirst() {
        return position == 0;
    }

    /**
     * Before setValues runs, position and count are both 0, so isFirst is true and isLast is false
     * (0 against -1); with count 3, only position 2 is last.
     */
    public boolean isLast() {
        return position == count - 1;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }
}
