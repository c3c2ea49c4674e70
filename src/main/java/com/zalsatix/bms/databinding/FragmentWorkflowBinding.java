package com.zalsatix.bms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsatix.bms.R;

/**
 * Holds the views of R.layout.fragment_workflow: the two included entry cards, each bound as a
 * nested binding, and the progress indicator.
 */
public final class FragmentWorkflowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardHrsEntryBinding hrsEntryCard;

  @NonNull
  public final ProgressBar progressView;

  @NonNull
  public final CardWfEntryBinding wfEntryCard;

  private FragmentWorkflowBinding(@NonNull FrameLayout rootView,
      @NonNull CardHrsEntryBinding hrsEntryCard, @NonNull ProgressBar progressView,
      @NonNull CardWfEntryBinding wfEntryCard) {
    this.rootView = rootView;
    this.hrsEntryCard = hrsEntryCard;
    this.progressView = progressView;
    this.wfEntryCard = wfEntryCard;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWorkflowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWorkflowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added afterwards; a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_workflow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first missing view, nested cards included. A root
   * that is not a FrameLayout fails with ClassCastException, once every lookup has passed.
   */
  @NonNull
  public static FragmentWorkflowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.hrs_entry_card;
      View hrsEntryCard = ViewBindings.findChildViewById(rootView, id);
      if (hrsEntryCard == null) {
        break missingId;
      }
      CardHrsEntryBinding binding_hrsEntryCard = CardHrsEntryBinding.bind(hrsEntryCard);

      id = R.id.progress_view;
      ProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.wf_entry_card;
      View wfEntryCard = ViewBindings.findChildViewById(rootView, id);
      if (wfEntryCard == null) {
        break missingId;
      }
      CardWfEntryBinding binding_wfEntryCard = CardWfEntryBinding.bind(wfEntryCard);

      return new FragmentWorkflowBinding((FrameLayout) rootView, binding_hrsEntryCard,
          progressView, binding_wfEntryCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
