/*
 * Binds search results as lesson rows in a RecyclerView. Each row shows its parent course title,
 * the lesson title, and the parent course photo loaded with Picasso. A row tap is debounced for
 * 500 ms and then passed to the OnLessonsListener as the adapter position. There is no offline
 * branch: the photo is always requested from the item's photo source.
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

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.graphics.FontHelper;
import com.elnetro.osmitalia.models.LessonRowItem;
import com.elnetro.osmitalia.utils.Preferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SearchLessonsRowAdapter extends RecyclerView.Adapter<SearchLessonsRowAdapter.MyViewHolder> {

    /**
     * Static, so one timestamp throttles taps across all instances of this adapter.
     */
    private static long mLastClickTime;
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<LessonRowItem> lessonRowItems;
    private OnLessonsListener mOnLessonsListener;
    private FontHelper fontHelper;
    private String userIDString;

    public SearchLessonsRowAdapter(Context mContext, ArrayList<LessonRowItem> lessonRowItems, OnLessonsListener mOnLessonsListener) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.lessonRowItems = lessonRowItems;
        this.mOnLessonsListener = mOnLessonsListener;
        fontHelper = new FontHelper(this.mContext);
        userIDString = String.valueOf(Preferences.getUserID(mContext));
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.search_lesson_row_item, parent, false);
        return new MyViewHolder(view, mOnLessonsListener);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // The list must be non-null here; getItemCount reports 0 for null, so no bind happens in
        // that case.
        LessonRowItem lessonRowItem = lessonRowItems.get(position);

        holder.mTvCourseTitle.setText(lessonRowItem.getFatherCourseTitle());
        holder.mTvLessonTitle.setText(lessonRowItem.getmVideoTitle());

        // No fit or centerCrop is applied, so the bitmap is decoded at its own size and scaled by
        // the ImageView's scale type.
        Picasso.get()
                .load(lessonRowItem.getFatherCoursePhoto())
                .into(holder.mImageView);

        holder.mTvCourseTitle.setTypeface(fontHelper.getSemiBoldFont());
        // The lesson title uses the bold face and the course title the semibold face; both are
        // applied again on every bind.
        holder.mTvLessonTitle.setTypeface(fontHelper.getBoldFont());

    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0 items.
        if(lessonRowItems != null && !lessonRowItems.isEmpty()) {
            return lessonRowItems.size();
        } else {
            return 0;
        }
    }

    /**
     * Receives the adapter position of the tapped lesson row.
     */
    public interface OnLessonsListener {
        void onLessonClick(int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView mImageView;
        TextView mTvLessonTitle;
        TextView mTvCourseTitle;
        OnLessonsListener onLessonsListener;


        /**
         * Views are looked up once per holder; the whole row view acts as the click target.
         */
        public MyViewHolder(@NonNull View itemView, OnLessonsListener onLessonsListener) {
            super(itemView);

            mImageView = itemView.findViewById(R.id.img_lesson_thumbnail);
            mTvLessonTitle = itemView.findViewById(R.id.tv_lesson_title);
            mTvCourseTitle = itemView.findViewById(R.id.tv_course_title);

            this.onLessonsListener = onLessonsListener;
            itemView.setOnClickListener(this);
        }

        /**
         * Taps less than 500 ms after the last accepted one are ignored, e.g. 1400 ms after 1000
         * ms; the new time is stored before the listener runs.
         */
        @Override
        public void onClick(View view) {

            if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            // The value may be RecyclerView.NO_POSITION (-1) if the row was removed before the tap
            // was handled.
            onLessonsListener.onLessonClick(getAdapterPosition());
        }
    }
}
