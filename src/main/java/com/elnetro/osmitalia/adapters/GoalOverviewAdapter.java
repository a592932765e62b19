/*
 * Binds a list of GoalModel objects into goal_row_layout rows that show the title, deadline,
 * completion percentage (as text and as a progress bar), the reminder switch and a thumbnail. When
 * the device is online, the thumbnail is loaded from the goal's photo URL through Picasso with an
 * ImageWarehouse callback. When offline, it comes from a .png in the app's external files
 * directory, or a placeholder if that file is missing. Offline rows whose key is absent from
 * Constants.offlineCourseList are dimmed. Taps on a row, its dots icon or its switch are passed by
 * adapter position to the three listeners given to the constructor.
 */
package com.elnetro.osmitalia.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.models.GoalModel;
import com.elnetro.osmitalia.utils.Constants;
import com.elnetro.osmitalia.utils.ImageWarehouse;
import com.elnetro.osmitalia.utils.Preferences;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class GoalOverviewAdapter extends RecyclerView.Adapter<GoalOverviewAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<GoalModel> mGoalModelArrayList;
    private OnRouteClickListener mOnRouteClickListener;
    private OnDotsClickListener mOnDotsClickListener;
    private OnSwitchClickListener mOnSwitchClickListener;
    /**
     * Current user id as a string, used to build the offline lookup key; onBindViewHolder re-reads
     * it from Preferences and replaces it when the stored id has changed.
     */
    private String userIDString;

    /**
     * The list is kept by reference, so later changes to it need a RecyclerView notify call before
     * they show. Every holder gets the same three listeners, and onClick calls them without a null
     * check, so passing null throws on the first matching tap.
     */
    public GoalOverviewAdapter(Context context, ArrayList<GoalModel> goalModelArrayList, OnRouteClickListener onRouteClickListener, OnDotsClickListener onDotsClickListener, OnSwitchClickListener onSwitchClickListener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mGoalModelArrayList = goalModelArrayList;
        mOnRouteClickListener = onRouteClickListener;
        mOnDotsClickListener = onDotsClickListener;
        mOnSwitchClickListener = onSwitchClickListener;
        userIDString = String.valueOf(Preferences.getUserID(mContext));
    }

    @NonNull
    @Override
    public GoalOverviewAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.goal_row_layout, viewGroup, false);
        return new MyViewHolder(view, mOnRouteClickListener, mOnDotsClickListener, mOnSwitchClickListener);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull GoalOverviewAdapter.MyViewHolder myViewHolder, int position) {

        GoalModel goalModel = mGoalModelArrayList.get(position);

        // Re-checking on every bind means that a user switch after the adapter was built changes
        // the offline key below without recreating the adapter.
        if (!userIDString.equals(String.valueOf(Preferences.getUserID(mContext)))){
            userIDString = String.valueOf(Preferences.getUserID(mContext));
        }

        myViewHolder.mTvGoalTitle.setText(goalModel.getGoalText());
        myViewHolder.mTvGoalDeadline.setText(mContext.getResources().getString(R.string.goals_deadline, goalModel.getExpiration()));
        myViewHolder.mTvProgressPercent.setText(mContext.getString(R.string.percentage, goalModel.getCompletePercent()));
        myViewHolder.mSwitchSingleRow.setChecked(goalModel.getReminder());
        myViewHolder.mProgressBarRoute.setProgress(goalModel.getCompletePercent());
        // Spaces are stripped from the title, so "Run 5 km" becomes "Run5km". Both the online
        // caching callback and the offline file lookup use this name, so titles that differ only
        // in spaces share one file.
        String imageName = goalModel.getGoalText().replace(" ", "");
        if(OSMItaliaApplication.isOnline(mContext)) {
            Picasso.get().load(goalModel.getPhotoUrl()).fit().centerCrop().into(myViewHolder.mImage_goal, new ImageWarehouse(imageName, myViewHolder.mImage_goal, "Thumbnail/", mContext));
        }else{
            // The offline file is "<imageName>.png" in the root of getExternalFilesDir(null), not
            // in any subfolder.
            File file = new File(mContext.getExternalFilesDir(null), imageName+".png");
            if (file.exists()){
                Picasso.get().load(file).fit().centerCrop().into(myViewHolder.mImage_goal);
            }else{
                Picasso.get().load(R.drawable.place_holder).fit().centerCrop().into(myViewHolder.mImage_goal);
            }
        }
        // prevent recycled views drawing weird UI
        if (!OSMItaliaApplication.isOnline(mContext)) {
            // The key is "2" followed by the goal id and the user id; for goal 14 and user 7 it is
            // "2147".
            if (Constants.offlineCourseList.contains("2" + goalModel.getId() + userIDString)) {
                // The image's alpha acts as the marker for the whole row's state: only a holder
                // last dimmed to exactly 0.45f is restored. The exact float comparison works
                // because the same literal value was set below.
                if (myViewHolder.mImage_goal.getAlpha() == 0.45f) {
                    myViewHolder.mTvGoalTitle.setAlpha(1f);
                    myViewHolder.mTvGoalDeadline.setAlpha(1f);
                    myViewHolder.mTvProgressPercent.setAlpha(1f);
                    myViewHolder.mImage_goal.setAlpha(1f);
                    myViewHolder.mSwitchSingleRow.setAlpha(1f);
                    myViewHolder.mProgressBarRoute.setAlpha(1f);
                }
            } else {
                // Dims only a holder that is still at full alpha. The title gets 0.65f and the
                // other views get 0.45f, and the image's 0.45f is what later binds test for.
                if (myViewHolder.mImage_goal.getAlpha() == 1f) {
                    myViewHolder.mTvGoalTitle.setAlpha(0.65f);
                    myViewHolder.mTvGoalDeadline.setAlpha(0.45f);
                    myViewHolder.mTvProgressPercent.setAlpha(0.45f);
                    myViewHolder.mImage_goal.setAlpha(0.45f);
                    myViewHolder.mSwitchSingleRow.setAlpha(0.45f);
                    myViewHolder.mProgressBarRoute.setAlpha(0.45f);
                }
            }
        } else {
            // When online, every row is shown at full alpha, so a holder dimmed during an earlier
            // offline bind is restored.
            if (myViewHolder.mImage_goal.getAlpha() == 0.45f) {
                myViewHolder.mTvGoalTitle.setAlpha(1f);
                myViewHolder.mTvGoalDeadline.setAlpha(1f);
                myViewHolder.mTvProgressPercent.setAlpha(1f);
                myViewHolder.mImage_goal.setAlpha(1f);
                myViewHolder.mSwitchSingleRow.setAlpha(1f);
                myViewHolder.mProgressBarRoute.setAlpha(1f);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields 0, so the adapter can be attached before any data exists; an empty
        // list gives the same 0 as size().
        return (mGoalModelArrayList != null && !mGoalModelArrayList.isEmpty()) ? mGoalModelArrayList.size() : 0;
    }

    /**
     * Holds the row's views and acts as the single click listener for the row, the dots icon and
     * the switch.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView mImage_goal;
        TextView mTvGoalTitle;
        TextView mTvGoalDeadline;
        TextView mTvProgressPercent;
        ImageView mImage_dot_menu;
        Switch mSwitchSingleRow;
        ProgressBar mProgressBarRoute;

        OnRouteClickListener mOnRouteClickListener;
        OnDotsClickListener mOnDotsClickListener;
        OnSwitchClickListener mOnSwitchClickListener;

        public MyViewHolder(@NonNull View itemView, OnRouteClickListener onRouteClickListener, OnDotsClickListener onDotsClickListener, OnSwitchClickListener onSwitchClickListener) {
            super(itemView);

            mImage_goal = itemView.findViewById(R.id.image_goal_row);
            mTvGoalTitle = itemView.findViewById(R.id.textView_goal_row_title);
            mTvGoalDeadline = itemView.findViewById(R.id.textView_goal_row_deadline);
            mTvProgressPercent = itemView.findViewById(R.id.textView_progress_number_goal_row);
            mImage_dot_menu = itemView.findViewById(R.id.image_three_dots_goal_row);
            mSwitchSingleRow = itemView.findViewById(R.id.switch_route_row_layout);
            mProgressBarRoute = itemView.findViewById(R.id.progress_bar_goal_row);

            this.mOnRouteClickListener = onRouteClickListener;
            this.mOnDotsClickListener = onDotsClickListener;
            this.mOnSwitchClickListener = onSwitchClickListener;

            // The same holder instance is registered on three views, so onClick tells them apart
            // by view identity.
            itemView.setOnClickListener(this);
            mImage_dot_menu.setOnClickListener(this);
            mSwitchSingleRow.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) while the item is removed
            // or a layout is pending, and that value is passed on unchanged.
            if (v == itemView){
                mOnRouteClickListener.onRouteClick(getAdapterPosition());
            }
            if (v == mImage_dot_menu){
                mOnDotsClickListener.onDotsClick(getAdapterPosition());
            }
            // The switch flips its own checked state when tapped. The next bind resets it from
            // goalModel.getReminder(), so the listener has to update the model for the change to
            // persist.
            if (v == mSwitchSingleRow){
                mOnSwitchClickListener.onSwitchClick(getAdapterPosition());
            }
        }
    }

    /**
     * Callbacks that receive the adapter position of the tapped row, dots icon or reminder switch
     * respectively.
     */
    public interface OnRouteClickListener {
        void onRouteClick(int position);
    }

    public interface OnDotsClickListener{
        void onDotsClick(int position);
    }

    public interface OnSwitchClickListener{
        void onSwitchClick(int position);
    }

}
