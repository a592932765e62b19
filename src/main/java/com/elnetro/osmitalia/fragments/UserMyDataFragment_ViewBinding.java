/*
 * Connects a fragment's view fields to the views of an inflated layout and later releases them.
 * The constructor looks up 19 views in the given root by resource id and assigns each to a field
 * of the fragment. unbind clears the same 19 fields and the stored fragment. The expected order is
 * construction once the layout exists, then a single unbind when those views are torn down.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserMyDataFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. It stays set until unbind, and null afterwards marks the
   * bindings as already cleared.
   */
  private UserMyDataFragment target;

  /**
   * Each lookup fails with an exception if the id is absent from the source view or the view there
   * is not of the requested class. The quoted string names the field in that error message, so a
   * layout missing any of these 19 ids cannot be bound.
   */
  @UiThread
  public UserMyDataFragment_ViewBinding(UserMyDataFragment target, View source) {
    this.target = target;

    target.mTvEmail = Utils.findRequiredViewAsType(source, R.id.tv_account_user_email, "field 'mTvEmail'", TextView.class);
    target.mTvPassword = Utils.findRequiredViewAsType(source, R.id.tv_account_user_password, "field 'mTvPassword'", TextView.class);
    target.mTvNome = Utils.findRequiredViewAsType(source, R.id.tv_account_user_name, "field 'mTvNome'", TextView.class);
    target.mTvSurname = Utils.findRequiredViewAsType(source, R.id.tv_account_user_surname, "field 'mTvSurname'", TextView.class);
    target.mTvPhone = Utils.findRequiredViewAsType(source, R.id.tv_account_user_telephone, "field 'mTvPhone'", TextView.class);
    target.mTvCompany = Utils.findRequiredViewAsType(source, R.id.tv_account_user_company, "field 'mTvCompany'", TextView.class);
    target.mTvCompanyRole = Utils.findRequiredViewAsType(source, R.id.tv_account_user_company_role, "field 'mTvCompanyRole'", TextView.class);
    target.mTvUserDisconnect = Utils.findRequiredViewAsType(source, R.id.tv_account_user_disconnect, "field 'mTvUserDisconnect'", TextView.class);
    target.mTvSubscribe = Utils.findRequiredViewAsType(source, R.id.tv_subscribe_text, "field 'mTvSubscribe'", TextView.class);
    target.mTvPrefix = Utils.findRequiredViewAsType(source, R.id.tv_account_user_prefix, "field 'mTvPrefix'", TextView.class);
    target.mImageUserProfile = Utils.findRequiredViewAsType(source, R.id.image_account_user_profile, "field 'mImageUserProfile'", CircleImageView.class);
    target.mLinearAccessDataEdit = Utils.findRequiredViewAsType(source, R.id.ll_account_access_data_edit, "field 'mLinearAccessDataEdit'", LinearLayout.class);
    target.mLinearPersonalDataEdit = Utils.findRequiredViewAsType(source, R.id.ll_account_personal_data_edit, "field 'mLinearPersonalDataEdit'", LinearLayout.class);
    target.mTvSupport = Utils.findRequiredViewAsType(source, R.id.tv_account_support, "field 'mTvSupport'", TextView.class);
    target.mTvPrivacy = Utils.findRequiredViewAsType(source, R.id.tv_account_privacy, "field 'mTvPrivacy'", TextView.class);
    target.mTvTermsConditions = Utils.findRequiredViewAsType(source, R.id.tv_account_terms_conditions, "field 'mTvTermsConditions'", TextView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_account, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mBtnSubscribe = Utils.findRequiredViewAsType(source, R.id.btn_account_user_subscribe, "field 'mBtnSubscribe'", Button.class);
    target.mRelativeRedBanner = Utils.findRequiredViewAsType(source, R.id.relative_red_banner_user_data, "field 'mRelativeRedBanner'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserMyDataFragment target = this.target;
    // A second call finds target already null and throws, so unbind must run exactly once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored reference is cleared before the fields, so the binding no longer holds the
    // fragment even while the fields below are being reset.
    this.target = null;

    // Nulling each field stops the fragment from keeping the old view hierarchy alive. Any
    // fragment code that reads these fields after unbind sees null.
    target.mTvEmail = null;
    target.mTvPassword = null;
    target.mTvNome = null;
    target.mTvSurname = null;
    target.mTvPhone = null;
    target.mTvCompany = null;
    target.mTvCompanyRole = null;
    target.mTvUserDisconnect = null;
    target.mTvSubscribe = null;
    target.mTvPrefix = null;
    target.mImageUserProfile = null;
    target.mLinearAccessDataEdit = null;
    target.mLinearPersonalDataEdit = null;
    target.mTvSupport = null;
    target.mTvPrivacy = null;
    target.mTvTermsConditions = null;
    target.mRefreshLayout = null;
    target.mBtnSubscribe = null;
    target.mRelativeRedBanner = null;
  }
}
