/*
 * Looks up the seven @BindView views of CourseDescriptionFragment by ID in the inflated layout and
 * assigns them to its fields; unbind sets those fields back to null. ButterKnife.bind(this, view)
 * in the fragment's onCreateView reaches this constructor.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;

public class CourseDescriptionFragment_ViewBinding implements Unbinder {
  private CourseDescriptionFragment target;

  public CourseDescriptionFragment_ViewBinding(CourseDescriptionFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the ID is missing or the view has another type, and the
    // quoted field description appears in that error.
    target.mSpeakersRecyclerView = Utils.findRequiredViewAsType(source, R.id.speakersRVCourse, "field 'mSpeakersRecyclerView'", RecyclerView.class);
    target.subscribeButton = Utils.findRequiredViewAsType(source, R.id.buttonSubscribeCourse, "field 'subscribeButton'", Button.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nestedScrollView, "field 'nestedScrollView'", NestedScrollView.class);
    target.courseDescription = Utils.findRequiredViewAsType(source, R.id.courseDescription, "field 'courseDescription'", TextView.class);
    target.tvSpeakersCourse = Utils.findRequiredViewAsType(source, R.id.tvSpeakersCourse, "field 'tvSpeakersCourse'", TextView.class);
    target.mTextSubscribeFirstLabel = Utils.findRequiredViewAsType(source, R.id.text_subscribe_layout_first_text, "field 'mTextSubscribeFirstLabel'", TextView.class);
    target.mRelativeDescSubscription = Utils.findRequiredViewAsType(source, R.id.relative_course_desc_subscribe, "field 'mRelativeDescSubscription'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    CourseDescriptionFragment target = this.target;
    // The first call clears target, so a second unbind throws. Nulling the fields afterwards keeps
    // the fragment from holding the old views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSpeakersRecyclerView = null;
    target.subscribeButton = null;
    target.nestedScrollView = null;
    target.courseDescription = null;
    target.tvSpeakersCourse = null;
    target.mTextSubscribeFirstLabel = null;
    target.mRelativeDescSubscription = null;
  }
}
