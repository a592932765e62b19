/*
 * Shows a vertical list of categories, each row a title, an optional image and its own nested
 * RecyclerView of trainings built with ExploreCourseAdapter. Binding copies the category's
 * trainings into the holder's list, chooses the inner orientation and animation from
 * isBusinessArea and the model's isShowAll flag, and attaches a newly created inner adapter.
 * Horizontal inner lists carry a shared touch listener that asks ancestor views not to intercept
 * touches. Taps on the show-all label are debounced and forwarded to ViewAllClickListener with the
 * row position; this adapter never changes isShowAll itself.
 */
package com.elnetro.osmitalia.adapters;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.graphics.FontHelper;
import com.elnetro.osmitalia.models.ManagerialAreaModel;
import com.elnetro.osmitalia.models.PopularRowItem;
import com.elnetro.osmitalia.utils.ImageWarehouse;
import com.elnetro.osmitalia.utils.Util;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ExploreCategoryAdapter extends RecyclerView.Adapter<ExploreCategoryAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private ArrayList<ManagerialAreaModel> mData;
    private FontHelper fontHelper;
    private Context context;
    /**
     * Replaced on every bind, so it only refers to the inner adapter of the row bound most
     * recently.
     */
    private ExploreCourseAdapter exploreCourseAdapter;
    /**
     * One instance is shared by all rows; this is what lets the bind step remove it before adding
     * it again.
     */
    private RecyclerView.OnItemTouchListener innerListTouchListener;
    private ViewAllClickListener viewAllClickListener;
    /**
     * When true, every inner list is vertical and the title row is hidden.
     */
    private boolean isBusinessArea = false;
    /**
     * Static, so the 500 ms click window is shared by all rows and all instances of this class.
     */
    private static long mLastClickTime = 0;

    public ExploreCategoryAdapter(Context context, ArrayList<ManagerialAreaModel> data, ViewAllClickListener viewAllClickListener, boolean isBusinessArea) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.fontHelper = new FontHelper(context);
        this.context = context;
        this.viewAllClickListener = viewAllClickListener;
        this.isBusinessArea = isBusinessArea;

        // keeps the enclosing scrolling parents from stealing touches from the inner list
        innerListTouchListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Asks the ancestors eight and four levels above the inner list not to intercept;
                // this expects the list to sit at least eight parents deep, since a null parent in
                // the chain would throw.
                rv.getParent().getParent().getParent().getParent().getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                rv.getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);

                if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    // Compares the list's vertical and horizontal scroll offsets; with a vertical
                    // offset of 0 and a horizontal one of 120 the result is false, so the fourth
                    // ancestor is asked once more.
                    boolean canScrollHorizontally = Math.abs(rv.computeVerticalScrollOffset()) > Math.abs(rv.computeHorizontalScrollOffset());
                    if (!canScrollHorizontally) {
                        rv.getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                // Returning false never claims the gesture, leaving it to the inner list's own
                // scrolling.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        };
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.explore_category_row, parent, false);
        return new ViewHolder(view, viewAllClickListener);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ManagerialAreaModel managerialAreaModel = mData.get(position);
        String exploreCategoryTitle = managerialAreaModel.getTitle();
        String exploreCategoryImage = managerialAreaModel.getPhoto();

        // The holder is reused across categories, so its list is emptied before taking this
        // category's trainings.
        holder.popularRowItemArrayList.clear();
        holder.popularRowItemArrayList.addAll(managerialAreaModel.getTrainingsList());

        // "Show all" appears only with more than one training.
        if (holder.popularRowItemArrayList.size() < 2) {
            holder.tvShowAll.setVisibility(View.GONE);
        } else {
            holder.tvShowAll.setVisibility(View.VISIBLE);
        }

        // A missing image hides the view, so the title row has no blank space for it.
        if (Util.isEmpty(exploreCategoryImage)) {
            holder.imageExploreCategory.setVisibility(View.GONE);
        } else {
            Picasso.get()
                    .load(exploreCategoryImage)
                    .fit()
                    .into(holder.imageExploreCategory);

            // The name has no suffix, e.g. "Risorse Umane" becomes "RisorseUmane", and the offline
            // file is "RisorseUmane.png".
            String fileName = managerialAreaModel.getTitle().replace(" ", "");

            if (OSMItaliaApplication.isOnline(context)) {
                Picasso.get()
                        .load(exploreCategoryImage)
                        .fit().centerCrop()
                        .into(holder.imageExploreCategory, new ImageWarehouse(fileName, holder.imageExploreCategory, "Thumbnail/", context));
            } else {
                // Same lookup as in the online branch's name: a .png under the external files
                // directory, with the placeholder drawable as the fallback.
                File pathFile = new File(context.getExternalFilesDir(null), fileName + ".png");
                if (pathFile.exists()) {
                    Picasso.get()
                            .load(pathFile)
                            .fit().centerCrop()
                            .into(holder.imageExploreCategory);
                } else {
                    Picasso.get()
                            .load(R.drawable.place_holder)
                            .fit().centerCrop()
                            .into(holder.imageExploreCategory);
                }
            }
            // Made visible again because a recycled holder may have hidden it for an earlier
            // category.
            holder.imageExploreCategory.setVisibility(View.VISIBLE);
        }

        holder.tvExploreCategoryName.setText(exploreCategoryTitle);

        if (!isBusinessArea) {
            // Expanded categories list every training vertically, switch the label to "show less"
            // and drop the touch listener, so ancestors are no longer asked to stop intercepting
            // for this list.
            if (managerialAreaModel.isShowAll()) {
                holder.RVexplore.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                exploreCourseAdapter = new ExploreCourseAdapter(context, holder.popularRowItemArrayList, true);
                LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_bottom);
                holder.RVexplore.setLayoutAnimation(controller);
                holder.tvShowAll.setText(R.string.show_less);
                holder.RVexplore.removeOnItemTouchListener(innerListTouchListener);
            } else {
                holder.RVexplore.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                exploreCourseAdapter = new ExploreCourseAdapter(context, holder.popularRowItemArrayList, false);
                LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_slide_right);
                holder.RVexplore.setLayoutAnimation(controller);
                // The label is formatted with the training count, so a category with 7 trainings
                // passes 7 into the show_all string.
                holder.tvShowAll.setText(context.getString(R.string.show_all, holder.popularRowItemArrayList.size()));
                // once per row, however often it binds
                holder.RVexplore.removeOnItemTouchListener(innerListTouchListener);
                holder.RVexplore.addOnItemTouchListener(innerListTouchListener);
            }
        } else {
            // In business-area mode the list is always vertical and the title row, including its
            // label, is hidden.
            holder.RVexplore.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            exploreCourseAdapter = new ExploreCourseAdapter(context, holder.popularRowItemArrayList, true);
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_slide_right);
            holder.RVexplore.setLayoutAnimation(controller);
            holder.titleRow.setVisibility(View.GONE);
        }
        // Set on every bind so the inner list does not take part in nested scrolling, whichever
        // branch ran above.
        holder.RVexplore.setHasFixedSize(true);
        holder.RVexplore.setNestedScrollingEnabled(false);
        holder.RVexplore.setAdapter(exploreCourseAdapter);

        holder.tvExploreCategoryName.setTypeface(fontHelper.getSemiBoldFont());
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // A null or empty category list gives zero rows.
        return (mData != null && !mData.isEmpty()) ? mData.size() : 0;
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvExploreCategoryName, tvShowAll;
        ImageView imageExploreCategory;
        ArrayList<PopularRowItem> popularRowItemArrayList = new ArrayList<>();
        SnapHelper snapHelper = new PagerSnapHelper();
        RelativeLayout parentLayout;
        RecyclerView RVexplore;
        ViewAllClickListener viewAllClickListener;
        RelativeLayout titleRow;

        ViewHolder(View itemView, ViewAllClickListener viewAllClickListener) {
            super(itemView);
            tvExploreCategoryName = itemView.findViewById(R.id.textView_explore_category);
            imageExploreCategory = itemView.findViewById(R.id.imageView_explore_category);
            RVexplore = itemView.findViewById(R.id.RV_explore_category);
            tvShowAll = itemView.findViewById(R.id.textView_explore_show_all);
            parentLayout = itemView.findViewById(R.id.explore_category_row);
            titleRow = itemView.findViewById(R.id.explore_category_title_row);
            // Only the show-all label is clickable; the row and image are not.
            tvShowAll.setOnClickListener(this);
            this.viewAllClickListener = viewAllClickListener;
        }

        @Override
        public void onClick(View v) {
            // A click within 500 ms of the last accepted one is ignored; e.g. an accepted click at
            // 2000 ms blocks one at 2400 ms but not one at 2500 ms.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            // This adapter always passes false for flyInView, and the position may be -1 while the
            // row is being removed.
            viewAllClickListener.viewAllClick(getAdapterPosition(), false);
        }
    }

    public interface ViewAllClickListener {
        void viewAllClick(int clickedPosition, boolean flyInView);
    }
}
