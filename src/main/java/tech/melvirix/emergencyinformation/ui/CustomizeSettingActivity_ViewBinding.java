/*
 * Wires CustomizeSettingActivity's layout into its fields and its click handler, and later undoes
 * that wiring. The constructor looks up each view by id under a given root and stores it in the
 * matching field of the activity. It also attaches a click listener to eleven container layouts,
 * and all eleven forward to the activity's single onViewClicked method. Each of those clickable
 * views is also kept in a private field here, because unbind needs it to detach the listener after
 * the activity's own fields are cleared. Binding must happen after the layout is in place, and
 * unbind works only once; a second call throws.
 */
package tech.melvirix.emergencyinformation.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rey.material.widget.CheckBox;

import tech.melvirix.emergencyinformation.R;

public class CustomizeSettingActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in. unbind sets this to null, and that null is the marker
   * that the bindings have already been cleared.
   */
  private CustomizeSettingActivity target;

  /**
   * One private copy per clickable view, matching the eleven listeners set in the constructor.
   * unbind calls setOnClickListener on every one of them, so each must be non-null by then.
   */
  private View bottomBarLayoutHeaderView;

  private View insuranceBottomLayoutView;

  private View vaccineBottomLayoutView;

  private View physicianBottomLayoutView;

  private View secretBottomLayoutView;

  private View displayLayoutHeaderView;

  private View organDonorBottomLayoutView;

  private View ageBottomLayoutView;

  private View pressureBottomLayoutView;

  private View contactAgeBottomLayoutView;

  private View bloodBottomLayoutView;

  @UiThread
  public CustomizeSettingActivity_ViewBinding(CustomizeSettingActivity target) {
    // Uses the window's decor view as the root, so views can be found only after setContentView
    // has run. Before that, the required lookups throw because the ids are not present.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomizeSettingActivity_ViewBinding(final CustomizeSettingActivity target, View source) {
    // Every lookup here is required. A missing id throws an IllegalStateException whose message
    // names the field from the description string. castView also throws if the view found is not
    // of the declared class.
    this.target = target;

    // Scratch variable reused for each view that needs both a field and a listener. Each anonymous
    // listener uses its own argument p0 and never reads this variable, so reassigning it does not
    // mix the views up.
    View view;
    target.bottomArrow = Utils.findRequiredViewAsType(source, R.id.bottom_arrow, "field 'bottomArrow'", ImageView.class);
    // Lookup and cast are split for clickable views so the untyped View can also be saved for
    // unbind and given a listener.
    view = Utils.findRequiredView(source, R.id.bottom_bar_layout_header, "field 'bottomBarLayoutHeader' and method 'onViewClicked'");
    target.bottomBarLayoutHeader = Utils.castView(view, R.id.bottom_bar_layout_header, "field 'bottomBarLayoutHeader'", LinearLayout.class);
    bottomBarLayoutHeaderView = view;
    // Debounced listener that passes the clicked view itself on to the activity. The one
    // onViewClicked method can then tell the eleven containers apart by the view it receives. The
    // listener captures target, which is why unbind has to detach it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.insuranceCheckbox = Utils.findRequiredViewAsType(source, R.id.insurance_checkbox, "field 'insuranceCheckbox'", CheckBox.class);
    // Same pattern as the header above: set the field, save the view, attach a forwarding
    // listener. The checkbox bound just before it is a field only and gets no listener here.
    view = Utils.findRequiredView(source, R.id.insurance_bottom_layout, "field 'insuranceBottomLayout' and method 'onViewClicked'");
    target.insuranceBottomLayout = Utils.castView(view, R.id.insurance_bottom_layout, "field 'insuranceBottomLayout'", LinearLayout.class);
    insuranceBottomLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.syringeCheckbox = Utils.findRequiredViewAsType(source, R.id.syringe_checkbox, "field 'syringeCheckbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.vaccine_bottom_layout, "field 'vaccineBottomLayout' and method 'onViewClicked'");
    target.vaccineBottomLayout = Utils.castView(view, R.id.vaccine_bottom_layout, "field 'vaccineBottomLayout'", LinearLayout.class);
    vaccineBottomLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.physicianCheckbox = Utils.findRequiredViewAsType(source, R.id.physician_checkbox, "field 'physicianCheckbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.physician_bottom_layout, "field 'physicianBottomLayout' and method 'onViewClicked'");
    target.physicianBottomLayout = Utils.castView(view, R.id.physician_bottom_layout, "field 'physicianBottomLayout'", LinearLayout.class);
    physicianBottomLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.secretCheckbox = Utils.findRequiredViewAsType(source, R.id.secret_checkbox, "field 'secretCheckbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.secret_bottom_layout, "field 'secretBottomLayout' and method 'onViewClicked'");
    target.secretBottomLayout = Utils.castView(view, R.id.secret_bottom_layout, "field 'secretBottomLayout'", LinearLayout.class);
    secretBottomLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Child containers, arrows and the later checkboxes and text fields are stored as fields only;
    // no listener is attached to any of them.
    target.bottomBarLayoutChild = Utils.findRequiredViewAsType(source, R.id.bottom_bar_layout_child, "field 'bottomBarLayoutChild'", CardView.class);
    target.displayArrow = Utils.findRequiredViewAsType(source, R.id.display_arrow, "field 'displayArrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.display_layout_header, "field 'displayLayoutHeader' and method 'onViewClicked'");
    target.displayLayoutHeader = Utils.castView(view, R.id.display_layout_header, "field 'displayLayoutHeader'", LinearLayout.class);
    displayLayoutHeaderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.organDonorCheckbox = Utils.findRequiredViewAsType(source, R.id.organDonor_checkbox, "field 'organDonorCheckbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.organDonor_bottom_layout, "field 'organDonorBottomLayout' and method 'onViewClicked'");
    target.organDonorBottomLayout = Utils.castView(view, R.id.organDonor_bottom_layout, "field 'organDonorBottomLayout'", LinearLayout.class);
    organDonorBottomLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ageCheckbox = Utils.findRequiredViewAsType(source, R.id.age_checkbox, "field 'ageCheckbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.age_bottom_layout, "field 'ageBottomLayout' and method 'onViewClicked'");
    target.ageBottomLayout = Utils.castView(view, R.id.age_bottom_layout, "field 'ageBottomLayout'", LinearLayout.class);
    ageBottomLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.pressureCheckbox = Utils.findRequiredViewAsType(source, R.id.pressure_checkbox, "field 'pressureCheckbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.pressure_bottom_layout, "field 'pressureBottomLayout' and method 'onViewClicked'");
    target.pressureBottomLayout = Utils.castView(view, R.id.pressure_bottom_layout, "field 'pressureBottomLayout'", LinearLayout.class);
    pressureBottomLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.contactAgeCheckbox = Utils.findRequiredViewAsType(source, R.id.contact_age_checkbox, "field 'contactAgeCheckbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.contact_age_bottom_layout, "field 'contactAgeBottomLayout' and method 'onViewClicked'");
    target.contactAgeBottomLayout = Utils.castView(view, R.id.contact_age_bottom_layout, "field 'contactAgeBottomLayout'", LinearLayout.class);
    contactAgeBottomLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.bloodCheckbox = Utils.findRequiredViewAsType(source, R.id.blood_checkbox, "field 'bloodCheckbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.blood_bottom_layout, "field 'bloodBottomLayout' and method 'onViewClicked'");
    target.bloodBottomLayout = Utils.castView(view, R.id.blood_bottom_layout, "field 'bloodBottomLayout'", LinearLayout.class);
    bloodBottomLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.displayLayoutChild = Utils.findRequiredViewAsType(source, R.id.display_layout_child, "field 'displayLayoutChild'", LinearLayout.class);
    // Ids and field names must match the layout and the activity exactly as spelled here; changing
    // one side alone breaks the lookup or the compile.
    target.alleryCheckbox = Utils.findRequiredViewAsType(source, R.id.allery_checkbox, "field 'alleryCheckbox'", CheckBox.class);
    target.medicineCheckbox = Utils.findRequiredViewAsType(source, R.id.medicine_checkbox, "field 'medicineCheckbox'", CheckBox.class);
    target.diseasesCheckbox = Utils.findRequiredViewAsType(source, R.id.diseases_checkbox, "field 'diseasesCheckbox'", CheckBox.class);
    target.emergencyCheckbox = Utils.findRequiredViewAsType(source, R.id.emergency_checkbox, "field 'emergencyCheckbox'", CheckBox.class);
    target.surgeryCheckbox = Utils.findRequiredViewAsType(source, R.id.surgery_checkbox, "field 'surgeryCheckbox'", CheckBox.class);
    // Three EditText fields. A view with one of these ids that is not an EditText makes the lookup
    // throw.
    target.allergy = Utils.findRequiredViewAsType(source, R.id.allergy, "field 'allergy'", EditText.class);
    target.medicine = Utils.findRequiredViewAsType(source, R.id.medicine, "field 'medicine'", EditText.class);
    target.medical = Utils.findRequiredViewAsType(source, R.id.medical, "field 'medical'", EditText.class);
    target.profilePressureCheckbox = Utils.findRequiredViewAsType(source, R.id.profile_pressure_checkbox, "field 'profilePressureCheckbox'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads target into a local first so the field can be cleared at once; any second call then
    // finds null and hits the exception below.
    CustomizeSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every activity field so the activity stops holding views after unbinding. Any later
    // dereference of these fields in the activity gets a NullPointerException.
    target.bottomArrow = null;
    target.bottomBarLayoutHeader = null;
    target.insuranceCheckbox = null;
    target.insuranceBottomLayout = null;
    target.syringeCheckbox = null;
    target.vaccineBottomLayout = null;
    target.physicianCheckbox = null;
    target.physicianBottomLayout = null;
    target.secretCheckbox = null;
    target.secretBottomLayout = null;
    target.bottomBarLayoutChild = null;
    target.displayArrow = null;
    target.displayLayoutHeader = null;
    target.organDonorCheckbox = null;
    target.organDonorBottomLayout = null;
    target.ageCheckbox = null;
    target.ageBottomLayout = null;
    target.pressureCheckbox = null;
    target.pressureBottomLayout = null;
    target.contactAgeCheckbox = null;
    target.contactAgeBottomLayout = null;
    target.bloodCheckbox = null;
    target.bloodBottomLayout = null;
    target.displayLayoutChild = null;
    target.alleryCheckbox = null;
    target.medicineCheckbox = null;
    target.diseasesCheckbox = null;
    target.emergencyCheckbox = null;
    target.surgeryCheckbox = null;
    target.allergy = null;
    target.medicine = null;
    target.medical = null;
    target.profilePressureCheckbox = null;

    // Each listener is detached before its reference is dropped, because the listener captured the
    // activity. These calls need every saved view to be non-null, which holds once the constructor
    // has completed.
    bottomBarLayoutHeaderView.setOnClickListener(null);
    bottomBarLayoutHeaderView = null;
    insuranceBottomLayoutView.setOnClickListener(null);
    insuranceBottomLayoutView = null;
    vaccineBottomLayoutView.setOnClickListener(null);
    vaccineBottomLayoutView = null;
    physicianBottomLayoutView.setOnClickListener(null);
    physicianBottomLayoutView = null;
    secretBottomLayoutView.setOnClickListener(null);
    secretBottomLayoutView = null;
    displayLayoutHeaderView.setOnClickListener(null);
    displayLayoutHeaderView = null;
    organDonorBottomLayoutView.setOnClickListener(null);
    organDonorBottomLayoutView = null;
    ageBottomLayoutView.setOnClickListener(null);
    ageBottomLayoutView = null;
    pressureBottomLayoutView.setOnClickListener(null);
    pressureBottomLayoutView = null;
    contactAgeBottomLayoutView.setOnClickListener(null);
    contactAgeBottomLayoutView = null;
    bloodBottomLayoutView.setOnClickListener(null);
    bloodBottomLayoutView = null;
  }
}
