/*
 * Binds the hours-entry card layout to typed fields. inflate builds the view tree and hands it to
 * bind, which looks up each required child by id and constructs the binding only when every lookup
 * succeeds. The labeled block sends any failed lookup to one shared error path, where the id
 * assigned last names the missing view.
 */
package com.zalsatix.bms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalsatix.bms.R;

/**
 * Holds the views of R.layout.card_hrs_entry, the hours-approval entry card included by
 * fragment_workflow: its subtitle and its pending-count badge.
 */
public final class CardHrsEntryBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView hrsEntryBadge;

  @NonNull
  public final TextView hrsEntrySub;

  private CardHrsEntryBinding(@NonNull CardView rootView, @NonNull TextView hrsEntryBadge,
      @NonNull TextView hrsEntrySub) {
    this.rootView = rootView;
    this.hrsEntryBadge = hrsEntryBadge;
    this.hrsEntrySub = hrsEntrySub;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardHrsEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardHrsEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attach false still lets the parent's layout params apply.
    // Attaching happens on the next line, so a true attachToParent with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.card_hrs_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first missing view. A root that is not a CardView
   * fails with ClassCastException, once every lookup has passed.
   */
  @NonNull
  public static CardHrsEntryBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it holds the id that was not found. For
    // example, if the badge is present but hrs_entry_sub is missing, the break happens with id
    // equal to R.id.hrs_entry_sub, and that resource name goes into the message.
    int id;
    missingId: {
      id = R.id.hrs_entry_badge;
      TextView hrsEntryBadge = ViewBindings.findChildViewById(rootView, id);
      if (hrsEntryBadge == null) {
        break missingId;
      }

      id = R.id.hrs_entry_sub;
      TextView hrsEntrySub = ViewBindings.findChildViewById(rootView, id);
      if (hrsEntrySub == null) {
        break missingId;
      }

      return new CardHrsEntryBinding((CardView) rootView, hrsEntryBadge, hrsEntrySub);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
