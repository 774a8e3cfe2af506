package cn.qqtheme.framework.b;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

/**
 * Replacement base for the AndroidPicker popups of cn.qqtheme.framework (not served): the wheels
 * are framework NumberPickers in an AlertDialog with cancel and submit buttons. Obfuscated names
 * kept as called: b(int)/c(int) cancel/submit text colour, g(int) wheel text colour, h(int) line
 * colour, b(boolean) cancel on touch outside, c(boolean) cycle disabled, d(boolean) use weight,
 * c(int,int) content padding, d(int) gravity, e(int) width, i() screen width, f(int) top padding,
 * l() isShowing, m() show.
 */
public abstract class WheelPopup {

    protected final Activity activity;
    private int cancelColor, submitColor, textColor, lineColor;
    private boolean cancelOutside = true;
    private boolean cycleDisable;
    private int gravity = Gravity.BOTTOM;
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int padLR, padTB, topPadding;
    private AlertDialog dialog;

    protected WheelPopup(Activity activity) {
        this.activity = activity;
    }

    public void b(int color) { cancelColor = color; }

    public void c(int color) { submitColor = color; }

    public void g(int color) { textColor = color; }

    public void h(int color) { lineColor = color; }

    public void b(boolean cancel) { cancelOutside = cancel; }

    public void c(boolean disable) { cycleDisable = disable; }

    /** The wheels always share the width equally. */
    public void d(boolean useWeight) { }

    public void c(int leftRight, int topBottom) { padLR = leftRight; padTB = topBottom; }

    public void d(int gravity) { this.gravity = gravity; }

    public void e(int width) { this.width = width; }

    public int i() { return activity.getResources().getDisplayMetrics().widthPixels; }

    public void f(int px) { topPadding = px; }

    public boolean l() { return dialog != null && dialog.isShowing(); }

    public void m() {
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(padLR, padTB + topPadding, padLR, padTB);
        if (lineColor != 0) {
            View line = new View(activity);
            line.setBackgroundColor(lineColor);
            box.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        }
        LinearLayout row = new LinearLayout(activity);
        box.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        makeWheels(row);
        dialog = new AlertDialog.Builder(activity).setView(box)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        onSubmit();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(cancelOutside);
        dialog.show();
        dialog.getWindow().setGravity(gravity);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (cancelColor != 0) dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(cancelColor);
        if (submitColor != 0) dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(submitColor);
    }

    /** Adds the wheels (made with wheel(row)) and sets their values. */
    protected abstract void makeWheels(LinearLayout row);

    protected abstract void onSubmit();

    protected NumberPicker wheel(LinearLayout row) {
        NumberPicker p = new NumberPicker(activity);
        p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (textColor != 0 && Build.VERSION.SDK_INT >= 29) p.setTextColor(textColor);
        row.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return p;
    }

    /** Numeric range; the value is clamped into it. */
    protected void range(NumberPicker p, int min, int max, int value) {
        p.setMinValue(min);
        p.setMaxValue(Math.max(min, max));
        p.setValue(value);
        p.setWrapSelectorWheel(!cycleDisable);
    }

    /** Text items (one blank item when empty); the value is the selected index. */
    protected void fill(NumberPicker p, List<String> items, int selected) {
        String[] values = items == null || items.isEmpty() ? new String[]{""} : items.toArray(new String[0]);
        p.setDisplayedValues(null);
        range(p, 0, values.length - 1, selected);
        p.setDisplayedValues(values);
    }

    protected static String item(List<String> items, int index) {
        return items == null || index >= items.size() ? "" : items.get(index);
    }
}
