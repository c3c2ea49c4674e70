/*
 * Binds the three required views of R.layout.dialog_hours_stepper, whose root is a LinearLayout,
 * to final fields. Either inflate overload inflates the layout and passes the root to bind. bind
 * checks hours_minus, hours_plus and hours_value in that order and throws NullPointerException
 * naming the first one not found.
 */
package com.zalsatix.bms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsatix.bms.R;

public final class DialogHoursStepperBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView hoursMinus;

  @NonNull
  public final TextView hoursPlus;

  @NonNull
  public final EditText hoursValue;

  private DialogHoursStepperBinding(@NonNull LinearLayout rootView, @NonNull TextView hoursMinus,
      @NonNull TextView hoursPlus, @NonNull EditText hoursValue) {
    this.rootView = rootView;
    this.hoursMinus = hoursMinus;
    this.hoursPlus = hoursPlus;
    this.hoursValue = hoursValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHoursStepperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHoursStepperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root comes back unattached, so bind gets the layout root even when attaching;
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_hours_stepper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHoursStepperBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.hours_minus;
      TextView hoursMinus = ViewBindings.findChildViewById(rootView, id);
      if (hoursMinus == null) {
        break missingId;
      }

      id = R.id.hours_plus;
      TextView hoursPlus = ViewBindings.findChildViewById(rootView, id);
      if (hoursPlus == null) {
        break missingId;
      }

      id = R.id.hours_value;
      // The view at hours_value must be an EditText or a subclass, or this assignment throws
      // ClassCastException.
      EditText hoursValue = ViewBindings.findChildViewById(rootView, id);
      if (hoursValue == null) {
        break missingId;
      }

      // Reached only when all three lookups found a view; a root that is not a LinearLayout fails
      // this cast.
      return new DialogHoursStepperBinding((LinearLayout) rootView, hoursMinus, hoursPlus,
          hoursValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
