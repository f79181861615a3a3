/*
 * Lets the user enter a height either as feet plus inches or as whole centimetres, converts the
 * entered value when the user switches units on the spinner, and returns the result to the caller.
 * The caller can pass an edit flag and a comma-separated height string that prefill the two
 * fields. On save the activity returns the same "first,second" format plus the unit index, and
 * stores that index in SessionManager so the next launch opens on the same unit. Spinner position
 * 0 means feet and inches and position 1 means centimetres; the second field is hidden in
 * centimetre mode.
 */
package tech.melvirix.emergencyinformation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.SessionManager;

public class HeightChangeActivity extends MasterActivity {
    private EditText etFirst, etSecond;
    private TextView tvFirst, tvSecond;
    private Spinner heightSpinner;
    private boolean isEdit;
    private String height;
    private SessionManager sessionManager;
    /**
     * Set on the first touch of the spinner and never cleared. Until then inToCm and cmToIn return
     * at once, so a selection made from onCreate relabels the fields without overwriting the
     * prefilled values.
     */
    private boolean isSpinnerTouch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_height_change);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        sessionManager = SessionManager.getInstance(this);

        // Intent Data
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        // Expected as "first,second", for example "5,10" in feet and inches or "177,0" in
        // centimetres. In edit mode it is split on the comma and both parts are read, so it needs
        // a comma.
        height = getIntent().getStringExtra("height");

        // Init View
        etFirst = findViewById(R.id.et_first);
        etSecond = findViewById(R.id.et_second);
        tvFirst = findViewById(R.id.tv_first);
        tvSecond = findViewById(R.id.tv_second);
        heightSpinner = findViewById(R.id.heightSpinner);
        try {
            // Restores the unit saved by submitHeight. A failure here is only logged, and the
            // spinner keeps its default item.
            heightSpinner.setSelection(sessionManager.getHeightType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        heightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                changeTheView(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        heightSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isSpinnerTouch = true;
                return false;
            }
        });
        // The length limit follows the saved unit: one digit for feet and three for centimetres,
        // the same limits changeTheView sets for each position.
        if (isEdit) {
            String[] ss = height.split(",");
            if (sessionManager.getHeightType() == 0) {
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(1);
                etFirst.setFilters(filterArray);
            } else
            {
                InputFilter[] filterArray=new InputFilter[1];
                filterArray[0]=new InputFilter.LengthFilter(3);
                etFirst.setFilters(filterArray);
            }
            etFirst.setText(ss[0] + "");
            etSecond.setText(ss[1] + "");
        }
    }


    /**
     * Relabels and resizes the fields for the chosen unit, then converts the current numbers into
     * it. The filter is set before the conversion writes its result, so the written value is held
     * to the new unit's limit.
     */
    private void changeTheView(int position) {
        int length = 1;
        if (position == 0) {
            etSecond.setVisibility(View.VISIBLE);
            tvSecond.setVisibility(View.VISIBLE);
            tvFirst.setText(getString(R.string.ft));
            tvSecond.setText(getString(R.string.inch));
            length = 1;
        } else if (position == 1) {
            length = 3;
            etSecond.setVisibility(View.GONE);
            tvSecond.setVisibility(View.GONE);
            tvFirst.setText(getString(R.string.cm));
        }
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(length);
        etFirst.setFilters(filterArray);
        switch (position) {
            case 0:
                cmToIn();
                break;
            case 1:
                inToCm();
                break;
        }
    }

    /**
     * Turns feet and inches into whole centimetres and truncates the fraction. For example, 5 ft
     * 10 in gives 5 × 30.48 + 10 × 2.54 = 177.8, which is written as 177, and the hidden inch
     * field is reset to 0. Empty fields count as 0.
     */
    private void inToCm() {
        if (!isSpinnerTouch) {
            return;
        }
        if (etFirst.getText().toString().isEmpty()) {
            etFirst.setText("0");
        }
        if (etSecond.getText().toString().isEmpty()) {
            etSecond.setText("0");
        }
        double ft = 0;
        double inch = 0;
        String firstText = etFirst.getText().toString();
        String secondText = etSecond.getText().toString();
        if (!TextUtils.isEmpty(firstText)) {
            ft = Double.valueOf(firstText) * 30.48;
        }
        if (!TextUtils.isEmpty(secondText)) {
            inch = Double.valueOf(secondText) * 2.54;
        }
        int cm = (int) (ft + inch);
        etFirst.setText(cm + "");
        etSecond.setText("0");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_menu, menu);
        return true;
    }

    /**
     * Turns centimetres into feet and inches, rounding the inches up. For 177: 177 / 2.54 ≈ 69.69
     * in, floor(69.69 / 12) = 5 ft, and ceil(9.69) = 10 in. For 182: ≈ 71.65 in gives 5 ft and
     * ceil(11.65) = 12, which becomes 6 ft 0 in.
     */
    private void cmToIn() {
        if (!isSpinnerTouch) {
            return;
        }
        if (etFirst.getText().toString().isEmpty()) {
            etFirst.setText("0");
        }
        // Values of 31 or less set both fields to 0. 32 is also the smallest centimetre value that
        // submitHeight accepts.
        if (Integer.parseInt(etFirst.getText().toString()) > 31) {
            double inch = Double.valueOf(etFirst.getText().toString()) / 2.54;
            int ft = (int) Math.floor(inch / 12);
            System.out.println(inch - ft * 12);
            int inc = (int) Math.ceil(inch - ft * 12);
            // A remainder above 11 rounds up to a whole foot.
            if (inc == 12) {
                ft++;
                inc = 0;
            }
            etFirst.setText(ft + "");
            etSecond.setText(inc + "");
        } else {
            etFirst.setText("0");
            etSecond.setText("0");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.save) {
            submitHeight();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    /**
     * Validates the form, then sends the height back. The selected item id is compared with 0 and
     * 1 the same way positions are used elsewhere: feet mode needs both fields filled, and
     * centimetre mode needs a value of at least 32.
     */
    private void submitHeight() {
        // Validate Form
        if (etFirst.getText().toString().isEmpty()) {
            etFirst.setError("Field can't be empty");
            return;
        }
        if (heightSpinner.getSelectedItemId() == 0 && etSecond.getText().toString().isEmpty()) {
            etSecond.setError("Field can't be empty");
            return;
        }
        if (heightSpinner.getSelectedItemId() == 1 && Integer.parseInt(etFirst.getText().toString()) < 32) {
            Toast.makeText(this, "cm cannot be less than 32", Toast.LENGTH_SHORT).show();
            return;
        }

        sessionManager.setHeightType((int) heightSpinner.getSelectedItemId());
        // In centimetre mode the second part is always "0", as in "177,0", so the result keeps the
        // two-part shape that onCreate splits.
        String height = etFirst.getText().toString() + "," + (heightSpinner.getSelectedItemId() == 1 ? "0" : etSecond.getText().toString());
        // Send Height
        Intent intent = new Intent();
        intent.putExtra("height", height);
        intent.putExtra("type", (int) heightSpinner.getSelectedItemId());
        setResult(RESULT_OK, intent);
        finish();
    }
}
