/*
 * Supplies a ViewPager with pages from a fixed list of fragments and builds the custom tab views
 * for them. A tab's title comes from a string resource and is red when selected, grey otherwise.
 * tabTitles needs an entry for every fragment. Returning POSITION_NONE makes every
 * notifyDataSetChanged destroy and recreate all pages from getItem.
 */
package com.elnetro.osmitalia.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.elnetro.osmitalia.R;

import java.util.ArrayList;
import java.util.List;

public class SectionPagerAdapterMyCourses extends FragmentStatePagerAdapter {

    private List<Fragment> fragmentList  = new ArrayList<>();
    public int[] tabTitles;
    private Context context;
    private LayoutInflater mInflater;
    private int[] tabIcons;
    private int[] tabIconsSelected;

    public SectionPagerAdapterMyCourses(FragmentManager fragmentManager, Context context, List<Fragment> fragmentList, int[] tabTitles) {

        // Only the visible page is resumed; the other pages are held at STARTED.
        super(fragmentManager,FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.fragmentList = fragmentList;
        this.tabTitles = tabTitles;
    }

    @Override
    public Fragment getItem(int position) {
        // There is no empty guard: the position must lie inside fragmentList, or get throws.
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
        // Resolves the string resource id stored for this position.
        return context.getString(tabTitles[position]);
    }

    public View getTabView(int position, boolean isTabSelected) {

        // Builds a new, parentless tab view on each call, coloured by the selection flag.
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
     * Tints a mutated copy of the drawable with SRC_ATOP, so only the icon's opaque pixels take
     * the colour and other users of the same resource are untouched; null passes through as null.
     */
    private Drawable getColoredDraw(int drawId, int color, Context context) {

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

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as changed, so a data set change rebuilds all fragments.
        return POSITION_NONE;
    }
}
