/*
 * Form for one emergency contact. onCreate binds the views and, in edit mode, fills them from the
 * parcelled Profile, which stays the object that saving writes back; otherwise a fresh Profile is
 * used. The date field opens a picker instead of taking typed text. The save menu item runs
 * saveContact, which checks the phone, copies every form field onto that Profile and then either
 * updates it or inserts it as a new row.
 */
package tech.melvirix.emergencyinformation.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.Calendar;
import java.util.Date;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.ProfileDataSource;
import tech.melvirix.emergencyinformation.model.Profile;
import tech.melvirix.emergencyinformation.utils.Utility;

/**
 * Adds an emergency contact (a profile tagged "relation") or, with "isEdit" and the profile in
 * "data", edits one. Returns RESULT_OK once saved. The date of birth is stored in
 * Utility.DATE_FORMAT and the pressure as "0" (high), "1" (normal) or "2" (low), as the contact
 * cards read them.
 */
public class AddCircleContact extends MasterActivity {

    private EditText name, phone, relation, address, bloodGroup;
    private TextView dateOfBirth;
    private RadioGroup pressure;
    private ProfileDataSource dataSource;
    private boolean isEdit;
    /**
     * Fields the form does not show, such as id, tag, time stamp and the byte array, keep whatever
     * the incoming profile held.
     */
    private Profile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_circle_contact);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dataSource = ProfileDataSource.getInstance(this);
        name = findViewById(R.id.contact_name);
        phone = findViewById(R.id.contact_phone);
        relation = findViewById(R.id.contact_relation);
        address = findViewById(R.id.contact_address);
        bloodGroup = findViewById(R.id.contact_blood_group);
        dateOfBirth = findViewById(R.id.contact_date_of_birth);
        pressure = findViewById(R.id.contact_pressure);
        dateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDateOfBirth();
            }
        });

        isEdit = getIntent().getBooleanExtra("isEdit", false);
        if (isEdit) {
            // Rebuilt through Profile.CREATOR from the parcel the caller put in the extra.
            profile = getIntent().getParcelableExtra("data");
            getSupportActionBar().setTitle(R.string.contact_edit);
            name.setText(profile.getName());
            phone.setText(profile.getPhone());
            // The relation text lives in the profile's extra field.
            relation.setText(profile.getExtra());
            address.setText(profile.getAddress());
            bloodGroup.setText(profile.getBloodGroup());
            dateOfBirth.setText(profile.getDateOfBirth());
            // Any other stored value, including "1", leaves the group's check as the layout sets
            // it.
            if ("0".equals(profile.getPressure())) {
                pressure.check(R.id.pressure_high);
            } else if ("2".equals(profile.getPressure())) {
                pressure.check(R.id.pressure_low);
            }
        } else {
            profile = new Profile();
            getSupportActionBar().setTitle(R.string.contact_add);
        }
    }

    private void pickDateOfBirth() {
        Calendar calendar = Calendar.getInstance();
        // When getDate gives null, the picker opens on today's date.
        Date date = Utility.getDate(dateOfBirth.getText().toString());
        if (date != null) {
            calendar.setTime(date);
        }
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // Year, month and day are replaced while the current time of day is kept. Months
                // are zero-based in both the picker and Calendar, so picking 5 March passes month
                // 2 straight through.
                picked.set(year, month, dayOfMonth);
                dateOfBirth.setText(Utility.getDateInRequiredFormat(picked.getTime(), Utility.DATE_FORMAT));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Dates after today cannot be picked.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.save) {
            saveContact();
        }
        // Falls through to super for every item, after home and save are handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A number is required, since the card's call button dials it.
     */
    private void saveContact() {
        // Trimmed first, so a number made only of spaces counts as missing.
        if (phone.getText().toString().trim().isEmpty()) {
            phone.setError(getString(R.string.enter_phone_number));
            return;
        }
        profile.setName(name.getText().toString().trim());
        profile.setPhone(phone.getText().toString().trim());
        profile.setExtra(relation.getText().toString().trim());
        profile.setAddress(address.getText().toString().trim());
        profile.setBloodGroup(bloodGroup.getText().toString().trim());
        // Not trimmed, because the text comes only from the picker or the stored profile.
        profile.setDateOfBirth(dateOfBirth.getText().toString());
        int checked = pressure.getCheckedRadioButtonId();
        // For example, with no button checked the group reports -1, which matches neither id, so
        // "1" is stored.
        profile.setPressure(checked == R.id.pressure_high ? "0" : checked == R.id.pressure_low ? "2" : "1");
        try {
            boolean saved;
            if (isEdit) {
                saved = dataSource.updateRecord(profile);
            } else {
                // Tag and time stamp are set only for new rows, so an edit keeps the originals.
                profile.setTag("relation");
                profile.setTimeStamp(String.valueOf(System.currentTimeMillis()));
                // Only a positive result from insertProfile counts as saved.
                saved = dataSource.insertProfile(profile) > 0;
            }
            if (saved) {
                setResult(RESULT_OK);
                finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a false result or an exception; the activity stays open, so the typed values
        // are kept.
        Toast.makeText(this, "Error saving record to database.", Toast.LENGTH_SHORT).show();
    }
}
