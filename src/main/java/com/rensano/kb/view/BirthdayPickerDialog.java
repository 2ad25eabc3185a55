package com.rensano.kb.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.rensano.kb.R;

import java.util.Calendar;

/**
 * A bottom dialog of three wheels, year, month and day, showing values such as "1995年", "3月",
 * "7日". It opens on the birthday it is given ("1995-3-7"), or on the first of January twenty
 * years ago when it is given none. The day wheel holds the days of the chosen month. Confirm
 * hands the three values, as shown, to the listener.
 */
public class BirthdayPickerDialog extends Dialog {
    public interface OnBirthdaySelectedListener {
        void onSelected(String year, String month, String day);
    }

    private static final int FIRST_YEAR = 1940;

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private OnBirthdaySelectedListener listener;

    public BirthdayPickerDialog(Context context, String birthday) {
        super(context, R.style.BottomDialog_vest);
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_birthday_picker, null);
        setContentView(content);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Calendar now = Calendar.getInstance();
        int[] start = {now.get(Calendar.YEAR) - 20, 1, 1};
        String[] parts = birthday == null ? new String[0] : birthday.split("-");
        if (parts.length == 3) {
            for (int i = 0; i < 3; i++) {
                start[i] = Integer.parseInt(parts[i]);
            }
        }
        yearPicker = content.findViewById(R.id.np_year);
        monthPicker = content.findViewById(R.id.np_month);
        dayPicker = content.findViewById(R.id.np_day);
        fill(yearPicker, FIRST_YEAR, now.get(Calendar.YEAR), "年");
        fill(monthPicker, 1, 12, "月");
        yearPicker.setValue(start[0]);
        monthPicker.setValue(start[1]);
        fillDays();
        dayPicker.setValue(start[2]);
        NumberPicker.OnValueChangeListener days = (picker, oldValue, newValue) -> fillDays();
        yearPicker.setOnValueChangedListener(days);
        monthPicker.setOnValueChangedListener(days);

        content.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        content.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onSelected(yearPicker.getValue() + "年", monthPicker.getValue() + "月", dayPicker.getValue() + "日");
            }
        });
    }

    public void setOnBirthdaySelectedListener(OnBirthdaySelectedListener listener) {
        this.listener = listener;
    }

    /** The days of the chosen year's month; a day past its end becomes the last day. */
    private void fillDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        int day = Math.min(dayPicker.getValue(), month.getActualMaximum(Calendar.DAY_OF_MONTH));
        fill(dayPicker, 1, month.getActualMaximum(Calendar.DAY_OF_MONTH), "日");
        dayPicker.setValue(Math.max(1, day));
    }

    private static void fill(NumberPicker picker, int min, int max, String unit) {
        String[] shown = new String[max - min + 1];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = (min + i) + unit;
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(shown);
        picker.setWrapSelectorWheel(false);
    }
}
