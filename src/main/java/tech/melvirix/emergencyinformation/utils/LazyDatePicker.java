/*
 * A tappable text field that holds one date. setDate stores the date and writes it in the chosen
 * pattern. A tap opens a DatePickerDialog showing the held date, or today, and the picked date
 * comes back through setDate. The min and max bounds are applied each time the dialog opens, so
 * setting them later takes effect on the next tap.
 */
package tech.melvirix.emergencyinformation.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A date field of the record dialogs: shows the picked date in its format and opens a date
 * picker, held between the min and max dates, when tapped. getDate() is null until a date is
 * picked or set.
 */
public class LazyDatePicker extends TextView {

    public enum DateFormat {
        MM_DD_YYYY("MM/dd/yyyy");

        private final String pattern;

        DateFormat(String pattern) {
            this.pattern = pattern;
        }
    }

    private DateFormat dateFormat = DateFormat.MM_DD_YYYY;
    private Date date, minDate, maxDate;

    public LazyDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The hint is the pattern itself in upper case, e.g. MM/DD/YYYY.
        setHint(dateFormat.pattern.toUpperCase(Locale.US));
        setOnClickListener(v -> openPicker());
    }

    private void openPicker() {
        Calendar shown = Calendar.getInstance();
        if (date != null) shown.setTime(date);
        DatePickerDialog dialog = new DatePickerDialog(getContext(), (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            // clear() drops the time of day that getInstance carries, so the picked date is
            // midnight of that day.
            picked.clear();
            picked.set(year, month, day);
            setDate(picked.getTime());
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        if (minDate != null) dialog.getDatePicker().setMinDate(minDate.getTime());
        if (maxDate != null) dialog.getDatePicker().setMaxDate(maxDate.getTime());
        dialog.show();
    }

    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
        setHint(dateFormat.pattern.toUpperCase(Locale.US));
        // Rewrites the shown text in the new pattern; with no date the text stays empty.
        setDate(date);
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public void setDate(Date date) {
        this.date = date;
        // A null date empties the text, so the hint shows again.
        setText(date == null ? "" : new SimpleDateFormat(dateFormat.pattern, Locale.US).format(date));
    }

    public Date getDate() {
        return date;
    }
}
