/*
 * Binds the fifteen required views of R.layout.fragment_punch to final fields. Among them are two
 * map views from different libraries, com.amap.api.maps.MapView and
 * com.google.android.gms.maps.MapView, plus a Spinner, two Buttons and a Material
 * CircularProgressIndicator. The three-argument inflate inflates the layout unattached, adds the
 * root to parent only when asked, and passes it to bind. bind keeps the current id in a local
 * while it checks each view, so the failure path can name the first one missing. It builds the
 * binding only when all fifteen are found.
 */
package com.zalsatix.bms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.amap.api.maps.MapView;
import com.zalsatix.bms.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class FragmentPunchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Space bottomNavSpacer;

  /**
   * Typed as the imported com.amap.api.maps.MapView, while mapView below is the Google Play
   * services class; bind requires both to be present in the layout.
   */
  @NonNull
  public final MapView gaoDeMapView;

  @NonNull
  public final ImageView iconWorkStatus;

  @NonNull
  public final TextView iconWorkStatus2;

  @NonNull
  public final TextView iconWorkStatus3;

  /**
   * Fully qualified because the simple name MapView already refers to the com.amap.api.maps
   * import.
   */
  @NonNull
  public final com.google.android.gms.maps.MapView mapView;

  @NonNull
  public final CircularProgressIndicator progressViewPunch;

  @NonNull
  public final LinearLayout projectSelectionLayout;

  @NonNull
  public final TextView projectSelectionTexttitle;

  @NonNull
  public final Spinner projectSpinner;

  @NonNull
  public final Button punchBtn;

  @NonNull
  public final LinearLayout punchBtnLinearview;

  @NonNull
  public final Button punchOutBtn;

  @NonNull
  public final LinearLayout punchStatusCard;

  @NonNull
  public final TextView rangeLabel;

  /**
   * Private; every argument reaching it has passed its null check in bind.
   */
  private FragmentPunchBinding(@NonNull ConstraintLayout rootView, @NonNull Space bottomNavSpacer,
      @NonNull MapView gaoDeMapView, @NonNull ImageView iconWorkStatus,
      @NonNull TextView iconWorkStatus2, @NonNull TextView iconWorkStatus3,
      @NonNull com.google.android.gms.maps.MapView mapView,
      @NonNull CircularProgressIndicator progressViewPunch,
      @NonNull LinearLayout projectSelectionLayout, @NonNull TextView projectSelectionTexttitle,
      @NonNull Spinner projectSpinner, @NonNull Button punchBtn,
      @NonNull LinearLayout punchBtnLinearview, @NonNull Button punchOutBtn,
      @NonNull LinearLayout punchStatusCard, @NonNull TextView rangeLabel) {
    this.rootView = rootView;
    this.bottomNavSpacer = bottomNavSpacer;
    this.gaoDeMapView = gaoDeMapView;
    this.iconWorkStatus = iconWorkStatus;
    this.iconWorkStatus2 = iconWorkStatus2;
    this.iconWorkStatus3 = iconWorkStatus3;
    this.mapView = mapView;
    this.progressViewPunch = progressViewPunch;
    this.projectSelectionLayout = projectSelectionLayout;
    this.projectSelectionTexttitle = projectSelectionTexttitle;
    this.projectSpinner = projectSpinner;
    this.punchBtn = punchBtn;
    this.punchBtnLinearview = punchBtnLinearview;
    this.punchOutBtn = punchOutBtn;
    this.punchStatusCard = punchStatusCard;
    this.rangeLabel = rangeLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPunchBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates standalone: no parent, so the root's layout_ attributes are not applied against a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPunchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed so that inflate returns the layout root that bind needs; passing
    // parent still lets the root's layout params be generated.
    View root = inflater.inflate(R.layout.fragment_punch, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPunchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.bottom_nav_spacer;
      // A Space is still a required view here; if the layout drops it, bind throws even though it
      // draws nothing.
      Space bottomNavSpacer = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavSpacer == null) {
        break missingId;
      }

      id = R.id.gaoDeMapView;
      // The declared type drives the generic cast, so a Google map view placed at gaoDeMapView
      // throws ClassCastException here.
      MapView gaoDeMapView = ViewBindings.findChildViewById(rootView, id);
      if (gaoDeMapView == null) {
        break missingId;
      }

      id = R.id.icon_work_status;
      ImageView iconWorkStatus = ViewBindings.findChildViewById(rootView, id);
      if (iconWorkStatus == null) {
        break missingId;
      }

      id = R.id.icon_work_status2;
      TextView iconWorkStatus2 = ViewBindings.findChildViewById(rootView, id);
      if (iconWorkStatus2 == null) {
        break missingId;
      }

      id = R.id.icon_work_status3;
      TextView iconWorkStatus3 = ViewBindings.findChildViewById(rootView, id);
      if (iconWorkStatus3 == null) {
        break missingId;
      }

      id = R.id.mapView;
      // The reverse also holds: only a com.google.android.gms.maps.MapView at this id passes the
      // cast.
      com.google.android.gms.maps.MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.progress_view_punch;
      CircularProgressIndicator progressViewPunch = ViewBindings.findChildViewById(rootView, id);
      if (progressViewPunch == null) {
        break missingId;
      }

      id = R.id.project_selection_layout;
      LinearLayout projectSelectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (projectSelectionLayout == null) {
        break missingId;
      }

      id = R.id.project_selection_texttitle;
      TextView projectSelectionTexttitle = ViewBindings.findChildViewById(rootView, id);
      if (projectSelectionTexttitle == null) {
        break missingId;
      }

      id = R.id.projectSpinner;
      // A Spinner or subclass is required at projectSpinner; another widget class fails the
      // assignment.
      Spinner projectSpinner = ViewBindings.findChildViewById(rootView, id);
      if (projectSpinner == null) {
        break missingId;
      }

      id = R.id.punch_btn;
      Button punchBtn = ViewBindings.findChildViewById(rootView, id);
      if (punchBtn == null) {
        break missingId;
      }

      id = R.id.punch_btn_linearview;
      LinearLayout punchBtnLinearview = ViewBindings.findChildViewById(rootView, id);
      if (punchBtnLinearview == null) {
        break missingId;
      }

      id = R.id.punch_out_btn;
      Button punchOutBtn = ViewBindings.findChildViewById(rootView, id);
      if (punchOutBtn == null) {
        break missingId;
      }

      id = R.id.punch_status_card;
      LinearLayout punchStatusCard = ViewBindings.findChildViewById(rootView, id);
      if (punchStatusCard == null) {
        break missingId;
      }

      id = R.id.range_label;
      TextView rangeLabel = ViewBindings.findChildViewById(rootView, id);
      if (rangeLabel == null) {
        break missingId;
      }

      // Runs only after all fifteen checks; the cast needs a ConstraintLayout root.
      return new FragmentPunchBinding((ConstraintLayout) rootView, bottomNavSpacer, gaoDeMapView,
          iconWorkStatus, iconWorkStatus2, iconWorkStatus3, mapView, progressViewPunch,
          projectSelectionLayout, projectSelectionTexttitle, projectSpinner, punchBtn,
          punchBtnLinearview, punchOutBtn, punchStatusCard, rangeLabel);
    }
    // The message holds the package-qualified resource name, for example "Missing required view
    // with ID: com.zalsatix.bms:id/punch_btn".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
