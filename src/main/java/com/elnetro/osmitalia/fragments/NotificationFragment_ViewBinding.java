/*
 * Copies the five views that NotificationFragment uses into its fields and sets them back to null
 * on unbind; ButterKnife.bind creates it for the fragment and its inflated view.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;

public class NotificationFragment_ViewBinding implements Unbinder {
  private NotificationFragment target;

  /**
   * Each lookup throws if the id is missing from the layout or the view has another type; the
   * quoted field name goes into that error message.
   */
  public NotificationFragment_ViewBinding(NotificationFragment target, View source) {
    this.target = target;

    target.containerParent = Utils.findRequiredViewAsType(source, R.id.container_parent, "field 'containerParent'", LinearLayout.class);
    target.containerProgress = Utils.findRequiredViewAsType(source, R.id.container_progress, "field 'containerProgress'", RelativeLayout.class);
    target.containerPage = Utils.findRequiredViewAsType(source, R.id.container_page, "field 'containerPage'", RelativeLayout.class);
    target.recyclerViewNotification = Utils.findRequiredViewAsType(source, R.id.recyclerView_notification, "field 'recyclerViewNotification'", RecyclerView.class);
    target.textViewNoResult = Utils.findRequiredViewAsType(source, R.id.textView_no_result, "field 'textViewNoResult'", TextView.class);
  }

  @Override
  public void unbind() {
    NotificationFragment target = this.target;
    // Clearing target before the fields makes a second unbind call throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerParent = null;
    target.containerProgress = null;
    target.containerPage = null;
    target.recyclerViewNotification = null;
    target.textViewNoResult = null;
  }
}
