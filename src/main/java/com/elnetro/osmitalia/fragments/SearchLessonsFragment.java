/*
 * Shows one page of lesson search results that a SearchFragment passes in as JSON, or a "no
 * result" message that names the current search text. Pull-to-refresh and reaching the end of the
 * list both go back to the parent: refresh calls refreshLessons, and load-more advances the
 * parent's lesson offset and calls searchTags in mode 2. The parent builds a new instance after
 * every response, so this fragment never updates its own list. A tap opens the lesson's course in
 * the activity's bottom sheet, unless the device is offline and that course is not cached in the
 * local database.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.adapters.SearchLessonsRowAdapter;
import com.elnetro.osmitalia.graphics.CustomSwipeToRefresh;
import com.elnetro.osmitalia.models.LessonRowItem;
import com.elnetro.osmitalia.utils.DatabaseHelper;
import com.elnetro.osmitalia.utils.Preferences;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SearchLessonsFragment extends Fragment implements SearchLessonsRowAdapter.OnLessonsListener {

    //Init Variables
    @BindView(R.id.no_result_found_lessons)
    protected TextView mNoResultFound;
    @BindView(R.id.cnst_search_lessons)
    protected ConstraintLayout rootLayout;
    @BindView(R.id.RV_lessons)
    protected RecyclerView rvLessons;
    @BindView(R.id.bottom_progress_bar_load)
    protected ProgressBar bottomProgressBar;
    private SearchLessonsRowAdapter searchLessonsRowAdapter;
    /**
     * Replaced in onCreate by the list decoded from the arguments; it stays empty when no
     * arguments were set.
     */
    private ArrayList<LessonRowItem> lessonsArrayList = new ArrayList<>();
    private Context context;
    @BindView(R.id.lessons_swipe_refresh)
    protected CustomSwipeToRefresh swipeRefreshLayout;
    /**
     * When true, the list scrolls back to its first row once shown; the parent passes true for an
     * initial or tag search and false for paging or refresh.
     */
    private boolean scrollTop = false;
    private DatabaseHelper myDb;
    private String userIDString;

    public SearchLessonsFragment() {
        // Required empty public constructor
    }

    /**
     * The lessons travel as a JSON string in the arguments, which onCreate decodes with Gson back
     * into LessonRowItem objects.
     */
    public static SearchLessonsFragment newInstance(String mArrayLessons, boolean scrollTop) {
        SearchLessonsFragment searchLessonsFragment = new SearchLessonsFragment();
        Bundle args = new Bundle();
        args.putString("arrayList", mArrayLessons);
        args.putBoolean("scrollTop", scrollTop);
        searchLessonsFragment.setArguments(args);
        return searchLessonsFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mBundle = this.getArguments();
        if (this.getArguments() != null) {
            Gson gson = new Gson();
            String list = mBundle.getString("arrayList");
            scrollTop = mBundle.getBoolean("scrollTop");
            // The TypeToken carries the generic element type, so Gson builds LessonRowItem objects
            // rather than generic maps.
            lessonsArrayList = gson.fromJson(list, new TypeToken<List<LessonRowItem>>() {
            }.getType());
        }
        // The database is used only to check for a cached course when a lesson is tapped offline.
        myDb = DatabaseHelper.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_lessons, container, false);
        ButterKnife.bind(this, view);
        initList();
        // A refresh clears the parent's lesson list and offset and asks for the first page again,
        // which in turn replaces this fragment.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((SearchFragment) getParentFragment()).refreshLessons();
            }
        });

        // Kept as text because it is concatenated into the cache lookup key in onLessonClick.
        userIDString = String.valueOf(Preferences.getUserID(context));

        return view;
    }

    private void initList() {

        // The adapter is only created when there are results, which is why the load-more check
        // below also requires lessonsArrayList to be non-empty.
        if (lessonsArrayList.size() != 0) {
            rvLessons.setVisibility(View.VISIBLE);
            mNoResultFound.setVisibility(View.GONE);
            searchLessonsRowAdapter = new SearchLessonsRowAdapter(context, lessonsArrayList, this);
            rvLessons.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            rvLessons.setHasFixedSize(true);
            rvLessons.setNestedScrollingEnabled(false);
            rvLessons.setAdapter(searchLessonsRowAdapter);
            if (scrollTop) {
                rvLessons.smoothScrollToPosition(0);
            }
        } else {
            rvLessons.setVisibility(View.GONE);
            mNoResultFound.setVisibility(View.VISIBLE);
            mNoResultFound.setText(getString(R.string.no_result_found_for, ((MainActivity) context).eTSearch.getText().toString()));
        }


        rvLessons.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page when the last item is reached
                if (OSMItaliaApplication.isOnline(context) && getParentFragment() instanceof SearchFragment) {
                    // Both conditions must hold: the root layout's measured height is within the
                    // list's scroll position plus its height, and the last visible row is the
                    // adapter's last item.
                    if (rootLayout.getMeasuredHeight() <= rvLessons.getScrollY() + rvLessons.getHeight() && ((LinearLayoutManager) rvLessons.getLayoutManager()).findLastVisibleItemPosition() == searchLessonsRowAdapter.getItemCount() - 1) {
                        // More is loaded only while fewer rows are shown than the parent's total,
                        // and only while the bottom progress bar is not showing, so another
                        // request is not sent while it is visible. With 20 rows shown and a total
                        // of 45, the parent's fromLesson moves from 0 to 20 and mode 2 appends the
                        // next page.
                        if (searchLessonsRowAdapter.getItemCount() < ((SearchFragment) getParentFragment()).countLesson && !bottomProgressBar.isShown() && lessonsArrayList.size() > 0) {
                            ((SearchFragment) getParentFragment()).fromLesson = ((SearchFragment) getParentFragment()).fromLesson + ((SearchFragment) getParentFragment()).toLesson;
                            bottomProgressBar.setVisibility(View.VISIBLE);
                            ((SearchFragment) getParentFragment()).searchTags(2, false);
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onLessonClick(int position) {
        // Offline taps work only when the parent course is cached. The lookup key is "1", then the
        // parent course id, then the user id text, with the user id also passed on its own.
        if (!OSMItaliaApplication.isOnline(context) && myDb.getCourseJsonFromId("1" + lessonsArrayList.get(position).getFatherCourseID() + userIDString, userIDString) == null) {
            Snackbar.make(((MainActivity) context).viewPager, R.string.noOfflineCourse, Snackbar.LENGTH_LONG).show();
        } else {

            // The lesson order is stored 1-based as text, so order "3" opens the course detail at
            // index 2; the order must parse as an integer.
            FragmentTransaction transaction = ((MainActivity) context).supportFragmentManager.beginTransaction();
            transaction.replace(R.id.sliderView, CourseDetailFragment.newInstance(lessonsArrayList.get(position).getFatherCourseID(),
                    Integer.parseInt(lessonsArrayList.get(position).getLessonOrder()) - 1));
            // Pending transactions run right away, so the detail fragment is in place before the
            // bottom sheet expands and the activity's course id is set.
            transaction.commitAllowingStateLoss();
            ((MainActivity) context).supportFragmentManager.executePendingTransactions();
            ((MainActivity) context).mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
            ((MainActivity) context).courseID = lessonsArrayList.get(position).getFatherCourseID();
        }
    }
}
