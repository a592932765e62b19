/*
 * Shows one page of course search results inside a parent SearchFragment and asks that parent for
 * more. The results arrive as a JSON string in the fragment arguments and are parsed into
 * PopularRowItem objects in onCreate. onCreateView then shows them through initList, either as a
 * vertical list or as a no-results message built from the search text held by MainActivity.
 * Swipe-to-refresh and scrolling to the end both call back into the parent, which owns the paging
 * counters and the actual search, so the parent must be a SearchFragment and the host activity a
 * MainActivity.
 */
package com.elnetro.osmitalia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.adapters.MyCoursesAdapter;
import com.elnetro.osmitalia.graphics.CustomSwipeToRefresh;
import com.elnetro.osmitalia.models.PopularRowItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SearchCoursesFragment extends Fragment {

    @BindView(R.id.courses_swipe_refresh) protected CustomSwipeToRefresh swipeRefreshLayout;
    @BindView(R.id.bottom_progress_bar_load) protected ProgressBar bottomProgressBar;
    @BindView(R.id.RV_courses) protected RecyclerView rvCourses;
    @BindView(R.id.cnst_search_courses) protected ConstraintLayout rootLayout;
    @BindView(R.id.no_result_found_courses) protected TextView mNoResultFound;

    /**
     * Starts empty, so initList shows the no-results message when no arguments were supplied.
     */
    private ArrayList<PopularRowItem> mMyCoursesArrayList = new ArrayList<>();

    private Context context;
    private MyCoursesAdapter mMyCoursesAdapter;
    /**
     * When true, the list is scrolled to its first item after the adapter is set.
     */
    private boolean scrollTop = false;

    /**
     * arrayList is a JSON array of PopularRowItem objects as Gson writes it. It is kept as a
     * string in the Bundle and parsed again in onCreate.
     */
    public static SearchCoursesFragment newInstance(String arrayList, boolean scrollTop){
        SearchCoursesFragment searchCoursesFragment = new SearchCoursesFragment();
        Bundle args = new Bundle();
        args.putString("arrayList", arrayList);
        args.putBoolean("scrollTop", scrollTop);
        searchCoursesFragment.setArguments(args);
        return searchCoursesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle params = getArguments();
        if (getArguments() != null){
            Gson gson = new Gson();
            scrollTop = params.getBoolean("scrollTop");
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // PopularRowItem objects rather than plain maps.
            mMyCoursesArrayList = gson.fromJson(params.getString("arrayList"), new TypeToken<List<PopularRowItem>>() {}.getType());
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building the adapter and layout manager and for the MainActivity cast in
        // initList.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_courses, container, false);
        // Binding must happen before initList, which reads the bound views.
        ButterKnife.bind(this, v);

        initList();

        // Refresh is delegated to the parent, which re-runs the course search. The cast throws a
        // ClassCastException if this fragment is hosted by anything other than a SearchFragment.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    ((SearchFragment) getParentFragment()).refreshCourses();
                }
            });

        return  v;
    }

    private void initList() {
        if(mMyCoursesArrayList.size() != 0) {

            rvCourses.setVisibility(View.VISIBLE);
            mNoResultFound.setVisibility(View.GONE);

            mMyCoursesAdapter = new MyCoursesAdapter(context, mMyCoursesArrayList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            rvCourses.setLayoutManager(linearLayoutManager);
            // Tells the RecyclerView that adapter content changes do not alter its own size, so it
            // need not re-measure itself on updates.
            rvCourses.setHasFixedSize(true);
            // With nested scrolling off, the list does not pass its scroll to an enclosing
            // scrolling parent.
            rvCourses.setNestedScrollingEnabled(false);
            rvCourses.setAdapter(mMyCoursesAdapter);

            if (scrollTop){
                // This is an animated scroll rather than a jump, and it runs only when the caller
                // passed scrollTop as true.
                rvCourses.smoothScrollToPosition(0);
            }
        }else{
            rvCourses.setVisibility(View.GONE);
            mNoResultFound.setVisibility(View.VISIBLE);
            // The message repeats the current text of MainActivity's search field. For example, a
            // search for java fills the no_result_found_for string with java.
            mNoResultFound.setText(getString(R.string.no_result_found_for,((MainActivity)context).eTSearch.getText().toString()));
        }

        // Loads the next page of results when the last item becomes visible
        rvCourses.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // No further page is requested while offline, so scrolling then has no effect.
                if (OSMItaliaApplication.isOnline(context)){
                        // Every condition must hold: the parent is a SearchFragment, the view is
                        // scrolled to the bottom, the last adapter item is visible, fewer items
                        // are shown than the parent's countTraining total, no load is already
                        // showing its progress bar, and the list is not empty. For example, with
                        // countTraining 25 and 20 items shown a load fires, while at 25 items it
                        // stops.
                        if(getParentFragment() instanceof SearchFragment &&
                                rootLayout.getMeasuredHeight() <= (rvCourses.getScrollY() + rvCourses.getHeight())
                                && ((LinearLayoutManager) rvCourses.getLayoutManager()).findLastVisibleItemPosition() == (mMyCoursesAdapter.getItemCount() - 1)
                                && mMyCoursesAdapter.getItemCount() < ((SearchFragment) getParentFragment()).countTraining
                                && !bottomProgressBar.isShown()
                                && mMyCoursesArrayList.size() > 0){

                            ((SearchFragment) getParentFragment()).fromTraining +=((SearchFragment) getParentFragment()).toTraining;
                            // The offset is first advanced by one page; for example, fromTraining
                            // 0 and toTraining 10 give 10. The progress bar is then shown, so the
                            // isShown check blocks repeat requests while it stays visible, and
                            // searchTags(1, false) asks the parent for that page.
                            bottomProgressBar.setVisibility(View.VISIBLE);
                            ((SearchFragment) getParentFragment()).searchTags(1,false);
                        }
                }
            }
        });
    }
}
