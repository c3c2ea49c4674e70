/*
 * Holds the views of the listview_item_layout layout: a date label, two icons, and the root itself
 * exposed a second time as itemView. The inflate overloads create the layout and bind resolves the
 * children by id, throwing on the first one absent. A binding exists only with every view present.
 */
package com.zalsatix.bms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsatix.bms.R;

public final class ListviewItemLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView dateLabel;

  /**
   * The same object as the root returned by getRoot; bind fills it by casting rather than by a
   * lookup.
   */
  @NonNull
  public final RelativeLayout itemView;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final ImageView viewDetailIcon;

  private ListviewItemLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView dateLabel,
      @NonNull RelativeLayout itemView, @NonNull ImageView statusIcon,
      @NonNull ImageView viewDetailIcon) {
    this.rootView = rootView;
    this.dateLabel = dateLabel;
    this.itemView = itemView;
    this.statusIcon = statusIcon;
    this.viewDetailIcon = viewDetailIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the result is left detached from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listview_item_layout, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set reaches this call and throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.date_label;
      TextView dateLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateLabel == null) {
        break missingId;
      }

      // No id check is needed because the root is taken as is; the cast throws ClassCastException
      // if it is not a RelativeLayout.
      RelativeLayout itemView = (RelativeLayout) rootView;

      id = R.id.status_icon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.view_detail_icon;
      ImageView viewDetailIcon = ViewBindings.findChildViewById(rootView, id);
      if (viewDetailIcon == null) {
        break missingId;
      }

      return new ListviewItemLayoutBinding((RelativeLayout) rootView, dateLabel, itemView,
          statusIcon, viewDetailIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
