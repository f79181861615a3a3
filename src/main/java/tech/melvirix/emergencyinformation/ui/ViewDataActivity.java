/*
 * Shows one medical, medicine or allergy record full screen. The kind comes from the "from" intent
 * extra, and the record itself arrives as the Parcelable "data" extra. onCreate sets the heading
 * and section labels for that kind and shows a banner ad only when the app has not been purchased.
 * It then passes each of the record's three description strings to checkAndSetData, which splits a
 * stored value on "|||": the first part becomes the hint of one view and the second part the text
 * of another.
 */
package tech.melvirix.emergencyinformation.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.model.Medical;

/**
 * Shows medical, allergic and other details in large size(Full screen).
 */

public class ViewDataActivity extends MasterActivity {
    /**
     * The ...TextView fields hold section labels. title, desc1, desc2 and desc3 hold the record's
     * own values, which checkAndSetData fills in as hints.
     */
    private TextView titleTextView, desc1TextView, desc2TextView, desc3TextView, title, desc1, desc2, desc3;

    private SessionManager session;
    private Medical medicalData;
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_data);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        titleTextView = findViewById(R.id.titleTextView);
        desc1TextView = findViewById(R.id.desc1TextView);
        desc2TextView = findViewById(R.id.desc2TextView);
        desc3TextView = findViewById(R.id.desc3TextView);

        session = SessionManager.getInstance(this);

        AdView mAdView = findViewById(R.id.adView);
        // Purchased users see no ad. Otherwise the Mobile Ads SDK is initialised with the app id
        // string before the banner loads.
        if (session.isAppPurchase())
            mAdView.setVisibility(View.GONE);
        else {
            MobileAds.initialize(getApplicationContext(), getString(R.string.app_ad_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        }

        title = findViewById(R.id.title);
        desc1 = findViewById(R.id.desc1);
        desc2 = findViewById(R.id.desc2);
        desc3 = findViewById(R.id.desc3);

        tag = getIntent().getStringExtra("from");
        medicalData = getIntent().getParcelableExtra("data");

        // Sets the heading and the three labels for the record kind. A tag matching none of the
        // cases leaves the layout's own text.
        switch (tag) {
            case "medical":
                setTextView(getString(R.string.medical_title), getString(R.string.medical_desc1),
                        getString(R.string.medical_desc2), getString(R.string.medical_desc3));
                titleTextView.setText(getString(R.string.medical_title));
                break;
            case "medicine":
                setTextView(getString(R.string.medicine_title), getString(R.string.medicine_desc1),
                        getString(R.string.medicine_desc2), getString(R.string.medicine_desc3));
                titleTextView.setText(getString(R.string.medicine_title));
                break;
            case "allergy":
                setTextView(getString(R.string.allergy_title), getString(R.string.allergy_desc1),
                        getString(R.string.allergy_desc2), getString(R.string.allergy_desc3));
                titleTextView.setText(getString(R.string.allergy_title));
                break;
        }

        title.setText(medicalData.getTitle());

        checkAndSetData(medicalData.getDesc1(), desc1, desc1TextView, tag, 1);
        checkAndSetData(medicalData.getDesc2(), desc2, desc2TextView, tag, 2);
        checkAndSetData(medicalData.getDesc3(), desc3, desc3TextView, tag, 3);

    }

    /**
     * Splits text on the literal "|||"; the pipes are escaped because split takes a regex. For
     * example, "Asthma|||Since childhood" shows "Asthma" as the hint of hint and "Since childhood"
     * as the text of description. With no second part, as in "Asthma" or "Asthma|||", description
     * gets the default label for tag and descNumber. Null or empty text returns at once and keeps
     * the label that setTextView set.
     */
    private void checkAndSetData(String text, TextView hint, TextView description, String tag, int descNumber) {
        if (text == null || text.isEmpty()) {
            return;
        }
        String[] str = text.split("\\|\\|\\|");
        String hintString = "N/A";
        String desc = "";

        // For text that is only separators, such as "|||", split returns no elements, so str[0]
        // throws and the hint stays "N/A".
        try {
            hintString = str[0];
        } catch (Exception e) {
        }
        try {
            desc = str[1];
        } catch (Exception e) {
            switch (tag) {
                case "medical":
                    switch (descNumber) {
                        case 1:
                            desc = getString(R.string.medical_desc1);
                            break;
                        case 2:
                            desc = getString(R.string.medical_desc2);
                            break;
                        case 3:
                            desc = getString(R.string.medical_desc3);
                            break;
                    }
                    break;
                case "medicine":
                    switch (descNumber) {
                        case 1:
                            desc = getString(R.string.medicine_desc1);
                            break;
                        case 2:
                            desc = getString(R.string.medicine_desc2);
                            break;
                        case 3:
                            desc = getString(R.string.medicine_desc3);
                            break;
                    }
                    break;
                case "allergy":
                    switch (descNumber) {
                        case 1:
                            desc = getString(R.string.allergy_desc1);
                            break;
                        case 2:
                            desc = getString(R.string.allergy_desc2);
                            break;
                        case 3:
                            desc = getString(R.string.allergy_desc3);
                            break;
                    }
                    break;
            }
        }

        // An empty first part, as in "|||Since childhood", shows "N/A" as the hint.
        if (hintString.isEmpty())
            hint.setHint("N/A");
        else
            hint.setHint(hintString);
        description.setText(desc);

    }

    private void setEditTextHints(String title, String desc1, String desc2, String desc3) {
        this.title.setText(title);
        this.desc1.setText(desc1);
        this.desc2.setText(desc2);
        this.desc3.setText(desc3);
    }

    private void setTextView(String title, String desc1, String desc2, String desc3) {
        titleTextView.setText(title);
        desc1TextView.setText(desc1);
        desc2TextView.setText(desc2);
        desc3TextView.setText(desc3);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
