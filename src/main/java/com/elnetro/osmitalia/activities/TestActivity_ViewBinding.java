/*
 * Connects each view field of TestActivity to the view with the matching id in its layout, and
 * clears those fields again later. The one-argument constructor searches from the window's decor
 * view, while the two-argument one searches from the given root. Each lookup goes through
 * findRequiredViewAsType, which fails with the quoted field name when the id is missing or the
 * view has another type. unbind first forgets the target and then sets all nine fields to null, so
 * it can succeed only once.
 */
package com.elnetro.osmitalia.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.graphics.NestedScrollView;

public class TestActivity_ViewBinding implements Unbinder {
  private TestActivity target;

  public TestActivity_ViewBinding(TestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TestActivity_ViewBinding(TestActivity target, View source) {
    this.target = target;

    target.mRVquestions = Utils.findRequiredViewAsType(source, R.id.rv_test_questions, "field 'mRVquestions'", RecyclerView.class);
    target.mBtnSendTest = Utils.findRequiredViewAsType(source, R.id.btn_send_test, "field 'mBtnSendTest'", Button.class);
    target.mImageBackArrow = Utils.findRequiredViewAsType(source, R.id.test_toolbar_search_back_img, "field 'mImageBackArrow'", ImageView.class);
    target.mTestCheckmarkImage = Utils.findRequiredViewAsType(source, R.id.test_checkmark_image, "field 'mTestCheckmarkImage'", ImageView.class);
    target.mToolbarTestTextTitle = Utils.findRequiredViewAsType(source, R.id.test_toolbar_text, "field 'mToolbarTestTextTitle'", TextView.class);
    target.mTextTitle = Utils.findRequiredViewAsType(source, R.id.text_test_title, "field 'mTextTitle'", TextView.class);
    target.mTextDescription = Utils.findRequiredViewAsType(source, R.id.text_test_description, "field 'mTextDescription'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.container_progress, "field 'mProgressBar'", RelativeLayout.class);
    target.mTestNested = Utils.findRequiredViewAsType(source, R.id.test_nested_scroll, "field 'mTestNested'", NestedScrollView.class);
  }

  @Override
  public void unbind() {
    TestActivity target = this.target;
    // target is null after the first unbind, so a repeated call throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRVquestions = null;
    target.mBtnSendTest = null;
    target.mImageBackArrow = null;
    target.mTestCheckmarkImage = null;
    target.mToolbarTestTextTitle = null;
    target.mTextTitle = null;
    target.mTextDescription = null;
    target.mProgressBar = null;
    target.mTestNested = null;
  }
}
