/*
 * Binds a LessonsFragment's lessons RecyclerView by id and class from the inflated view, and nulls
 * the field on unbind, which may run only once.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;

public class LessonsFragment_ViewBinding implements Unbinder {
  private LessonsFragment target;

  public LessonsFragment_ViewBinding(LessonsFragment target, View source) {
    this.target = target;

    target.lessonsRV = Utils.findRequiredViewAsType(source, R.id.lessonsRV, "field 'lessonsRV'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LessonsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lessonsRV = null;
  }
}
