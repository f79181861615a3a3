/*
 * Lets the user choose which items appear in a bottom bar and in profile and contact displays, and
 * rename three bottom-bar positions. The choices live in the SessionManager singleton. Two
 * collapsible sections hold the checkboxes, and a box's state is read from the session only when
 * its section finishes expanding. From then on each toggle writes straight back through
 * onCheckedChanged. The three labels are saved only when back navigation passes validation, and
 * both paths set RESULT_OK so the caller can tell something may have changed.
 */
package tech.melvirix.emergencyinformation.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rey.material.widget.CheckBox;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.data.SessionManager;
import tech.melvirix.emergencyinformation.utils.Animation.ExpandCollapseAnimation;
import tech.melvirix.emergencyinformation.utils.Utility;

public class CustomizeSettingActivity extends MasterActivity implements CompoundButton.OnCheckedChangeListener {
  /**
   * Shared preference store behind every checkbox and label on this screen, fetched in onCreate
   * before any listener can use it.
   */
  private SessionManager session;
  @BindView(R.id.bottom_arrow) ImageView bottomArrow;
  @BindView(R.id.display_arrow) ImageView displayArrow;
  @BindView(R.id.bottom_bar_layout_child) CardView bottomBarLayoutChild;
  @BindView(R.id.display_layout_child) LinearLayout displayLayoutChild;
  @BindView(R.id.bottom_bar_layout_header) LinearLayout bottomBarLayoutHeader;
  @BindView(R.id.display_layout_header) LinearLayout displayLayoutHeader;
  @BindView(R.id.insurance_checkbox) CheckBox insuranceCheckbox;
  @BindView(R.id.syringe_checkbox) CheckBox syringeCheckbox;
  @BindView(R.id.physician_checkbox) CheckBox physicianCheckbox;
  @BindView(R.id.secret_checkbox) CheckBox secretCheckbox;
  @BindView(R.id.allery_checkbox) CheckBox alleryCheckbox;
  @BindView(R.id.medicine_checkbox) CheckBox medicineCheckbox;
  @BindView(R.id.diseases_checkbox) CheckBox diseasesCheckbox;
  @BindView(R.id.emergency_checkbox) CheckBox emergencyCheckbox;
  @BindView(R.id.surgery_checkbox) CheckBox surgeryCheckbox;
  @BindView(R.id.organDonor_checkbox) CheckBox organDonorCheckbox;
  @BindView(R.id.age_checkbox) CheckBox ageCheckbox;
  @BindView(R.id.profile_pressure_checkbox) CheckBox profilePressureCheckbox;
  @BindView(R.id.pressure_checkbox) CheckBox pressureCheckbox;
  @BindView(R.id.contact_age_checkbox) CheckBox contactAgeCheckbox;
  @BindView(R.id.blood_checkbox) CheckBox bloodCheckbox;
  @BindView(R.id.insurance_bottom_layout) LinearLayout insuranceBottomLayout;
  @BindView(R.id.vaccine_bottom_layout) LinearLayout vaccineBottomLayout;
  @BindView(R.id.physician_bottom_layout) LinearLayout physicianBottomLayout;
  @BindView(R.id.secret_bottom_layout) LinearLayout secretBottomLayout;
  @BindView(R.id.age_bottom_layout) LinearLayout ageBottomLayout;
  @BindView(R.id.contact_age_bottom_layout) LinearLayout contactAgeBottomLayout;
  @BindView(R.id.pressure_bottom_layout) LinearLayout pressureBottomLayout;
  @BindView(R.id.blood_bottom_layout) LinearLayout bloodBottomLayout;
  @BindView(R.id.organDonor_bottom_layout) LinearLayout organDonorBottomLayout;
  @BindView(R.id.allergy) EditText allergy;
  @BindView(R.id.medicine) EditText medicine;
  @BindView(R.id.medical) EditText medical;
  /**
   * Full pixel heights of the two sections, captured once by the delayed runnable in onCreate;
   * they stay 0 until it runs, and every later expand animates back up to these values.
   */
  private int bottomChildHeight;
  private int displayChildHeight;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_customize_setting);
    ButterKnife.bind(this);

    setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);

    session = SessionManager.getInstance(this);

    // Measure the expanded sections once laid out, then collapse them
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        // Heights must be read here, after the 150 delay, because before the first layout pass
        // getHeight returns 0 and the sections could never expand. Both sections are still visible
        // at this point, so each animation call below takes its collapse branch.
        bottomChildHeight = bottomBarLayoutChild.getHeight();
        displayChildHeight = displayLayoutChild.getHeight();
        animationForDisplay();
        animationForBottom();
      }
    }, 150);

    // Listeners are attached before the boxes hold their stored values; those values arrive only
    // in the expand animations' onAnimationEnd, so a freshly opened screen shows default box
    // states until a section is expanded.
    insuranceCheckbox.setOnCheckedChangeListener(this);
    syringeCheckbox.setOnCheckedChangeListener(this);
    physicianCheckbox.setOnCheckedChangeListener(this);
    secretCheckbox.setOnCheckedChangeListener(this);
    alleryCheckbox.setOnCheckedChangeListener(this);
    medicineCheckbox.setOnCheckedChangeListener(this);
    diseasesCheckbox.setOnCheckedChangeListener(this);
    emergencyCheckbox.setOnCheckedChangeListener(this);
    surgeryCheckbox.setOnCheckedChangeListener(this);
    organDonorCheckbox.setOnCheckedChangeListener(this);
    ageCheckbox.setOnCheckedChangeListener(this);
    profilePressureCheckbox.setOnCheckedChangeListener(this);
    pressureCheckbox.setOnCheckedChangeListener(this);
    contactAgeCheckbox.setOnCheckedChangeListener(this);
    bloodCheckbox.setOnCheckedChangeListener(this);
    // Each label falls back to a string resource when its key has never been saved, for example
    // BOTTOMBAR_POS_3 defaults to the allergy text.
    allergy.setText(session.getString("BOTTOMBAR_POS_3", getString(R.string.allergy)));
    medicine.setText(session.getString("BOTTOMBAR_POS_4", getString(R.string.medicine)));
    medical.setText(session.getString("BOTTOMBAR_POS_5", getString(R.string.medical)));
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's up arrow goes through the same validation as the system back button, so it
    // also refuses to leave while a label is empty.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

 /**
  * Only the first empty label gets an error, checked in the order allergy, medicine, medical; the
  * activity stays open and nothing is saved until all three are non-empty.
  */
 @Override public void onBackPressed() {
    if (allergy.getText().toString().isEmpty()){
      allergy.setError(getString(R.string.field_cannot_be_empty));
    }else if (medicine.getText().toString().isEmpty()){
      medicine.setError(getString(R.string.field_cannot_be_empty));
    }else if(medical.getText().toString().isEmpty()){
      medical.setError(getString(R.string.field_cannot_be_empty));
    }else {
      // Labels are persisted only here, so edits are lost if the activity is finished any other
      // way.
      session.setString("BOTTOMBAR_POS_3", allergy.getText().toString());
      session.setString("BOTTOMBAR_POS_4", medicine.getText().toString());
      session.setString("BOTTOMBAR_POS_5", medical.getText().toString());
      // RESULT_OK must be set before super.onBackPressed finishes the activity, or the caller
      // would not receive it.
      setResult(RESULT_OK);
      super.onBackPressed();
    }
  }

  @OnClick({ R.id.bottom_bar_layout_header, R.id.insurance_bottom_layout, R.id.vaccine_bottom_layout,
      R.id.physician_bottom_layout, R.id.secret_bottom_layout, R.id.display_layout_header,
      R.id.organDonor_bottom_layout, R.id.age_bottom_layout, R.id.pressure_bottom_layout,
      R.id.contact_age_bottom_layout, R.id.blood_bottom_layout }) public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.bottom_bar_layout_header:
        // Expanding or collapsing the bottom-bar section through its header requires a purchase;
        // the collapse in onCreate calls animationForBottom directly and skips this check, so
        // without a purchase the section stays closed.
        if (!session.isAppPurchase()){
          Utility.showPremiumDialog(this, String.format(getString(R.string.premium_text), getString(R.string.lock_limit)));
        }else {
          animationForBottom();
        }
        break;
      case R.id.display_layout_header:
        animationForDisplay();
        break;
      // A tap on an option row toggles its checkbox, which saves through onCheckedChanged.
      case R.id.insurance_bottom_layout: insuranceCheckbox.toggle(); break;
      // Rows without a case here, such as allergies or surgery, change only when their checkbox
      // itself is tapped.
      case R.id.vaccine_bottom_layout: syringeCheckbox.toggle(); break;
      case R.id.physician_bottom_layout: physicianCheckbox.toggle(); break;
      case R.id.secret_bottom_layout: secretCheckbox.toggle(); break;
      case R.id.organDonor_bottom_layout: organDonorCheckbox.toggle(); break;
      case R.id.age_bottom_layout: ageCheckbox.toggle(); break;
      case R.id.pressure_bottom_layout: pressureCheckbox.toggle(); break;
      case R.id.contact_age_bottom_layout: contactAgeCheckbox.toggle(); break;
      case R.id.blood_bottom_layout: bloodCheckbox.toggle(); break;
    }
  }

  /**
   * Expands the bottom-bar section when it is GONE, otherwise collapses it; the branch depends
   * only on current visibility, and this method never sets GONE itself, so the collapsed state
   * comes from ExpandCollapseAnimation.
   */
  private void animationForBottom() {
    if (bottomBarLayoutChild.getVisibility() == View.GONE) {
      bottomBarLayoutChild.setVisibility(View.VISIBLE);
      ExpandCollapseAnimation expandCollapseAnimation = new ExpandCollapseAnimation(bottomBarLayoutChild, 400, 0, bottomChildHeight);
      expandCollapseAnimation.setAnimationListener(new Animation.AnimationListener() {
        @Override public void onAnimationStart(Animation animation) {
          // The header is disabled for the duration so a second tap cannot start a competing
          // animation while visibility is still changing.
          bottomBarLayoutHeader.setClickable(false);
        }

        @Override public void onAnimationEnd(Animation animation) {
          bottomBarLayoutHeader.setClickable(true);
          // Any setChecked here that changes a box's state fires onCheckedChanged, which writes
          // the same value back and sets RESULT_OK; loading is therefore not side-effect free.
          insuranceCheckbox.setChecked(session.getCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_INSURANCE"));
          syringeCheckbox.setChecked(session.getCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_VACCINE"));
          physicianCheckbox.setChecked(session.getCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_PHYSICIAN"));
          secretCheckbox.setChecked(session.getCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_SECRET"));
          alleryCheckbox.setChecked(session.getCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_ALLERGIES"));
          medicineCheckbox.setChecked(session.getCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_MEDICINE"));
          diseasesCheckbox.setChecked(session.getCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_DISEASES"));
          emergencyCheckbox.setChecked(session.getCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_EMERGENCY"));
          surgeryCheckbox.setChecked(session.getCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_SURGERY"));
        }

        @Override public void onAnimationRepeat(Animation animation) {

        }
      });
      bottomBarLayoutChild.startAnimation(expandCollapseAnimation);
    } else {
      // Collapse uses mode 1 with the same stored height; expanding above uses mode 0 from a view
      // just made VISIBLE.
      ExpandCollapseAnimation expandCollapseAnimation = new ExpandCollapseAnimation(bottomBarLayoutChild, 400, 1, bottomChildHeight);
      expandCollapseAnimation.setAnimationListener(new Animation.AnimationListener() {
        @Override public void onAnimationStart(Animation animation) {
          bottomBarLayoutHeader.setClickable(false);
        }

        @Override public void onAnimationEnd(Animation animation) {
          bottomBarLayoutHeader.setClickable(true);
        }

        @Override public void onAnimationRepeat(Animation animation) {

        }
      });
      bottomBarLayoutChild.startAnimation(expandCollapseAnimation);
    }
  }

  /**
   * Same expand and collapse logic as animationForBottom, for the display section, with no
   * purchase gate on its header.
   */
  private void animationForDisplay() {
    if (displayLayoutChild.getVisibility() == View.GONE) {
      displayLayoutChild.setVisibility(View.VISIBLE);
      ExpandCollapseAnimation expandCollapseAnimation = new ExpandCollapseAnimation(displayLayoutChild, 400, 0, displayChildHeight);
      expandCollapseAnimation.setAnimationListener(new Animation.AnimationListener() {
        @Override public void onAnimationStart(Animation animation) {
          displayLayoutHeader.setClickable(false);

        }

        @Override public void onAnimationEnd(Animation animation) {
          displayLayoutHeader.setClickable(true);
          // Loads the six profile and contact flags; like the bottom-bar set, they are re-read
          // from the session on every expand, so state changed elsewhere is picked up each time.
          organDonorCheckbox.setChecked(session.getCustomizeBoolean("CUSTOMIZE_PROFILE_ORGAN"));
          ageCheckbox.setChecked(session.getCustomizeBoolean("CUSTOMIZE_PROFILE_AGE"));
          profilePressureCheckbox.setChecked(session.getCustomizeBoolean("CUSTOMIZE_PROFILE_PRESSURE"));
          pressureCheckbox.setChecked(session.getCustomizeBoolean("CUSTOMIZE_CONTACT_PRESSURE"));
          contactAgeCheckbox.setChecked(session.getCustomizeBoolean("CUSTOMIZE_CONTACT_AGE"));
          bloodCheckbox.setChecked(session.getCustomizeBoolean("CUSTOMIZE_CONTACT_BLOOD_GROUP"));
        }

        @Override public void onAnimationRepeat(Animation animation) {

        }
      });
      displayLayoutChild.startAnimation(expandCollapseAnimation);
    } else {
      ExpandCollapseAnimation expandCollapseAnimation = new ExpandCollapseAnimation(displayLayoutChild, 400, 1, displayChildHeight);
      expandCollapseAnimation.setAnimationListener(new Animation.AnimationListener() {
        @Override public void onAnimationStart(Animation animation) {
          displayLayoutHeader.setClickable(false);
        }

        @Override public void onAnimationEnd(Animation animation) {
          displayLayoutHeader.setClickable(true);
        }

        @Override public void onAnimationRepeat(Animation animation) {

        }
      });
      displayLayoutChild.startAnimation(expandCollapseAnimation);
    }
  }

  /**
   * Maps each of the fifteen registered checkboxes to its own session key and stores the new state
   * immediately, so a toggle survives even when back validation later fails.
   */
  @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
    switch (compoundButton.getId()) {
      case R.id.insurance_checkbox:
        session.setCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_INSURANCE", b);
        break;
      case R.id.syringe_checkbox:
        session.setCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_VACCINE", b);
        break;
      case R.id.physician_checkbox:
        session.setCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_PHYSICIAN", b);
        break;
      case R.id.secret_checkbox:
        session.setCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_SECRET", b);
        break;
      case R.id.allery_checkbox:
        session.setCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_ALLERGIES", b);
        break;
      case R.id.medicine_checkbox:
        session.setCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_MEDICINE", b);
        break;
      case R.id.diseases_checkbox:
        session.setCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_DISEASES", b);
        break;
      case R.id.emergency_checkbox:
        session.setCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_EMERGENCY", b);
        break;
      case R.id.surgery_checkbox:
        session.setCustomizeBoolean("CUSTOMIZE_BOTTOMBAR_SURGERY", b);
        break;
      case R.id.organDonor_checkbox:
        session.setCustomizeBoolean("CUSTOMIZE_PROFILE_ORGAN", b);
        break;
      case R.id.age_checkbox:
        session.setCustomizeBoolean("CUSTOMIZE_PROFILE_AGE", b);
        break;
      case R.id.profile_pressure_checkbox:
        session.setCustomizeBoolean("CUSTOMIZE_PROFILE_PRESSURE", b);
        break;
      case R.id.pressure_checkbox:
        session.setCustomizeBoolean("CUSTOMIZE_CONTACT_PRESSURE", b);
        break;
      case R.id.contact_age_checkbox:
        session.setCustomizeBoolean("CUSTOMIZE_CONTACT_AGE", b);
        break;
      case R.id.blood_checkbox:
        session.setCustomizeBoolean("CUSTOMIZE_CONTACT_BLOOD_GROUP", b);
        break;
    }
    // Runs for every change, including the programmatic ones after an expand, so the result is
    // RESULT_OK once any box has changed even if its value ends up the same.
    setResult(RESULT_OK);
  }
}
