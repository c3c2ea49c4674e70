/*
 * Binds the five named views of the activity_loading layout under a FrameLayout root: an image, a
 * button, a title and two text views. inflate creates the tree and bind resolves each id in turn,
 * building the binding only when all five exist.
 */
package com.zalsatix.bms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsatix.bms.R;

public final class ActivityLoadingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView loadingContent;

  /**
   * Declared as a Button here, while the action bar layout binds the same R.id.refresh_btn as an
   * ImageView. Each lookup searches only the tree being bound, so the type follows that layout.
   */
  @NonNull
  public final Button refreshBtn;

  @NonNull
  public final TextView refreshTitle;

  @NonNull
  public final TextView tvProviderL;

  @NonNull
  public final TextView tvVersionCodeL;

  private ActivityLoadingBinding(@NonNull FrameLayout rootView, @NonNull ImageView loadingContent,
      @NonNull Button refreshBtn, @NonNull TextView refreshTitle, @NonNull TextView tvProviderL,
      @NonNull TextView tvVersionCodeL) {
    this.rootView = rootView;
    this.loadingContent = loadingContent;
    this.refreshBtn = refreshBtn;
    this.refreshTitle = refreshTitle;
    this.tvProviderL = tvProviderL;
    this.tvVersionCodeL = tvVersionCodeL;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false so the layout root is returned. parent only supplies layout params,
    // and when attachToParent is true it must be non-null for the addView below.
    View root = inflater.inflate(R.layout.activity_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoadingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.loading_content;
      ImageView loadingContent = ViewBindings.findChildViewById(rootView, id);
      if (loadingContent == null) {
        break missingId;
      }

      id = R.id.refresh_btn;
      Button refreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (refreshBtn == null) {
        break missingId;
      }

      id = R.id.refresh_title;
      TextView refreshTitle = ViewBindings.findChildViewById(rootView, id);
      if (refreshTitle == null) {
        break missingId;
      }

      id = R.id.tvProviderL;
      TextView tvProviderL = ViewBindings.findChildViewById(rootView, id);
      if (tvProviderL == null) {
        break missingId;
      }

      id = R.id.tvVersionCodeL;
      TextView tvVersionCodeL = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionCodeL == null) {
        break missingId;
      }

      // The cast requires the bound root to be a FrameLayout, otherwise it throws
      // ClassCastException.
      return new ActivityLoadingBinding((FrameLayout) rootView, loadingContent, refreshBtn,
          refreshTitle, tvProviderL, tvVersionCodeL);
    }
    // For example, if tvProviderL is absent, id still holds R.id.tvProviderL when the block is
    // left. The message names it as package:id/tvProviderL, and tvVersionCodeL is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
