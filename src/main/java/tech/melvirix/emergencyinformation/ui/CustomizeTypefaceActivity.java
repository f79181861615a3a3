/*
 * Lets the user set the size and color of three text styles (title, subtitle and heading) and
 * saves each choice at once through SessionManager. onCreate binds the views, paints three swatch
 * views with the saved colors and positions three sliders from the saved sizes. Tapping a swatch
 * opens a color picker tagged with a dialog id. onColorSelected uses that id to choose which key
 * to write and repaints the swatch from the stored string. Moving a slider writes the rounded size
 * under its key, and leaving always returns RESULT_OK.
 */
package tech.melvirix.emergencyinformation.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.ramotion.fluidslider.FluidSlider;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import kotlin.Unit;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.SessionManager;

public class CustomizeTypefaceActivity extends MasterActivity implements ColorPickerDialogListener {

    @BindView(R.id.title_fluidSlider)
    FluidSlider titleFluidSlider;
    @BindView(R.id.title_label_color)
    View titleLabelColor;
    @BindView(R.id.subtitle_fluidSlider)
    FluidSlider subtitleFluidSlider;
    @BindView(R.id.subtitle_label_color)
    View subtitleLabelColor;
    @BindView(R.id.heading_fluidSlider)
    FluidSlider headingFluidSlider;
    @BindView(R.id.heading_label_color)
    View headingLabelColor;
    /**
     * These ids only need to differ from each other. onColorSelected maps them back to a key and
     * ignores any id not listed.
     */
    private static final int TITLE_DIALOG_ID = 1254;
    private static final int SUBTITLE_DIALOG_ID = 1298;
    private static final int HEADER_DIALOG_ID = 1324;

    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutomize_typeface);
        ButterKnife.bind(this);
        sessionManager = SessionManager.getInstance(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Runs after sessionManager and the bound views exist, since both are read here. The sizes
        // 17, 16 and 22 apply only when nothing is stored under that key yet.
        changeViewColor();
        setSlider(titleFluidSlider, "TITLE_FONT_SIZE", 17);
        setSlider(subtitleFluidSlider, "SUBTITLE_FONT_SIZE", 16);
        setSlider(headingFluidSlider, "HEADING_FONT_SIZE", 22);
    }

    private void changeViewColor() {
        // These default colors must match the ones in onViewClicked and onColorSelected.
        // Otherwise, before anything is saved, the swatch would show one color while the picker
        // opens on another.
        titleLabelColor.setBackgroundColor(Color.parseColor(sessionManager.getString("TITLE_FONT_COLOR", "#757575")));
        subtitleLabelColor.setBackgroundColor(Color.parseColor(sessionManager.getString("SUBTITLE_FONT_COLOR", "#757575")));
        headingLabelColor.setBackgroundColor(Color.parseColor(sessionManager.getString("HEADING_FONT_COLOR", "#E53935")));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow takes the same path as the back button, so it also sets the
            // result.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is reported on every back press, whether or not a value changed; every change
        // has already been saved by then.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    @OnClick({R.id.heading_label_color, R.id.subtitle_label_color, R.id.title_label_color})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.heading_label_color:
                openColorDialog(HEADER_DIALOG_ID, Color.parseColor(sessionManager.getString("HEADING_FONT_COLOR", "#E53935")));
                break;
            case R.id.subtitle_label_color:
                openColorDialog(SUBTITLE_DIALOG_ID, Color.parseColor(sessionManager.getString("SUBTITLE_FONT_COLOR", "#757575")));
                break;
            case R.id.title_label_color:
                openColorDialog(TITLE_DIALOG_ID, Color.parseColor(sessionManager.getString("TITLE_FONT_COLOR", "#757575")));
                break;
        }
    }

    private void openColorDialog(int dialogId, int color) {
        // Custom picker with no presets that starts from the current color. The alpha slider is
        // shown, so the chosen color can carry transparency.
        ColorPickerDialog.newBuilder()
                .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setAllowPresets(false)
                .setDialogId(dialogId)
                .setColor(color)
                .setShowAlphaSlider(true)
                .show(this);
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Always store all eight hex digits so that a low alpha still parses as #AARRGGBB
        switch (dialogId) {
            case TITLE_DIALOG_ID:
                // Example: opaque red, -65536, is stored as #FFFF0000. The swatch is then
                // repainted from the stored string, so it shows exactly what was saved.
                sessionManager.setString("TITLE_FONT_COLOR", String.format(Locale.US, "#%08X", color));
                titleLabelColor.setBackgroundColor(Color.parseColor(sessionManager.getString("TITLE_FONT_COLOR", "#757575")));
                break;
            case SUBTITLE_DIALOG_ID:
                sessionManager.setString("SUBTITLE_FONT_COLOR", String.format(Locale.US, "#%08X", color));
                subtitleLabelColor.setBackgroundColor(Color.parseColor(sessionManager.getString("SUBTITLE_FONT_COLOR", "#757575")));
                break;
            case HEADER_DIALOG_ID:
                sessionManager.setString("HEADING_FONT_COLOR", String.format(Locale.US, "#%08X", color));
                headingLabelColor.setBackgroundColor(Color.parseColor(sessionManager.getString("HEADING_FONT_COLOR", "#E53935")));
                break;
        }
    }

    public void setSlider(FluidSlider slider, String key, float size) {
        try {
            // Slider position 0..1 maps to font sizes 14..24
            slider.setPositionListener(p -> {
                // Example: p = 0.37 gives 17.7, which the "##" pattern rounds to 18. Only whole
                // sizes are stored, and the bubble shows the same text.
                double fontSize = 10.0 * p + 14.0;
                // The US locale keeps the formatted digits parseable by Float.parseFloat whatever
                // the device language is.
                DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "US"));
                decimalFormat.applyPattern("##");
                String format = decimalFormat.format(fontSize);
                sessionManager.setFloat(key, Float.parseFloat(format));
                slider.setBubbleText(format);
                // The position listener is a Kotlin function type, so the lambda must return Unit.
                return Unit.INSTANCE;
            });
            slider.setStartText(String.valueOf(14));
            slider.setEndText(String.valueOf(24));
            double storedSize = sessionManager.getFloat(key, size);
            // Inverse of the listener's mapping, (size - 14) / 10. The default 17 gives 0.3 and 22
            // gives 0.8; a stored size outside 14..24 gives a position outside 0..1.
            slider.setPosition((float) ((storedSize - 4 - 10) / 10));

            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "US"));
            decimalFormat.applyPattern("##");
            String format = decimalFormat.format(storedSize);
            slider.setBubbleText(format);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
