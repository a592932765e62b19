/*
 * Shows a course's HTML description, its speakers and a subscribe panel inside MainActivity's
 * bottom sheet. onCreate reads the speakers JSON, the description and the free-trial message from
 * the arguments. onCreateView binds the views, fills them and picks the subscribe panel's contents
 * from Preferences. onAttach and onDetach hold the Context that every Preferences call and every
 * MainActivity cast depend on. The subscribe button moves MainActivity's pager to page 3 and
 * collapses the bottom sheet, reaching into AccountFragment's own pager and back stack to put the
 * right screen in front.
 */
package com.elnetro.osmitalia.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.adapters.SpeakersAdapter;
import com.elnetro.osmitalia.graphics.FontHelper;
import com.elnetro.osmitalia.models.SpeakerModel;
import com.elnetro.osmitalia.utils.Preferences;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CourseDescriptionFragment extends Fragment implements SpeakersAdapter.OnSpeakerListener {
    /**
     * Parsed from the "speakersList" JSON argument and stays null without arguments; initList
     * calls size() on it, so it must be non-null by onCreateView.
     */
    private ArrayList<SpeakerModel> mSpeakersItemList;

    private SpeakersAdapter speakersAdapter;

    @BindView(R.id.speakersRVCourse)
    protected RecyclerView mSpeakersRecyclerView;
    @BindView(R.id.buttonSubscribeCourse)
    protected Button subscribeButton;
    @BindView(R.id.nestedScrollView)
    protected NestedScrollView nestedScrollView;
    @BindView(R.id.courseDescription)
    protected TextView courseDescription;
    @BindView(R.id.tvSpeakersCourse)
    protected TextView tvSpeakersCourse;
    @BindView(R.id.text_subscribe_layout_first_text)
    protected TextView mTextSubscribeFirstLabel;
    @BindView(R.id.relative_course_desc_subscribe)
    protected RelativeLayout mRelativeDescSubscription;
    /**
     * Set in onAttach and cleared in onDetach; onCreate and onCreateView run between the two, so
     * FontHelper and Preferences receive the attached activity.
     */
    Context context;
    private FontHelper fontHelper;
    private String description;
    /**
     * This empty default is overwritten whenever arguments exist, and getString without a default
     * can then store null.
     */
    private String freeTrialMsg = "";

    /**
     * The bundle should carry "speakersList" (a JSON array of SpeakerModel), "description" and
     * "freeTrialMsg" (both HTML), which onCreate reads back.
     */
    public static CourseDescriptionFragment newInstance(Bundle bundle) {
        CourseDescriptionFragment fragment = new CourseDescriptionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<SpeakerModel> type, so Gson
            // builds SpeakerModel elements rather than generic maps.
            Type type_speaker = new TypeToken<List<SpeakerModel>>() {
            }.getType();
            String speakerStringData = args.getString("speakersList");
            mSpeakersItemList = gson.fromJson(speakerStringData, type_speaker);
            description = args.getString("description", null);
            freeTrialMsg = args.getString("freeTrialMsg");
        }

        // Built here because context is already set by onAttach; setCustomFont uses it at the end
        // of onCreateView.
        fontHelper = new FontHelper(context);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_description, container, false);

        ButterKnife.bind(this, view);
        view.requestFocus();
        if (description != null) {
            // FROM_HTML_MODE_LEGACY needs API 24 (N); older releases use the one-argument
            // fromHtml. Either way the HTML tags become styled text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                courseDescription.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY));
            } else {
                courseDescription.setText(Html.fromHtml(description));
            }
        }

        // Checked in order: a business user (value 1) gets no panel and no click listener, a
        // free-trial user sees the stored subscription message, and everyone else sees either the
        // free-trial text (user ID 0) or the subscription message.
        if (Preferences.getUserBusiness(context) == 1) {
            mRelativeDescSubscription.setVisibility(View.GONE);
        } else if (Preferences.isUserUsingFreeTrial(context)) {

            mTextSubscribeFirstLabel.setText(Preferences.getSubMessage(context));
            subscribeButton.setText(getString(R.string.subscribe));

            // Moves MainActivity to page 3, casts the fragment at the current page to
            // AccountFragment, shows its inner page 1 and collapses the bottom sheet so the page
            // behind it is visible.
            subscribeButton.setOnClickListener(v -> {

                ((MainActivity) context).viewPager.setCurrentItem(3);

                AccountFragment accountFragment = (AccountFragment) ((MainActivity) context).sectionPagerAdapter.getItem(((MainActivity) context).viewPager.getCurrentItem());
                accountFragment.mViewPager.setCurrentItem(1);

                ((MainActivity) context).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
            });

        } else {

            if (Preferences.getUserID(context) == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mTextSubscribeFirstLabel.setText(Html.fromHtml(freeTrialMsg, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    mTextSubscribeFirstLabel.setText(Html.fromHtml(freeTrialMsg));
                }
                subscribeButton.setText(getString(R.string.startrightNow));
            } else {
                mTextSubscribeFirstLabel.setText(Preferences.getSubMessage(context));
                subscribeButton.setText(getString(R.string.subscribe));
            }

            subscribeButton.setOnClickListener(v -> {
                // The user ID is read again at click time, so a change after the view was built
                // selects the other branch.
                if (Preferences.getUserID(context) == 0) {
                    // Here the account page is fetched by index 3 before the outer pager moves;
                    // its inner pager goes to page 0, and a register, login or support screen in
                    // the container is popped off the back stack.
                    AccountFragment accountFragment = (AccountFragment) ((MainActivity) context).sectionPagerAdapter.getItem(3);
                    accountFragment.mViewPager.setCurrentItem(0);

                    UserDataFragmentContainer userDataFragment = (UserDataFragmentContainer) accountFragment.sectionPagerAdapterAccount.getItem(accountFragment.mViewPager.getCurrentItem());
                    Fragment fragment = userDataFragment.fragmentManager.findFragmentById(R.id.account_user_fragment_container);
                    if (fragment instanceof RegisterFragment || fragment instanceof LoginFragment || fragment instanceof SupportFragment) {
                        userDataFragment.fragmentManager.popBackStack();
                    }

                    ((MainActivity) context).viewPager.setCurrentItem(3);

                    ((MainActivity) context).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);

                } else {
                    ((MainActivity) context).viewPager.setCurrentItem(3);

                    // Same navigation as the free-trial listener: outer page 3, then inner page 1
                    // of AccountFragment.
                    AccountFragment accountFragment = (AccountFragment) ((MainActivity) context).sectionPagerAdapter.getItem(((MainActivity) context).viewPager.getCurrentItem());
                    accountFragment.mViewPager.setCurrentItem(1);

                    Fragment payments = accountFragment.sectionPagerAdapterAccount.getItem(accountFragment.mViewPager.getCurrentItem());
                    // When inner page 1 holds something other than PaymentsFragment, a new one
                    // replaces the container content and is added to the back stack;
                    // commitAllowingStateLoss lets the commit go through even after state has been
                    // saved.
                    if (!(payments instanceof PaymentsFragment)) {
                        accountFragment.fragmentManager.beginTransaction()
                                .replace(R.id.account_user_fragment_container, payments = new PaymentsFragment())
                                .addToBackStack(null)
                                .commitAllowingStateLoss();
                        // its button is there once the replace has run
                        accountFragment.fragmentManager.executePendingTransactions();
                    }

                    ((MainActivity) context).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);

                    // Clicking PaymentsFragment's mBtnSubscribe runs that button's click handler,
                    // so one tap here triggers the payments screen's own action.
                    PaymentsFragment paymentsFragment = (PaymentsFragment) payments;
                    paymentsFragment.mBtnSubscribe.performClick();
                }
            });
        }

        // initList creates speakersAdapter, so the notify call must follow it.
        initList();
        speakersAdapter.notifyDataSetChanged();
        setCustomFont();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void initList() {
        speakersAdapter = new SpeakersAdapter(context, mSpeakersItemList, this);
        // Speakers scroll horizontally. Nested scrolling is off so the list doesn't compete with
        // the enclosing NestedScrollView.
        mSpeakersRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mSpeakersRecyclerView.setHasFixedSize(true);
        mSpeakersRecyclerView.setAdapter(speakersAdapter);
        mSpeakersRecyclerView.setNestedScrollingEnabled(false);
        // The header and the list are shown only when there is at least one speaker; an empty list
        // hides both.
        if (mSpeakersItemList.size() > 0) {
            tvSpeakersCourse.setVisibility(View.VISIBLE);
            mSpeakersRecyclerView.setVisibility(View.VISIBLE);
        } else {
            tvSpeakersCourse.setVisibility(View.GONE);
            mSpeakersRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSpeakerClick(int position) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    private void setCustomFont() {
        subscribeButton.setTypeface(fontHelper.getSemiBoldFont());
        tvSpeakersCourse.setTypeface(fontHelper.getSemiBoldFont());
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter breaks the link between the RecyclerView and the adapter when the
        // view goes away; the next onCreateView builds a new adapter.
        mSpeakersRecyclerView.setAdapter(null);
        speakersAdapter = null;
        super.onDestroyView();
    }
}
