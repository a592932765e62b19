/*
 * Shows a list of course and goal rows in a RecyclerView and opens the matching detail screen when
 * a row is tapped. Each row's thumbnail comes from its photo URL when online, or offline from a
 * saved PNG named after the title, falling back to a placeholder. Offline, rows whose content is
 * not in Constants.offlineCourseList are dimmed. Goal rows carry the category "Obiettivi" and need
 * Preferences.isUserAllowed; otherwise a dialog offers a way to payments or to the account pages.
 * The context is cast to MainActivity throughout, and the adapter reads and writes that activity's
 * courseID, routeID, pagers, fragment manager and bottom sheet, so it must be built with that
 * activity.
 */
package com.elnetro.osmitalia.adapters;

import android.content.Context;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.fragments.AccountFragment;
import com.elnetro.osmitalia.fragments.CourseDetailFragment;
import com.elnetro.osmitalia.fragments.GoalDetailFragment;
import com.elnetro.osmitalia.fragments.LoginFragment;
import com.elnetro.osmitalia.fragments.PaymentsFragment;
import com.elnetro.osmitalia.fragments.RegisterFragment;
import com.elnetro.osmitalia.fragments.SupportFragment;
import com.elnetro.osmitalia.fragments.UserDataFragmentContainer;
import com.elnetro.osmitalia.graphics.FontHelper;
import com.elnetro.osmitalia.models.PopularRowItem;
import com.elnetro.osmitalia.utils.Constants;
import com.elnetro.osmitalia.utils.DatabaseHelper;
import com.elnetro.osmitalia.utils.ImageWarehouse;
import com.elnetro.osmitalia.utils.Preferences;
import com.elnetro.osmitalia.utils.Util;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class MyCoursesAdapter extends RecyclerView.Adapter<MyCoursesAdapter.MyViewHolder> {

    /**
     * Static, so it is shared by every row and every instance of this adapter. A tap within 500 ms
     * of the last accepted tap anywhere is ignored.
     */
    private static long mLastClickTime;
    private LayoutInflater mInflater;
    private ArrayList<PopularRowItem> mPopularRowItemList;
    private FontHelper fontHelper;
    private Context mContext;
    /**
     * Database singleton, queried at click time to check whether a course or goal has stored JSON
     * for offline use.
     */
    private DatabaseHelper myDb;
    /**
     * Current user id as text, appended to every offline key. It is refreshed in onBindViewHolder,
     * so clicks use the value from the latest bind.
     */
    private String userIDString;

    public MyCoursesAdapter(Context context, ArrayList<PopularRowItem> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mPopularRowItemList = list;
        this.fontHelper = new FontHelper(mContext);

        myDb = DatabaseHelper.getInstance(mContext);

        // Read once here and rechecked on every bind, so that offline keys follow a login or
        // logout without rebuilding the adapter.
        userIDString = String.valueOf(Preferences.getUserID(mContext));

    }

    @Override
    public MyCoursesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tab_courses_row_layout, parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        PopularRowItem model = mPopularRowItemList.get(position);

        // The user id may change while the list stays on screen; updating it here keeps the keys
        // below matching the signed-in user.
        if (!userIDString.equals(String.valueOf(Preferences.getUserID(mContext))))
            userIDString = String.valueOf(Preferences.getUserID(mContext));

        holder.mTvTitle.setText(model.getTitle());
        holder.mDuration.setText(model.getDuration());
        // The status value is cast to int before it is set as the bar's progress.
        holder.mCourseProgressBar.setProgress((int) model.getUser_status());

        // The category is hidden with GONE when empty, so a recycled holder never keeps the
        // previous row's category text.
        if (!Util.isEmpty(model.getCategory())){
            holder.mCourseCategory.setText(model.getCategory());
            holder.mCourseCategory.setVisibility(View.VISIBLE);
        }else {
            holder.mCourseCategory.setVisibility(View.GONE);
        }

        // The title without spaces names the offline image, e.g. "Corso Base" gives "CorsoBase",
        // read from "CorsoBase.png" in the app's external files directory. The same id is passed
        // to the ImageWarehouse callback when online.
        String graphicID = model.getTitle().replace(" ", "");

        // Online, the image is loaded from the model's photo URL, scaled to fill the view and
        // cropped at the centre.
        if (OSMItaliaApplication.isOnline(mContext))
            Picasso
                    .get()
                    .load(model.getPhoto())
                    .fit()
                    .centerCrop()
                    .into(holder.mImageView,new ImageWarehouse(graphicID, holder.mImageView, "Thumbnail/", mContext));
        else{
            // Offline, a previously stored PNG for this title is used when it exists.
            File f=new File(mContext.getExternalFilesDir(null), graphicID+".png");
            if(f.exists()) {
                Picasso
                        .get()
                        .load(f)
                        .fit()
                        .centerCrop()
                        .into(holder.mImageView);
            }else{
                // No stored file is available, so the placeholder drawable is shown instead.
                Picasso
                        .get()
                        .load(R.drawable.place_holder)
                        .fit()
                        .centerCrop()
                        .into(holder.mImageView);
            }
        }

        // The image's alpha marks the row's current state: 0.35 means dimmed and 1 means full.
        // Alpha values are only rewritten when the state must change, so a recycled holder is
        // brought to the state this row needs.
        if (!OSMItaliaApplication.isOnline(mContext)) {
            // A row counts as available offline if either the course key or the goal key is
            // listed. For training 57 and user 12, the keys are "15712" and "25712".
            if (Constants.offlineCourseList.contains("1" + model.getTrainingid() + userIDString) || Constants.offlineCourseList.contains("2" + model.getTrainingid() + userIDString)) {
                if (holder.mImageView.getAlpha() == 0.35f) {
                    holder.mTvTitle.setAlpha(1f);
                    holder.mDuration.setAlpha(1f);
                    holder.mCourseProgressBar.setAlpha(1f);
                    holder.mImageView.setAlpha(1f);
                    holder.mPlayImage.setAlpha(1f);
                    holder.mTimeIcon.setAlpha(1f);
                    holder.mFrameDarkShade.setAlpha(1f);
                }
            } else {
                if (holder.mImageView.getAlpha() == 1f) {
                    holder.mTvTitle.setAlpha(0.65f);
                    holder.mDuration.setAlpha(0.35f);
                    holder.mCourseProgressBar.setAlpha(0.35f);
                    holder.mImageView.setAlpha(0.35f);
                    holder.mPlayImage.setAlpha(0.35f);
                    holder.mTimeIcon.setAlpha(0.35f);
                    holder.mFrameDarkShade.setAlpha(0.65f);
                }
            }
        }else{
            // Online, every row is shown at full opacity, undoing any dimming the holder kept from
            // an offline bind.
            if (holder.mImageView.getAlpha() == 0.35f) {
                holder.mTvTitle.setAlpha(1f);
                holder.mDuration.setAlpha(1f);
                holder.mCourseProgressBar.setAlpha(1f);
                holder.mImageView.setAlpha(1f);
                holder.mPlayImage.setAlpha(1f);
                holder.mTimeIcon.setAlpha(1f);
                holder.mFrameDarkShade.setAlpha(1f);
            }
        }

        // Goal rows hide the progress bar, the time icon and the duration; course rows show them,
        // also in a holder that a goal had.
        if (model.getCategory().equals("Obiettivi")) {
            // INVISIBLE rather than GONE keeps the space of these views, so goal and course rows
            // keep the same layout.
            holder.mCourseProgressBar.setVisibility(View.INVISIBLE);
            holder.mTimeIcon.setVisibility(View.INVISIBLE);
            holder.mDuration.setVisibility(View.INVISIBLE);
        } else {
            holder.mCourseProgressBar.setVisibility(View.VISIBLE);
            holder.mTimeIcon.setVisibility(View.VISIBLE);
            holder.mDuration.setVisibility(View.VISIBLE);
        }

        // The typeface is set on every bind; the font object is created once per adapter.
        holder.mTvTitle.setTypeface(fontHelper.getSemiBoldFont());

    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list; otherwise it returns the list size.
        return (mPopularRowItemList != null && !mPopularRowItemList.isEmpty()) ? mPopularRowItemList.size() : 0;
    }


    /**
     * Looks up the row's views once and handles taps on the whole row itself.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView mImageView,mPlayImage,mTimeIcon;
        TextView mTvTitle,mDuration,mCourseCategory;
        ProgressBar mCourseProgressBar;
        RelativeLayout parentLayout;
        FrameLayout mFrameDarkShade;

        public MyViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.myCourseGuideImage);
            parentLayout = itemView.findViewById(R.id.myCourse_parent_layout);
            mTvTitle = itemView.findViewById(R.id.myCourseGuideTitle);
            mDuration = itemView.findViewById(R.id.myCourseTimer);
            mCourseProgressBar = itemView.findViewById(R.id.myCourseProgressBar);
            mCourseCategory = itemView.findViewById(R.id.courseCategory2);
            mPlayImage = itemView.findViewById(R.id.image_tab_row_play);
            mTimeIcon = itemView.findViewById(R.id.image_row_tab_time);
            mFrameDarkShade = itemView.findViewById(R.id.frame_row_mycourses_shade);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            //preventing double clicks
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                return;
            }
            // The timestamp only moves on accepted taps, so a burst of quick taps yields one
            // action.
            mLastClickTime = SystemClock.elapsedRealtime();

            // The category chosen at click time picks the path: course detail for anything that is
            // not "Obiettivi", goal detail otherwise.
            if (!mPopularRowItemList.get(getAdapterPosition()).getCategory().equals("Obiettivi")) { //check category

                if (!OSMItaliaApplication.isOnline(mContext)) {
                    // Offline, a course opens only if its JSON is stored under the "1" key;
                    // otherwise a message is shown and nothing opens.
                    if (myDb.getCourseJsonFromId("1" + mPopularRowItemList.get(getAdapterPosition()).getTrainingid() + userIDString, userIDString) == null) {
                        Snackbar.make(((MainActivity) mContext).viewPager, R.string.noOfflineCourse, Snackbar.LENGTH_LONG).show();
                        return;
                    }
                }

                // The detail fragment is only replaced when a different course is tapped; tapping
                // the course already loaded just expands the sheet.
                if (((MainActivity) mContext).courseID != mPopularRowItemList.get(getAdapterPosition()).getTrainingid()) {

                    ((MainActivity) mContext).supportFragmentManager.findFragmentById(R.id.sliderView);
                    // The slider view's content is swapped for a new CourseDetailFragment for the
                    // tapped training.
                    FragmentTransaction transaction = ((MainActivity) mContext).supportFragmentManager.beginTransaction();

                    transaction.replace(R.id.sliderView, CourseDetailFragment.newInstance(mPopularRowItemList.get(getAdapterPosition()).getTrainingid(), -1));

                    // Allowed even after the activity's state is saved; executePendingTransactions
                    // then runs the replace at once, before the sheet expands.
                    transaction.commitAllowingStateLoss();
                    ((MainActivity) mContext).supportFragmentManager.executePendingTransactions();

                    ((MainActivity) mContext).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);

                } else
                    ((MainActivity) mContext).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);


                ((MainActivity) mContext).courseID = mPopularRowItemList.get(getAdapterPosition()).getTrainingid();

            }else {
                if (!OSMItaliaApplication.isOnline(mContext)){
                    // Goals use the "2" key. Without stored JSON offline, the short no-internet
                    // message is shown instead.
                    if (myDb.getCourseJsonFromId("2" + mPopularRowItemList.get(getAdapterPosition()).getTrainingid() + userIDString, userIDString) == null) {
                        Snackbar.make(((MainActivity) mContext).viewPager, R.string.noInternet, Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                }

                // The permission check runs after the offline check, so an offline user without
                // stored goal data never sees the purchase dialog.
                if (Preferences.isUserAllowed(mContext)) {
                    // routeID is compared with the training id as text. The goal fragment is
                    // rebuilt when another goal is tapped, or when Constants.isCurrentGoal is
                    // false even for the same id.
                    if (!((MainActivity) mContext).routeID.equals(String.valueOf(mPopularRowItemList.get(getAdapterPosition()).getTrainingid())) || !Constants.isCurrentGoal) {
                        FragmentTransaction transaction = ((MainActivity) mContext).supportFragmentManager.beginTransaction();
                        transaction.replace(R.id.sliderView, GoalDetailFragment.newInstance(mPopularRowItemList.get(getAdapterPosition()).getTrainingid()));
                        transaction.commitAllowingStateLoss();
                    }

                    ((MainActivity) mContext).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);

                } else {
                    // Users who are not allowed get the purchase dialog and no goal screen.
                    showMessage();
                }

            }
        }
    }

    /**
     * Builds and shows the dialog for locked goal content. Its positive button leads to the
     * account tab, and its negative button only closes the dialog.
     */
    private void showMessage(){

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
        alertBuilder.setTitle(mContext.getString(R.string.lessons_blockedContent));
        alertBuilder.setPositiveButton(mContext.getString(R.string.click_here), (dialog, which) -> {
            // The first else below belongs to the user id check, and the second to this online
            // check. Offline, the button only shows the general error message.
            if (OSMItaliaApplication.isOnline(mContext))
                if (Preferences.getUserID(mContext) != 0) {
                    // A user id other than 0 counts as signed in: go to the account tab, open its
                    // page 1 and press the subscribe button there.
                    Object fragment;
                    ((MainActivity) mContext).viewPager.setCurrentItem(3);
                    // Page 3 of the main pager must be an AccountFragment, or the casts below fail;
                    // its page 1, or the container when that page is something else, shows payments.
                    fragment = ((MainActivity) mContext).sectionPagerAdapter.getItem(((MainActivity) mContext).viewPager.getCurrentItem());
                    ((AccountFragment) fragment).mViewPager.setCurrentItem(1);
                    // The account pager's fragment at its current page, which is page 1 after the
                    // call above.
                    Object sectionFragment = ((AccountFragment) fragment).sectionPagerAdapterAccount.getItem(((AccountFragment) fragment).mViewPager.getCurrentItem());
                    if (!(sectionFragment instanceof PaymentsFragment)) {
                        ((AccountFragment) fragment).fragmentManager.beginTransaction().replace(R.id.account_user_fragment_container, (Fragment) (sectionFragment = new PaymentsFragment())).addToBackStack(null).commitAllowingStateLoss();
                        // its button is there once the replace has run
                        ((AccountFragment) fragment).fragmentManager.executePendingTransactions();
                    }
                    ((PaymentsFragment) sectionFragment).mBtnSubscribe.performClick();
                } else {
                    ((MainActivity) mContext).viewPager.setCurrentItem(3);
                    // Signed-out branch: open page 0 of the account tab.
                    Fragment fragment = ((MainActivity) mContext).sectionPagerAdapter.getItem(((MainActivity) mContext).viewPager.getCurrentItem());
                    ((AccountFragment) fragment).mViewPager.setCurrentItem(0);
                    // Page 0 of the account pager is cast to UserDataFragmentContainer below, so
                    // it must be one.
                    Object sectionFragment = ((AccountFragment) fragment).sectionPagerAdapterAccount.getItem(((AccountFragment) fragment).mViewPager.getCurrentItem());
                    // If a register, login or support screen is on top in the container, one
                    // back-stack pop returns it to the entry beneath.
                    if (((UserDataFragmentContainer) sectionFragment).fragmentManager
                            .findFragmentById(R.id.account_user_fragment_container) instanceof RegisterFragment ||
                            (((UserDataFragmentContainer) sectionFragment).fragmentManager
                                    .findFragmentById(R.id.account_user_fragment_container) instanceof LoginFragment) || (((UserDataFragmentContainer) sectionFragment).fragmentManager
                            .findFragmentById(R.id.account_user_fragment_container) instanceof
                            SupportFragment)) {
                        ((UserDataFragmentContainer) sectionFragment).fragmentManager.popBackStack();
                    }
                }
            else
                Snackbar.make(((MainActivity) mContext).viewPager, R.string.general_error, Snackbar.LENGTH_SHORT).show();

        });
        // The button label is parsed as HTML; its listener is empty, so pressing it just dismisses
        // the dialog.
        alertBuilder.setNegativeButton(Html.fromHtml(mContext.getString(R.string.course_goBack)), (dialog, which) -> { });
        alertBuilder.setMessage(mContext.getString(R.string.requires_app_buy));
        alertBuilder.show();
    }

}
