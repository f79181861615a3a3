/*
 * Binds CustomizeTypefaceActivity's three sliders and three color swatches from its layout. Swatch
 * clicks are routed to the activity's onViewClicked, which opens a color picker. The swatches are
 * also saved here so unbind can detach their listeners after clearing the activity's fields.
 * unbind works once; a second call throws.
 */
package tech.melvirix.emergencyinformation.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ramotion.fluidslider.FluidSlider;

import tech.melvirix.emergencyinformation.R;

public class CustomizeTypefaceActivity_ViewBinding implements Unbinder {
  private CustomizeTypefaceActivity target;

  private View titleLabelColorView;

  private View subtitleLabelColorView;

  private View headingLabelColorView;

  @UiThread
  public CustomizeTypefaceActivity_ViewBinding(CustomizeTypefaceActivity target) {
    // The root is the decor view, so this works only after setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomizeTypefaceActivity_ViewBinding(final CustomizeTypefaceActivity target, View source) {
    this.target = target;

    View view;
    target.titleFluidSlider = Utils.findRequiredViewAsType(source, R.id.title_fluidSlider, "field 'titleFluidSlider'", FluidSlider.class);
    view = Utils.findRequiredView(source, R.id.title_label_color, "field 'titleLabelColor' and method 'onViewClicked'");
    // Swatches are plain View fields, so no cast is needed. The same view goes into the field and
    // into the saved copy, and it gets the listener.
    target.titleLabelColor = view;
    titleLabelColorView = view;
    // Forwards the clicked view; onViewClicked switches on its id to choose which color to edit.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.subtitleFluidSlider = Utils.findRequiredViewAsType(source, R.id.subtitle_fluidSlider, "field 'subtitleFluidSlider'", FluidSlider.class);
    view = Utils.findRequiredView(source, R.id.subtitle_label_color, "field 'subtitleLabelColor' and method 'onViewClicked'");
    target.subtitleLabelColor = view;
    subtitleLabelColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.headingFluidSlider = Utils.findRequiredViewAsType(source, R.id.heading_fluidSlider, "field 'headingFluidSlider'", FluidSlider.class);
    view = Utils.findRequiredView(source, R.id.heading_label_color, "field 'headingLabelColor' and method 'onViewClicked'");
    target.headingLabelColor = view;
    headingLabelColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomizeTypefaceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind throw above rather than clear everything a
    // second time.
    this.target = null;

    target.titleFluidSlider = null;
    target.titleLabelColor = null;
    target.subtitleFluidSlider = null;
    target.subtitleLabelColor = null;
    target.headingFluidSlider = null;
    target.headingLabelColor = null;

    // The listeners captured the activity, so they are removed before the saved views are dropped.
    titleLabelColorView.setOnClickListener(null);
    titleLabelColorView = null;
    subtitleLabelColorView.setOnClickListener(null);
    subtitleLabelColorView = null;
    headingLabelColorView.setOnClickListener(null);
    headingLabelColorView = null;
  }
}
