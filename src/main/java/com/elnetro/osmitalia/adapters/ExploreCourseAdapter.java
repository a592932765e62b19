/*
 * Fills a RecyclerView with course and goal cards and routes a tapped card to its detail screen.
 * When a row is bound, it loads a thumbnail from the network or from a local PNG and dims the row
 * while offline if no saved copy for the current user exists. A tap is debounced and then sorted
 * into course or goal. A course can be blocked by webinar date and access rules before a
 * CourseDetailFragment is opened in the MainActivity bottom sheet. A goal is checked against the
 * purchase permission, and if not allowed, a dialog leads to the account pages.
 */
package com.elnetro.osmitalia.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Every click path casts mContext to MainActivity, so the adapter must be built with a
 * MainActivity context.
 */
public class ExploreCourseAdapter extends RecyclerView.Adapter<ExploreCourseAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<PopularRowItem> mPopularRowItemList;
    private FontHelper fontHelper;
    /**
     * Static, so the 500 ms click guard is shared by every row of every instance of this adapter,
     * not kept per row.
     */
    private static long mLastClickTime = 0;
    /**
     * Holds the last webinar dialog, so showWebinarTooSoonMessage can dismiss it before showing a
     * new one.
     */
    private AlertDialog dialog;
    private DatabaseHelper myDb;
    /**
     * Cached text form of the user id, used in the offline lookup keys, where "0" means no
     * registered user; it is refreshed in onBindViewHolder, so a click uses the value from the
     * latest bind.
     */
    private String userIDString;
    /**
     * Chooses the expanded row layout instead of the compact one for every row.
     */
    private boolean showAll;

    /**
     * The list is kept as the same reference, not copied, so changes made to it by the caller show
     * up on the next bind or count.
     */
    public ExploreCourseAdapter(Context context, ArrayList<PopularRowItem> dataList, boolean showAll) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mPopularRowItemList = dataList;
        fontHelper = new FontHelper(mContext);
        myDb = DatabaseHelper.getInstance(mContext);
        userIDString = String.valueOf(Preferences.getUserID(context));
        this.showAll = showAll;
    }

    /**
     * viewType is ignored; the layout depends only on the showAll flag given to the constructor.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(showAll){
            View v = LayoutInflater.from(mContext).inflate(R.layout.explore_course_row__expanded_layout, parent, false);
            return new MyViewHolder(v);
        } else {
            View v = LayoutInflater.from(mContext).inflate(R.layout.explore_course_row_layout, parent, false);
            return new MyViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Bound rows are re-checked against the stored user id, because login or logout can change
        // it while the list stays on screen.
        final PopularRowItem popularrowitem = mPopularRowItemList.get(position);
        if(!userIDString.equals(String.valueOf(Preferences.getUserID(mContext)))){
            userIDString = String.valueOf(Preferences.getUserID(mContext));
        }

        holder.mTvTitle.setText(popularrowitem.getTitle());
        holder.mDuration.setText(popularrowitem.getDuration());
        holder.mExploreProgressBar.setProgress((int) popularrowitem.getUser_status());

        // The space-stripped title names the image: the same name goes to ImageWarehouse when
        // online, and offline it is read back as a PNG, so "Corso Base" looks for CorsoBase.png in
        // the app's external files folder.
        String purifiedName = popularrowitem.getTitle().replace(" ", "");
        //IMAGE LOADING SECTION
        if (OSMItaliaApplication.isOnline(mContext)) {
            // fit() sizes the image to the ImageView, so the view must already be laid out, and
            // centerCrop() fills it without distortion.
            Picasso.get().load(popularrowitem.getPhoto())
                    .fit()
                    .centerCrop()
                    .into(holder.mImageView,new ImageWarehouse(purifiedName, holder.mImageView, "Thumbnail/", mContext));
        } else {
            //no network available: load the cached image from storage, or the placeholder if missing
            File file = new File(mContext.getExternalFilesDir(null), purifiedName + ".png");
            // With no network and no stored file, the placeholder drawable is shown so a recycled
            // row does not keep the previous row's image.
            if (file.exists()) {
                Picasso.get()
                        .load(file)
                        .fit()
                        .centerCrop()
                        .into(holder.mImageView);
            } else {
                Picasso.get()
                        .load(R.drawable.place_holder)
                        .fit()
                        .centerCrop()
                        .into(holder.mImageView);
            }
        }

        //I need to differentiate online from offline users
        if (!OSMItaliaApplication.isOnline(mContext)) {
            // The offline list is searched with two keys built from a prefix, the training id and
            // the user id; either key makes the row look fully usable while offline.
            if (Constants.offlineCourseList.contains("1" + popularrowitem.getTrainingid() + userIDString)
                    || Constants.offlineCourseList.contains("2" + popularrowitem.getTrainingid() + userIDString)) {
                // The image alpha is used as the row's state flag: a recycled holder may arrive
                // dimmed (0.35) or normal (1), and each branch resets only the state it does not
                // want, so every bind leaves all seven views consistent.
                if (holder.mImageView.getAlpha() == 0.35f) {
                    holder.mTvTitle.setAlpha(1f);
                    holder.mDuration.setAlpha(1f);
                    holder.mExploreProgressBar.setAlpha(1f);
                    holder.mImageView.setAlpha(1f);
                    holder.mPlayImage.setAlpha(1f);
                    holder.mTimeIcon.setAlpha(1f);
                    holder.mDarkShade.setAlpha(1f);
                }
            } else { //This condition executes if the user is OFFLINE and doesn't contain something in Constants.offlineCourseList
                // Dim values differ by view: the title and shade drop to 0.65 and the rest to
                // 0.35, so the title stays readable on a locked row.
                if (holder.mImageView.getAlpha() == 1f) {
                    holder.mTvTitle.setAlpha(0.65f);
                    holder.mDuration.setAlpha(0.35f);
                    holder.mExploreProgressBar.setAlpha(0.35f);
                    holder.mImageView.setAlpha(0.35f);
                    holder.mPlayImage.setAlpha(0.35f);
                    holder.mTimeIcon.setAlpha(0.35f);
                    holder.mDarkShade.setAlpha(0.65f);
                }
            }
        } else { //This else condition executes if the user is ONLINE, so in every case he can access every course (but maybe a purchase is needed)
            // Online every row is shown at full opacity, undoing any dimming left from an offline
            // bind of the same holder.
            if (holder.mImageView.getAlpha() == 0.35f) {
                holder.mTvTitle.setAlpha(1f);
                holder.mDuration.setAlpha(1f);
                holder.mExploreProgressBar.setAlpha(1f);
                holder.mImageView.setAlpha(1f);
                holder.mPlayImage.setAlpha(1f);
                holder.mTimeIcon.setAlpha(1f);
                holder.mDarkShade.setAlpha(1f);
            }
        }


        // Goals have no progress or duration, so those views are hidden and keep their layout
        // space; a course shows them again in a row that a goal had.
        if (popularrowitem.getCategory().equals("Obiettivi")) {
            holder.mExploreProgressBar.setVisibility(View.INVISIBLE);
            holder.mTimeIcon.setVisibility(View.INVISIBLE);
            holder.mDuration.setVisibility(View.INVISIBLE);
        } else {
            holder.mExploreProgressBar.setVisibility(View.VISIBLE);
            holder.mTimeIcon.setVisibility(View.VISIBLE);
            holder.mDuration.setVisibility(View.VISIBLE);
        }


        // Fonts are set on every bind so they apply to holders inflated from either layout.
        holder.mTvTitle.setTypeface(fontHelper.getSemiBoldFont());
        holder.mDuration.setTypeface(fontHelper.getSemiBoldFont());


    }

    @Override
    public int getItemCount() { //EXCEPTION SAFE IMPLEMENTATION
        // a null or empty list reports 0 items, so the RecyclerView shows nothing instead of failing
        return mPopularRowItemList != null && !mPopularRowItemList.isEmpty() ? mPopularRowItemList.size() : 0;
    }

    /**
     * Holds the row's views and handles taps on the whole item; it reads the outer list and state,
     * so it must stay a non-static inner class.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView mImageView;
        LinearLayout parentLayout;
        TextView mTvTitle;
        TextView mDuration;
        ProgressBar mExploreProgressBar;
        ImageView mTimeIcon, mPlayImage;
        FrameLayout mDarkShade;

        public MyViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.exploreGuideImage);
            parentLayout = itemView.findViewById(R.id.explore_parent_layout);
            mTvTitle = itemView.findViewById(R.id.exploreGuideTitle);
            mDuration = itemView.findViewById(R.id.exploreTimer);
            mExploreProgressBar = itemView.findViewById(R.id.exploreCourseProgressBar);
            mTimeIcon = itemView.findViewById(R.id.image_explore_row_time);
            mPlayImage = itemView.findViewById(R.id.image_explore_row_play);
            mDarkShade = itemView.findViewById(R.id.frame_explore_row_shade);
            // The holder is the row's listener, so a click resolves its item through
            // getAdapterPosition() at tap time rather than at bind time.
            itemView.setOnClickListener(this);
        }

        /**
         * A click within 500 ms of the last accepted one is dropped without resetting the timer:
         * with an accepted tap at 1000 ms, a tap at 1300 is ignored and one at 1600 goes through,
         * since 1600 − 1000 = 600.
         */
        @Override
        public void onClick(View v) {
            // mis-clicking prevention, using threshold of 500 ms
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            // The category text "Obiettivi" is what marks a goal; any other category is handled as
            // a course.
            boolean isGoal = false;
            if (mPopularRowItemList.get(getAdapterPosition()).getCategory().equals("Obiettivi")) {
                isGoal = true;
            } else {
                isGoal = false;
            }

            if (!isGoal) { //THIS CODE BLOCK EXECUTES WHEN THE USER CLICKS THE CARD AND THE COURSE IS NOT A GOAL


                if (!OSMItaliaApplication.isOnline(mContext)) { //condition for Internet connection existence
                    // Offline, a course opens only for a registered user (id not "0") whose DB
                    // holds an entry under the key "1" + training id + user id; otherwise the
                    // noOfflineCourse snackbar is shown.
                    if (!userIDString.equals("0") && myDb.getCourseJsonFromId("1" + mPopularRowItemList.get(getAdapterPosition()).getTrainingid() + userIDString, userIDString) != null) {

                        // A course with a webinar date is held back until that day, and after that
                        // until the user has webinar access; a course with no date skips both
                        // checks.
                        if (!Util.isEmpty(mPopularRowItemList.get(getAdapterPosition()).getWebinar_date())) {
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
                            Date date1 = null;
                            try {
                                date1 = sdf.parse(mPopularRowItemList.get(getAdapterPosition()).getWebinar_date());
                                // Today is formatted and parsed back with the same day-only
                                // pattern, so its time of day is dropped and the comparison is by
                                // day alone.
                                Date date2 = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
                                if (date2 != null) {
                                    if (date1 != null) {
                                        // A negative result means today is before the webinar day,
                                        // so the dialog names the date; on the day itself or
                                        // later, the other branch blocks the course only when the
                                        // stored webinar access is 0.
                                        if (date2.compareTo(date1) < 0) {
                                            showWebinarTooSoonMessage(mPopularRowItemList.get(getAdapterPosition()).getWebinar_date());
                                            return;
                                        } else if (Preferences.getUserWebinarAccess(mContext) == 0) {
                                            showWebinarTooSoonMessage(null);
                                            return;
                                        }
                                    }
                                }
                            } catch (ParseException e) {
                                // An unparsable webinar date does not block anything: the
                                // exception is only printed, and the code goes on to open the
                                // course.
                                e.printStackTrace();
                            }
                        }

                        /*
                        This logic is valid when the user has an internet connection (ONLINE) and when there is
                        a course saved in DB that is accessible in Offline mode (OFFLINE)
                         */

                        if (((MainActivity) mContext).courseID != mPopularRowItemList.get(getAdapterPosition()).getTrainingid()) {
                            // A new detail fragment is built only when a different course is
                            // tapped; tapping the course already shown just expands the bottom
                            // sheet again.
                            FragmentTransaction transaction = ((MainActivity) mContext).supportFragmentManager.beginTransaction();
                            transaction.replace(R.id.sliderView, CourseDetailFragment.newInstance(mPopularRowItemList.get(getAdapterPosition()).getTrainingid(), -1), null);
                            transaction.commitAllowingStateLoss();
                            ((MainActivity) mContext).supportFragmentManager.executePendingTransactions();
                            ((MainActivity) mContext).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                        } else {
                            ((MainActivity) mContext).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }

                        ((MainActivity) mContext).courseID = mPopularRowItemList.get(getAdapterPosition()).getTrainingid();

                    } else { //user has no Internet and there was no previous usage of the App by a registered user (this is needed so that there are local data stored)
                        // The snackbar is anchored to the activity's viewPager.
                        Snackbar.make(((MainActivity) mContext).viewPager, R.string.noOfflineCourse, Snackbar.LENGTH_LONG).show();
                    }
                } else {//The OSM has Internet connection, so in any case the user can perform usual actions

                    //Controllo se l'utente ha è in possesso dell'autorizzazione a seguire il webinar
                    if (!Util.isEmpty(mPopularRowItemList.get(getAdapterPosition()).getWebinar_date())) {
                        // The online path repeats the same day-only webinar checks as the offline
                        // path, with no local DB lookup first.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
                        Date date1 = null;
                        try {
                            date1 = sdf.parse(mPopularRowItemList.get(getAdapterPosition()).getWebinar_date());
                            Date date2 = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
                            if (date2 != null) {
                                if (date1 != null) {
                                    if (date2.compareTo(date1) < 0) {
                                        showWebinarTooSoonMessage(mPopularRowItemList.get(getAdapterPosition()).getWebinar_date());
                                        return;
                                    } else if (Preferences.getUserWebinarAccess(mContext) == 0) {
                                        showWebinarTooSoonMessage(null);
                                        return;
                                    }
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // executePendingTransactions after the commit runs the replace at once, so the
                    // fragment is in the sheet before it is expanded, and courseID is updated for
                    // the next tap's same-course check.
                    if (((MainActivity) mContext).courseID != mPopularRowItemList.get(getAdapterPosition()).getTrainingid()) {
                        FragmentTransaction transaction = ((MainActivity) mContext).supportFragmentManager.beginTransaction();
                        transaction.replace(R.id.sliderView, CourseDetailFragment.newInstance(mPopularRowItemList.get(getAdapterPosition()).getTrainingid(), -1), null);
                        transaction.commitAllowingStateLoss();
                        ((MainActivity) mContext).supportFragmentManager.executePendingTransactions();
                        ((MainActivity) mContext).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                    } else {
                        ((MainActivity) mContext).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }

                    ((MainActivity) mContext).courseID = mPopularRowItemList.get(getAdapterPosition()).getTrainingid();
                }

            } else { //this code executes when a GOAL is tapped. The main logic is the same as the one implemented for courses.

                //If the user is not online but there is not a course saved in the DB
                if (!OSMItaliaApplication.isOnline(mContext) && myDb.getCourseJsonFromId("2" + mPopularRowItemList.get(getAdapterPosition()).getTrainingid() + userIDString, userIDString) == null) {
                    // A goal is blocked only when it is both offline and missing from the DB under
                    // the key "2" + training id + user id; online, a goal always goes on to the
                    // permission check.
                    Snackbar.make(((MainActivity) mContext).viewPager, R.string.noInternet, Snackbar.LENGTH_SHORT).show();
                } else {

                    //Controllo se l'utente è in possesso o meno di un acquisto valido
                    if (Preferences.isUserAllowed(mContext)) {

                        // A new GoalDetailFragment replaces the sheet unless the same route is
                        // shown and Constants.isCurrentGoal is set; in every allowed case the
                        // sheet is then expanded.
                        if (!((MainActivity) mContext).routeID.equals(String.valueOf(mPopularRowItemList.get(getAdapterPosition()).getTrainingid())) || !Constants.isCurrentGoal) {
                            ((MainActivity) mContext).supportFragmentManager.beginTransaction()
                                    .replace(R.id.sliderView, GoalDetailFragment.newInstance(mPopularRowItemList.get(getAdapterPosition()).getTrainingid()))
                                    .commitAllowingStateLoss();
                        }
                        ((MainActivity) mContext).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);

                    } else {
                        // Without a valid purchase, the goal is not opened, and the purchase
                        // dialog below is shown instead.
                        showMessage();
                    }
                }
            }
        }

    }

    /**
     * Shows the webinar date when one is passed; a null date means the day has come but access is
     * missing, which picks the webinar_not_allowed text.
     */
    private void showWebinarTooSoonMessage(String webinarDate) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The send button opens a mail chooser with a fixed recipient and subject; if no app can
        // handle it, a toast is shown instead of crashing.
        builder.setPositiveButton(mContext.getString(R.string.send_email), (dialogInterface, i) -> {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@company.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.email_title));
            try {
                mContext.startActivity(Intent.createChooser(emailIntent, mContext.getString(R.string.send_email)));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(mContext, mContext.getString(R.string.no_email_apps), Toast.LENGTH_SHORT).show();
            }
        });
        // The leave button has an empty handler, so tapping it only closes the dialog; its label
        // is parsed as HTML.
        builder.setNegativeButton(Html.fromHtml(mContext.getString(R.string.leave)), (dialogInterface, i) -> {
        });

        builder.setTitle(mContext.getString(R.string.warning));
        if (webinarDate != null) {
            builder.setMessage(mContext.getString(R.string.webinar_soon, webinarDate));
        } else {
            builder.setMessage(mContext.getString(R.string.webinar_not_allowed));
        }

        // Any earlier webinar dialog is closed first, so repeated blocked taps never stack dialogs
        // from this adapter.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = builder.create();
        dialog.show();
    }

    //Dialog shown when the content requires a purchase; leads the user to payments or to login/registration
    private void showMessage() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.lessons_blockedContent));
        builder.setPositiveButton(mContext.getString(R.string.click_here), (dialog, i) -> {
            // Connectivity is checked again when the button is tapped, because the dialog can stay
            // open while the network drops; offline, only a general error snackbar is shown.
            if (OSMItaliaApplication.isOnline(mContext)) {
                // A logged-in user (id not 0) is sent to tab 3, the account page, and then to
                // inner page 1 to start a subscription.
                if (Preferences.getUserID(mContext) != 0) {
                    ((MainActivity) mContext).viewPager.setCurrentItem(3);
                    AccountFragment accountFragment = ((AccountFragment) ((MainActivity) mContext).sectionPagerAdapter.getItem(((MainActivity) mContext).viewPager.getCurrentItem()));
                    // Inner page 1 is expected to be payments; when it is not, a PaymentsFragment
                    // is put in the account container and its button is the one tapped.
                    accountFragment.mViewPager.setCurrentItem(1);
                    Fragment payments = accountFragment.sectionPagerAdapterAccount.getItem(accountFragment.mViewPager.getCurrentItem());
                    // Once the replace has been committed, the PaymentsFragment's subscribe button
                    // is clicked to start the purchase flow; the cast that follows requires that
                    // payments is a PaymentsFragment at that point.
                    if (!(payments instanceof PaymentsFragment)) {
                        accountFragment.fragmentManager.beginTransaction()
                                .replace(R.id.account_user_fragment_container, payments = new PaymentsFragment())
                                .addToBackStack(null)
                                .commitAllowingStateLoss();
                        // its button is there once the replace has run
                        accountFragment.fragmentManager.executePendingTransactions();
                    }
                    ((PaymentsFragment) payments).mBtnSubscribe.performClick();
                } else {
                    ((MainActivity) mContext).viewPager.setCurrentItem(3);
                    AccountFragment accountFragment = ((AccountFragment) ((MainActivity) mContext).sectionPagerAdapter.getItem(((MainActivity) mContext).viewPager.getCurrentItem()));
                    // A user with id 0 is sent to inner page 0 of the account page.
                    accountFragment.mViewPager.setCurrentItem(0);
                    UserDataFragmentContainer userDataFragmentContainer = ((UserDataFragmentContainer) accountFragment.sectionPagerAdapterAccount.getItem(accountFragment.mViewPager.getCurrentItem()));
                    // If the container's top fragment is a register, login or support screen,
                    // popBackStack removes it, so the user returns to the fragment below it.
                    Fragment newFragment = userDataFragmentContainer.fragmentManager.findFragmentById(R.id.account_user_fragment_container);
                    if (newFragment instanceof RegisterFragment || newFragment instanceof LoginFragment || newFragment instanceof SupportFragment)
                        userDataFragmentContainer.fragmentManager.popBackStack();
                }
            } else {
                Snackbar.make(((MainActivity) mContext).viewPager, R.string.general_error, Snackbar.LENGTH_SHORT).show();
            }
        });

        builder.setNegativeButton(Html.fromHtml(mContext.getString(R.string.course_goBack)), (dialog, i) -> {
        });

        builder.setMessage(mContext.getString(R.string.requires_app_buy));


        // This local dialog shadows the field, so purchase dialogs are not tracked, and showing
        // one does not close an earlier one.
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
