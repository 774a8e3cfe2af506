/*
 * In this stub the date picker is a dialog of NumberPickers: year, a two-digit month and, unless
 * mode is 1, a two-digit day. Without an end date, the range runs from the start to 31 December
 * ten years after the start year. Submit reports the values through whichever listener matches the
 * mode.
 */
package cn.qqtheme.framework.b;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Replacement for AndroidPicker's DatePicker (not served) over framework NumberPickers in a
 * dialog. Obfuscated names kept as called: c/d/e(y,m,d) range start/end/selected, a(y,m) selected
 * year-month, a(boolean) reset while wheeling, a(d)/a(e) pick listeners, a(c) wheel listener.
 * Mode 1 shows year and month only. Month and day are given two digits.
 */
public class a_2 extends WheelPopup {

    public interface d { void a(String year, String month, String day); }

    public interface e { void a(String year, String month); }

    public interface c {
        void a(int index, String year);
        void b(int index, String month);
        void c(int index, String day);
    }

    private final int mode;
    private Calendar start = cal(2010, 1, 1), end, selected;
    private boolean resetWhileWheel = true;
    private d dayListener;
    private e monthListener;
    private c wheelListener;
    private NumberPicker year, month, day;

    public a_2(Activity activity) {
        this(activity, 0);
    }

    public a_2(Activity activity, int mode) {
        super(activity);
        this.mode = mode;
    }

    public void c(int y, int m, int dd) { start = cal(y, m, dd); }

    public void d(int y, int m, int dd) { end = cal(y, m, dd); }

    public void e(int y, int m, int dd) { selected = cal(y, m, dd); }

    public void a(int y, int m) { selected = cal(y, m, 1); }

    public void a(boolean reset) { resetWhileWheel = reset; }

    public void a(d listener) { dayListener = listener; }

    public void a(e listener) { monthListener = listener; }

    public void a(c listener) { wheelListener = listener; }

    private static Calendar cal(int y, int m, int dd) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, dd);
        c.getTimeInMillis();
        return c;
    }

    private Calendar last() {
        return end != null ? end : cal(start.get(Calendar.YEAR) + 10, 12, 31);
    }

    @Override
    protected void makeWheels(LinearLayout row) {
        Calendar sel = selected != null ? selected : start;
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.US, "%02d", value);
            }
        };
        year = wheel(row);
        month = wheel(row);
        month.setFormatter(twoDigits);
        day = mode == 1 ? null : wheel(row);
        if (day != null) day.setFormatter(twoDigits);
        range(year, start.get(Calendar.YEAR), last().get(Calendar.YEAR), sel.get(Calendar.YEAR));
        ranges(sel.get(Calendar.MONTH) + 1, sel.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener changed = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                if (p == year) {
                    ranges(resetWhileWheel ? 0 : month.getValue(), resetWhileWheel || day == null ? 0 : day.getValue());
                    if (wheelListener != null) wheelListener.a(newVal - p.getMinValue(), String.valueOf(newVal));
                } else if (p == month) {
                    ranges(newVal, resetWhileWheel || day == null ? 0 : day.getValue());
                    if (wheelListener != null) wheelListener.b(newVal - p.getMinValue(), two(newVal));
                } else if (wheelListener != null) {
                    wheelListener.c(newVal - p.getMinValue(), two(newVal));
                }
            }
        };
        year.setOnValueChangedListener(changed);
        month.setOnValueChangedListener(changed);
        if (day != null) day.setOnValueChangedListener(changed);
    }

    /** Month and day bounds for the shown year (and month), within the range. */
    private void ranges(int m, int dd) {
        Calendar last = last();
        int y = year.getValue();
        int sy = start.get(Calendar.YEAR), sm = start.get(Calendar.MONTH) + 1;
        int ey = last.get(Calendar.YEAR), em = last.get(Calendar.MONTH) + 1;
        range(month, y == sy ? sm : 1, y == ey ? em : 12, m);
        if (day == null) return;
        m = month.getValue();
        int days = cal(y, m, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        range(day, y == sy && m == sm ? start.get(Calendar.DAY_OF_MONTH) : 1,
                y == ey && m == em ? last.get(Calendar.DAY_OF_MONTH) : days, dd);
    }

    private static String two(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    @Override
    protected void onSubmit() {
        String y = String.valueOf(year.getValue());
        if (day == null) {
            if (monthListener != null) monthListener.a(y, two(month.getValue()));
        } else if (dayListener != null) {
            dayListener.a(y, two(month.getValue()), two(day.getValue()));
        }
    }
}
