/*
 * Holds the chevron and icon images and the title and subtitle texts of the row_option_item
 * layout, with the LinearLayout root. The inflate overloads produce the root, optionally add it to
 * a parent and pass it to bind. bind fetches the children one by one and throws
 * NullPointerException naming the first absent id, so a returned binding has all four views.
 */
package com.zalsatix.bms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsatix.bms.R;

public final class RowOptionItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView optionChevron;

  @NonNull
  public final ImageView optionIcon;

  @NonNull
  public final TextView optionSubtitle;

  @NonNull
  public final TextView optionTitle;

  private RowOptionItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView optionChevron,
      @NonNull ImageView optionIcon, @NonNull TextView optionSubtitle,
      @NonNull TextView optionTitle) {
    this.rootView = rootView;
    this.optionChevron = optionChevron;
    this.optionIcon = optionIcon;
    this.optionSubtitle = optionSubtitle;
    this.optionTitle = optionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same view that was passed to bind, cast to LinearLayout.
    return rootView;
  }

  @NonNull
  public static RowOptionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowOptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_option_item, parent, false);
    if (attachToParent) {
      // Needs a non-null parent; the view is added after any existing children, keeping the layout
      // params made by inflate.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowOptionItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // optionChevron is looked up first, so it is the one reported when several of these ids are
      // absent.
      id = R.id.option_chevron;
      ImageView optionChevron = ViewBindings.findChildViewById(rootView, id);
      if (optionChevron == null) {
        break missingId;
      }

      id = R.id.option_icon;
      ImageView optionIcon = ViewBindings.findChildViewById(rootView, id);
      if (optionIcon == null) {
        break missingId;
      }

      id = R.id.option_subtitle;
      TextView optionSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (optionSubtitle == null) {
        break missingId;
      }

      id = R.id.option_title;
      TextView optionTitle = ViewBindings.findChildViewById(rootView, id);
      if (optionTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root given to bind is some other kind of view.
      return new RowOptionItemBinding((LinearLayout) rootView, optionChevron, optionIcon,
          optionSubtitle, optionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
