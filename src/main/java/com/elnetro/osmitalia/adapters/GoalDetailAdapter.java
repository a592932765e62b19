/*
 * Shows an ordered list of goal steps, each row with a numbered or checked marker, a title, a
 * duration and a collapsible nested list of that step's items. onBindViewHolder styles each row
 * from its GoalDetailModel and the shared static Constants.goalWhereThereIsCurrentPosition, then
 * builds a fresh GoalDetailItemsAdapter for the nested list. A row tap is reported through
 * OnArrowClickListener with the row position. Lesson and download taps from each nested adapter
 * come back into this class and go on to the detail listeners with the goal position first.
 * Whether a row is open depends only on the model's open flag, so the caller must change the model
 * and rebind.
 */
package com.elnetro.osmitalia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.models.GoalDetailItemModel;
import com.elnetro.osmitalia.models.GoalDetailModel;
import com.elnetro.osmitalia.utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GoalDetailAdapter extends RecyclerView.Adapter<GoalDetailAdapter.MyViewHolder> implements GoalDetailItemsAdapter.OnLessonClickListener, GoalDetailItemsAdapter.OnDownloadClickListener {

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Held by reference and read on every bind and count query, so the caller's changes appear
     * after a notify call.
     */
    private ArrayList<GoalDetailModel> mGoalDetailModelArrayList;
    private GoalDetailAdapter.OnArrowClickListener mOnArrowClickListener;
    private GoalDetailAdapter.OnLessonClickListenerDetail mOnLessonClickListenerDetail;
    private GoalDetailAdapter.OnDownloadClickListenerDetail mOnDownloadClickListenerDetail;

    /**
     * Holds -1 until a row is tapped, then the adapter position of the last tapped row.
     */
    private int positionInDetail = -1;

    public GoalDetailAdapter(Context mContext, ArrayList<GoalDetailModel> mGoalDetailModelArrayList,
                             GoalDetailAdapter.OnArrowClickListener mOnArrowClickListener,
                             GoalDetailAdapter.OnLessonClickListenerDetail mOnLessonClickListenerDetail,
                             GoalDetailAdapter.OnDownloadClickListenerDetail mOnDownloadClickListenerDetail) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.mGoalDetailModelArrayList = mGoalDetailModelArrayList;
        this.mOnArrowClickListener = mOnArrowClickListener;
        this.mOnLessonClickListenerDetail = mOnLessonClickListenerDetail;
        this.mOnDownloadClickListenerDetail = mOnDownloadClickListenerDetail;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.goal_detail_step_row, parent, false);
        // Each holder keeps its own references to the three listeners given here.
        return new MyViewHolder(view, mOnArrowClickListener, mOnLessonClickListenerDetail, mOnDownloadClickListenerDetail);
    }


    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        GoalDetailModel goal = mGoalDetailModelArrayList.get(position);
        holder.mTvGoalTitle.setText(goal.getGoalTitle());
        holder.mTvGoalDuration.setText(goal.getGoalDuration());
        holder.mTvGoalPosition.setText(String.valueOf(goal.getGoalPosition()));

        // Clearing before adding stops a recycled holder from showing the previous goal's items
        // alongside the new ones.
        holder.mGoalDetailInsideItems.clear();
        holder.mGoalDetailInsideItems.addAll(goal.getGoalItems());


        // Completion is checked before the current position, so a completed goal at the current
        // position still gets the green outline and check mark rather than a red number.
        if (goal.isGoalCompleted()) {
            Picasso.get().load(R.drawable.goal_detail_outline_green).into(holder.mImagePositionOutline);
            Picasso.get().load(R.drawable.check_green).into(holder.mImageCheckInside);

            holder.mTvGoalPosition.setVisibility(View.GONE);
            holder.mImageCheckInside.setVisibility(View.VISIBLE);

            holder.mViewLine.setBackgroundColor(mContext.getResources().getColor(R.color.colorOSMGreen));

        } else if (Constants.goalWhereThereIsCurrentPosition == position) {
            // Only the row whose index equals the shared current-position value is styled red; if
            // that value is 2, the third row turns red.
            Picasso.get().load(R.drawable.goal_detail_outline_red).into(holder.mImagePositionOutline);

            holder.mTvGoalPosition.setText(String.valueOf(goal.getGoalPosition()));
            holder.mTvGoalPosition.setVisibility(View.VISIBLE);
            holder.mImageCheckInside.setVisibility(View.GONE);



            holder.mTvGoalPosition.setTextColor(mContext.getResources().getColor(R.color.colorOSMRed));
            holder.mViewLine.setBackgroundColor(mContext.getResources().getColor(R.color.colorOSMRed));

        } else {
            // Every goal that is neither completed nor current shows its number in grey.
            Picasso.get().load(R.drawable.goal_detail_outline_grey).into(holder.mImagePositionOutline);

            holder.mTvGoalPosition.setText(String.valueOf(goal.getGoalPosition()));
            holder.mTvGoalPosition.setVisibility(View.VISIBLE);
            holder.mImageCheckInside.setVisibility(View.GONE);

            holder.mTvGoalPosition.setTextColor(mContext.getResources().getColor(R.color.colorGreyUncompleted));
            holder.mViewLine.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreyUncompleted));
        }

        if (goal.isGoalOpen()) {
            // Setting the rotation first fixes the end angle whatever the recycled view last
            // showed: open rows animate from 0 to 180, closed rows from 180 to 360, which looks
            // the same as 0.
            holder.mArrowOpenClose.setRotation(0);
            holder.mArrowOpenClose.animate().rotationBy(180).start();
            holder.mViewLine.setVisibility(View.VISIBLE);
            holder.mRVdetailedItems.setVisibility(View.VISIBLE);
        } else {
            holder.mArrowOpenClose.setRotation(180);
            holder.mArrowOpenClose.animate().rotationBy(180).start();
            // The connecting line is hidden together with the nested list when the goal is closed.
            holder.mViewLine.setVisibility(View.GONE);
            holder.mRVdetailedItems.setVisibility(View.GONE);
        }


        // A new nested adapter is built on every bind, with this class as both the lesson and the
        // download listener and the row position, so nested clicks can report which goal they
        // belong to.
        holder.mGoalDetailItemsAdapter = new GoalDetailItemsAdapter(mContext, holder.mGoalDetailInsideItems, this, position, this);
        holder.mRVdetailedItems.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        holder.mRVdetailedItems.setHasFixedSize(true);
        // Nested scrolling is off so the inner list does not scroll by itself inside the row.
        holder.mRVdetailedItems.setNestedScrollingEnabled(false);
        holder.mRVdetailedItems.setAdapter(holder.mGoalDetailItemsAdapter);

    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows instead of a NullPointerException.
        if (mGoalDetailModelArrayList == null || mGoalDetailModelArrayList.isEmpty()) {
            return 0;
        } else {
            return mGoalDetailModelArrayList.size();
        }

    }

    /**
     * An inner, non-static class, so onClick can write positionInDetail on the enclosing adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView mImagePositionOutline;
        ImageView mImageCheckInside;
        ImageView mArrowOpenClose;

        TextView mTvGoalTitle;
        TextView mTvGoalDuration;
        TextView mTvGoalPosition;

        View mViewLine;

        LinearLayout mGoalDetailContainer;

        RecyclerView mRVdetailedItems;

        GoalDetailAdapter.OnArrowClickListener mOnArrowClickListener;
        GoalDetailAdapter.OnLessonClickListenerDetail mOnLessonClickListenerDetail;
        GoalDetailAdapter.OnDownloadClickListenerDetail mOnDownloadClickListenerDetail;

        /**
         * Owned by this holder, handed to the nested adapter, and refilled on each bind.
         */
        ArrayList<GoalDetailItemModel> mGoalDetailInsideItems = new ArrayList<>();

        /**
         * Replaced on each bind, so it always refers to the adapter of the goal now shown.
         */
        public GoalDetailItemsAdapter mGoalDetailItemsAdapter;

        public MyViewHolder(View view, GoalDetailAdapter.OnArrowClickListener onArrowClickListener,
                            GoalDetailAdapter.OnLessonClickListenerDetail onLessonClickListener,
                            GoalDetailAdapter.OnDownloadClickListenerDetail onDownloadClickListener) {
            super(view);

            mImagePositionOutline = view.findViewById(R.id.goal_detail_step_img);
            mImageCheckInside = view.findViewById(R.id.image_goal_detail_check);

            mArrowOpenClose = view.findViewById(R.id.goal_detail_step_arrow);

            mTvGoalTitle = view.findViewById(R.id.goal_detail_step_title);
            mTvGoalDuration = view.findViewById(R.id.goal_detail_step_duration);

            mViewLine = view.findViewById(R.id.view_line_step_below);

            mGoalDetailContainer = view.findViewById(R.id.goal_detail_container);

            mTvGoalPosition = view.findViewById(R.id.tv_goal_detail_step_number);

            mRVdetailedItems = view.findViewById(R.id.RV_goal_detail_items);

            mOnArrowClickListener = onArrowClickListener;
            mOnLessonClickListenerDetail = onLessonClickListener;
            mOnDownloadClickListenerDetail = onDownloadClickListener;
            // The whole row, not only the arrow, fires the arrow callback.
            view.setOnClickListener(this);


        }


        @Override
        public void onClick(View v) {
            // The position is read at click time, so it reflects the row's current place rather
            // than the one it was bound with.
            mOnArrowClickListener.onArrowClick(getAdapterPosition());
            positionInDetail = getAdapterPosition();
        }
    }

    public interface OnArrowClickListener {

        void onArrowClick(int position);
    }

    /**
     * Both detail callbacks take the goal position first, then the item position within that goal.
     */
    public interface OnLessonClickListenerDetail {
        void onLessonClickDetail(int goalPosition, int itemPosition);
    }

    public interface OnDownloadClickListenerDetail {
        void onDownloadClickDetail(int goalPosition, int itemPosition);
    }

    @Override
    public void onLessonClick(int itemPosition, int goalPosition) {
        // The arguments arrive as (itemPosition, goalPosition) and leave in swapped order, so item
        // 1 of goal 3 comes in as (1, 3) and goes out as (3, 1).
        mOnLessonClickListenerDetail.onLessonClickDetail(goalPosition, itemPosition);
    }

    @Override
    public void onDownloadClick(int itemPosition, int goalPosition) {
        // Download taps are swapped the same way before being forwarded.
        mOnDownloadClickListenerDetail.onDownloadClickDetail(goalPosition, itemPosition);
    }

}
