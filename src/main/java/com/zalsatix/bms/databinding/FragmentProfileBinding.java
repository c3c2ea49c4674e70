/*
 * Gives typed access to the eleven required views of R.layout.fragment_profile. These include two
 * Material TextInputEditText fields, a Material CircularProgressIndicator, a Button and an
 * ImageView. The one-argument inflate delegates to the three-argument one, which inflates without
 * attaching, adds the root to parent only on request and then calls bind. bind resolves each id in
 * turn and throws at the first missing one, so a returned binding never holds a null field.
 */
package com.zalsatix.bms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsatix.bms.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;

public final class FragmentProfileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView email;

  @NonNull
  public final TextView phone;

  @NonNull
  public final TextView profileEmail;

  /**
   * Typed as TextInputEditText, so the profile_phone lookup succeeds only if the layout declares
   * that class or a subclass there; any other class throws ClassCastException in bind.
   */
  @NonNull
  public final TextInputEditText profilePhone;

  @NonNull
  public final TextView profileSysNum;

  @NonNull
  public final Button profileUpdateBtn;

  @NonNull
  public final TextInputEditText profileVisaExpDate;

  @NonNull
  public final CircularProgressIndicator progressViewProfile;

  @NonNull
  public final TextView sysNum;

  @NonNull
  public final ImageView userPhoto;

  @NonNull
  public final TextView visaDate;

  /**
   * Private; instances come only from bind, after every argument has been checked for null.
   */
  private FragmentProfileBinding(@NonNull ConstraintLayout rootView, @NonNull TextView email,
      @NonNull TextView phone, @NonNull TextView profileEmail,
      @NonNull TextInputEditText profilePhone, @NonNull TextView profileSysNum,
      @NonNull Button profileUpdateBtn, @NonNull TextInputEditText profileVisaExpDate,
      @NonNull CircularProgressIndicator progressViewProfile, @NonNull TextView sysNum,
      @NonNull ImageView userPhoto, @NonNull TextView visaDate) {
    this.rootView = rootView;
    this.email = email;
    this.phone = phone;
    this.profileEmail = profileEmail;
    this.profilePhone = profilePhone;
    this.profileSysNum = profileSysNum;
    this.profileUpdateBtn = profileUpdateBtn;
    this.profileVisaExpDate = profileVisaExpDate;
    this.progressViewProfile = progressViewProfile;
    this.sysNum = sysNum;
    this.userPhoto = userPhoto;
    this.visaDate = visaDate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The same view that was handed to bind, already cast to ConstraintLayout there.
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates the layout on its own, with no parent to take layout params from and nothing to
    // attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always false here, so the call returns the layout root instead of the parent; bind needs
    // that root, and attaching happens just below when asked.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.email;
      // The lookup searches below rootView; its generic result is cast to TextView at this
      // assignment.
      TextView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.phone;
      TextView phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.profile_email;
      TextView profileEmail = ViewBindings.findChildViewById(rootView, id);
      if (profileEmail == null) {
        break missingId;
      }

      id = R.id.profile_phone;
      TextInputEditText profilePhone = ViewBindings.findChildViewById(rootView, id);
      if (profilePhone == null) {
        break missingId;
      }

      id = R.id.profile_sys_num;
      TextView profileSysNum = ViewBindings.findChildViewById(rootView, id);
      if (profileSysNum == null) {
        break missingId;
      }

      id = R.id.profile_update_btn;
      Button profileUpdateBtn = ViewBindings.findChildViewById(rootView, id);
      if (profileUpdateBtn == null) {
        break missingId;
      }

      id = R.id.profile_visa_exp_date;
      TextInputEditText profileVisaExpDate = ViewBindings.findChildViewById(rootView, id);
      if (profileVisaExpDate == null) {
        break missingId;
      }

      id = R.id.progress_view_profile;
      CircularProgressIndicator progressViewProfile = ViewBindings.findChildViewById(rootView, id);
      if (progressViewProfile == null) {
        break missingId;
      }

      // sysNum and visaDate use camel-case ids, unlike most ids here; the R.id name must match the
      // layout exactly or the lookup returns null.
      id = R.id.sysNum;
      TextView sysNum = ViewBindings.findChildViewById(rootView, id);
      if (sysNum == null) {
        break missingId;
      }

      id = R.id.user_photo;
      ImageView userPhoto = ViewBindings.findChildViewById(rootView, id);
      if (userPhoto == null) {
        break missingId;
      }

      id = R.id.visaDate;
      TextView visaDate = ViewBindings.findChildViewById(rootView, id);
      if (visaDate == null) {
        break missingId;
      }

      // Only reached with all eleven views found; a root other than ConstraintLayout throws
      // ClassCastException here.
      return new FragmentProfileBinding((ConstraintLayout) rootView, email, phone, profileEmail,
          profilePhone, profileSysNum, profileUpdateBtn, profileVisaExpDate, progressViewProfile,
          sysNum, userPhoto, visaDate);
    }
    // For example, a missing email view gives "Missing required view with ID:
    // com.zalsatix.bms:id/email".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
