/*
 * Runs a combined lesson and course search for the activity's search box text plus an optional
 * selected tag, and shows the results in two pager tabs with a row of recommended tags above them.
 * searchTags is the only method here that sends a request: it posts the query with paging offsets,
 * then on success fills or appends to the shared course and lesson lists, may replace the tag
 * list, and rebuilds both child pages from JSON copies of those lists. The lessons page calls back
 * into refreshLessons, searchTags and the public offset and total fields to refresh and to load
 * further pages. onCreateView has to run before any search, because the request and its callback
 * use the bound views and the tag adapter.
 */
package com.elnetro.osmitalia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.adapters.SectionPagerAdapterMyCourses;
import com.elnetro.osmitalia.adapters.TagsAdapter;
import com.elnetro.osmitalia.models.LessonRowItem;
import com.elnetro.osmitalia.models.PopularRowItem;
import com.elnetro.osmitalia.models.TagModel;
import com.elnetro.osmitalia.net.VolleyCallback;
import com.elnetro.osmitalia.utils.VolleyRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment implements TagsAdapter.OnTagClickListener {
    private Context context;
    private Gson gson = new Gson();
    public SectionPagerAdapterMyCourses sectionPagerAdapter;
    //Init Variables
    public FragmentManager fragmentManager;
    /**
     * The from values are the paging offsets sent with each request, and each load-more advances
     * them by the to value, so lessons go 0, 20, 40. The counts are the server totals and stay -1
     * until the first successful response; with -1, the lessons page's check that its item count
     * is below countLesson is false, so no further page loads before then.
     */
    public int fromTraining = 0, toTraining = 10, countTraining = -1;
    public int fromLesson = 0, toLesson = 20, countLesson = -1;
    @BindView(R.id.tab_layout_search)
    protected TabLayout mTabLayout;
    @BindView(R.id.view_pager_search)
    public ViewPager mViewPager;
    @BindView(R.id.rv_tags)
    protected RecyclerView rvTags;
    @BindView(R.id.container_progress)
    protected RelativeLayout progressContainer;
    /**
     * These lists are the data behind both tabs and accumulate across paged responses; the child
     * pages only ever receive JSON copies of them.
     */
    private ArrayList<PopularRowItem> courseRowModels = new ArrayList<>();
    private ArrayList<LessonRowItem> lessonRowItems = new ArrayList<>();
    private ArrayList<TagModel> tagModels = new ArrayList<>();
    private TagsAdapter tagsAdapter;
    /**
     * Holds at most one lowercased tag title, because onTagClick clears it before adding and mode
     * 0 clears it outright.
     */
    private ArrayList<String> selectedTagsArray = new ArrayList<>();
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * The order must match the order in which fragments are added to fragmentList in searchTags:
     * lessons first, then courses.
     */
    private int[] tabTitles = new int[]{R.string.lessons, R.string.courses};

    public SearchFragment() {
        // Required empty public constructor
    }

    /**
     * Clearing the list and offset first matters because mode 1 appends to courseRowModels without
     * clearing it, so the response replaces the list instead of growing it.
     */
    public void refreshCourses() {
        if (courseRowModels != null) {
            courseRowModels.clear();
            fromTraining = 0;
            searchTags(1, false);
        }
    }

    /**
     * Same pattern as refreshCourses, but for lessons through mode 2, which also only appends.
     */
    public void refreshLessons() {
        if (lessonRowItems != null) {
            lessonRowItems.clear();
            fromLesson = 0;
            searchTags(2, false);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        ButterKnife.bind(this, view);
        // The pager uses the child fragment manager so that the result pages are owned by this
        // fragment.
        fragmentManager = getChildFragmentManager();

        initSection();
        initRecycler();
        // The initial search (mode 0) clears any tag selection and offsets and shows the
        // full-screen progress overlay.
        searchTags(0, true);
        return view;
    }

    private void initRecycler() {

        rvTags.setVisibility(View.VISIBLE);
        tagsAdapter = new TagsAdapter(context, tagModels, this);
        rvTags.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rvTags.setHasFixedSize(true);
        rvTags.setNestedScrollingEnabled(false);
        rvTags.setAdapter(tagsAdapter);
        // Touch handling for the horizontal tag strip, which sits inside other scrolling views.
        rvTags.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
                // On every intercepted event the grandparent is told not to steal the gesture;
                // returning false below still lets the RecyclerView process the touch itself.
                rv.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Compares the strip's current scroll offsets, not the finger motion. When the
                    // horizontal offset is at least the vertical one, an ancestor four levels up
                    // is also told not to intercept.
                    boolean isScrollVertical = Math.abs(rv.computeVerticalScrollOffset()) > Math.abs(rv.computeHorizontalScrollOffset());
                    if (!isScrollVertical)
                        rv.getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

    }

    private void initSection() {
        sectionPagerAdapter = new SectionPagerAdapterMyCourses(fragmentManager, context, fragmentList, tabTitles);
        mViewPager.setAdapter(sectionPagerAdapter);
        // Keeps every page alive, so switching tabs does not recreate the result fragments.
        mViewPager.setOffscreenPageLimit(sectionPagerAdapter.getCount());
        mViewPager.setCurrentItem(0);
        mTabLayout.setupWithViewPager(mViewPager);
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
        // Run after setupWithViewPager, so the tabs it resizes already exist.
        allotEachTabWithEqualWidth();
    }

    private void allotEachTabWithEqualWidth() {
        // The TabLayout's first child is the strip that holds the tab views. Each tab view needs
        // LinearLayout.LayoutParams for the cast below.
        ViewGroup slidingTabStrip = (ViewGroup) mTabLayout.getChildAt(0);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        int count = mTabLayout.getTabCount();

        for (int i = 0; i < count; i++) {
            // Set equal weight to each (title) tab view
            View tab = slidingTabStrip.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
            // With fixed mode and weight 1 on each tab, the two tabs split the width equally.
            layoutParams.weight = 1;
            tab.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onTagClick(int position) {
        // Offline taps change nothing and only show a snackbar.
        if (OSMItaliaApplication.isOnline(context)) {
            int mRowItemsSize = tagModels.size();
            // Selecting a new tag deselects every other tag and makes it the only entry in
            // selectedTagsArray. Tapping the tag that is already selected leaves the selection as
            // it is but still runs the search again.
            if (!tagModels.get(position).isSelected()) {
                for (int i = 0; i < mRowItemsSize; i++) {
                    tagModels.get(i).setSelected(false);
                }
                selectedTagsArray.clear();
                tagModels.get(position).setSelected(true);
                selectedTagsArray.add(tagModels.get(position).getTitle().toLowerCase());
            }
            tagsAdapter.notifyDataSetChanged();
            // A tag search starts both lists from the first page.
            fromLesson = 0;
            fromTraining = 0;

            ((MainActivity) context).eTSearch.setText(tagModels.get(position).getTitle().toLowerCase());
            // The tag title was copied into the search box on the line above, so the request sends
            // it both as the query text and as the selected tag. Mode 3 clears both lists on
            // success and keeps the current tag row.
            searchTags(3, true);
        } else {
            Snackbar.make(((MainActivity) context).viewPager, R.string.noInternet, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * updateOnly -> 0 start and tags
     * updateOnly -> 1 update only courses
     * updateOnly -> 2 update only lessons
     * updateOnly -> 3 search after a tag click
     */
    public void searchTags(final int updateOnly, final boolean scrollTop) {

        // Only modes 0 and 3 use the full-screen overlay. Paging and refresh (modes 1 and 2) leave
        // it hidden, and each completion path hides it again only for these same two modes.
        if (updateOnly == 0 || updateOnly == 3)
            progressContainer.setVisibility(View.VISIBLE);

        // Mode 0 resets state so the first page is requested with no tag filter.
        if (updateOnly == 0) {
            selectedTagsArray.clear();
            tagsAdapter.notifyDataSetChanged();
            fromTraining = 0;
            fromLesson = 0;
        }

        // The query is the search box text lowercased, plus the selected tag and both paging
        // windows. A single request always covers both result types, and updateOnly decides which
        // parts of the response are used.
        VolleyRequest.searchWithTags(context, ((MainActivity) context).eTSearch.getText().toString().toLowerCase(), selectedTagsArray,
                fromTraining, toTraining,
                fromLesson, toLesson,
                new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject result) {

                // The response can arrive after this fragment has been detached, so it is dropped
                // in that case rather than touching views or the activity.
                if (isAdded() && getActivity() != null) {
                    try {
                        // a refusal is shown as an error: the overlay goes
                        if (!result.optBoolean("success")) onErrorResponse(null);
                        //check if data are correct
                        if (result.has("success")) {
                            // When "success" is missing or false, nothing below runs, and lists
                            // and tags stay as they were.
                            boolean requestSuccess = result.getBoolean("success");
                            if (requestSuccess) {

                                // Totals are stored on every successful response; the lessons page
                                // reads countLesson to decide whether more can be loaded.
                                countTraining = result.getInt("totalTrainings");
                                countLesson = result.getInt("totalLessons");

                                if (updateOnly == 0 || updateOnly == 1 || updateOnly == 3) {
                                    JSONArray arrayTrainings = result.getJSONArray("searchTrainings");

                                    // Modes 0 and 3 replace the course list. Mode 1 appends, so a
                                    // paged response adds to the courses already shown.
                                    if (updateOnly == 3 || updateOnly == 0) {
                                        if (courseRowModels != null)
                                            courseRowModels.clear();
                                    }

                                    // Category, user_status and favorite are optional and default
                                    // to "", 0.0 and false. Any other missing key throws
                                    // JSONException, which lands in the catch below; rows added
                                    // before the failure stay in the list.
                                    for (int k = 0; k < arrayTrainings.length(); k++) {
                                        JSONObject singleCourse = arrayTrainings.getJSONObject(k);
                                        String photo = singleCourse.getString("photo");
                                        int idcourse = singleCourse.getInt("trainingid");
                                        String title = singleCourse.getString("title");
                                        String category = "";
                                        if (singleCourse.has("category")) {
                                            category = singleCourse.getString("category");
                                        }
                                        String duration = singleCourse.getString("duration");
                                        double userStatus = 0.0;
                                        if (singleCourse.has("user_status")) {
                                            userStatus = singleCourse.getDouble("user_status");
                                        }

                                        boolean favorite = false;
                                        if (singleCourse.has("favorite")) {
                                            favorite = singleCourse.getBoolean("favorite");
                                        }

                                        courseRowModels.add(new PopularRowItem(idcourse, category, photo, title, duration, userStatus, favorite));
                                    }
                                }

                                if (updateOnly == 0 || updateOnly == 2 || updateOnly == 3) {
                                    JSONArray arrayLessons = result.getJSONArray("searchLessons");

                                    // Same replace-or-append rule as for courses: modes 0 and 3
                                    // replace, mode 2 appends.
                                    if (updateOnly == 3 || updateOnly == 0) {
                                        if (lessonRowItems != null)
                                            lessonRowItems.clear();
                                    }


                                    for (int k = 0; k < arrayLessons.length(); k++) {
                                        JSONObject singleLesson = arrayLessons.getJSONObject(k);
                                        int IDLesson = singleLesson.getInt("lessonid");
                                        int IDFatherCourse = singleLesson.getInt("trainingidfk");
                                        String lessonName = singleLesson.getString("name");
                                        String lessonOrder = singleLesson.getString("order");
                                        String fatherCourseName = singleLesson.getString("trainingTitle");
                                        String photo = singleLesson.getString("photo");
                                        // The display title joins order and name, so order "3" and
                                        // name "Intro" become "3. Intro"; the raw order string is
                                        // also kept for opening the lesson later.
                                        lessonRowItems.add(new LessonRowItem(lessonOrder + ". " + lessonName, fatherCourseName, lessonOrder, photo, IDLesson, IDFatherCourse));

                                    }
                                }

                                JSONArray arrayTags = result.getJSONArray("recommended");
                                int length = arrayTags.length();

                                // The recommended tags replace the tag row only when no tag is
                                // selected and this is not a tag search. That keeps the row, and
                                // the selected position, stable after a tag tap.
                                if (updateOnly != 3 && selectedTagsArray.size() == 0) {


                                    if (tagModels != null) {
                                        tagModels.clear();
                                    }

                                    for (int k = 0; k < length; k++) {
                                        String singleTag = arrayTags.getString(k);
                                        tagModels.add(new TagModel(singleTag, false));
                                    }
                                    tagsAdapter.notifyDataSetChanged();
                                }


                                // Every successful response builds fresh child fragments that
                                // carry JSON copies of the current lists and the scrollTop flag,
                                // so the pages show whatever the lists hold at this point.
                                fragmentList.clear();
                                String jsonCourses = gson.toJson(courseRowModels);
                                String jsonLessons = gson.toJson(lessonRowItems);


                                fragmentList.add(SearchLessonsFragment.newInstance(jsonLessons, scrollTop));
                                fragmentList.add(SearchCoursesFragment.newInstance(jsonCourses, scrollTop));
                                // Without an adapter the pager is set up from scratch; otherwise
                                // the adapter is told that its fragment list changed.
                                if (sectionPagerAdapter == null) {
                                    initSection();
                                } else {
                                    sectionPagerAdapter.notifyDataSetChanged();
                                }



                                if (updateOnly == 0 || updateOnly == 3)
                                    progressContainer.setVisibility(View.GONE);

                            }
                        }
                    } catch (JSONException e) {
                        // On malformed data the overlay is still hidden for modes 0 and 3, so the
                        // screen does not stay blocked.
                        e.printStackTrace();

                        if (updateOnly == 0 || updateOnly == 3)
                            progressContainer.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {

                // Also reached with a null error when the server reports failure; the same
                // attached check applies before the snackbar is shown on the activity's pager.
                if (isAdded() && getActivity() != null) {
                    Snackbar.make(((MainActivity) context).viewPager, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                    if (updateOnly == 0 || updateOnly == 3)
                        progressContainer.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Each time the search screen resumes, the activity's search back image is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) context).mSearchBackImg.setVisibility(View.VISIBLE);
    }
}
