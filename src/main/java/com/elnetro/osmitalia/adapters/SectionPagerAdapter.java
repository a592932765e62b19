/*
 * Supplies a ViewPager with pages from a fixed list of fragments and builds a custom tab view for
 * each page. A tab's title comes from a string resource, and its title and icon are red when the
 * tab is selected and grey otherwise. The three arrays are read by the same position, so tabIcons
 * and tabTitles need at least as many entries as fragmentList, or an
 * ArrayIndexOutOfBoundsException follows. Returning POSITION_NONE makes every notifyDataSetChanged
 * rebuild all pages.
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
import com.elnetro.osmitalia.graphics.FontHelper;

import java.util.ArrayList;
import java.util.List;

public class SectionPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragmentList  = new ArrayList<>();
    public int[] tabTitles;
    private Context context;
    private LayoutInflater mInflater;
    private int[] tabIcons;
    private FontHelper fontHelper;

    public SectionPagerAdapter(FragmentManager fragmentManager, Context context, List<Fragment> fragmentList, int[] tabIcons, int[] tabTitles) {

        // With this behaviour only the visible page's fragment is moved to RESUMED; the other
        // pages stop at STARTED.
        super(fragmentManager,FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.fragmentList = fragmentList;
        this.tabIcons = tabIcons;
        this.tabTitles = tabTitles;
        fontHelper = new FontHelper(this.context);

    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        if(fragmentList != null && !fragmentList.isEmpty()) {
            return fragmentList.size();
        } else {
            return 0;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
       // tabTitles holds string resource ids, which are resolved to text here.
       return context.getString(tabTitles[position]);
    }

    public View getTabView(int position, boolean isTabSelected) {

        // Inflated without a parent, so the layout params of the custom_tab root are not applied
        // here; a new view is built on every call.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);

        TextView tv = view.findViewById(R.id.tab_title);
        tv.setText(tabTitles[position]);
        tv.setTextColor(isTabSelected ?
                ContextCompat.getColor(context,R.color.colorOSMRed) :
                ContextCompat.getColor(context,R.color.colorOSMGrey));
        ImageView img = view.findViewById(R.id.tab_icon);

        // Imposta il colore dell'icona in base allo stato della tab
        Drawable icon = isTabSelected ? getColoredDraw(tabIcons[position],R.color.colorOSMRed,context) : getColoredDraw(tabIcons[position],R.color.colorOSMGrey,context);
        img.setImageDrawable(icon);

        return view;
    }

    /**
     * Returns the drawable tinted with the given colour resource. mutate gives this copy its own
     * state, so tinting it does not recolour other uses of the same icon, and SRC_ATOP paints the
     * colour only over the icon's non-transparent pixels, keeping its shape. If ContextCompat
     * yields null, null is returned and setImageDrawable clears the icon.
     */
    private Drawable getColoredDraw (int drawId, int color, Context context) {

        // Ottieni il Drawable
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
     * POSITION_NONE reports every page as gone on each notifyDataSetChanged, so the pager destroys
     * all fragments and asks getItem for them again.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
