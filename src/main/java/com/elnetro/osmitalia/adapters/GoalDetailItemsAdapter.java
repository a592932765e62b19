/*
 * Shows the items of one goal in a RecyclerView. Each item gets a lesson row or a non-lesson row
 * depending on its lesson type, and taps on a row or its download icon are passed to two listeners
 * together with the goal's index. Binding reads each item from the adapter's own list. It also
 * reads the same index i from Constants.goalCoursesLessonList at parentPosition, so that shared
 * list must hold this goal's items in the same order. Offline availability is a membership test in
 * Constants.offlineVideoList, using a key made of lesson type, id, file name and user id.
 * Completion flags on each item pick the line colours and status icon.
 */
package com.elnetro.osmitalia.adapters;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.models.GoalDetailItemModel;
import com.elnetro.osmitalia.utils.Constants;
import com.elnetro.osmitalia.utils.Preferences;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GoalDetailItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns one of these two values, and onCreateViewHolder and onBindViewHolder
     * branch on them to choose the layout and holder class.
     */
    private static final int TYPE_LESSON = 1;
    private static final int TYPE_NOT_LESSON = 0;
    /**
     * Static, so one accepted tap in any row of any instance of this adapter blocks taps in every
     * row for the next 500 ms.
     */
    private static long mLastClickTime = 0;
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<GoalDetailItemModel> mGoalModelArrayList;
    private OnLessonClickListener mOnLessonClickListener;
    private OnDownloadClickListener mOnDownloadClickListener;
    /**
     * The index of this goal in Constants.goalCoursesLessonList. It is used to find the shared
     * copy of each item and is passed back with every click.
     */
    private int parentPosition;

    /**
     * The current user id as text, used as the last part of every offline key. It is refreshed in
     * onBindViewHolder when the stored id changes.
     */
    private String userIDString;

    /**
     * The list is kept by reference, so later changes to it are seen by getItemCount and
     * onBindViewHolder.
     */
    public GoalDetailItemsAdapter(Context context, ArrayList<GoalDetailItemModel> data, OnLessonClickListener listener, int parentPosition, OnDownloadClickListener downloadClickListener) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mGoalModelArrayList = data;
        this.mOnLessonClickListener = listener;
        this.mOnDownloadClickListener = downloadClickListener;
        this.parentPosition = parentPosition;
        this.userIDString = String.valueOf(Preferences.getUserID(mContext));
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Every view type other than TYPE_LESSON gets the non-lesson layout and holder.
        if (viewType == TYPE_LESSON) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.goal_detail_lesson_row, parent, false);
            return new ItemLessonHolder(view, mOnLessonClickListener, mOnDownloadClickListener);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.goal_detail_not_lesson_row, parent, false);
            return new ItemNONLessonHolder(view, mOnLessonClickListener, mOnDownloadClickListener);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        GoalDetailItemModel currentItem = mGoalModelArrayList.get(i);

        // Re-reading the stored user id on each bind keeps offline keys matched to whichever user
        // is signed in now, even if the user changed after the adapter was built.
        if (!userIDString.equals(String.valueOf(Preferences.getUserID(mContext)))) {
            userIDString = String.valueOf(Preferences.getUserID(mContext));
        }

        // A null item in the list skips the binding in both branches, so a recycled holder then
        // keeps the text and state of the item it showed before.
        switch (holder.getItemViewType()) {
            case TYPE_LESSON:
                if (currentItem != null) {
                    ((ItemLessonHolder) holder).mTvDuration.setText(currentItem.getDuration());
                    ((ItemLessonHolder) holder).mTvLessonTitle.setText(currentItem.getTitle());

                    // Online rows are only reset to full opacity when the title shows exactly
                    // 0.35. That value marks a holder last bound while offline and now being
                    // reused.
                    if (OSMItaliaApplication.isOnline(mContext)) {
                        // check the alpha value as it is reused by recyclerview: if the previous value of texts is 0.35, set it to 1
                        if (((ItemLessonHolder) holder).mTvLessonTitle.getAlpha() == 0.35f) {
                            ((ItemLessonHolder) holder).mImageViewCheck.setAlpha(1f);
                            ((ItemLessonHolder) holder).mTvDuration.setAlpha(1f);
                            ((ItemLessonHolder) holder).mTvLessonTitle.setAlpha(1f);
                            ((ItemLessonHolder) holder).mDownloadLessonImage.setAlpha(1f);
                        }
                    } else {

                        // Offline, each lesson is faded to 0.35 unless its key is in the offline
                        // list. For example, lesson type "1", id 42, file "a.mp4" and user "7"
                        // form the key "142a.mp47". When the shared list is empty, the alpha is
                        // left as it was.
                        if (Constants.goalCoursesLessonList.size() > 0) {
                            if (Constants.offlineVideoList.contains(Constants.goalCoursesLessonList.get(parentPosition).getGoalItems().get(i).getLesson_type() + Constants.goalCoursesLessonList.get(parentPosition).getGoalItems().get(i).getId() + Constants.goalCoursesLessonList.get(parentPosition).getGoalItems().get(i).getFilename() + userIDString)) {
                                ((ItemLessonHolder) holder).mImageViewCheck.setAlpha(1f);
                                ((ItemLessonHolder) holder).mTvDuration.setAlpha(1f);
                                ((ItemLessonHolder) holder).mTvLessonTitle.setAlpha(1f);
                                ((ItemLessonHolder) holder).mDownloadLessonImage.setAlpha(1f);
                            } else {
                                ((ItemLessonHolder) holder).mImageViewCheck.setAlpha(0.35f);
                                ((ItemLessonHolder) holder).mTvDuration.setAlpha(0.35f);
                                ((ItemLessonHolder) holder).mTvLessonTitle.setAlpha(0.35f);
                                ((ItemLessonHolder) holder).mDownloadLessonImage.setAlpha(0.35f);
                            }
                        }
                    }

                    // While a download runs, the icon is hidden and the progress ring shown.
                    // INVISIBLE keeps the icon's space, so the row layout does not shift. Reaching
                    // 100 resets the ring to 0 and swaps the icon back in.
                    if (currentItem.isDownloadInProgress()) {
                        ((ItemLessonHolder) holder).mDownloadLessonImage.setVisibility(View.INVISIBLE);
                        ((ItemLessonHolder) holder).mCircularProgressBarLesson.setVisibility(View.VISIBLE);
                        ((ItemLessonHolder) holder).mCircularProgressBarLesson.setProgress(currentItem.getDownloadProgressPercent());
                        if (currentItem.getDownloadProgressPercent() == 100) {
                            ((ItemLessonHolder) holder).mCircularProgressBarLesson.setProgress(0.0f);
                            ((ItemLessonHolder) holder).mDownloadLessonImage.setVisibility(View.VISIBLE);
                            ((ItemLessonHolder) holder).mCircularProgressBarLesson.setVisibility(View.GONE);
                        }
                    } else {
                        ((ItemLessonHolder) holder).mDownloadLessonImage.setVisibility(View.VISIBLE);
                        ((ItemLessonHolder) holder).mCircularProgressBarLesson.setVisibility(View.GONE);
                        ((ItemLessonHolder) holder).mCircularProgressBarLesson.setProgress(0.0f);
                    }

                    // The icon reflects whether the item's offline key is present, so it must be
                    // reset on every bind. A recycled holder would otherwise keep the previous
                    // item's icon.
                    if (Constants.offlineVideoList != null) {
                        // when the view is being bound check if this item has been downloaded or not. this sets the correct icon
                        if (Constants.offlineVideoList.contains(Constants.goalCoursesLessonList.get(parentPosition).getGoalItems().get(i).getLesson_type() + Constants.goalCoursesLessonList.get(parentPosition).getGoalItems().get(i).getId() + Constants.goalCoursesLessonList.get(parentPosition).getGoalItems().get(i).getFilename() + userIDString)) {
                            ((ItemLessonHolder) holder).mDownloadLessonImage.setImageResource(R.drawable.downloaded);
                        } else {
                            ((ItemLessonHolder) holder).mDownloadLessonImage.setImageResource(R.drawable.downloadicon);
                        }
                    } else {
                        ((ItemLessonHolder) holder).mDownloadLessonImage.setImageResource(R.drawable.downloadicon);
                    }

                    // hide or show the bottom line depending on the position
                    if (currentItem.isLast()) {
                        ((ItemLessonHolder) holder).mViewLineBelow.setVisibility(View.GONE);
                    } else {
                        ((ItemLessonHolder) holder).mViewLineBelow.setVisibility(View.VISIBLE);
                    }

                    // The checks run in priority order: a completed goal gives green lines; a
                    // lesson whose completion value is 1 gives red lines; the current lesson gives
                    // red above and grey below; anything else is grey. Only the first matching
                    // state is drawn.
                    if (currentItem.isGoalCompleted()) {
                        ((ItemLessonHolder) holder).mViewLineAbove.setBackgroundColor(mContext.getResources().getColor(R.color.colorOSMGreen));
                        ((ItemLessonHolder) holder).mViewLineBelow.setBackgroundColor(mContext.getResources().getColor(R.color.colorOSMGreen));
                        Picasso.get().load(R.drawable.check_green_outlined).into(((ItemLessonHolder) holder).mImageViewCheck);
                    } else if (currentItem.isLessonCompleted() == 1) {
                        ((ItemLessonHolder) holder).mViewLineAbove.setBackgroundColor(mContext.getResources().getColor(R.color.colorOSMRed));
                        ((ItemLessonHolder) holder).mViewLineBelow.setBackgroundColor(mContext.getResources().getColor(R.color.colorOSMRed));
                        Picasso.get().load(R.drawable.check_red_outlined).into(((ItemLessonHolder) holder).mImageViewCheck);
                    } else if (currentItem.isCurrent()) {
                        ((ItemLessonHolder) holder).mViewLineAbove.setBackgroundColor(mContext.getResources().getColor(R.color.colorOSMRed));
                        ((ItemLessonHolder) holder).mViewLineBelow.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreyUncompleted));
                        Picasso.get().load(R.drawable.current_goal_red).into(((ItemLessonHolder) holder).mImageViewCheck);
                    } else {
                        ((ItemLessonHolder) holder).mViewLineAbove.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreyUncompleted));
                        ((ItemLessonHolder) holder).mViewLineBelow.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreyUncompleted));
                        Picasso.get().load(R.drawable.next_goal_grey).into(((ItemLessonHolder) holder).mImageViewCheck);
                    }
                }
                break;
            // Non-lesson rows follow the same steps as lesson rows, but have no duration text and
            // use book icons instead of check marks.
            case TYPE_NOT_LESSON:
                if (currentItem != null) {
                    ((ItemNONLessonHolder) holder).mTvLessonTitle.setText(currentItem.getTitle());

                    // hide or show the bottom line depending on the position
                    if (currentItem.isLast()) {
                        ((ItemNONLessonHolder) holder).mViewLineBelow.setVisibility(View.GONE);
                    } else {
                        ((ItemNONLessonHolder) holder).mViewLineBelow.setVisibility(View.VISIBLE);
                    }

                    if (OSMItaliaApplication.isOnline(mContext)) {
                        // check the alpha value as it is reused by recyclerview: if the previous value of texts is 0.35, set it to 1
                        if (((ItemNONLessonHolder) holder).mTvLessonTitle.getAlpha() == 0.35f) {
                            ((ItemNONLessonHolder) holder).mImageViewCheck.setAlpha(1f);
                            ((ItemNONLessonHolder) holder).mTvLessonTitle.setAlpha(1f);
                            ((ItemNONLessonHolder) holder).mDownloadNonLessonImage.setAlpha(1f);
                        }
                    } else {

                        // This offline test reads the shared list without a size check. When
                        // offline, Constants.goalCoursesLessonList must therefore hold index
                        // parentPosition.
                        if (Constants.offlineVideoList.contains(Constants.goalCoursesLessonList.get(parentPosition).getGoalItems().get(i).getLesson_type() + Constants.goalCoursesLessonList.get(parentPosition).getGoalItems().get(i).getId() + Constants.goalCoursesLessonList.get(parentPosition).getGoalItems().get(i).getFilename() + userIDString)) {
                            ((ItemNONLessonHolder) holder).mImageViewCheck.setAlpha(1f);
                            ((ItemNONLessonHolder) holder).mTvLessonTitle.setAlpha(1f);
                            ((ItemNONLessonHolder) holder).mDownloadNonLessonImage.setAlpha(1f);
                        } else {
                            ((ItemNONLessonHolder) holder).mImageViewCheck.setAlpha(0.35f);
                            ((ItemNONLessonHolder) holder).mTvLessonTitle.setAlpha(0.35f);
                            ((ItemNONLessonHolder) holder).mDownloadNonLessonImage.setAlpha(0.35f);
                        }
                    }

                    // Same download-progress handling as the lesson row: the ring replaces the
                    // icon until the percentage reaches 100, then the ring is reset and hidden.
                    if (currentItem.isDownloadInProgress()) {
                        ((ItemNONLessonHolder) holder).mDownloadNonLessonImage.setVisibility(View.INVISIBLE);
                        ((ItemNONLessonHolder) holder).mCircularProgressBarNonLesson.setVisibility(View.VISIBLE);
                        ((ItemNONLessonHolder) holder).mCircularProgressBarNonLesson.setProgress(currentItem.getDownloadProgressPercent());
                        if (currentItem.getDownloadProgressPercent() == 100) {
                            ((ItemNONLessonHolder) holder).mCircularProgressBarNonLesson.setProgress(0.0f);
                            ((ItemNONLessonHolder) holder).mDownloadNonLessonImage.setVisibility(View.VISIBLE);
                            ((ItemNONLessonHolder) holder).mCircularProgressBarNonLesson.setVisibility(View.GONE);
                        }
                    } else {
                        ((ItemNONLessonHolder) holder).mDownloadNonLessonImage.setVisibility(View.VISIBLE);
                        ((ItemNONLessonHolder) holder).mCircularProgressBarNonLesson.setVisibility(View.GONE);
                        ((ItemNONLessonHolder) holder).mCircularProgressBarNonLesson.setProgress(0.0f);
                    }

                    // Items whose type is "Esercizio" never show a download icon. This runs after
                    // the progress block so it overrides the VISIBLE set there. Because that block
                    // sets the icon's visibility again on every bind, a recycled holder does not
                    // keep this GONE.
                    if (Constants.goalCoursesLessonList.get(parentPosition).getGoalItems().get(i).getItemType().equals("Esercizio")) {
                        ((ItemNONLessonHolder) holder).mDownloadNonLessonImage.setVisibility(View.GONE);
                    }

                    if (Constants.offlineVideoList != null) {
                        // when the view is being bound check if this item has been downloaded or not. this sets the correct icon
                        if (Constants.offlineVideoList.contains(Constants.goalCoursesLessonList.get(parentPosition).getGoalItems().get(i).getLesson_type() + Constants.goalCoursesLessonList.get(parentPosition).getGoalItems().get(i).getId() + Constants.goalCoursesLessonList.get(parentPosition).getGoalItems().get(i).getFilename() + userIDString)) {
                            ((ItemNONLessonHolder) holder).mDownloadNonLessonImage.setImageResource(R.drawable.downloaded);
                        } else {
                            ((ItemNONLessonHolder) holder).mDownloadNonLessonImage.setImageResource(R.drawable.downloadicon);
                        }
                    } else {
                        ((ItemNONLessonHolder) holder).mDownloadNonLessonImage.setImageResource(R.drawable.downloadicon);
                    }

                    // set icons based on completion status of item
                    if (currentItem.isGoalCompleted()) {
                        ((ItemNONLessonHolder) holder).mViewLineAbove.setBackgroundColor(mContext.getResources().getColor(R.color.colorOSMGreen));
                        ((ItemNONLessonHolder) holder).mViewLineBelow.setBackgroundColor(mContext.getResources().getColor(R.color.colorOSMGreen));
                        // Completion states are checked in the same priority order as lesson rows,
                        // but they load the book drawables.
                        Picasso.get().load(R.drawable.goal_detail_book_done_green).into(((ItemNONLessonHolder) holder).mImageViewCheck);
                    } else if (currentItem.isLessonCompleted() == 1) {
                        ((ItemNONLessonHolder) holder).mViewLineAbove.setBackgroundColor(mContext.getResources().getColor(R.color.colorOSMRed));
                        ((ItemNONLessonHolder) holder).mViewLineBelow.setBackgroundColor(mContext.getResources().getColor(R.color.colorOSMRed));
                        Picasso.get().load(R.drawable.goal_detail_book_done_red).into(((ItemNONLessonHolder) holder).mImageViewCheck);
                    } else if (currentItem.isCurrent()) {
                        ((ItemNONLessonHolder) holder).mViewLineAbove.setBackgroundColor(mContext.getResources().getColor(R.color.colorOSMRed));
                        ((ItemNONLessonHolder) holder).mViewLineBelow.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreyUncompleted));
                        Picasso.get().load(R.drawable.goal_detail_book_current).into(((ItemNONLessonHolder) holder).mImageViewCheck);
                    } else {
                        ((ItemNONLessonHolder) holder).mViewLineAbove.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreyUncompleted));
                        ((ItemNONLessonHolder) holder).mViewLineBelow.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreyUncompleted));
                        Picasso.get().load(R.drawable.goal_detail_book).into(((ItemNONLessonHolder) holder).mImageViewCheck);
                    }

                }
                break;
        }
    }

    @Override
    public int getItemViewType(int index) {
        // Lesson types "1" and "5" become lesson rows and every other value a non-lesson row. A
        // null lesson type would throw here.
        GoalDetailItemModel currentItem = mGoalModelArrayList.get(index);
        if (currentItem.getLesson_type().equals("1") || currentItem.getLesson_type().equals("5")) {
            return TYPE_LESSON;
        } else {
            return TYPE_NOT_LESSON;
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list, so an adapter built with null data shows nothing.
        return (mGoalModelArrayList != null && !mGoalModelArrayList.isEmpty()) ? mGoalModelArrayList.size() : 0;
    }

    // click action is either in the row/thumbnail, title or duration of video
    public interface OnLessonClickListener {
        /**
         * position is the row's adapter position inside this goal; parentPosition is the goal's
         * index passed to the adapter's constructor.
         */
        void onLessonClick(int position, int parentPosition);
    }

    public interface OnDownloadClickListener {
        /**
         * Called with the same two indexes as onLessonClick, but only for taps on the download
         * icon.
         */
        void onDownloadClick(int position, int parentPosition);
    }

    /**
     * An inner class, so it reads the adapter's parentPosition and the shared mLastClickTime
     * directly.
     */
    public class ItemLessonHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.goal_detail_lesson_title)
        public TextView mTvLessonTitle;
        @BindView(R.id.goal_detail_lesson_time)
        public TextView mTvDuration;
        @BindView(R.id.goal_detail_lesson_img)
        public ImageView mImageViewCheck;
        @BindView(R.id.goal_detail_lesson_download)
        public ImageView mDownloadLessonImage;
        @BindView(R.id.downloadProgressBarGoalLesson)
        public CircularProgressBar mCircularProgressBarLesson;
        @BindView(R.id.view_line_above_lesson)
        public View mViewLineAbove;
        @BindView(R.id.view_line_below_lesson)
        public View mViewLineBelow;

        private OnLessonClickListener mOnLessonClickListener;
        private OnDownloadClickListener mOnDownloadClickListener;

        ItemLessonHolder(View v, OnLessonClickListener listener, OnDownloadClickListener downloadClickListener) {
            super(v);
            // Binding must come before the listener setup below, since mDownloadLessonImage is
            // null until ButterKnife fills it.
            ButterKnife.bind(this, v);

            this.mOnLessonClickListener = listener;
            this.mOnDownloadClickListener = downloadClickListener;

            // Both the whole row and the download icon route to the same onClick, which tells them
            // apart by the clicked view.
            v.setOnClickListener(this);
            mDownloadLessonImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // preventing double, using threshold of 500 ms, or multiple clicks by the user
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                return;
            }
            // The timestamp only moves on accepted taps, so the 500 ms is measured from the last
            // accepted tap. With taps at 0, 300 and 600 ms, the one at 300 is dropped and the one
            // at 600 is accepted.
            mLastClickTime = SystemClock.elapsedRealtime();

            // A tap on the icon reports the icon, not itemView, so each tap fires at most one
            // callback. getAdapterPosition gives RecyclerView.NO_POSITION (-1) when the position
            // is unknown, and that value is passed on unchanged.
            if (v == itemView)
                mOnLessonClickListener.onLessonClick(getAdapterPosition(), parentPosition);


            if (v == mDownloadLessonImage)
                mOnDownloadClickListener.onDownloadClick(getAdapterPosition(), parentPosition);
        }

    }


    /**
     * Works like ItemLessonHolder, with the non-lesson download icon as the second clickable view
     * and no duration field.
     */
    public class ItemNONLessonHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.goal_detail_lesson_title)
        public TextView mTvLessonTitle;
        @BindView(R.id.goal_detail_not_lesson_img)
        public ImageView mImageViewCheck;
        @BindView(R.id.goal_detail_not_lesson_download)
        public ImageView mDownloadNonLessonImage;
        @BindView(R.id.downloadProgressBarGoalNonLesson)
        public CircularProgressBar mCircularProgressBarNonLesson;
        @BindView(R.id.view_line_above_not_lesson)
        public View mViewLineAbove;
        @BindView(R.id.view_line_below_not_lesson)
        public View mViewLineBelow;

        private OnLessonClickListener mOnLessonClickListener;
        private OnDownloadClickListener mOnDownloadClickListener;

        ItemNONLessonHolder(View v, OnLessonClickListener listener, OnDownloadClickListener downloadClickListener) {
            super(v);
            // Must run before the download icon is given its listener, because the field is null
            // until bound.
            ButterKnife.bind(this, v);

            this.mOnLessonClickListener = listener;
            this.mOnDownloadClickListener = downloadClickListener;

            v.setOnClickListener(this);
            mDownloadNonLessonImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // preventing double, using threshold of 500 ms, or multiple clicks by the user
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                return;
            }
            // The same static timestamp as the lesson holder, so a tap on either row type
            // throttles both.
            mLastClickTime = SystemClock.elapsedRealtime();

            if (v == itemView)
                mOnLessonClickListener.onLessonClick(getAdapterPosition(), parentPosition);


            // Icon taps go to the download listener, even for "Esercizio" items. Those icons are
            // hidden, so they cannot be tapped then.
            if (v == mDownloadNonLessonImage)
                mOnDownloadClickListener.onDownloadClick(getAdapterPosition(), parentPosition);
        }

    }
}
