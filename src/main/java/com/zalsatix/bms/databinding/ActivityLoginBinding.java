/*
 * Wraps the login screen's view tree in one object holding typed, non-null references to its root
 * ConstraintLayout and eight child views: two text inputs, a button, a progress indicator and four
 * text views. A caller either inflates the activity_login layout through an inflate overload or
 * hands an existing tree straight to bind. Both routes end in bind, which finds each child by id
 * and only then calls the private constructor. If any child is missing, bind throws rather than
 * returning a partly filled object, so every public field can be used without a null check.
 */
package com.zalsatix.bms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsatix.bms.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText email;

  @NonNull
  public final TextView goSignup;

  @NonNull
  public final Button loginBtn;

  @NonNull
  public final TextView loginTitle;

  @NonNull
  public final TextInputEditText password;

  @NonNull
  public final CircularProgressIndicator progressViewLogin;

  @NonNull
  public final TextView tvProvider;

  @NonNull
  public final TextView tvVersionCode;

  private ActivityLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText email, @NonNull TextView goSignup, @NonNull Button loginBtn,
      @NonNull TextView loginTitle, @NonNull TextInputEditText password,
      @NonNull CircularProgressIndicator progressViewLogin, @NonNull TextView tvProvider,
      @NonNull TextView tvVersionCode) {
    this.rootView = rootView;
    this.email = email;
    this.goSignup = goSignup;
    this.loginBtn = loginBtn;
    this.loginTitle = loginTitle;
    this.password = password;
    this.progressViewLogin = progressViewLogin;
    this.tvProvider = tvProvider;
    this.tvVersionCode = tvVersionCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-based layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed here, even when attaching, so the parent only supplies layout
    // parameters. The addView below does the attaching, and it needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before searching, so when a break leaves this block, id names the first
    // missing view in lookup order. For example, with email present but goSignup absent, the
    // second break fires and the message ends in the full name of R.id.goSignup, in Android's
    // package:id/name form.
    missingId: {
      id = R.id.email;
      TextInputEditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.goSignup;
      TextView goSignup = ViewBindings.findChildViewById(rootView, id);
      if (goSignup == null) {
        break missingId;
      }

      id = R.id.login_btn;
      Button loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.login_title;
      TextView loginTitle = ViewBindings.findChildViewById(rootView, id);
      if (loginTitle == null) {
        break missingId;
      }

      id = R.id.password;
      TextInputEditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.progress_view_login;
      CircularProgressIndicator progressViewLogin = ViewBindings.findChildViewById(rootView, id);
      if (progressViewLogin == null) {
        break missingId;
      }

      id = R.id.tvProvider;
      TextView tvProvider = ViewBindings.findChildViewById(rootView, id);
      if (tvProvider == null) {
        break missingId;
      }

      id = R.id.tvVersionCode;
      TextView tvVersionCode = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionCode == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root handed to bind is not a ConstraintLayout.
      return new ActivityLoginBinding((ConstraintLayout) rootView, email, goSignup, loginBtn,
          loginTitle, password, progressViewLogin, tvProvider, tvVersionCode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
