/*
 * Lets the user customize the floating lock-screen icon: its position flag, single-tap flag, label
 * text, four colors and size, each kept as a SessionManager value under a fixed key. onCreate
 * wires the views to this activity's listeners, seeds missing colors, and paints the swatches and
 * slider from what is stored. Clicks go through onClick, which toggles the position flag, opens
 * the label dialog or opens a color picker tagged with a dialog id. The picker answers through
 * onColorSelected, which saves the color as hex text and repaints the matching swatch. Each
 * setting is written as soon as it changes, with no separate save step.
 */
package tech.melvirix.emergencyinformation.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.ramotion.fluidslider.FluidSlider;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import kotlin.Unit;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.SessionManager;

public class LockScreenWidgetSetting extends MasterActivity implements View.OnClickListener, ColorPickerDialogListener, CompoundButton.OnCheckedChangeListener {

    private LinearLayout lockPositionLayout, labelingLayout, labelColorLayout, circleColorLayout, heartColorLayout, liningColorLayout;
    private CheckBox checkbox;
    private com.rey.material.widget.CheckBox singleTapCheckbox;

    private View labelColor, heartColor, circleColor, liningColor;

    private TextView reset, label;

    private SessionManager sessionManager;

    /**
     * These ids tag each color picker so onColorSelected can tell which of the four colors came
     * back; they only need to differ from each other.
     */
    private static final int LABEL_DIALOG_ID = 1234;
    private static final int CIRCLE_DIALOG_ID = 1298;
    private static final int HEART_DIALOG_ID = 1254;
    private static final int LINING_DIALOG_ID = 1324;
    /**
     * Keeps openDialog from stacking a second label dialog; it is set after show and cleared by
     * the dialog's dismiss listener.
     */
    private boolean isDialogOpen;

    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen_widget_setting);

        sessionManager = SessionManager.getInstance(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        checkbox = findViewById(R.id.checkbox);

        labelColorLayout = findViewById(R.id.label_color_layout);
        circleColorLayout = findViewById(R.id.circle_color_layout);
        heartColorLayout = findViewById(R.id.heart_color_layout);
        liningColorLayout = findViewById(R.id.lining_color_layout);

        labelColor = findViewById(R.id.label_color);
        liningColor = findViewById(R.id.lining_color);
        heartColor = findViewById(R.id.heart_color);
        circleColor = findViewById(R.id.circle_color);

        singleTapCheckbox = findViewById(R.id.single_tap_checkbox);


        lockPositionLayout = findViewById(R.id.lock_position_layout);
        labelingLayout = findViewById(R.id.labeling_layout);
        label = findViewById(R.id.label);

        reset = findViewById(R.id.reset);

        lockPositionLayout.setOnClickListener(this);
        checkbox.setOnClickListener(this);
        singleTapCheckbox.setOnCheckedChangeListener(this);


        labelingLayout.setOnClickListener(this);

        labelColorLayout.setOnClickListener(this);
        circleColorLayout.setOnClickListener(this);
        heartColorLayout.setOnClickListener(this);
        liningColorLayout.setOnClickListener(this);

        label.setText(SessionManager.getInstance(this).getString("lock_icon_label"));

        checkUncheck();

        // Colors are read with Color.parseColor, which rejects missing or malformed text, so these
        // keys must hold values before changeViewColor runs below.
        if (SessionManager.getInstance(this).getString("lock_icon_label_color") == null || SessionManager.getInstance(this).getString("lock_icon_label_color").isEmpty()) {
            SessionManager.getInstance(this).setString("lock_icon_label_color", "#FFFFFF");
        }

        // Only the stethoscope key is tested: when it is missing, setDefaultColor writes all four
        // colors, including the heart and circle keys that nothing else here seeds.
        if (SessionManager.getInstance(this).getString("LOCK_ICON_STETHESCOPE_COLOR") == null || SessionManager.getInstance(this).getString("LOCK_ICON_STETHESCOPE_COLOR").isEmpty()) {
            setDefaultColor();
        }

        changeViewColor();


        // Reset rewrites the default colors and repaints the swatches; the size, label and flags
        // stay as they are.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDefaultColor();
                changeViewColor();
            }
        });


        FluidSlider slider = findViewById(R.id.fluidSlider);

        slider.setPositionListener(pos -> {

            // Maps slider position 0 to 1 onto a size of 0.10 to 0.20. For example, position 0.5
            // gives 0.15, and position 0.333 gives 0.1333, which the two-decimal pattern trims to
            // 0.13 before it is stored.
            double value = 0.10f + (pos * (double) 0.10f);
            // The US locale fixes the decimal separator as a dot, so Float.parseFloat can read the
            // text back on devices whose locale uses a comma.
            DecimalFormat decFormat = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "US"));
            decFormat.applyPattern("##.##");// two decimal places
            String text = decFormat.format(value);
            SessionManager.getInstance(this).setFloat("LOCK_SCREEN_FLOATING_SIZE", Float.parseFloat(text));

            slider.setBubbleText(text);


            return Unit.INSTANCE;
        });

        slider.setStartText(String.valueOf(0.10f));
        slider.setEndText(String.valueOf(0.20f));


        double currentSize = SessionManager.getInstance(this).getFloat("LOCK_SCREEN_FLOATING_SIZE");

        // This is the inverse of the listener's mapping: a stored size of 0.15 gives position
        // (0.15 - 0.10) * 10 = 0.5. A stored size outside 0.10 to 0.20 lands outside the slider's
        // 0 to 1 range.
        slider.setPosition((float) ((currentSize - 0.10f) * 10));

        DecimalFormat decFormat = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "US"));
        decFormat.applyPattern("##.##");// two decimal places
        slider.setBubbleText(decFormat.format(currentSize));

    }


    /**
     * Repaints all four swatches from storage; each key must hold a color string that parseColor
     * accepts.
     */
    private void changeViewColor() {
        Log.d("TEST", SessionManager.getInstance(this).getString("lock_icon_label_color"));
        labelColor.setBackgroundColor(Color.parseColor(SessionManager.getInstance(this).getString("lock_icon_label_color")));
        heartColor.setBackgroundColor(Color.parseColor(SessionManager.getInstance(this).getString("lock_icon_heart_color")));
        circleColor.setBackgroundColor(Color.parseColor(SessionManager.getInstance(this).getString("lock_icon_circle_color")));
        liningColor.setBackgroundColor(Color.parseColor(SessionManager.getInstance(this).getString("LOCK_ICON_STETHESCOPE_COLOR")));
    }

    private void setDefaultColor() {
        SessionManager.getInstance(this).setString("lock_icon_label_color", "#FFFFFF");
        SessionManager.getInstance(this).setString("lock_icon_heart_color", "#FFFFFF");
        SessionManager.getInstance(this).setString("lock_icon_circle_color", "#E53935");
        SessionManager.getInstance(this).setString("LOCK_ICON_STETHESCOPE_COLOR", "#FFFFFF");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // The row and the checkbox share one action: the stored flag is flipped, then checkUncheck
        // sets the checkbox from storage so the view and the stored value agree.
        switch (view.getId()) {
            case R.id.lock_position_layout:
            case R.id.checkbox:
                boolean isEnabled = SessionManager.getInstance(this).getBoolean("lock_position");
                SessionManager.getInstance(this).setBoolean("lock_position", !isEnabled);
                checkUncheck();
                break;
            case R.id.labeling_layout:
                openDialog();
                break;
            case R.id.label_color_layout:
                openColorDialog(LABEL_DIALOG_ID, Color.parseColor(SessionManager.getInstance(this).getString("lock_icon_label_color")));
                break;
            case R.id.circle_color_layout:
                openColorDialog(CIRCLE_DIALOG_ID, Color.parseColor(SessionManager.getInstance(this).getString("lock_icon_circle_color")));
                break;
            case R.id.heart_color_layout:
                openColorDialog(HEART_DIALOG_ID, Color.parseColor(SessionManager.getInstance(this).getString("lock_icon_heart_color")));
                break;
            case R.id.lining_color_layout:
                openColorDialog(LINING_DIALOG_ID, Color.parseColor(SessionManager.getInstance(this).getString("LOCK_ICON_STETHESCOPE_COLOR")));
                break;
        }
    }

    /**
     * The picker reports back to this activity through ColorPickerDialogListener, carrying
     * dialogId. Because of the alpha slider, the chosen color can be translucent.
     */
    private void openColorDialog(int dialogId, int color) {
        ColorPickerDialog.newBuilder()
                .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setAllowPresets(false)
                .setDialogId(dialogId)
                .setColor(color)
                .setShowAlphaSlider(true)
                .show(this);
    }

    private void openDialog() {
        if (isDialogOpen) {
            return;
        }

        // Inflating with a null root works here because the dialog supplies the parent when it
        // shows the view.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_box, null, false);

        alertDialog = new AlertDialog.Builder(this)
                .setView(view)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        isDialogOpen = false;
                    }
                }).show();

        isDialogOpen = true;


        EditText etLabeling = view.findViewById(R.id.et_labeling);
        etLabeling.setText(SessionManager.getInstance(this).getString("lock_icon_label"));
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty label is refused with an inline error and the dialog stays open;
                // otherwise the text is stored and the on-screen label is refreshed from storage.
                if (etLabeling.getText().toString().isEmpty()) {
                    etLabeling.setError(getString(R.string.field_cannot_be_empty));
                } else {
                    sessionManager.setString("lock_icon_label", etLabeling.getText().toString());
                    label.setText(sessionManager.getString("lock_icon_label"));
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Syncs both checkboxes with the stored lock_position and SINGLE_TAP flags.
     */
    private void checkUncheck() {

        boolean lock = SessionManager.getInstance(this).getBoolean("lock_position");
        if (lock) {
            checkbox.setChecked(true);
        } else {
            checkbox.setChecked(false);
        }

        singleTapCheckbox.setChecked(SessionManager.getInstance(this).getBoolean("SINGLE_TAP"));
    }

    @Override
    public void onColorSelected(int dialogId, @ColorInt int color) {
        // Always write eight hex digits so low-alpha colors still parse
        switch (dialogId) {
            // For example, opaque red, the int 0xFFFF0000, is stored as #FFFF0000, and the swatch
            // is then repainted from the stored text. An unknown id matches no case and changes
            // nothing.
            case LABEL_DIALOG_ID:
                SessionManager.getInstance(this).setString("lock_icon_label_color", String.format("#%08X", color));
                labelColor.setBackgroundColor(Color.parseColor(SessionManager.getInstance(this).getString("lock_icon_label_color")));
                break;
            case HEART_DIALOG_ID:
                SessionManager.getInstance(this).setString("lock_icon_heart_color", String.format("#%08X", color));
                heartColor.setBackgroundColor(Color.parseColor(SessionManager.getInstance(this).getString("lock_icon_heart_color")));
                break;

            case CIRCLE_DIALOG_ID:
                SessionManager.getInstance(this).setString("lock_icon_circle_color", String.format("#%08X", color));
                circleColor.setBackgroundColor(Color.parseColor(SessionManager.getInstance(this).getString("lock_icon_circle_color")));
                break;
            case LINING_DIALOG_ID:
                SessionManager.getInstance(this).setString("LOCK_ICON_STETHESCOPE_COLOR", String.format("#%08X", color));
                liningColor.setBackgroundColor(Color.parseColor(SessionManager.getInstance(this).getString("LOCK_ICON_STETHESCOPE_COLOR")));
                break;
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the single-tap checkbox is registered with this listener, and its new state is
        // stored right away.
        switch (buttonView.getId()) {
            case R.id.single_tap_checkbox:
                SessionManager.getInstance(this).setBoolean("SINGLE_TAP", isChecked);
                break;
        }
    }
}
