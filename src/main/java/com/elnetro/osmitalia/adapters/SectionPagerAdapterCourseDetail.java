/*
 * Pages the course detail fragments into a ViewPager and builds title-only tab views, red when
 * selected and grey otherwise. It also tracks which page is primary: it enables nested scrolling
 * in that page's scrolling view and disables it in every other page whose view already exists,
 * then asks the pager to lay out again. Each page is expected to have either a NestedScrollView
 * root carrying the nestedScrollView id or a RecyclerView root carrying the lessonsRV id.
 */
package com.elnetro.osmitalia.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.graphics.FontHelper;

import java.util.ArrayList;
import java.util.List;

public class SectionPagerAdapterCourseDetail extends FragmentStatePagerAdapter {

    private List<Fragment> fragmentList  = new ArrayList<>();
    public int[] tabTitles;
    private Context context;
    private LayoutInflater mInflater;
    private int[] tabIcons;
    private int[] tabIconsSelected;
    private FontHelper fontHelper;

    public SectionPagerAdapterCourseDetail(FragmentManager fragmentManager, Context context, List<Fragment> fragmentList, int[] tabTitles) {

        // Only the current page's fragment reaches RESUMED; the others are capped at STARTED.
        super(fragmentManager,FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.fragmentList = fragmentList;
        this.tabTitles = tabTitles;
        fontHelper = new FontHelper(this.context);
        notifyDataSetChanged();

    }

    @Override
    public Fragment getItem(int position) {

        // An empty list yields null instead of an exception; a position beyond the size of a
        // non-empty list still throws.
        if (fragmentList.size() < 1) {
            return null;
        }
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0 pages.
        if(fragmentList != null && !fragmentList.isEmpty()) {
            return fragmentList.size();
        } else {
            return 0;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Each entry is a string resource id; tabTitles needs an entry for every page.
        return context.getString(tabTitles[position]);
    }

    public View getTabView(int position, boolean isTabSelected) {

        // A fresh, parentless tab view is built on each call; its title colour follows
        // isTabSelected.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);

        TextView tv = view.findViewById(R.id.tab_title);

        tv.setText(tabTitles[position]);
        tv.setTextColor(isTabSelected ?
                ContextCompat.getColor(context,R.color.colorOSMRed) :
                ContextCompat.getColor(context,R.color.colorOSMGrey));

        ImageView img = view.findViewById(R.id.tab_icon);

        // Imposta il colore dell'icona in base allo stato della tab
        // (no icons are given to this pager: its tabs show their titles alone)
        if (tabIcons != null) {
            Drawable icon = isTabSelected ? getColoredDraw(tabIcons[position],R.color.colorOSMRed, context) : getColoredDraw(tabIcons[position],R.color.colorOSMGrey,context);
            img.setImageDrawable(icon);
        }

        return view;
    }

    /**
     * Tinted copy of the drawable: mutate keeps the tint from reaching other uses of the same
     * resource, and SRC_ATOP colours only the icon's opaque pixels; a null drawable is returned as
     * null.
     */
    private Drawable getColoredDraw (int drawId, int color, Context context) {

        Drawable mDrawable = ContextCompat.getDrawable(context, drawId);

        // Verifica se mDrawable è diverso da null
        if (mDrawable != null) {
            // Rendi mutable il Drawable per evitare problemi di condivisione
            mDrawable = mDrawable.mutate();

            // Applica il colore con PorterDuff.Mode.SRC_ATOP
            mDrawable.setColorFilter(
                    ContextCompat.getColor(context, color),
                    PorterDuff.Mode.SRC_ATOP
            );
        }

        return mDrawable;
    }

    /**
     * ViewPager calls this whenever the primary page is set. super runs first so the base class
     * updates the primary fragment's menu visibility and lifecycle cap before the scroll flags
     * change.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

        super.setPrimaryItem(container, position, object);

        // Abilita lo scorrimento annidato solo per la pagina corrente
        Fragment fragment = (Fragment) object;
        // If the primary page has no view yet, nothing is changed, not even the other pages.
        if(fragment.getView() != null) {
            // Only the root's type is checked; the child is then found by id, and findViewById
            // also matches the root itself when it carries that id.
            if(fragment.getView() instanceof NestedScrollView) {
                NestedScrollView nestedScrollView = fragment.getView().findViewById(R.id.nestedScrollView);
                nestedScrollView.setNestedScrollingEnabled(true);
            } else if (fragment.getView() instanceof RecyclerView) {
                RecyclerView mRecyclerView = fragment.getView().findViewById(R.id.lessonsRV);
                mRecyclerView.setNestedScrollingEnabled(true);
            }
            // Every other position is visited through getItem, and fragments without a view are
            // skipped; e.g. with three pages and position 1, nested scrolling is switched off in
            // pages 0 and 2.
            for(int i = 0; i < getCount(); i++) {
                if (i!= position) {
                    Fragment fragmentTmp = getItem(i);
                    if (fragmentTmp.getView() != null) {
                        if(fragmentTmp.getView() instanceof NestedScrollView) {
                            NestedScrollView nestedScrollView = fragmentTmp.getView().findViewById(R.id.nestedScrollView);
                            nestedScrollView.setNestedScrollingEnabled(false);
                        } else if (fragmentTmp.getView() instanceof RecyclerView) {
                            RecyclerView mRecyclerView = fragmentTmp.getView().findViewById(R.id.lessonsRV);
                            mRecyclerView.setNestedScrollingEnabled(false);
                        }
                    }
                }
            }
            // Requests a new layout pass of the pager after the scroll flags have changed.
            container.requestLayout();
        }
    }
}
