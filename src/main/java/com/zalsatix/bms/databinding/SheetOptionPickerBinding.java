/*
 * Holds the title, cancel text and options container of the sheet_option_picker layout, with its
 * LinearLayout root. inflate builds the view and passes the root to bind. bind finds each child by
 * id and either returns a full binding or throws NullPointerException naming the first missing id.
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

public final class SheetOptionPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView sheetCancel;

  /**
   * A LinearLayout, so other views can be added into it; bind requires it to exist but puts
   * nothing in it.
   */
  @NonNull
  public final LinearLayout sheetOptions;

  @NonNull
  public final TextView sheetTitle;

  private SheetOptionPickerBinding(@NonNull LinearLayout rootView, @NonNull TextView sheetCancel,
      @NonNull LinearLayout sheetOptions, @NonNull TextView sheetTitle) {
    this.rootView = rootView;
    this.sheetCancel = sheetCancel;
    this.sheetOptions = sheetOptions;
    this.sheetTitle = sheetTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetOptionPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetOptionPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sheet_option_picker, parent, false);
    if (attachToParent) {
      // Reached only with a non-null parent; the view is added after its existing children.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetOptionPickerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.sheet_cancel;
      TextView sheetCancel = ViewBindings.findChildViewById(rootView, id);
      if (sheetCancel == null) {
        break missingId;
      }

      id = R.id.sheet_options;
      // The found view is cast to LinearLayout through the generic return type; a view of another
      // type under this id would fail with ClassCastException.
      LinearLayout sheetOptions = ViewBindings.findChildViewById(rootView, id);
      if (sheetOptions == null) {
        break missingId;
      }

      id = R.id.sheet_title;
      TextView sheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (sheetTitle == null) {
        break missingId;
      }

      return new SheetOptionPickerBinding((LinearLayout) rootView, sheetCancel, sheetOptions,
          sheetTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
