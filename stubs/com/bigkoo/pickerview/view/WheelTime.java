// Stands in for pickerview's WheelTime (com.bigkoo.pickerview, not served): drives the WheelViews inside a view
// as year, month, day, hour, minute and second wheels (those whose flag in type is true, in that order), kept
// within a date range, and reads the picked time back as text in dateFormat.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.lib.WheelView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Wheels are taken in the order they sit in the view tree, not looked up by id, and gravity is
 * never used, whereas pickerview finds each wheel by its own id and sets that gravity on it.
 */
public class WheelTime {
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private static final int YEAR = 0;
    private static final int MONTH = 1;
    private static final int DAY = 2;
    private final WheelView[] wheels = new WheelView[6];
    /** The picked year, month (0-based), day, hour, minute and second. */
    private final int[] values = new int[6];
    private Calendar start = new GregorianCalendar(1900, 0, 1);
    private Calendar end = new GregorianCalendar(2100, 11, 31);

    public WheelTime(View view, boolean[] type, int gravity, int textSize) {
        List<WheelView> found = new ArrayList<>();
        collect(view, found);
        int next = 0;
        for (int field = 0; field < wheels.length; field++) {
            if (type[field] && next < found.size()) {
                WheelView wheel = found.get(next++);
                wheel.setTextSize(textSize * view.getResources().getDisplayMetrics().scaledDensity);
                final int f = field;
                wheel.setOnItemSelectedListener(index -> {
                    values[f] = min(f) + index;
                    refresh();
                });
                wheels[field] = wheel;
            }
        }
    }

    private static void collect(View view, List<WheelView> found) {
        if (view instanceof WheelView) {
            found.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private boolean atStart(int upTo) {
        return values[YEAR] == start.get(Calendar.YEAR)
                && (upTo == YEAR || values[MONTH] == start.get(Calendar.MONTH));
    }

    private boolean atEnd(int upTo) {
        return values[YEAR] == end.get(Calendar.YEAR)
                && (upTo == YEAR || values[MONTH] == end.get(Calendar.MONTH));
    }

    private int min(int field) {
        switch (field) {
            case YEAR:
                return start.get(Calendar.YEAR);
            case MONTH:
                return atStart(YEAR) ? start.get(Calendar.MONTH) : 0;
            case DAY:
                return atStart(MONTH) ? start.get(Calendar.DAY_OF_MONTH) : 1;
            default:
                return 0;
        }
    }

    private int max(int field) {
        switch (field) {
            case YEAR:
                return end.get(Calendar.YEAR);
            case MONTH:
                return atEnd(YEAR) ? end.get(Calendar.MONTH) : 11;
            case DAY:
                return atEnd(MONTH) ? end.get(Calendar.DAY_OF_MONTH)
                        : new GregorianCalendar(values[YEAR], values[MONTH], 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            default:
                return field == 3 ? 23 : 59;
        }
    }

    /** Keeps each value within the range the values before it allow, and shows the wheels' items again. */
    private void refresh() {
        for (int field = 0; field < wheels.length; field++) {
            values[field] = Math.max(min(field), Math.min(max(field), values[field]));
            if (wheels[field] != null) {
                List<Integer> items = new ArrayList<>();
                for (int v = min(field); v <= max(field); v++) {
                    items.add(field == MONTH ? v + 1 : v);
                }
                wheels[field].setItems(items);
                wheels[field].setCurrentItem(values[field] - min(field));
            }
        }
    }

    public void setRangDate(Calendar startDate, Calendar endDate) {
        start = startDate;
        end = endDate;
        refresh();
    }

    /** month is 0-based, as in Calendar. */
    public void setPicker(int year, int month, int day) {
        // Hours, minutes and seconds keep whatever values they had, whereas pickerview's
        // three-argument setPicker sets them to zero.
        values[YEAR] = year;
        values[MONTH] = month;
        values[DAY] = day;
        refresh();
    }

    /**
     * A null label is passed on to setLabel as it is, whereas pickerview puts its own default text
     * on that wheel.
     */
    public void setLabels(String year, String month, String day, String hours, String mins, String seconds) {
        String[] labels = {year, month, day, hours, mins, seconds};
        for (int field = 0; field < wheels.length; field++) {
            if (wheels[field] != null) {
                wheels[field].setLabel(labels[field]);
            }
        }
    }

    public void setCyclic(boolean cyclic) {
        for (WheelView wheel : wheels) {
            if (wheel != null) {
                wheel.setCyclic(cyclic);
            }
        }
    }

    public void setDividerColor(int color) {
        for (WheelView wheel : wheels) {
            if (wheel != null) {
                wheel.setDividerColor(color);
            }
        }
    }

    public void setLineSpacingMultiplier(float multiplier) {
        for (WheelView wheel : wheels) {
            if (wheel != null) {
                wheel.setLineSpacingMultiplier(multiplier);
            }
        }
    }

    public void setTextColorOut(int color) {
        for (WheelView wheel : wheels) {
            if (wheel != null) {
                wheel.setTextColorOut(color);
            }
        }
    }

    public void setTextColorCenter(int color) {
        for (WheelView wheel : wheels) {
            if (wheel != null) {
                wheel.setTextColorCenter(color);
            }
        }
    }

    public void isCenterLabel(boolean centerLabel) {
        for (WheelView wheel : wheels) {
            if (wheel != null) {
                wheel.isCenterLabel(centerLabel);
            }
        }
    }

    /** The picked time, in dateFormat. */
    public String getTime() {
        return String.format(Locale.US, "%d-%02d-%02d %02d:%02d:%02d",
                values[0], values[1] + 1, values[2], values[3], values[4], values[5]);
    }
}
