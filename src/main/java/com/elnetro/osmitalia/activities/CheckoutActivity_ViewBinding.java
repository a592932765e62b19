/*
 * Links CheckoutActivity's @BindView fields to views in its layout and later clears them;
 * ButterKnife.bind(this) in the activity's onCreate resolves to this class. The one-argument
 * constructor searches the window's decor view. The two-argument constructor fills each field with
 * Utils.findRequiredViewAsType, which throws with the quoted field name in its message if the id
 * is missing or the view has the wrong type. unbind nulls every field and refuses to be called a
 * second time.
 */
package com.elnetro.osmitalia.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;

public class CheckoutActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterward marks the binding as cleared.
   */
  private CheckoutActivity target;

  @UiThread
  public CheckoutActivity_ViewBinding(CheckoutActivity target) {
    // Searches the whole window through its decor view, so the activity's content view must
    // already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CheckoutActivity_ViewBinding(CheckoutActivity target, View source) {
    this.target = target;

    // The quoted field name is used only in the failure message. Each class argument must match
    // the declared type of its field, or the lookup fails.
    target.mContainerProgress = Utils.findRequiredViewAsType(source, R.id.container_progress, "field 'mContainerProgress'", RelativeLayout.class);
    target.mMasterCheckoutLinear = Utils.findRequiredViewAsType(source, R.id.checkout_boss_layout, "field 'mMasterCheckoutLinear'", LinearLayout.class);
    target.mParentLayout = Utils.findRequiredViewAsType(source, R.id.linear_checkout_layout, "field 'mParentLayout'", LinearLayout.class);
    target.mImageBackArrow = Utils.findRequiredViewAsType(source, R.id.checkout_toolbar_search_back_img, "field 'mImageBackArrow'", ImageView.class);
    target.mFirstStepImage = Utils.findRequiredViewAsType(source, R.id.checkout_first_step_image, "field 'mFirstStepImage'", ImageView.class);
    target.mSecondStepImage = Utils.findRequiredViewAsType(source, R.id.checkout_second_step_image, "field 'mSecondStepImage'", ImageView.class);
    target.mThirdStepImage = Utils.findRequiredViewAsType(source, R.id.checkout_three_step_image, "field 'mThirdStepImage'", ImageView.class);
    target.mFourthStepImage = Utils.findRequiredViewAsType(source, R.id.checkout_four_step_image, "field 'mFourthStepImage'", ImageView.class);
    target.mFirstStepText = Utils.findRequiredViewAsType(source, R.id.text_checkout_step_one, "field 'mFirstStepText'", TextView.class);
    target.mSecondStepText = Utils.findRequiredViewAsType(source, R.id.text_checkout_step_two, "field 'mSecondStepText'", TextView.class);
    target.mThirdStepText = Utils.findRequiredViewAsType(source, R.id.text_checkout_step_three, "field 'mThirdStepText'", TextView.class);
    target.mFourthStepText = Utils.findRequiredViewAsType(source, R.id.text_checkout_step_four, "field 'mFourthStepText'", TextView.class);
    target.mTextNumberOne = Utils.findRequiredViewAsType(source, R.id.text_step_number_one, "field 'mTextNumberOne'", TextView.class);
    target.mTextNumberTwo = Utils.findRequiredViewAsType(source, R.id.text_step_number_two, "field 'mTextNumberTwo'", TextView.class);
    target.mTextNumberThree = Utils.findRequiredViewAsType(source, R.id.text_step_number_three, "field 'mTextNumberThree'", TextView.class);
    target.mTextNumberFour = Utils.findRequiredViewAsType(source, R.id.text_step_number_four, "field 'mTextNumberFour'", TextView.class);
    target.mRelativeFirstStep = Utils.findRequiredViewAsType(source, R.id.relative_layout_step_one, "field 'mRelativeFirstStep'", RelativeLayout.class);
    target.mRelativeSecondStep = Utils.findRequiredViewAsType(source, R.id.relative_layout_step_two, "field 'mRelativeSecondStep'", RelativeLayout.class);
    target.mRelativeThirdStep = Utils.findRequiredViewAsType(source, R.id.relative_layout_step_three, "field 'mRelativeThirdStep'", RelativeLayout.class);
    target.mRelativeFourthStep = Utils.findRequiredViewAsType(source, R.id.relative_layout_step_four, "field 'mRelativeFourthStep'", RelativeLayout.class);
    target.mRelativeCheckoutStepArea = Utils.findRequiredViewAsType(source, R.id.relative_checkout_step_area, "field 'mRelativeCheckoutStepArea'", RelativeLayout.class);
    target.mStepLinearLayout = Utils.findRequiredViewAsType(source, R.id.linear_steps, "field 'mStepLinearLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CheckoutActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Drops the reference to the activity, so this binding no longer keeps it reachable.
    this.target = null;

    // Nulls every bound field so their views can be released; any activity code that uses these
    // fields after unbind gets a NullPointerException.
    target.mContainerProgress = null;
    target.mMasterCheckoutLinear = null;
    target.mParentLayout = null;
    target.mImageBackArrow = null;
    target.mFirstStepImage = null;
    target.mSecondStepImage = null;
    target.mThirdStepImage = null;
    target.mFourthStepImage = null;
    target.mFirstStepText = null;
    target.mSecondStepText = null;
    target.mThirdStepText = null;
    target.mFourthStepText = null;
    target.mTextNumberOne = null;
    target.mTextNumberTwo = null;
    target.mTextNumberThree = null;
    target.mTextNumberFour = null;
    target.mRelativeFirstStep = null;
    target.mRelativeSecondStep = null;
    target.mRelativeThirdStep = null;
    target.mRelativeFourthStep = null;
    target.mRelativeCheckoutStepArea = null;
    target.mStepLinearLayout = null;
  }
}
