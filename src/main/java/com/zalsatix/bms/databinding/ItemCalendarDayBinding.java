/*
 * Holds the views of the item_calendar_day layout so callers can reach them without repeated
 * lookups. Either inflate overload builds the layout and passes its root to bind. bind finds each
 * child by id and returns a complete binding or throws, so no instance holds a missing view.
 */
package com.zalsatix.bms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsatix.bms.R;

public final class ItemCalendarDayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View dayAllocatableBar;

  @NonNull
  public final LinearLayout dayDots;

  @NonNull
  public final TextView dayNumber;

  /**
   * Private, so an instance comes only from bind after all three lookups succeed.
   */
  private ItemCalendarDayBinding(@NonNull LinearLayout rootView,
      @NonNull View dayAllocatableBar, @NonNull LinearLayout dayDots, @NonNull TextView dayNumber) {
    this.rootView = rootView;
    this.dayAllocatableBar = dayAllocatableBar;
    this.dayDots = dayDots;
    this.dayNumber = dayNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCalendarDayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCalendarDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach off makes the call return the layout's own root instead of the parent,
    // which bind needs; attaching is then done by hand.
    View root = inflater.inflate(R.layout.item_calendar_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCalendarDayBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it holding the id of the first child not
    // found.
    missingId: {
      id = R.id.day_allocatable_bar;
      View dayAllocatableBar = ViewBindings.findChildViewById(rootView, id);
      if (dayAllocatableBar == null) {
        break missingId;
      }

      id = R.id.day_dots;
      LinearLayout dayDots = ViewBindings.findChildViewById(rootView, id);
      if (dayDots == null) {
        break missingId;
      }

      id = R.id.day_number;
      TextView dayNumber = ViewBindings.findChildViewById(rootView, id);
      if (dayNumber == null) {
        break missingId;
      }

      // Throws ClassCastException if the given root is not a LinearLayout.
      return new ItemCalendarDayBinding((LinearLayout) rootView, dayAllocatableBar, dayDots,
          dayNumber);
    }
    // Reached only through a break. The message carries the full resource name, e.g.
    // "com.zalsatix.bms:id/day_number".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
