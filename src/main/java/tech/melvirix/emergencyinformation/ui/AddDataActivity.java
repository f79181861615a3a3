/*
 * Screen for creating or editing one record made of a title and three descriptions, each with its
 * own editable header. onCreate reads the intent extras "isEdit", "from" (the category tag) and,
 * when editing, "data" (a Medical). It then sets up ads and input limits according to
 * SessionManager's purchase flag. For a new record it fills in hints and default headers; for an
 * edit it splits each stored description back into its value and its header. submitForm joins each
 * value and header with "|||", then inserts the record through DataSource or updates it through
 * OnClickPressUpdateDelete, and finishes with RESULT_OK.
 */
package tech.melvirix.emergencyinformation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.sql.SQLException;
import java.util.Date;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.DataSource;
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.model.Medical;
import tech.melvirix.emergencyinformation.utils.OnClickPressUpdateDelete;

public class AddDataActivity extends MasterActivity {
    private EditText title, desc1, desc2, desc3;
    private TextView premiumText, premiumTitleEdit, titleTextView;
    private EditText etDesc1Header, etDesc2Header, etDesc3Header;
    /**
     * Category from the "from" extra ("medical", "medicine" or "allergy"). It selects the hint and
     * header strings and is saved on the record.
     */
    private String tag = "";
    private SessionManager session;
    private DataSource datasource;
    private InterstitialAd mInterstitialAd;
    boolean isEdit = false;
    /**
     * Record being edited. Only its id and timestamp carry over into the updated record.
     */
    private Medical medicalData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_data);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        datasource = DataSource.getInstance(this);
        // A missing extra means a new record is being added.
        isEdit = getIntent().getBooleanExtra("isEdit", false);

        session = SessionManager.getInstance(this);
        AdView mAdView = findViewById(R.id.adView);

        // Purchasers get no banner, and mInterstitialAd stays unassigned. Every later show call is
        // wrapped in the same purchase check.
        if (session.isAppPurchase()) {
            mAdView.setVisibility(View.GONE);
        } else {
            MobileAds.initialize(getApplicationContext(), getString(R.string.app_ad_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.int_ad_unit_id));
            mInterstitialAd.loadAd(adRequest);
        }

        titleTextView = findViewById(R.id.titleTextView);
        premiumText = findViewById(R.id.premium_text);
        premiumTitleEdit = findViewById(R.id.premium_title_edit);
        etDesc1Header = findViewById(R.id.et_desc1_header);
        etDesc2Header = findViewById(R.id.et_desc2_header);
        etDesc3Header = findViewById(R.id.et_desc3_header);
        title = findViewById(R.id.title);
        desc1 = findViewById(R.id.desc1);
        desc2 = findViewById(R.id.desc2);
        desc3 = findViewById(R.id.desc3);

        tag = getIntent().getStringExtra("from");

        if (isEdit) {
            getSupportActionBar().setTitle(getResources().getString(R.string.edit_title));
        }

        // Non-purchasers are capped at 100 characters per field, and their header fields are
        // disabled, so the default headers set below are the ones saved.
        if (!session.isAppPurchase()) {
            // One filter array is shared by all four fields. setFilters replaces whatever filters
            // the layout declared.
            InputFilter[] fa = new InputFilter[1];
            fa[0] = new InputFilter.LengthFilter(100);
            title.setFilters(fa);
            desc1.setFilters(fa);
            desc2.setFilters(fa);
            desc3.setFilters(fa);

            premiumText.setVisibility(View.VISIBLE);
            etDesc1Header.setEnabled(false);
            etDesc2Header.setEnabled(false);
            etDesc3Header.setEnabled(false);
            premiumTitleEdit.setText(getString(R.string.premium_feat) + " " + getString(R.string.premium_title_edit_text));
        } else {
            premiumTitleEdit.setText(getString(R.string.premium_title_edit_text));
        }

        // New record: hints and default headers depend on tag. A tag matching no case leaves the
        // layout's own text in place.
        if (!isEdit) {
            switch (tag) {
                case "medical":
                    setEditTextHints(getString(R.string.medical_title_hints), getString(R.string.medical_desc1_hints), getString(R.string.medical_desc2_hints), getString(R.string.medical_desc3_hints));
                    setTextView(getString(R.string.medical_title), getString(R.string.medical_desc1), getString(R.string.medical_desc2), getString(R.string.medical_desc3));
                    break;
                case "medicine":
                    setEditTextHints(getString(R.string.medicine_title_hints), getString(R.string.medicine_desc1_hints), getString(R.string.medicine_desc2_hints), getString(R.string.medicine_desc3_hints));
                    setTextView(getString(R.string.medicine_title), getString(R.string.medicine_desc1), getString(R.string.medicine_desc2), getString(R.string.medicine_desc3));
                    break;
                case "allergy":
                    setEditTextHints(getString(R.string.allergy_title_hints), getString(R.string.allergy_desc1_hints), getString(R.string.allergy_desc2_hints), getString(R.string.allergy_desc3_hints));
                    setTextView(getString(R.string.allergy_title), getString(R.string.allergy_desc1), getString(R.string.allergy_desc2), getString(R.string.allergy_desc3));
                    break;
            }
        } else {
            // Edit: the title is copied as is, and each description is split back into its value
            // and header by checkAndSetData.
            medicalData = getIntent().getParcelableExtra("data");
            if (medicalData != null) {
                title.setText(medicalData.getTitle());
                switch (tag) {
                    case "medical":
                        titleTextView.setText(getString(R.string.medical_title));
                        break;
                    case "medicine":
                        titleTextView.setText(getString(R.string.medicine_title));
                        break;
                    case "allergy":
                        titleTextView.setText(getString(R.string.allergy_title));
                        break;
                }
                checkAndSetData(medicalData.getDesc1(), desc1, etDesc1Header, tag, 1);
                checkAndSetData(medicalData.getDesc2(), desc2, etDesc2Header, tag, 2);
                checkAndSetData(medicalData.getDesc3(), desc3, etDesc3Header, tag, 3);
            }
        }
    }

    /**
     * Reverses the "value|||header" join done by submitForm. split takes a regex, so the pipes are
     * escaped. "Penicillin|||Reaction" gives value "Penicillin" and header "Reaction".
     * "Penicillin" alone gives a one-element array: index 1 throws, and the header falls back to
     * the default for tag and position. "Penicillin|||" also gives one element, because split
     * drops trailing empty strings. Parts after a second separator are ignored. A null or empty
     * desc leaves both views unchanged.
     */
    private void checkAndSetData(String desc, EditText edittext, TextView textview, String tag, int positon) {
        String first = "";
        String last = "";
        if (desc != null && !desc.isEmpty()) {
            String desc1Data[] = desc.split("\\|\\|\\|");
            try {
                // "|||" by itself splits to an empty array, so this throws too. The value stays ""
                // and the header gets its default below.
                first = desc1Data[0];
            } catch (Exception e) {

            }
            try {
                last = desc1Data[1];
            } catch (Exception e) {
                // Fallback headers are the same strings setTextView uses for new records, picked
                // by position 1 to 3.
                switch (tag) {
                    case "medical":
                        switch (positon) {
                            case 1:
                                last = getString(R.string.medical_desc1);
                                break;
                            case 2:
                                last = getString(R.string.medical_desc2);
                                break;
                            case 3:
                                last = getString(R.string.medical_desc3);
                                break;
                        }
                        break;
                    case "medicine":
                        switch (positon) {
                            case 1:
                                last = getString(R.string.medicine_desc1);
                                break;
                            case 2:
                                last = getString(R.string.medicine_desc2);
                                break;
                            case 3:
                                last = getString(R.string.medicine_desc3);
                                break;
                        }
                        break;
                    case "allergy":
                        switch (positon) {
                            case 1:
                                last = getString(R.string.allergy_desc1);
                                break;
                            case 2:
                                last = getString(R.string.allergy_desc2);
                                break;
                            case 3:
                                last = getString(R.string.allergy_desc3);
                                break;
                        }
                        break;
                }
            }
            edittext.setText(first);
            textview.setText(last);
        }
    }

    private void setEditTextHints(String title_hints, String desc1_hints, String desc2_hints, String desc3_hints) {
        title.setHint(title_hints);
        desc1.setHint(desc1_hints);
        desc2.setHint(desc2_hints);
        desc3.setHint(desc3_hints);
    }

    /**
     * Sets the title label and the three header fields. Their text is what submitForm appends
     * after "|||".
     */
    private void setTextView(String title_text, String desc1_text, String desc2_text, String desc3_text) {
        titleTextView.setText(title_text);
        etDesc1Header.setText(desc1_text);
        etDesc2Header.setText(desc2_text);
        etDesc3Header.setText(desc3_text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home runs onBackPressed, so the interstitial logic there also applies to the toolbar
        // arrow.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.save) {
            submitForm();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validation looks only at the three description inputs. An empty title or empty headers still
     * pass, and an empty value with header "Notes" is stored as "|||Notes".
     */
    private void submitForm() {
        Long timeInMillis = new Date().getTime();
        String Title_text = title.getText().toString();
        String Desc1_text = desc1.getText().toString() + "|||" + etDesc1Header.getText().toString();
        String Desc2_text = desc2.getText().toString() + "|||" + etDesc2Header.getText().toString();
        String Desc3_text = desc3.getText().toString() + "|||" + etDesc3Header.getText().toString();

        if (desc1.getText().toString().isEmpty() &&
                desc2.getText().toString().isEmpty() &&
                desc3.getText().toString().isEmpty()) {
            Toast.makeText(AddDataActivity.this, getString(R.string.desc_atleast_message), Toast.LENGTH_SHORT).show();
        } else {
            if (!isEdit) {
                // New records get edit flag 0 and the current time as their timestamp.
                addNewData(new Medical(), Title_text, Desc1_text, Desc2_text, Desc3_text, timeInMillis, tag, 0);
            } else {
                // Defaults to true when the caller did not set it, so the updated record is
                // returned under "updateData".
                boolean isEditFromView = getIntent().getBooleanExtra("isEditFromView", true);
                // This local int shadows the boolean field. 1 marks the record as edited.
                int isEdit = 1;
                // Reuses the original id so the update targets the same row. It also keeps the
                // original timestamp instead of timeInMillis.
                Medical medicalData2 = Medical.create(medicalData.getId(), Title_text, Desc1_text, Desc2_text, Desc3_text, medicalData.getTimestamp(), tag, isEdit);

                Medical medical = OnClickPressUpdateDelete.updateRecordData(medicalData2, datasource);
                // Only a non-null result sets RESULT_OK and closes the screen.
                if (medical != null) {

                    if (isEditFromView) {
                        Intent intent = new Intent();
                        intent.putExtra("updateData", medical);
                        setResult(RESULT_OK, intent);
                    } else {
                        setResult(RESULT_OK);
                    }
                    finish();
                }

            }
            // Runs after both the insert and the update paths, even when finish() has already been
            // called. The ad shows only if it finished loading.
            if (!session.isAppPurchase()) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        }
    }

    /**
     * Fills the given Medical from the form values, inserts it, and closes with RESULT_OK so the
     * caller reloads its list.
     */
    private void addNewData(Medical medical, String title, String desc1, String desc2, String desc3, Long timeInMillis, String tag, int edit) {
        medical.setTitle(title);
        medical.setDesc1(desc1);
        medical.setDesc2(desc2);
        medical.setDesc3(desc3);
        medical.setTimestamp(timeInMillis);
        medical.setEdit(edit);
        medical.setTag(tag);

        try {
            // Only a count above zero counts as success. Otherwise the screen stays open with a
            // message.
            if (datasource.insertRecord(medical) > 0) {
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(this, "Error inserting record to database.", Toast.LENGTH_SHORT).show();
            }

        } catch (SQLException e) {
            // An insert that throws gets the same message as one that returns a count of zero.
            e.printStackTrace();
            Toast.makeText(this, "Error inserting record to database.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This menu supplies the save item that onOptionsItemSelected routes to submitForm.
        getMenuInflater().inflate(R.menu.add_menu, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // The screen is finished first, and the interstitial is then shown over the caller if it
        // has loaded.
        super.onBackPressed();
        if (!session.isAppPurchase()) {
            // Ads
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    }
}
