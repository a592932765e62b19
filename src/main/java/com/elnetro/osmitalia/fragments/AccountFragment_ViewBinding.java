/*
 * Binds AccountFragment's four annotated view fields to views in its inflated layout and clears
 * them again on unbind. Each lookup fails with an exception naming the field if the ID is absent
 * or the view is of another type.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;
import com.google.android.material.tabs.TabLayout;

public class AccountFragment_ViewBinding implements Unbinder {
  private AccountFragment target;

  public AccountFragment_ViewBinding(AccountFragment target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager_account, "field 'mViewPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout_account, "field 'mTabLayout'", TabLayout.class);
    target.mParentLayout = Utils.findRequiredViewAsType(source, R.id.account_parent_layout, "field 'mParentLayout'", RelativeLayout.class);
    target.mContainerProgress = Utils.findRequiredViewAsType(source, R.id.container_progress, "field 'mContainerProgress'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AccountFragment target = this.target;
    // A second unbind is an error rather than a no-op, because the target is dropped on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mTabLayout = null;
    target.mParentLayout = null;
    target.mContainerProgress = null;
  }
}
