/*
 * Shows the signed-in user's courses in four tabs: goals, started, favourites and completed. Each
 * tab is a MyCoursesTabsFragment built from a Gson-serialized list of PopularRowItem. onResume
 * picks the load path. It can run a full server fetch, which rebuilds all four lists and stores
 * the raw response in the DatabaseHelper cache under "MYCOURSES" for the user, or a rebuild from
 * that cache when offline, or targeted per-course updates driven by static lists and a flag in
 * Constants. Per-course updates use pending fields set by updateOneCourseMyCourses and read later
 * by updateMyCoursesOfflineCourse, and updateOfflineJson patches the cached JSON so later offline
 * loads match what is shown.
 */
package com.elnetro.osmitalia.fragments;

import android.content.Context;
import android.os.Bundle;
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

import com.android.volley.VolleyError;
import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.adapters.SectionPagerAdapterMyCourses;
import com.elnetro.osmitalia.models.OfflineJsonModel;
import com.elnetro.osmitalia.models.PopularRowItem;
import com.elnetro.osmitalia.net.VolleyCallback;
import com.elnetro.osmitalia.utils.Constants;
import com.elnetro.osmitalia.utils.DatabaseHelper;
import com.elnetro.osmitalia.utils.Preferences;
import com.elnetro.osmitalia.utils.VolleyRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The attaching context is cast to UpdateMyCoursesInterface in onAttach and to MainActivity in
 * onResume and in the error callbacks, so the host must be both or those casts throw
 * ClassCastException.
 */
public class MyCoursesFragment extends Fragment {

    @BindView(R.id.tabLayout_myCourses)
    protected TabLayout mTabLayout;

    @BindView(R.id.viewPager_myCourses)
    protected ViewPager mViewPager;

    @BindView(R.id.container_progress)
    protected RelativeLayout containerProgress;

    @BindView(R.id.courses_parent_layout)
    protected RelativeLayout parentLayout;

    /**
     * String form of the user ID that keys every cache read and write; onResume re-reads it so
     * cache lookups follow the current login.
     */
    private String userIDString;

    /**
     * Set in onAttach and cleared in onDetach; updateOneCourseMyCourses skips the callback while
     * it is null.
     */
    private UpdateMyCoursesInterface updateMyCoursesInterface;
    /**
     * Pending-update values, written together by updateOneCourseMyCourses and read by
     * updateMyCoursesOfflineCourse and updateOfflineJson. A percentage of -1 means the status is
     * derived from the cached lesson counts. updateOfflineJson resets these fields to -2 and false
     * once the cache is written. considerFavouriteToUpdate decides whether the favourite flag is
     * applied at all.
     */
    private int percentageToUpdate = -1;
    private boolean considerFavouriteToUpdate = false;
    private int trainingToUpdate = -1;
    private boolean favouriteToUpdate = false;

    /**
     * Always empty in this class; it is what onResume passes to its loads.
     */
    private String search = "";
    /**
     * Backing lists for the tabs. A full or cached load clears and refills all four, and
     * per-course updates edit them in place. A change reaches the screen only when the list is
     * serialized into a new tab fragment.
     */
    private ArrayList<PopularRowItem> startedArrayList = new ArrayList<>();
    private ArrayList<PopularRowItem> goalsArrayList = new ArrayList<>();
    private ArrayList<PopularRowItem> favouriteArrayList = new ArrayList<>();
    private ArrayList<PopularRowItem> completedArrayList = new ArrayList<>();
    /**
     * Tab fragments in a fixed order: 0 goals, 1 started, 2 favourites, 3 completed, matching
     * tabTitles. Per-course updates replace entries by these indexes, so the order must hold. The
     * list stays empty until the first full or cached load completes.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private SectionPagerAdapterMyCourses sectionPagerAdapterMyCourses;
    private FragmentManager fragmentManager;
    private Gson gson= new Gson();
    /**
     * User ID the tabs were last loaded for; it starts at -1, so the first onResume always treats
     * the user as changed and starts a load.
     */
    private int fragmentUserID = -1;

    private DatabaseHelper myDb;

    /**
     * Implemented by the host activity; called with the training ID after the pending update
     * values have been stored.
     */
    public interface UpdateMyCoursesInterface {
        void getCourseFromExplore(int trainingID);
    }

    /**
     * Title resource per tab, in the same order as fragmentList.
     */
    private int[] tabTitles = new int[]{
            R.string.title_obiettivi,
            R.string.started,
            R.string.favourites,
            R.string.completed
    };

    /**
     * The arguments bundle is empty and the fragment reads no arguments.
     */
    public static MyCoursesFragment newInstance() {
        MyCoursesFragment fragmentCourses = new MyCoursesFragment();
        Bundle args = new Bundle();
        fragmentCourses.setArguments(args);
        return fragmentCourses;
    }

    /**
     * Set in onAttach and nulled in onDetach, which is why every network callback checks isAdded()
     * and getActivity() before touching it.
     */
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so context is already set when the database helper is
        // obtained.
        myDb = DatabaseHelper.getInstance(context);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_my_courses, container, false);
        ButterKnife.bind(this, rootView);

        userIDString = String.valueOf(Preferences.getUserID(context));

        // The child fragment manager is used because the tab fragments are nested inside this
        // fragment.
        fragmentManager = getChildFragmentManager();
        // The adapter is attached over whatever fragmentList holds; on first creation that is
        // empty until a load started from onResume fills it.
        initSection();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host does not implement UpdateMyCoursesInterface.
        updateMyCoursesInterface = (UpdateMyCoursesInterface) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        updateMyCoursesInterface = null;
        context = null;
    }

    /**
     * The adapter wraps the shared fragmentList, so later loads only replace list entries and call
     * notifyDataSetChanged instead of building a new adapter.
     */
    private void initSection() {
        sectionPagerAdapterMyCourses = new SectionPagerAdapterMyCourses(fragmentManager, context, fragmentList, tabTitles);
        mViewPager.setAdapter(sectionPagerAdapterMyCourses);
        // The limit follows the tab count so every tab stays in memory; when fragmentList is still
        // empty the value is 0, which ViewPager raises to its minimum of 1.
        mViewPager.setOffscreenPageLimit(fragmentList.size());
        mViewPager.setCurrentItem(0);
        mTabLayout.setupWithViewPager(mViewPager);
        // Keeps the pager on the tab the user picks; unselect and reselect need no action.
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
    }

    /**
     * The order of checks matters. Queued favourite refetches run first, then a full refresh if
     * the flags ask for one, then a load if the user changed. Queued per-course updates are
     * replayed only when no full refresh was started, since a full refresh rebuilds every list
     * from the server anyway.
     */
    @Override
    public void onResume() {
        super.onResume();
        // the user may have logged in or out since the view was created
        userIDString = String.valueOf(Preferences.getUserID(context));

        // true when an online refresh of the whole list has been started
        boolean toRefresh=false;
        if(OSMItaliaApplication.isOnline(context)){
            // Each queued ID gets its own request and progress toggle; IDs leave this queue only
            // when updateOfflineJson writes the cache after a successful fetch.
            if (Constants.myCoursesUpdateFavouriteList.size() > 0) {
                int size = Constants.myCoursesUpdateFavouriteList.size();
                for (int i = 0; i < size; i++) {
                    getOneCourse(Constants.myCoursesUpdateFavouriteList.get(i));
                }
            }
            // coursesUpdateOffline is set true after every online attempt ends and false after a
            // cache load. While online, a false value means the tabs show cached data, so a full
            // refresh is forced. Pending new goals also force one.
            if(!Constants.coursesUpdateOffline || Constants.newGoalsListMyCourses.size() > 0){
                toRefresh=true;
                getMyCoursesTabs(search);
            }
        }else{
            if(Constants.coursesUpdateOffline)
                getMyCoursesTabsOffline(search);
        }

        // Because fragmentUserID starts at -1, this runs on the first resume. Online, it loads
        // only if the block above did not; offline, it reads the cache even if the block above
        // already did, so that case loads twice.
        if(fragmentUserID!=((MainActivity)context).userID){
            if(OSMItaliaApplication.isOnline(context)) {
                if(!toRefresh) {
                    getMyCoursesTabs(search);
                    toRefresh=true;
                }
            } else {
                getMyCoursesTabsOffline(search);
            }
            fragmentUserID= ((MainActivity)context).userID;
        }

        // The size is re-read on every pass because updateMyCoursesOfflineCourse and
        // updateOfflineJson remove IDs from this list. Each call overwrites the pending fields, so
        // they hold the values of the last call. An IndexOutOfBoundsException is printed and the
        // remaining IDs stay queued for a later resume.
        try{
            if (Constants.myCoursesUpdateList.size() > 0) {
                if(!toRefresh) {
                    for (int i = 0; i < Constants.myCoursesUpdateList.size(); i++) {
                        updateOneCourseMyCourses(Constants.myCoursesUpdateList.get(i), false, -1, false);
                    }
                }
            }
        }catch (IndexOutOfBoundsException ex){
            ex.printStackTrace();
        }

       // The screen-view log is sent only while online.
       if(OSMItaliaApplication.isOnline(context)) {
                ((MainActivity) context).sendLog("Miei Corsi", "Visualizzazione");
       }
    }

    /**
     * Forces fixed mode and gives each tab view a layout weight of 1 so the tabs share the width
     * equally. It relies on the first child of TabLayout being the strip that holds one view per
     * tab with LinearLayout.LayoutParams.
     */
    private void allotEachTabWithEqualWidth() {
        ViewGroup tabStrip = (ViewGroup) mTabLayout.getChildAt(0);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        int tabLength = mTabLayout.getTabCount();

        for (int i = 0; i < tabLength; i++) {
            View tab = tabStrip.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
            layoutParams.weight = 1;
            tab.setLayoutParams(layoutParams);
        }
    }

    /**
     * Full online load. Content stays hidden behind the progress view until a callback restores
     * it. On a response whose "success" is true, it rebuilds all four lists and tab fragments,
     * caches the raw response for the user with the current date, clears pending new goals and
     * sets coursesUpdateOffline. Every other outcome goes through onErrorResponse, which sets the
     * same flag.
     */
    private void getMyCoursesTabs(String search) {
        parentLayout.setVisibility(View.GONE);
        containerProgress.setVisibility(View.VISIBLE);
        VolleyRequest.getExplore(context, search, true, false, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                // A response that arrives after the fragment is detached is dropped, since context
                // is null by then.
                if (isAdded() && getActivity() != null) {
                    try {
                        if (response.has("success") && response.getBoolean("success")) {
                            JSONArray trainings = response.getJSONArray("items");
                            // Clearing first makes the lists mirror only this response. If parsing
                            // throws partway, the lists keep what was added so far while the tabs
                            // still show the previous fragments.
                            if (startedArrayList != null) startedArrayList.clear();
                            if (favouriteArrayList != null) favouriteArrayList.clear();
                            if (completedArrayList != null) completedArrayList.clear();
                            if (goalsArrayList != null) goalsArrayList.clear();

                            for (int i = 0; i < trainings.length(); i++) {
                                // photo, trainingid, title, category and duration are required; a
                                // missing one throws JSONException and sends the whole load to the
                                // error path. user_status and favorite are optional and default to
                                // 0 and false.
                                JSONObject trainingJson = trainings.getJSONObject(i);
                                String photo = trainingJson.getString("photo");
                                int id = trainingJson.getInt("trainingid");
                                String title = trainingJson.getString("title");
                                String category = trainingJson.getString("category");
                                String duration = trainingJson.getString("duration");

                                double userStatus = 0;
                                if (trainingJson.has("user_status"))
                                    userStatus = trainingJson.getDouble("user_status");
                                boolean favourite = false;
                                if (trainingJson.has("favorite"))
                                    favourite = trainingJson.getBoolean("favorite");

                                // Rows in the "Obiettivi" category go only to goals, whatever
                                // their status or favourite flag. Other rows can land in several
                                // tabs: status 50 and favourite goes to started and favourites,
                                // status 100 to completed, and status 0 without favourite to no
                                // tab.
                                if (category.equals("Obiettivi")) {
                                    PopularRowItem rowItem = new PopularRowItem(id, category, photo, title, duration, userStatus, favourite);
                                    goalsArrayList.add(rowItem);
                                } else {
                                    if (favourite) {
                                        PopularRowItem rowItem = new PopularRowItem(id, category, photo, title, duration, userStatus, favourite);
                                        favouriteArrayList.add(rowItem);
                                    }
                                    if (userStatus > 0 && userStatus < 100) {
                                        PopularRowItem rowItem = new PopularRowItem(id, category, photo, title, duration, userStatus, favourite);
                                        startedArrayList.add(rowItem);
                                    }
                                    if (userStatus == 100) {
                                        PopularRowItem rowItem = new PopularRowItem(id, category, photo, title, duration, userStatus, favourite);
                                        completedArrayList.add(rowItem);
                                    }
                                }
                            }
                            // New tab fragments are created from the JSON strings rather than
                            // updating the existing ones.
                            String favourites= gson.toJson(favouriteArrayList);
                            String started= gson.toJson(startedArrayList);
                            String completed= gson.toJson(completedArrayList);
                            String goals= gson.toJson(goalsArrayList);

                            fragmentList.clear();
                            fragmentList.add(MyCoursesTabsFragment.newInstance(goals));
                            fragmentList.add(MyCoursesTabsFragment.newInstance(started));
                            fragmentList.add(MyCoursesTabsFragment.newInstance(favourites));
                            fragmentList.add(MyCoursesTabsFragment.newInstance(completed));

                            // initSection already ran in onCreateView, so the adapter normally
                            // exists and is only notified.
                            if (sectionPagerAdapterMyCourses == null) {
                                initSection();
                            } else {
                                sectionPagerAdapterMyCourses.notifyDataSetChanged();
                            }

                            //insert new Json to select from offline cache
                            myDb.insertOfflineJsons("MYCOURSES", response.toString(), new Date().toString(), userIDString);

                            // The new goals are now part of the loaded data, so the queue is
                            // emptied; while it is non-empty onResume forces a full refresh.
                            if (Constants.newGoalsListMyCourses.size() > 0)
                                Constants.newGoalsListMyCourses = new ArrayList<>();

                            parentLayout.setVisibility(View.VISIBLE);
                            containerProgress.setVisibility(View.GONE);
                            Constants.coursesUpdateOffline = true;
                        } else onErrorResponse(null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onErrorResponse(null);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if(isAdded() && getActivity()!=null) {
                    // The snackbar is anchored on the activity's view pager, which is why context
                    // must be a MainActivity.
                    Snackbar.make(((MainActivity) context).viewPager, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                    parentLayout.setVisibility(View.VISIBLE);
                    containerProgress.setVisibility(View.GONE);
                    // Set on failure too, so onResume does not force another full refresh; the
                    // tabs keep what they showed before.
                    Constants.coursesUpdateOffline = true;
                }
            }
        });

    }

    /**
     * Uses the same classification as getMyCoursesTabs, applied to the cached response. If this
     * user has no cached entry, nothing is rebuilt and the tabs show as they are.
     */
    private void getMyCoursesTabsOffline(String search) {
        // Offline load from the cache entry for this user. The entry is fetched twice, once to
        // check it exists and once to parse it.
        parentLayout.setVisibility(View.GONE);
        containerProgress.setVisibility(View.VISIBLE);
        try {
            if (isAdded() && getActivity()!=null) {
                // The lookup uses "MYCOURSES" and the current user string, so the entry saved for
                // this user by the online load is the one read.
                if (myDb.getJsonFromId("MYCOURSES", userIDString) != null) {
                    JSONObject response= new JSONObject(myDb.getJsonFromId("MYCOURSES", userIDString).getJsonString());
                    if (response.has("success") && response.getBoolean("success")) {
                        JSONArray trainings = response.getJSONArray("items");
                        if (startedArrayList != null) startedArrayList.clear();
                        if (favouriteArrayList != null) favouriteArrayList.clear();
                        if (completedArrayList != null) completedArrayList.clear();
                        if (goalsArrayList != null) goalsArrayList.clear();

                        for (int i = 0; i < trainings.length(); i++) {
                            JSONObject trainingJson = trainings.getJSONObject(i);
                            String photo = trainingJson.getString("photo");
                            int id = trainingJson.getInt("trainingid");
                            String title = trainingJson.getString("title");
                            String category = trainingJson.getString("category");
                            String duration = trainingJson.getString("duration");

                            double userStatus = 0;
                            if (trainingJson.has("user_status"))
                                userStatus = trainingJson.getDouble("user_status");
                            boolean favourite = false;

                            if (trainingJson.has("favorite"))
                                favourite = trainingJson.getBoolean("favorite");

                            // Same classification rules as the online load, so cached and online
                            // tabs match for the same response.
                            if (category.equals("Obiettivi")) {
                                PopularRowItem rowItem = new PopularRowItem(id, category, photo, title, duration, userStatus, favourite);
                                goalsArrayList.add(rowItem);
                            } else {
                                if (favourite) {
                                    PopularRowItem rowItem = new PopularRowItem(id, category, photo, title, duration, userStatus, favourite);
                                    favouriteArrayList.add(rowItem);
                                }
                                if (userStatus > 0 && userStatus < 100) {
                                    PopularRowItem rowItem = new PopularRowItem(id, category, photo, title, duration, userStatus, favourite);
                                    startedArrayList.add(rowItem);
                                }
                                if (userStatus == 100) {
                                    PopularRowItem rowItem = new PopularRowItem(id, category, photo, title, duration, userStatus, favourite);
                                    completedArrayList.add(rowItem);
                                }
                            }
                        }
                        String favourites= gson.toJson(favouriteArrayList);
                        String started= gson.toJson(startedArrayList);
                        String completed= gson.toJson(completedArrayList);
                        String goals= gson.toJson(goalsArrayList);

                        fragmentList.clear();
                        fragmentList.add(MyCoursesTabsFragment.newInstance(goals));
                        fragmentList.add(MyCoursesTabsFragment.newInstance(started));
                        fragmentList.add(MyCoursesTabsFragment.newInstance(favourites));
                        fragmentList.add(MyCoursesTabsFragment.newInstance(completed));

                        if (sectionPagerAdapterMyCourses == null) {
                            initSection();
                        } else {
                            sectionPagerAdapterMyCourses.notifyDataSetChanged();
                        }

                        parentLayout.setVisibility(View.VISIBLE);
                        containerProgress.setVisibility(View.GONE);
                        // Marks the tabs as cache-sourced; the next onResume while online sees
                        // false and runs a full refresh.
                        Constants.coursesUpdateOffline = false;
                    }
                } else {
                    // nothing saved for this user: the empty tabs show
                    parentLayout.setVisibility(View.VISIBLE);
                    containerProgress.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refetches one course to sync its favourite state. For each entry of "trainings", a
     * non-favourite removes the first matching favourites row, and a favourite replaces every
     * matching row or appends one. If anything changed, tab 2 is rebuilt and the adapter notified.
     * The cache is then patched with the last entry's status and favourite flag.
     */
    private void getOneCourse(int courseID) {
        parentLayout.setVisibility(View.GONE);
        containerProgress.setVisibility(View.VISIBLE);
        VolleyRequest.getSingleCourse(context, courseID, 0, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                if (isAdded() && getActivity() != null) {
                    try {
                        if (response.has("success") && response.getBoolean("success")) {
                            JSONArray trainings = response.getJSONArray("trainings");
                            int counterUpdate = 0;
                            // These start values reach updateOfflineJson when "trainings" is
                            // empty; -1 makes it derive the status from cached lesson counts.
                            double userStatus = -1;
                            boolean favourite = false;
                            for (int i = 0; i < trainings.length(); i++) {
                                JSONObject trainingJson = trainings.getJSONObject(i);
                                String photo = trainingJson.getString("photo");
                                int id = trainingJson.getInt("trainingid");
                                int idtype = trainingJson.getInt("trainingtypeidfk");
                                String title = trainingJson.getString("title");
                                String category = trainingJson.getString("category");
                                String duration = trainingJson.getString("duration");

                                // Unlike the full load, user_status and favorite are required
                                // here; a missing one sends the response to the error path. After
                                // the loop these hold the last entry's values.
                                userStatus = trainingJson.getDouble("user_status");
                                favourite = trainingJson.getBoolean("favorite");


                                if (!favourite) {
                                    // Removal stops at the first match, so the cached size l is
                                    // never read past after the list shrinks.
                                    for (int k = 0, l = favouriteArrayList.size(); k < l; k++) {
                                        if (favouriteArrayList.get(k).getTrainingid() == id) {
                                            favouriteArrayList.remove(k);
                                            counterUpdate++;
                                            break;
                                        }
                                    }
                                } else {
                                    // Example: favourites hold IDs 7 and 9 and course 12 arrives
                                    // as favourite; no row matches, so 12 is appended and
                                    // counterUpdate becomes 1.
                                    boolean trovato = false;
                                    for (int k = 0, l = favouriteArrayList.size(); k < l; k++) {
                                        if (favouriteArrayList.get(k).getTrainingid() == id) {
                                            PopularRowItem rowItem = new PopularRowItem(id, category, photo, title, duration, userStatus, favourite);
                                            favouriteArrayList.set(k, rowItem);
                                            trovato = true;
                                            counterUpdate++;
                                        }
                                    }

                                    if (!trovato) {
                                        PopularRowItem rowItem = new PopularRowItem(id, category, photo, title, duration, userStatus, favourite);
                                        favouriteArrayList.add(rowItem);
                                        counterUpdate++;
                                    }
                                }
                            }

                            // An empty fragmentList means no load has built the tabs yet; set(2,
                            // …) would throw, so the favourites edits stay in memory and the cache
                            // is left unchanged.
                            if (fragmentList != null && fragmentList.size() != 0) {
                                if (counterUpdate > 0) {
                                    String favourites= gson.toJson(favouriteArrayList);
                                    fragmentList.set(2, MyCoursesTabsFragment.newInstance(favourites));
                                }

                                if (counterUpdate > 0) {
                                    if (sectionPagerAdapterMyCourses == null) {
                                        initSection();
                                    } else {
                                        sectionPagerAdapterMyCourses.notifyDataSetChanged();
                                    }
                                }
                                parentLayout.setVisibility(View.VISIBLE);
                                containerProgress.setVisibility(View.GONE);
                                // This makes updateOfflineJson write the fetched favourite flag and
                                // status and drop the ID from myCoursesUpdateFavouriteList.
                                considerFavouriteToUpdate = true;
                                // The cache is patched even when counterUpdate is 0, so the stored
                                // status follows the server.
                                updateOfflineJson(courseID, userStatus, favourite);
                            } else {
                                // the full load still to come shows the tabs; until then the
                                // layout is not left hidden
                                parentLayout.setVisibility(View.VISIBLE);
                                containerProgress.setVisibility(View.GONE);
                            }
                        } else onErrorResponse(null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onErrorResponse(null);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if(isAdded() && getActivity()!=null) {
                    Snackbar.make(((MainActivity) context).viewPager, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                    parentLayout.setVisibility(View.VISIBLE);
                    containerProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Public reload: with a connection it fetches from the server using the given search,
     * otherwise it rebuilds from this user's cache.
     */
    public void refreshData(String search) {
        if (OSMItaliaApplication.isOnline(context)) {
            getMyCoursesTabs(search);
        } else {
            getMyCoursesTabsOffline(search);
        }
    }

    /**
     * Only stores the four pending values and asks the host for the course; lists and cache are
     * not touched here. updateMyCoursesOfflineCourse applies the stored values later, so a second
     * call in between replaces them. A percentage of -1 means derive from lesson counts, and
     * considerFavourite false leaves favourites alone.
     */
    public void updateOneCourseMyCourses(int trainingID, boolean isFavourite, int percentage, boolean considerFavourite) {
        considerFavouriteToUpdate = considerFavourite;
        percentageToUpdate = percentage;
        favouriteToUpdate = isFavourite;
        trainingToUpdate = trainingID;


        if (updateMyCoursesInterface != null) {
            updateMyCoursesInterface.getCourseFromExplore(trainingID);
        }
    }

    /**
     * Applies the pending update to one course whose row arrives as PopularRowItem JSON. It fixes
     * the percentage, files the row into started and completed and, when requested and online,
     * into favourites. It then drops the ID from myCoursesUpdateList, rebuilds only the tabs whose
     * list changed and patches the cache.
     */
    public void updateMyCoursesOfflineCourse(String item) {
        double percentage = percentageToUpdate;
        // With -1 the status comes from the cached course entry: lessonCompleted "3" and
        // lessonNumber "4" give 3.0 / 4 × 100 = 75.0, a started course. Casting the first operand
        // to double avoids integer division, which would give 0. If no cached entry exists the
        // value stays -1, so the row is removed from started and completed. Non-numeric counts
        // throw NumberFormatException, which nothing here catches.
        if (percentage == -1) {
            OfflineJsonModel offlineJsonModel= myDb.getCourseJsonFromId("1" + trainingToUpdate + userIDString, userIDString);
            if(offlineJsonModel!=null)
                percentage = ((double) Integer.parseInt(offlineJsonModel.getLessonCompleted())/Integer.parseInt(offlineJsonModel.getLessonNumber()))*100;
        }
        // The parsed row replaces the stored one, so all its fields come from item except the
        // status and, when applied, the favourite flag.
        PopularRowItem updatedRow=gson.fromJson(item, PopularRowItem.class);
        updatedRow.setUser_status(percentage);

        int counterUpdate = 0;
        int startedModify= 0;
        int favouriteModify= 0;
        int completedModify= 0;

        // Goals rows change no list, so counterUpdate stays 0 and the cache is not patched, though
        // the ID still leaves the update queue below.
        if (!updatedRow.getCategory().equals("Obiettivi")) {
            // Favourite changes apply only online and when requested; otherwise the row keeps the
            // favourite value carried in item.
            if(OSMItaliaApplication.isOnline(context) && considerFavouriteToUpdate) {
                updatedRow.setFavourite(favouriteToUpdate);
                if (favouriteToUpdate) {
                    boolean trovato = false;
                    for (int i = 0, l = favouriteArrayList.size(); i < l; i++) {
                        if (favouriteArrayList.get(i).getTrainingid() == trainingToUpdate) {
                            favouriteArrayList.set(i, updatedRow);
                            trovato = true;
                            counterUpdate++;
                            favouriteModify++;
                        }
                    }
                    if (!trovato) {
                        favouriteArrayList.add(updatedRow);
                        counterUpdate++;
                        favouriteModify++;
                    }
                } else {
                    for (int i = 0, l = favouriteArrayList.size(); i < l; i++) {
                        if (favouriteArrayList.get(i).getTrainingid() == trainingToUpdate) {
                            favouriteArrayList.remove(i);
                            counterUpdate++;
                            favouriteModify++;
                            break;
                        }
                    }
                }
            }
            // Started holds only values strictly between 0 and 100: 75 is replaced or appended,
            // while 0, -1 and 100 remove the row from started.
            if (percentage > 0 && percentage < 100) {
                boolean trovato = false;
                for (int i = 0, l = startedArrayList.size(); i < l; i++) {
                    if (startedArrayList.get(i).getTrainingid() == trainingToUpdate) {
                        startedArrayList.set(i, updatedRow);
                        trovato = true;
                        counterUpdate++;
                        startedModify++;
                    }
                }

                if (!trovato) {
                    startedArrayList.add(updatedRow);
                    counterUpdate++;
                    startedModify++;
                }
            } else {
                for (int i = 0, l = startedArrayList.size(); i < l; i++) {
                    if (startedArrayList.get(i).getTrainingid() == trainingToUpdate) {
                        startedArrayList.remove(i);
                        counterUpdate++;
                        startedModify++;
                        break;
                    }
                }
            }

            // Only exactly 100.0 counts as completed; a derived 99.99 stays in started, and
            // anything else removes the row from completed.
            if (percentage == 100) {
                boolean trovato = false;
                for (int i = 0, l = completedArrayList.size(); i < l; i++) {
                    if (completedArrayList.get(i).getTrainingid() == trainingToUpdate) {
                        completedArrayList.set(i, updatedRow);
                        trovato = true;
                        counterUpdate++;
                        completedModify++;
                    }
                }

                if (!trovato) {
                    completedArrayList.add(updatedRow);
                    counterUpdate++;
                    completedModify++;
                }
            } else {
                for (int i = 0, l = completedArrayList.size(); i < l; i++) {
                    if (completedArrayList.get(i).getTrainingid() == trainingToUpdate) {
                        completedArrayList.remove(i);
                        counterUpdate++;
                        completedModify++;
                        break;
                    }
                }
            }
        }

        // Removed by value, and even when nothing changed, so the same ID is not replayed on the
        // next resume.
        if (Constants.myCoursesUpdateList.contains(trainingToUpdate))
            Constants.myCoursesUpdateList.remove(Integer.valueOf(trainingToUpdate));

        // Only tabs whose list changed get a new fragment, at indexes 1 to 3. With no tabs built
        // yet, the edits stay in memory and the cache is not patched.
        if (fragmentList != null && fragmentList.size() != 0) {
            if (startedModify > 0) {
                String started= gson.toJson(startedArrayList);
                fragmentList.set(1, MyCoursesTabsFragment.newInstance(started));
            }

            if (favouriteModify > 0) {
                String favourites= gson.toJson(favouriteArrayList);
                fragmentList.set(2, MyCoursesTabsFragment.newInstance(favourites));
            }

            if (completedModify > 0) {
                String completed= gson.toJson(completedArrayList);
                fragmentList.set(3, MyCoursesTabsFragment.newInstance(completed));
            }

            if (counterUpdate > 0) {
                if (sectionPagerAdapterMyCourses == null) {
                    initSection();
                } else {
                    sectionPagerAdapterMyCourses.notifyDataSetChanged();
                }
                // favouriteToUpdate is written into the cache only if considerFavouriteToUpdate is
                // still true when updateOfflineJson reads it.
                updateOfflineJson(trainingToUpdate, percentage, favouriteToUpdate);
            }
        }
    }

    /**
     * Patches the cached response for this user: every entry whose trainingid matches courseID
     * gets the new status and, when requested, the favourite flag, and the result is stored again
     * with the current date. The ID then leaves the queues and the pending fields are reset. With
     * no cache entry or a "success" other than true, nothing is written and the pending fields are
     * kept.
     */
    private void updateOfflineJson(int courseID, double percentage, boolean favourite) {
        try {
            if (myDb.getJsonFromId("MYCOURSES", userIDString) != null) {
                JSONObject response= new JSONObject(myDb.getJsonFromId("MYCOURSES", userIDString).getJsonString());
                if (response.has("success") && response.getBoolean("success")) {
                    JSONArray trainings = response.getJSONArray("items");
                    for (int i = 0; i < trainings.length(); i++) {
                        JSONObject trainingJson = trainings.getJSONObject(i);
                        int trainingID = trainingJson.getInt("trainingid");
                        if (trainingID == courseID) {
                            // Same lesson-count formula as updateMyCoursesOfflineCourse; the
                            // parameter then holds the result, so later matching entries reuse it
                            // instead of deriving it again.
                            if (percentage == -1) {
                                OfflineJsonModel offlineJsonModel= myDb.getCourseJsonFromId("1" + courseID + userIDString, userIDString);
                                if(offlineJsonModel!=null)
                                    percentage = 100.0 * ((double) Integer.parseInt(offlineJsonModel.getLessonCompleted())/Integer.parseInt(offlineJsonModel.getLessonNumber()));
                            }
                            // Only keys already present are overwritten; entries without
                            // user_status or favorite stay without them.
                            if (trainingJson.has("user_status"))
                                trainingJson.put("user_status", percentage);
                            if (considerFavouriteToUpdate && trainingJson.has("favorite"))
                                trainingJson.put("favorite", favourite);
                        }
                    }

                    //insert new Json to select from offline cache
                    myDb.insertOfflineJsons("MYCOURSES", response.toString(), new Date().toString(), userIDString);
                    // The (Integer) cast selects remove(Object), so the ID is removed rather than
                    // the element at index courseID.
                    if (Constants.myCoursesUpdateList.contains(courseID))
                        Constants.myCoursesUpdateList.remove((Integer) courseID);

                    // The favourite queue is drained only when the favourite flag was actually
                    // written.
                    if (considerFavouriteToUpdate && Constants.myCoursesUpdateFavouriteList.contains(courseID))
                        Constants.myCoursesUpdateFavouriteList.remove((Integer) courseID);

                    // Reset after the write; -2 is not the -1 marker, so these values no longer
                    // trigger derivation from lesson counts.
                    trainingToUpdate = -2;
                    percentageToUpdate = -2;
                    favouriteToUpdate = false;
                    considerFavouriteToUpdate = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
