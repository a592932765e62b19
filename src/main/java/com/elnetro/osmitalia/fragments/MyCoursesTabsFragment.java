/*
 * Shows a list of courses parsed from a JSON string in the arguments bundle. When the list is
 * empty, it shows a message whose text depends on whether Preferences allows the user. onCreate
 * parses the list, and onCreateView binds the views, installs a pull-to-refresh handler and calls
 * initList. Refresh sends the lowercased search text from MainActivity to the parent fragment,
 * which must be either MyCoursesFragment or ExploreFragment. The context is stored in onAttach and
 * used for the adapter and for reading preferences.
 */
package com.elnetro.osmitalia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.adapters.MyCoursesAdapter;
import com.elnetro.osmitalia.graphics.CustomSwipeToRefresh;
import com.elnetro.osmitalia.models.PopularRowItem;
import com.elnetro.osmitalia.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MyCoursesTabsFragment extends Fragment {
    @BindView(R.id.RVtabs) protected RecyclerView tabsRV;
    @BindView(R.id.courses_swipe_refresh) protected CustomSwipeToRefresh swipeRefreshLayout;
    @BindView(R.id.no_result_found_courses) protected TextView mNoResultFound;

    private MyCoursesAdapter mMyCoursesAdapter;

    /**
     * Starts empty so that the empty-state branch of initList runs when no arguments were given.
     */
    private ArrayList<PopularRowItem> mMyCoursesArrayList = new ArrayList<>();
    Context context;
    private String userIDString;

    public MyCoursesTabsFragment() {}

    /**
     * The "arrayList" key must match the key that onCreate reads.
     */
    public static MyCoursesTabsFragment newInstance(String param1) {
        MyCoursesTabsFragment fragment = new MyCoursesTabsFragment();
        Bundle args = new Bundle();
        args.putString("arrayList", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (getArguments() != null) {
            Gson gson = new Gson();
            // The TypeToken keeps the element type PopularRowItem, so Gson builds typed objects.
            mMyCoursesArrayList = gson.fromJson(bundle.getString("arrayList"), new TypeToken<List<PopularRowItem>>() {}.getType());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_courses_tabs, container, false);
        // Views must be bound before the refresh listener and initList use them.
        ButterKnife.bind(this, view);

        userIDString = String.valueOf(Preferences.getUserID(context));
        // Each parent type takes its own refresh signature: MyCoursesFragment gets only the search
        // text, and ExploreFragment also gets -1 as the position. With any other parent, the swipe
        // does nothing.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (getParentFragment() != null && getParentFragment() instanceof MyCoursesFragment) {
                ((MyCoursesFragment) getParentFragment()).refreshData(
                        ((MainActivity) context).eTSearch.getText().toString().toLowerCase());
            } else if (getParentFragment() != null && getParentFragment() instanceof ExploreFragment) {
                ((ExploreFragment)getParentFragment()).refreshData(
                        ((MainActivity) context).eTSearch.getText().toString().toLowerCase(),
                        -1
                );
            }
        });

        // Runs after binding, because it sets visibility and the adapter on the bound views.
        initList();
        return view;
    }

    private void initList() {
        // A non-empty list shows the RecyclerView and hides the message.
        if (mMyCoursesArrayList.size() != 0) {
            tabsRV.setVisibility(View.VISIBLE);
            mNoResultFound.setVisibility(View.GONE);

            mMyCoursesAdapter = new MyCoursesAdapter(context, mMyCoursesArrayList);
            tabsRV.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            // Fixed size lets the RecyclerView skip re-measuring itself when items change.
            tabsRV.setHasFixedSize(true);

            tabsRV.setNestedScrollingEnabled(false);

            tabsRV.setAdapter(mMyCoursesAdapter);
        } else {
            tabsRV.setVisibility(View.GONE);
            mNoResultFound.setVisibility(View.VISIBLE);

            // An allowed user with no courses sees the no-result text; any other user sees the
            // text asking to buy the app.
            if (Preferences.isUserAllowed(context)) {
                mNoResultFound.setText(R.string.no_result_found);
            } else {
                mNoResultFound.setText(R.string.requires_app_buy);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for the adapter, Preferences and the MainActivity cast in the refresh handler.
        this.context = context;
    }

    /**
     * on destroy view
     */
    @Override public void onDestroyView ()
    {
        // Clears the adapter before the view goes away; initList makes a new one for the next
        // view.
        tabsRV.setAdapter(null);
        mMyCoursesAdapter = null;
        super.onDestroyView ();
    }
}
