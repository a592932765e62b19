/*
 * Binds LessonRowItem objects into lesson_row_layout rows with a title, duration or "completed"
 * label, a type icon, a lock, and a download icon with a circular progress bar. The item's
 * completion flag is overridden by the offline record in DatabaseHelper when the item's key is in
 * Constants.offlineVideoList. Binding also adds or removes the video id in the shared
 * Constants.completeVideosForCourse. When offline, rows without a downloaded copy are faded to
 * 0.35. Row taps go to OnVideoListener and download-icon taps go to OnItemClickListener, behind a
 * 500 ms debounce.
 */
package com.elnetro.osmitalia.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.graphics.FontHelper;
import com.elnetro.osmitalia.models.LessonRowItem;
import com.elnetro.osmitalia.models.OfflineVideoModel;
import com.elnetro.osmitalia.net.OnItemClickListener;
import com.elnetro.osmitalia.utils.Constants;
import com.elnetro.osmitalia.utils.DatabaseHelper;
import com.elnetro.osmitalia.utils.Preferences;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class LessonsRowAdapter extends RecyclerView.Adapter<LessonsRowAdapter.MyViewHolder>{

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<LessonRowItem> mLessonRowItemList;
    private OnVideoListener mOnVideoListener;
    private OnItemClickListener listener;

    private FontHelper fontHelper;

    private boolean selected = false;
    /**
     * Read once in the constructor; a later change in Preferences only affects the lock icons of a
     * newly built adapter.
     */
    private boolean allowuser = false;
    /**
     * Static, so the debounce window is shared by every holder of every instance of this adapter:
     * a tap in one list within 500 ms of an accepted tap in another is ignored.
     */
    private static long mLastClickTime;

    private DatabaseHelper myDb;

    /**
     * Fixed at construction and appended to every offline key built in onBindViewHolder.
     */
    private String userIDString;

    public LessonsRowAdapter(Context context, ArrayList<LessonRowItem> lessonRowItemList, OnVideoListener onVideoListener, OnItemClickListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mLessonRowItemList = lessonRowItemList;
        mOnVideoListener = onVideoListener;
        fontHelper = new FontHelper(mContext);
        this.listener = listener;
        userIDString = String.valueOf(Preferences.getUserID(mContext));
        // The database helper is obtained once and used on each bind to read offline progress.
        myDb = DatabaseHelper.getInstance(context);
        allowuser = Preferences.isUserAllowed(mContext);

    }

    @NonNull
    @Override
    public LessonsRowAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.lesson_row_layout, viewGroup, false);
        return new MyViewHolder(view, mOnVideoListener, listener);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {

        LessonRowItem lessonRowItem = mLessonRowItemList.get(position);

        String mVideoTitle = lessonRowItem.getmVideoTitle();
        String ispublic = lessonRowItem.getIsPublic();
        int videoId = lessonRowItem.getmVideoID();

        // Starts from the item's own value and may be replaced by the offline record below; the
        // later branches only handle 1 and 0, so any other value leaves the previous row's
        // completion views as they were.
        int completed;
        String type = lessonRowItem.getType();
        String url = lessonRowItem.getUrl();
        String filename = lessonRowItem.getFilename();
        String mDurationString = lessonRowItem.getmDurationString();
        completed = lessonRowItem.getmCompleted();

        // An item can match in either of two key forms, type+videoId+filename+user or
        // type+url+filename+user. For type "1", id 42, filename "a.mp4" and user 7, the id form is
        // "142a.mp47". The database lookup uses only the id form, so a match by the url form can
        // return null and keep the item's value.
        if (Constants.offlineVideoList.contains(type+videoId+filename+userIDString) || Constants.offlineVideoList.contains(type+url+filename+userIDString)){
            OfflineVideoModel videoData = myDb.getOfflineVideoDataProgress(type+videoId+filename+userIDString, userIDString, false);
            if (videoData != null) {
                // Integer.parseInt throws NumberFormatException if the stored completed string is
                // not an integer.
                completed = Integer.parseInt(videoData.getCompleted());
            }
        }

        // Alpha is set on every branch, so a recycled holder never keeps the fade of a previous
        // row.
        if (OSMItaliaApplication.isOnline(mContext)){
            // 防止 recycled views
            myViewHolder.mVideoDurationOrCompleted.setAlpha(1f);
            myViewHolder.downloadIcon.setAlpha(1f);
            myViewHolder.mVideoTitle.setAlpha(1f);
            myViewHolder.playImage.setAlpha(1f);
            myViewHolder.mCheckCompletedOrTime.setAlpha(1f);
        }else{
            if (Constants.offlineVideoList.contains(type+videoId+filename+userIDString) || Constants.offlineVideoList.contains(type+url+filename+userIDString)){
                // 防止 recycled views
                myViewHolder.mVideoDurationOrCompleted.setAlpha(1f);
                myViewHolder.downloadIcon.setAlpha(1f);
                myViewHolder.mVideoTitle.setAlpha(1f);
                myViewHolder.playImage.setAlpha(1f);
                myViewHolder.mCheckCompletedOrTime.setAlpha(1f);
            }else{
                myViewHolder.mVideoDurationOrCompleted.setAlpha(0.35f);
                myViewHolder.downloadIcon.setAlpha(0.35f);
                myViewHolder.mVideoTitle.setAlpha(0.35f); // 变淡
                myViewHolder.playImage.setAlpha(0.35f);
                myViewHolder.mCheckCompletedOrTime.setAlpha(0.35f);
            }
        }

        // handle the progress bar download
        if (lessonRowItem.isDownloadInProgress()){
            myViewHolder.downloadIcon.setVisibility(View.INVISIBLE);
            myViewHolder.downloadProgressBar.setVisibility(View.VISIBLE);
            myViewHolder.downloadProgressBar.setProgress(lessonRowItem.getDownloadProgressPercent());
            if (lessonRowItem.getDownloadProgressPercent() == 100){
                myViewHolder.downloadProgressBar.setProgress(0);
                myViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                myViewHolder.downloadProgressBar.setVisibility(View.GONE);
            }
        }else{
            myViewHolder.downloadIcon.setVisibility(View.VISIBLE);
            myViewHolder.downloadProgressBar.setVisibility(View.GONE);
            // Progress is reset so that a recycled holder does not show the previous row's partial
            // download.
            myViewHolder.downloadProgressBar.setProgress(0);
        }

        // handle the download icon logic
        if (Constants.offlineVideoList != null){
            if (Constants.offlineVideoList.contains(type+videoId+filename+userIDString) || Constants.offlineVideoList.contains(type+url+filename+userIDString)){
                myViewHolder.downloadIcon.setImageResource(R.drawable.downloaded);
            }else{
                myViewHolder.downloadIcon.setImageResource(R.drawable.downloadicon); // 将图标该回去
            }
        }else{
            myViewHolder.downloadIcon.setImageResource(R.drawable.downloadicon); // 将图标该回去
        }

        if (completed == 1){
            myViewHolder.parentLayout.setBackgroundColor(Color.WHITE);
            myViewHolder.mCheckCompletedOrTime.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.check_completed));
            myViewHolder.mVideoDurationOrCompleted.setText(R.string.completed2);
            myViewHolder.mVideoDurationOrCompleted.setTextColor(Color.parseColor("#3ADB5D"));
            myViewHolder.lockIcon.setVisibility(View.GONE);

            // Rows are only bound when RecyclerView displays them, so this shared collection
            // reflects only the rows bound so far. An id is added on each bind of a completed row.
            Constants.completeVideosForCourse.add(videoId);
        }else if (completed == 0){
            myViewHolder.parentLayout.setBackgroundColor(Color.parseColor("#F5F5F5"));
            //改类徽章为时钟
            myViewHolder.mCheckCompletedOrTime.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.time));
            myViewHolder.mVideoDurationOrCompleted.setText(mDurationString);
            myViewHolder.mVideoDurationOrCompleted.setTextColor(ContextCompat.getColor(mContext, R.color.colorGrey));

            // Boxing explicitly makes this remove the id value, not an element at index videoId if
            // the collection is a List.
            Constants.completeVideosForCourse.remove(Integer.valueOf(videoId));
        }

        // Type "1" always shows the duration or status views. The other types show them only when
        // completed, so an incomplete row of another type hides its duration.
        if (lessonRowItem.getType().equals("1")) {
            myViewHolder.mVideoDurationOrCompleted.setVisibility(View.VISIBLE);
            myViewHolder.playImage.setBackgroundResource(R.drawable.play);
            myViewHolder.mCheckCompletedOrTime.setVisibility(View.VISIBLE);
        }else{
            if (lessonRowItem.getType().equals("2")) {
                myViewHolder.playImage.setBackgroundResource(R.drawable.pdf_img);
            }else if (lessonRowItem.getType().equals("3")) {
                myViewHolder.playImage.setBackgroundResource(R.drawable.test_img);
            }else if (lessonRowItem.getType().equals("4")) {
                myViewHolder.playImage.setBackgroundResource(R.drawable.exercize_img);
                // This runs after the progress block, which sets the icon's visibility on every
                // bind, so type "4" rows end with the download icon hidden and recycled holders
                // regain it there.
                myViewHolder.downloadIcon.setVisibility(View.GONE);
            }else if (lessonRowItem.getType().equals("5")) {
                // A type outside "1" to "5" sets no background here, so the holder keeps whatever
                // play image it showed before.
                myViewHolder.playImage.setBackgroundResource(R.drawable.mp3_img);
            }

            if (completed == 1){
                myViewHolder.mVideoDurationOrCompleted.setVisibility(View.VISIBLE);
                myViewHolder.mCheckCompletedOrTime.setVisibility(View.VISIBLE);
            }else{
                myViewHolder.mVideoDurationOrCompleted.setVisibility(View.GONE);
                myViewHolder.mCheckCompletedOrTime.setVisibility(View.GONE);
            }
        }

        // This block always runs after the completion block, so its title colour and background
        // are the ones finally shown.
        if (lessonRowItem.isSelected()) {
            myViewHolder.mVideoTitle.setTextColor(mContext.getResources().getColor(R.color.colorOSMRed));
            myViewHolder.parentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorReallyLightGrey));

        } else {
            myViewHolder.mVideoTitle.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            myViewHolder.parentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorOSMGrey2));
        }

        // The lock shows when the user is not allowed and the item is not public ("1"). It runs
        // after the completion block, so it decides the lock for completed rows too. A null
        // isPublic value throws here.
        if (!allowuser && !ispublic.equals("1")) {
            myViewHolder.lockIcon.setVisibility(View.VISIBLE);
        }else {
            myViewHolder.lockIcon.setVisibility(View.GONE);
        }

        myViewHolder.mVideoTitle.setText(mVideoTitle);
    }

    @Override
    public int getItemCount() {
        return (mLessonRowItemList != null && !mLessonRowItemList.isEmpty()) ? mLessonRowItemList.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mVideoTitle;
        RelativeLayout parentLayout;
        TextView mVideoDurationOrCompleted;
        ImageView mCheckCompletedOrTime;
        ImageView playImage;
        ImageView lockIcon;
        ImageView downloadIcon;
        CircularProgressBar downloadProgressBar;

        OnVideoListener onVideoListener;
        OnItemClickListener onItemClickListener;

        public MyViewHolder(@NonNull View itemView, OnVideoListener onVideoListener, OnItemClickListener onItemClickListener) {
            super(itemView);

            mVideoTitle = itemView.findViewById(R.id.courseTitle);
            parentLayout = itemView.findViewById(R.id.parentLayout);
            mVideoDurationOrCompleted = itemView.findViewById(R.id.textTimeOrCompleted);
            mCheckCompletedOrTime = itemView.findViewById(R.id.checkCompletedAndTime);
            playImage = itemView.findViewById(R.id.imagePlayVideo);
            lockIcon = itemView.findViewById(R.id.lockIcon);
            downloadIcon = itemView.findViewById(R.id.downloadIcon);
            downloadProgressBar = itemView.findViewById(R.id.downloadProgressBar);

            this.onVideoListener = onVideoListener;
            this.onItemClickListener = onItemClickListener;

            itemView.setOnClickListener(this);
            downloadIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // ignore clicks that come within 500 ms of the previous one
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
                return;
            }
            // The timestamp is updated only for accepted taps, so the 500 ms window is measured
            // from the last tap that went through.
            mLastClickTime = SystemClock.elapsedRealtime();

            if (v == itemView){
                // The position may be RecyclerView.NO_POSITION (-1) if the row is being removed,
                // and it is forwarded unchanged.
                onVideoListener.onVideoClick(getAdapterPosition());
            }
            if (v == downloadIcon){
                // The download icon has its own click listener, so a tap on it reaches only this
                // branch and does not also trigger the row click.
                listener.onItemClick(getAdapterPosition());
            }
        }
    }

    /**
     * Callback that receives the adapter position of a tapped lesson row.
     */
    public interface OnVideoListener{
        void onVideoClick(int position);
    }

}
