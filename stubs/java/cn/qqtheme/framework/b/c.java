package cn.qqtheme.framework.b;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

/**
 * Replacement for AndroidPicker's LinkagePicker (not served): two or three linked NumberPicker
 * wheels in a dialog. Obfuscated names kept as called: c.a_2 the data provider (a() first list,
 * a(i) second, a(i,j) third, c() only two wheels), a(int,int,int) selection, a(c.d) pick listener.
 */
public class c<T> extends WheelPopup {

    public interface a_2 {
        List<String> a();
        List<String> a(int firstIndex);
        List<String> a(int firstIndex, int secondIndex);
        boolean c();
    }

    public interface d { void a(String first, String second, String third); }

    private final a_2 provider;
    private int first, second, third;
    private d listener;
    private NumberPicker w1, w2, w3;

    public c(Activity activity, a_2 provider) {
        super(activity);
        this.provider = provider;
    }

    public void a(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public void a(d listener) { this.listener = listener; }

    @Override
    protected void makeWheels(LinearLayout row) {
        w1 = wheel(row);
        w2 = wheel(row);
        w3 = provider.c() ? null : wheel(row);
        fill(w1, provider.a(), first);
        refill(second, third);
        NumberPicker.OnValueChangeListener changed = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                if (p == w1) refill(0, 0);
                else if (p == w2) refill(w2.getValue(), 0);
            }
        };
        w1.setOnValueChangedListener(changed);
        w2.setOnValueChangedListener(changed);
    }

    private void refill(int secondIndex, int thirdIndex) {
        fill(w2, provider.a(w1.getValue()), secondIndex);
        if (w3 != null) fill(w3, provider.a(w1.getValue(), w2.getValue()), thirdIndex);
    }

    @Override
    protected void onSubmit() {
        first = w1.getValue();
        second = w2.getValue();
        third = w3 == null ? 0 : w3.getValue();
        if (listener != null) {
            listener.a(item(provider.a(), first), item(provider.a(first), second),
                    w3 == null ? "" : item(provider.a(first, second), third));
        }
    }
}
