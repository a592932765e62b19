/*
 * Binds a list of course rows in a RecyclerView. Each row shows a title, a duration, a category, a
 * progress bar fed from the item's user status, and a thumbnail. When online, the thumbnail comes
 * from the item's photo; when offline, it comes from a PNG in the app's external files directory
 * named after the title, or from a placeholder if that file is missing. While offline, rows whose
 * course key is not in Constants.offlineCourseList are dimmed; online, every row is shown at full
 * opacity. Taps pass through a 500 ms debounce to the OnCourseListener given to the constructor,
 * along with the row's adapter position.
 */
package com.elnetro.osmitalia.adapters;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.graphics.FontHelper;
import com.elnetro.osmitalia.models.PopularRowItem;
import com.elnetro.osmitalia.utils.Constants;
import com.elnetro.osmitalia.utils.ImageWarehouse;
import com.elnetro.osmitalia.utils.Preferences;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class PopularRowAdapter extends RecyclerView.Adapter<PopularRowAdapter.MyViewHolder> {

    /**
     * Static, so one timestamp is shared by every row of every PopularRowAdapter instance: an
     * accepted tap in one list blocks taps in any other list for 500 ms.
     */
    private static long mLastClickTime;
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<PopularRowItem> mPopularRowItemList;
    private OnCourseListener mOnCourseListener;
    private FontHelper fontHelper;
    /**
     * Text form of the stored user id, used as the suffix of the offline course key;
     * onBindViewHolder refreshes it whenever the stored id differs.
     */
    private String userIDString;

    public PopularRowAdapter(Context mContext, ArrayList<PopularRowItem> mPopularRowItemList, OnCourseListener mOnCourseListener) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.mPopularRowItemList = mPopularRowItemList;
        this.mOnCourseListener = mOnCourseListener;
        fontHelper = new FontHelper(this.mContext);
        userIDString = String.valueOf(Preferences.getUserID(mContext));
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popular_row_layout, parent, false);
        return new MyViewHolder(view, mOnCourseListener);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Assumes a non-null list and an in-range position; getItemCount reports 0 for a null
        // list, so RecyclerView never binds in that case.
        PopularRowItem popularRowItem = mPopularRowItemList.get(position);

        // Re-reads the stored user id on every bind, so after a user change the offline key below
        // uses the current id rather than the one read at construction.
        if(!userIDString.equals(String.valueOf(Preferences.getUserID(mContext))))
            userIDString = String.valueOf(Preferences.getUserID(mContext));

        holder.mTvTitle.setText(popularRowItem.getTitle());
        holder.mDuration.setText(popularRowItem.getDuration());
        // The user status is cast to int and used directly as progress; ProgressBar clamps values
        // outside its range to its minimum or maximum.
        holder.mSimpleProgressBar.setProgress((int) popularRowItem.getUser_status());
        holder.mCourseCategory.setText(popularRowItem.getCategory());

        // Ottieni il nome dell'immagine
        String filename = popularRowItem.getTitle().replace(" ", "");

        // The image name is the title with spaces removed, e.g. "Corso Base" becomes "CorsoBase",
        // so offline the file read is "CorsoBase.png"; titles that differ only by spaces share one
        // file. Online, ImageWarehouse is passed as the Picasso callback with that same name, the
        // target view and "Thumbnail/".
        if (OSMItaliaApplication.isOnline(mContext)) {
            // Carica l'immagine da URL
            Picasso.get()
                    .load(popularRowItem.getPhoto())
                    .fit()
                    .centerCrop()
                    .into(holder.mImageView, new ImageWarehouse(filename, holder.mImageView, "Thumbnail/", mContext));
        } else {
            // Carica l'immagine salvata dal disco
            final File filePhoto = new File(mContext.getExternalFilesDir(null), filename + ".png");
            // Without a saved file the placeholder is loaded explicitly, so a recycled holder
            // never keeps the previous row's picture.
            if (filePhoto.exists()) {
                // Carica l'immagine dal disco
                Picasso.get()
                        .load(filePhoto)
                        .fit()
                        .centerCrop()
                        .into(holder.mImageView);
            } else {
                // Carica l'immagine di placeholder
                Picasso.get()
                        .load(R.drawable.place_holder)
                        .fit()
                        .centerCrop()
                        .into(holder.mImageView);
            }
        }

        // The image view's alpha acts as a marker of the row's current state: dimming happens only
        // when it is exactly 1f, and restoring only when it is exactly 0.35f. Because holders are
        // recycled, both directions are needed to undo whatever state an earlier row left behind.
        if(!OSMItaliaApplication.isOnline(mContext)) {

            // The key is the literal "1" followed by the training id and the user id, e.g.
            // training id 42 and user 7 give "1427"; only an exact match keeps the row at full
            // opacity offline.
            if (Constants.offlineCourseList.contains("1" + popularRowItem.getTrainingid() + userIDString)) {
                if (holder.mImageView.getAlpha() == 0.35f) {
                    holder.mTvTitle.setAlpha(1f);
                    holder.mDuration.setAlpha(1f);
                    holder.mSimpleProgressBar.setAlpha(1f);
                    holder.mImageView.setAlpha(1f);
                    holder.mPlayImage.setAlpha(1f);
                    holder.mTimeIcon.setAlpha(1f);
                    holder.mFrameDarkShade.setAlpha(1f);
                }
            } else {
                if (holder.mImageView.getAlpha() == 1f) {
                    // The title and the dark shade stay at 0.65 while the other views drop to
                    // 0.35, so the title remains more readable than the rest of a dimmed row.
                    holder.mTvTitle.setAlpha(0.65f);
                    holder.mDuration.setAlpha(0.35f);
                    holder.mSimpleProgressBar.setAlpha(0.35f);
                    holder.mImageView.setAlpha(0.35f);
                    holder.mPlayImage.setAlpha(0.35f);
                    holder.mTimeIcon.setAlpha(0.35f);
                    holder.mFrameDarkShade.setAlpha(0.65f);
                }
            }
        } else {
            // Online, every dimmed row is restored, whether or not its course is saved for offline
            // use.
            if (holder.mImageView.getAlpha() == 0.35f) {
                holder.mTvTitle.setAlpha(1f);
                holder.mDuration.setAlpha(1f);
                holder.mSimpleProgressBar.setAlpha(1f);
                holder.mImageView.setAlpha(1f);
                holder.mPlayImage.setAlpha(1f);
                holder.mTimeIcon.setAlpha(1f);
                holder.mFrameDarkShade.setAlpha(1f);
            }
        }

        holder.mTvTitle.setTypeface(fontHelper.getSemiBoldFont());
        holder.mDuration.setTypeface(fontHelper.getSemiBoldFont());
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0 items.
        if(mPopularRowItemList != null && !mPopularRowItemList.isEmpty()) {
            return mPopularRowItemList.size();
        } else {
            return 0;
        }
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnCourseListener {
        void onCourseClick(int position);
    }

    /**
     * Inner class that caches the views of popular_row_layout once per holder and handles clicks
     * on the whole row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FrameLayout parentLayout;
        TextView mTvTitle;
        ImageView mImageView;
        TextView mDuration;
        ProgressBar mSimpleProgressBar;
        TextView mCourseCategory;
        TextView mType;
        ImageView mPlayImage;
        ImageView mTimeIcon;
        RelativeLayout mRelativeCategoryLayout;
        FrameLayout mFrameDarkShade;
        OnCourseListener onCourseListener;

        /**
         * Each view is looked up once here, so binds avoid repeated findViewById calls; the
         * listener passed in is the adapter's own.
         */
        public MyViewHolder(@NonNull View itemView, OnCourseListener onCourseListener) {
            super(itemView);

            mImageView = itemView.findViewById(R.id.guideImage);
            parentLayout = itemView.findViewById(R.id.popular_parent_layout);
            mTvTitle = itemView.findViewById(R.id.guideTitle);
            mDuration = itemView.findViewById(R.id.timer);
            mCourseCategory = itemView.findViewById(R.id.courseCategory);
            mSimpleProgressBar = itemView.findViewById(R.id.simpleProgressBar);
            mPlayImage = itemView.findViewById(R.id.image_popular_row_play);
            mTimeIcon = itemView.findViewById(R.id.timeIcon);
            mRelativeCategoryLayout = itemView.findViewById(R.id.relative_popular_row_category);
            mFrameDarkShade = itemView.findViewById(R.id.frame_popular_shade);
            this.onCourseListener = onCourseListener;
            itemView.setOnClickListener(this);
        }

        /**
         * A click arriving within 500 ms of the last accepted one is dropped, e.g. a click at 1200
         * ms after one at 900 ms (300 ms apart); otherwise the time is recorded before the
         * listener is notified.
         */
        @Override
        public void onClick(View view) {
            // Preveniamo più clic in un breve periodo
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            // getAdapterPosition accounts for pending adapter updates and returns
            // RecyclerView.NO_POSITION (-1) when the row is no longer bound to an item; the
            // listener receives the value unchanged.
            onCourseListener.onCourseClick(getAdapterPosition());
        }
    }

}
