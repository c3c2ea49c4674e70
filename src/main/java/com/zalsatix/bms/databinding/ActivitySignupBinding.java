/*
 * Collects the signup screen's views into one object under a root ConstraintLayout: eight
 * TextInputEditTexts, two Spinners, a Button, a CircularProgressIndicator and a title TextView.
 * Both inflate overloads inflate activity_signup and pass the result to bind. bind finds the
 * thirteen children by id, in alphabetical order of the id names, and calls the private
 * constructor only after all of them are found. A missing child makes bind throw, so a returned
 * binding never holds a null field.
 */
package com.zalsatix.bms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsatix.bms.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivitySignupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText birthday;

  @NonNull
  public final TextInputEditText confirmPassword;

  @NonNull
  public final TextInputEditText emailAddress;

  @NonNull
  public final TextInputEditText firstName;

  /**
   * A Spinner, not a text field; if the layout uses a different class for this id, the assignment
   * in bind fails with ClassCastException.
   */
  @NonNull
  public final Spinner gender;

  @NonNull
  public final Spinner language;

  @NonNull
  public final TextInputEditText lastName;

  @NonNull
  public final TextInputEditText password;

  @NonNull
  public final TextInputEditText phone;

  @NonNull
  public final CircularProgressIndicator progressViewSignup;

  @NonNull
  public final Button registerBtn;

  @NonNull
  public final TextView signUpTitle;

  @NonNull
  public final TextInputEditText visaExpDate;

  private ActivitySignupBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText birthday, @NonNull TextInputEditText confirmPassword,
      @NonNull TextInputEditText emailAddress, @NonNull TextInputEditText firstName,
      @NonNull Spinner gender, @NonNull Spinner language, @NonNull TextInputEditText lastName,
      @NonNull TextInputEditText password, @NonNull TextInputEditText phone,
      @NonNull CircularProgressIndicator progressViewSignup, @NonNull Button registerBtn,
      @NonNull TextView signUpTitle, @NonNull TextInputEditText visaExpDate) {
    this.rootView = rootView;
    this.birthday = birthday;
    this.confirmPassword = confirmPassword;
    this.emailAddress = emailAddress;
    this.firstName = firstName;
    this.gender = gender;
    this.language = language;
    this.lastName = lastName;
    this.password = password;
    this.phone = phone;
    this.progressViewSignup = progressViewSignup;
    this.registerBtn = registerBtn;
    this.signUpTitle = signUpTitle;
    this.visaExpDate = visaExpDate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySignupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without parent layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed to the inflater, so the parent only supplies layout parameters. The
    // addView below does the attaching and needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_signup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySignupBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before searching, so a break leaves id naming the view that was not found.
    // For example, if confirmPassword and phone are both missing, the break after confirmPassword
    // fires first. Only that name reaches the message, and phone is never searched.
    missingId: {
      id = R.id.birthday;
      TextInputEditText birthday = ViewBindings.findChildViewById(rootView, id);
      if (birthday == null) {
        break missingId;
      }

      id = R.id.confirmPassword;
      TextInputEditText confirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (confirmPassword == null) {
        break missingId;
      }

      id = R.id.emailAddress;
      TextInputEditText emailAddress = ViewBindings.findChildViewById(rootView, id);
      if (emailAddress == null) {
        break missingId;
      }

      id = R.id.firstName;
      TextInputEditText firstName = ViewBindings.findChildViewById(rootView, id);
      if (firstName == null) {
        break missingId;
      }

      id = R.id.gender;
      Spinner gender = ViewBindings.findChildViewById(rootView, id);
      if (gender == null) {
        break missingId;
      }

      id = R.id.language;
      Spinner language = ViewBindings.findChildViewById(rootView, id);
      if (language == null) {
        break missingId;
      }

      id = R.id.lastName;
      TextInputEditText lastName = ViewBindings.findChildViewById(rootView, id);
      if (lastName == null) {
        break missingId;
      }

      // R.id.password is the same resource constant that ActivityLoginBinding looks up. Each
      // binding searches only under the root it is given, so the shared id does not mix the two
      // screens.
      id = R.id.password;
      TextInputEditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.phone;
      TextInputEditText phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.progress_view_signup;
      CircularProgressIndicator progressViewSignup = ViewBindings.findChildViewById(rootView, id);
      if (progressViewSignup == null) {
        break missingId;
      }

      id = R.id.register_btn;
      Button registerBtn = ViewBindings.findChildViewById(rootView, id);
      if (registerBtn == null) {
        break missingId;
      }

      id = R.id.sign_up_title;
      TextView signUpTitle = ViewBindings.findChildViewById(rootView, id);
      if (signUpTitle == null) {
        break missingId;
      }

      id = R.id.visa_exp_date;
      TextInputEditText visaExpDate = ViewBindings.findChildViewById(rootView, id);
      if (visaExpDate == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root handed to bind is not a ConstraintLayout.
      return new ActivitySignupBinding((ConstraintLayout) rootView, birthday, confirmPassword,
          emailAddress, firstName, gender, language, lastName, password, phone, progressViewSignup,
          registerBtn, signUpTitle, visaExpDate);
    }
    // getResourceName converts the failed id into its package:id/name string, so the unchecked
    // exception names the exact view to add to the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
