/*
 * Builds the account screen as a tab strip over a pager of child fragments: a user-data page
 * always, plus a payments page when the stored user ID is nonzero. onCreateView binds the views,
 * picks the page set and hands it to initSection, which builds the adapter, links the tabs to the
 * pager and sizes the tabs evenly. The page list, the adapter and the child fragment manager are
 * fields shared by these steps and by onResume and refreshUser, which reach into the pages to
 * reload user and payment data. onResume casts the host context to MainActivity for its pager and
 * logging.
 */
package com.elnetro.osmitalia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.adapters.SectionPagerAdapterMyCourses;
import com.elnetro.osmitalia.utils.Constants;
import com.elnetro.osmitalia.utils.Preferences;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class AccountFragment extends Fragment {
    /**
     * Host captured in onAttach and cleared in onDetach; it is non-null from onAttach through
     * onCreateView and onResume.
     */
    Context context;

    @BindView(R.id.viewPager_account)
    public ViewPager mViewPager;
    @BindView(R.id.tabLayout_account)
    protected TabLayout mTabLayout;
    @BindView(R.id.account_parent_layout)
    public RelativeLayout mParentLayout;
    @BindView(R.id.container_progress)
    public RelativeLayout mContainerProgress;

    public SectionPagerAdapterMyCourses sectionPagerAdapterAccount;

    /**
     * Pages for the current layout; it lives as long as the fragment instance, so each show method
     * clears it before adding, or a recreated view would get the pages appended a second time.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    /**
     * Child fragment manager, so the pages belong to this fragment rather than the activity; set
     * in onCreateView before initSection needs it.
     */
    public FragmentManager fragmentManager;

    /**
     * Titles for both tabs; the full array is passed to the adapter even when only the user-data
     * page is shown.
     */
    private int tabTitles[] = new int[]{
            R.string.user_my_data, R.string.subscriptions,
    };

    public AccountFragment() {
        // Required empty public constructor
    }


    /**
     * The argument bundle is empty; the fragment takes no parameters.
     */
    public static AccountFragment newInstance() {
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);

        // Fills the four bound view fields; every use of mViewPager and mTabLayout below depends
        // on this running first.
        ButterKnife.bind(this, rootView);
        fragmentManager = getChildFragmentManager();

        // A stored user ID of 0 gives only the user-data tab; any other value adds the payments
        // tab.
        if (Preferences.getUserID(context) != 0) {
            showMoreTabs();
        } else showOneTab();

        return rootView;
    }

    public void showMoreTabs() {
        fragmentList.clear();
        fragmentList.add(new UserDataFragmentContainer());
        fragmentList.add(new PaymentsFragment());

        initSection();
    }

    public void showOneTab() {
        fragmentList.clear();
        fragmentList.add(new UserDataFragmentContainer());
        initSection();
    }


    /**
     * Must run after the views are bound and fragmentList is filled, since it reads both.
     */
    private void initSection() {
        sectionPagerAdapterAccount = new SectionPagerAdapterMyCourses(fragmentManager, context, fragmentList, tabTitles);
        mViewPager.setAdapter(sectionPagerAdapterAccount);
        // The limit equals the page count (2 or 1), so no page is ever torn down when switching
        // tabs.
        mViewPager.setOffscreenPageLimit(sectionPagerAdapterAccount.getCount());

        mViewPager.setCurrentItem(0);
        // Creates one tab per adapter page; this must precede allotEachTabWithEqualWidth, which
        // walks the tab views created here.
        mTabLayout.setupWithViewPager(mViewPager);

        // Moves the pager to whichever tab is picked; unselect and reselect need no action.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        allotEachTabWithEqualWidth();
    }

    /**
     * Makes the tabs split the bar's width evenly instead of sizing to their titles.
     */
    private void allotEachTabWithEqualWidth() {
        // The TabLayout's first child is the strip holding the tab views; the cast below treats
        // its children as LinearLayout children.
        ViewGroup slidingTabStrip = (ViewGroup) mTabLayout.getChildAt(0);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

        for (int i = 0, count = mTabLayout.getTabCount(); i < count; i++) {
            View tab = slidingTabStrip.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
            // Weight 1 on every tab divides the strip equally: two tabs get half each, a single
            // tab gets the full width.
            layoutParams.weight = 1;
            tab.setLayoutParams(layoutParams);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment holds no reference to the activity once removed.
        context = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A global flag; when true, both pages reload on this resume and the flag is then cleared
        // so the reload happens once.
        if (Constants.userJustBoughtApp) {

            Fragment pageOne = sectionPagerAdapterAccount.getItem(0);
            Fragment pageTwo = sectionPagerAdapterAccount.getItem(1);

            if (pageOne instanceof UserDataFragmentContainer) {
                UserDataFragmentContainer fragmentOne = (UserDataFragmentContainer) pageOne;
                // The user-data page hosts its own child container; the fragment it currently
                // shows decides the step below.
                Fragment c = fragmentOne.fragmentManager.findFragmentById(R.id.account_user_fragment_container);
                // If user data is already shown it reloads in place; otherwise the container's
                // content is replaced by a fresh UserMyDataFragment, committed allowing state loss
                // so the commit does not throw if state was already saved.
                if (c instanceof UserMyDataFragment) {
                    UserMyDataFragment userMyDataFragment = (UserMyDataFragment) c;
                    userMyDataFragment.refreshUser();
                } else
                    fragmentOne.fragmentManager.beginTransaction().replace(R.id.account_user_fragment_container, new UserMyDataFragment()).commitAllowingStateLoss();
            }

            if (pageTwo instanceof PaymentsFragment) {
                PaymentsFragment fragmentTwo = (PaymentsFragment) pageTwo;
                fragmentTwo.refreshPaymentData();
            }


            // Cleared before the delayed switch so a second resume within the delay does not
            // reload again.
            Constants.userJustBoughtApp = false;
            // After 500 ms the activity's own pager returns to its first page; the no-argument
            // Handler posts on the current thread's looper.
            new Handler().postDelayed(() -> {

                ((MainActivity) context).viewPager.setCurrentItem(0);
            }, 500);
        }

        // The view of this screen is logged only when a connection is available.
        if (OSMItaliaApplication.isOnline(context)) {
            ((MainActivity) context).sendLog("Account", "Visualizzazione");
        }
    }

    /**
     * Lighter than the onResume path: with no adapter yet it does nothing, and it reloads only
     * when the user-data page already shows UserMyDataFragment, never replacing it.
     */
    public void refreshUser() {

        if (sectionPagerAdapterAccount != null) {

            Fragment pageOne = sectionPagerAdapterAccount.getItem(0);

            if (pageOne instanceof UserDataFragmentContainer) {

                UserDataFragmentContainer fragmentOne = (UserDataFragmentContainer) pageOne;
                Fragment c = fragmentOne.fragmentManager.findFragmentById(R.id.account_user_fragment_container);

                if (c instanceof UserMyDataFragment) {
                    UserMyDataFragment userMyDataFragment = (UserMyDataFragment) c;
                    userMyDataFragment.refreshUser();
                }
            }
        }

    }

}
