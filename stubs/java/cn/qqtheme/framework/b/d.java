package cn.qqtheme.framework.b;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Arrays;

/**
 * Replacement for AndroidPicker's OptionPicker (not served): one NumberPicker wheel in a dialog.
 * Obfuscated names kept as called: a(int) selected index, a(d.a_2) pick listener.
 */
public class d extends WheelPopup {

    public interface a_2 { void a(int index, String item); }

    private final String[] items;
    private int selected;
    private a_2 listener;
    private NumberPicker wheel;

    public d(Activity activity, String[] items) {
        super(activity);
        this.items = items;
    }

    public void a(int index) { selected = index; }

    public void a(a_2 listener) { this.listener = listener; }

    @Override
    protected void makeWheels(LinearLayout row) {
        wheel = wheel(row);
        fill(wheel, Arrays.asList(items), selected);
    }

    @Override
    protected void onSubmit() {
        selected = wheel.getValue();
        if (listener != null) listener.a(selected, item(Arrays.asList(items), selected));
    }
}
