/*
 * Fills the explore tab's child container with a ManagerialAreaFragment built from a list of
 * managerial areas, each holding its trainings. The list comes from a server call through
 * VolleyRequest.getExplore when online. Offline, it comes from the JSON last cached in
 * DatabaseHelper under "EXPLORE" and the current user id. Both paths parse the same
 * "success"/"items" shape, skip areas with no trainings, serialize the models with Gson and swap
 * in a new ManagerialAreaFragment. Static state in Constants decides when onResume reloads and
 * which single-course progress changes it applies: exploreUpdateOffline, newGoalsList and
 * exploreCourseUpdateList. context, set in onAttach, is cast to MainActivity throughout, so the
 * fragment relies on being hosted by that activity.
 */
package com.elnetro.osmitalia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.models.ManagerialAreaModel;
import com.elnetro.osmitalia.models.OfflineJsonModel;
import com.elnetro.osmitalia.models.PopularRowItem;
import com.elnetro.osmitalia.net.VolleyCallback;
import com.elnetro.osmitalia.utils.Constants;
import com.elnetro.osmitalia.utils.DatabaseHelper;
import com.elnetro.osmitalia.utils.Preferences;
import com.elnetro.osmitalia.utils.VolleyRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExploreFragment extends Fragment {
    /**
     * Filled by ExploreFragment_ViewBinding when ButterKnife.bind runs in onCreateView; null
     * before then.
     */
    @BindView(R.id.frame_layout_explore_container)
    public FrameLayout frameExploreContainer;
    /**
     * Loading hides mParentLayout and shows this progress container, and every finished load
     * reverses the pair; keep the two toggles together when adding new load paths.
     */
    @BindView(R.id.container_progress)
    protected RelativeLayout mContainerProgress;
    @BindView(R.id.explore_parent_layout)
    protected RelativeLayout mParentLayout;
    /**
     * Set in onAttach, which runs before onCreate and onCreateView, so both can use it.
     */
    Context context;
    /**
     * Never reassigned in this class, so the loads started from onResume always pass this value as
     * the search text.
     */
    private String search = "";
    private Gson gson = new Gson();
    //ArrayList for storing all the created managerialarea model lists
    public ArrayList<ManagerialAreaModel> managerialsArrayList = new ArrayList<>();
    /**
     * Child manager of this fragment, set in onCreateView; every swap of
     * frame_layout_explore_container goes through it.
     */
    public FragmentManager fragmentManager;
    /**
     * Obtained in onCreate; holds the cached explore JSON and the per-course JSON rows read by
     * updateOfflineJsonPercentage.
     */
    private DatabaseHelper myDb;
    /**
     * User id as text, used with "EXPLORE" as the key of every cache read and write here;
     * refreshed in onCreateView and again in onResume.
     */
    private String userIDString;
    /**
     * Id of the user the shown list was loaded for; -1 until onResume first copies
     * MainActivity.userID, after which a change of user forces a reload.
     */
    private int fragmentUserID = -1;
    /**
     * Never changed here, so getExplore always receives false.
     */
    private boolean firstTime = false;

    /**
     * The arguments Bundle is empty and nothing reads from it.
     */
    public static ExploreFragment newInstance() {
        ExploreFragment exploreFragment = new ExploreFragment();
        Bundle bundle = new Bundle();
        exploreFragment.setArguments(bundle);
        return exploreFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is already set here because onAttach runs before onCreate.
        myDb = DatabaseHelper.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        final View view = inflater.inflate(R.layout.fragment_explore, container, false);
        // Must run before any bound view is touched; it assigns frameExploreContainer,
        // mParentLayout and mContainerProgress.
        ButterKnife.bind(this, view);

        // Child manager, because the area list lives in a container inside this fragment's own
        // layout.
        fragmentManager = getChildFragmentManager();
        userIDString = String.valueOf(Preferences.getUserID(context));
        // The last opened course is reopened only when Constants.isServiceRunning is false, the
        // activity was not opened from a notification, and a stored last course id other than -1
        // exists.
        if (!Constants.isServiceRunning) {
            if (!((MainActivity) context).fromNotification && Preferences.getLastIDCourse(context) != -1)
                startLastCourse(Preferences.getLastIDCourse(context));
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onResume() {
        super.onResume();
        // the user may have logged in or out since the view was created
        userIDString = String.valueOf(Preferences.getUserID(context));

        // loadExplore records whether the online load below already ran, so the user-change block
        // does not start a second request.
        boolean loadExplore = false;
        boolean isSearchFragment = false;
        Fragment frg = null;
        // While a SearchFragment fills the container, no list load and no course update runs, so
        // the search results stay in place.
        frg = fragmentManager.findFragmentById(R.id.frame_layout_explore_container);
        if (frg instanceof SearchFragment) {
            isSearchFragment = true;
        }
        if (!isSearchFragment) {
            ((MainActivity) context).mSearchBackImg.setVisibility(View.GONE);
        }

        if (OSMItaliaApplication.isOnline(context)) {
            // The add-goal button is fully opaque online and dimmed to 0.65 offline, and only for
            // users Preferences marks as allowed.
            if (Preferences.isUserAllowed(context)) {
                ((MainActivity) context).mButtonAddGoal.setAlpha(1f);
            }
            if (!isSearchFragment) {
                // exploreUpdateOffline is set true after any online attempt and false after a
                // cached load. Trace: an online load sets true, and the next online resume with no
                // new goals skips the request. An offline resume then shows the cache and sets
                // false. The next online resume sees false and fetches again.
                if (!Constants.exploreUpdateOffline || Constants.newGoalsList.size() > 0) {
                    getExploreTabs(search, -1);
                    loadExplore = true;
                }
            }
        } else {
            if (Preferences.isUserAllowed(context)) {
                ((MainActivity) context).mButtonAddGoal.setAlpha(.65f);
            }
            if (!isSearchFragment) {
                // Offline, the cache is rebuilt only when the flag shows an online attempt
                // happened since the last cached display.
                if (Constants.exploreUpdateOffline) {
                    getExploreTabsOffline(search, -1);
                }
            }
        }
        if (context != null) {
            // With fragmentUserID at -1, this block also runs on the first resume unless
            // MainActivity.userID is -1; it reloads for a changed user unless the online load
            // above already ran.
            if (fragmentUserID != ((MainActivity) context).userID) {
                if (OSMItaliaApplication.isOnline(context)) {
                    if (!isSearchFragment && loadExplore == false)
                        getExploreTabs(search, -1);
                } else {
                    if (!isSearchFragment)
                        getExploreTabsOffline(search, -1);
                }
                fragmentUserID = ((MainActivity) context).userID;
            }
            // The view of "Esplora" is logged only while online.
            if (OSMItaliaApplication.isOnline(context)) ((MainActivity) context).sendLog("Esplora", "Visualizzazione");
        }
        try {
            if (!(frg instanceof SearchFragment)) {
                // Each pending entry maps a training id (key) to its category id (value). Passing
                // -1 as the percentage makes updateOfflineJsonPercentage derive progress from the
                // cached course row.
                if (Constants.exploreCourseUpdateList.size() > 0) {
                    // Walked from the end because updateOneCourseExplore removes the entry it
                    // handles, which moves the later ones down.
                    for (int i = Constants.exploreCourseUpdateList.size() - 1; i >= 0; i--) {
                        updateOneCourseExplore(Constants.exploreCourseUpdateList.keyAt(i), Constants.exploreCourseUpdateList.valueAt(i), -1);
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // The exception is printed and ignored; entries not handled yet stay in the list for a
            // later resume.
            e.printStackTrace();
        }
    }


    /**
     * Requests the explore list. A categoryPosition of -1 only shows the list; any other index
     * also opens that area's full list once the new fragment is in place.
     */
    private void getExploreTabs(final String exploreSearch, final int categoryPosition) {
        if (getActivity() != null) {
            // runOnUiThread runs the block at once when already on the UI thread and posts it
            // otherwise, so the progress view can be shown from either.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mParentLayout.setVisibility(View.GONE);
                    mContainerProgress.setVisibility(View.VISIBLE);
                }
            });
        }
        VolleyRequest.getExplore(context, exploreSearch, false, firstTime,
                new VolleyCallback() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        // Responses that arrive after the fragment has left its activity are
                        // dropped before any view or context is touched.
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }
                        try {
                            if (response.has("success")) {
                                if (response.getBoolean("success")) {
                                    JSONArray areaArray = response.getJSONArray("items");
                                    if (managerialsArrayList != null) {
                                        managerialsArrayList.clear();
                                    }
                                    for (int x = 0, areaArrayLength = areaArray.length(); x < areaArrayLength; x++) {
                                        JSONObject itemObj = areaArray.getJSONObject(x);
                                        JSONArray trainingsArray = itemObj.getJSONArray("trainings");
                                        // Areas with an empty trainings array never reach the
                                        // list, so indexes in managerialsArrayList can differ from
                                        // those in "items".
                                        if (trainingsArray.length() == 0)
                                            continue;
                                        ManagerialAreaModel managerialItem = new ManagerialAreaModel();

                                        String area = itemObj.getString("name");
                                        int categoryid = itemObj.getInt("categoryid");
                                        String photo = itemObj.getString("photo");
                                        String areaFamily = itemObj.getString("area");

                                        // setTrainingData builds the rows from the whole area
                                        // object; this full load passes false, while the
                                        // single-course refreshes below pass true.
                                        List<PopularRowItem> trainingsList = managerialItem.setTrainingData(itemObj, false);

                                        managerialItem.setTrainingsList(trainingsList);

                                        managerialItem.setTitle(area);
                                        managerialItem.setArea(areaFamily);
                                        managerialItem.setCategoryId(String.valueOf(categoryid));
                                        managerialItem.setPhoto(photo);
                                        managerialsArrayList.add(managerialItem);
                                    }
                                    String listString = gson.toJson(managerialsArrayList);
                                    // commitAllowingStateLoss lets the swap go through even after
                                    // the activity state was saved; the transaction executes
                                    // later, not at this line.
                                    fragmentManager.beginTransaction().replace(R.id.frame_layout_explore_container, ManagerialAreaFragment.newInstance(listString)).commitAllowingStateLoss();
                                    // The raw response is cached with the current time and user
                                    // id, so getExploreTabsOffline and updateOfflineJsonPercentage
                                    // can rebuild from it.
                                    myDb.insertOfflineJsons("EXPLORE", response.toString(), new Date().toString(), userIDString);
                                    Constants.exploreUpdateOffline = true;
                                    // categoryPosition indexes the filtered list. The title found
                                    // there is matched by trimmed equality from the start of the
                                    // list. viewAllClick is posted 50 ms later so the
                                    // just-committed ManagerialAreaFragment can be found in the
                                    // container. Example: position 2 with titles A, B, C matches
                                    // at i = 2 and posts viewAllClick(2, true).
                                    if (categoryPosition != -1 && managerialsArrayList.size() != 0) {
                                        final Handler handler = new Handler();
                                        String toQuery = managerialsArrayList.get(categoryPosition).getTitle();
                                        int len = managerialsArrayList.size();
                                        for (int i = 0; i < len; i++) {
                                            if (toQuery != null && toQuery.trim().equals(managerialsArrayList.get(i).getTitle().trim())) {
                                                handler.postDelayed(() -> {
                                                    ManagerialAreaFragment fragment = (ManagerialAreaFragment) fragmentManager.findFragmentById(R.id.frame_layout_explore_container);
                                                    if (fragment != null)
                                                        fragment.viewAllClick(categoryPosition, true);
                                                }, 50);
                                                break;
                                            } else {
                                                // The snackbar is shown when the last entry is
                                                // reached without a match.
                                                if (i == managerialsArrayList.size() - 1) {
                                                    Snackbar.make(((MainActivity) context).viewPager, R.string.no_courses_area, Snackbar.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    }
                                    // New goals are consumed here by replacing the list with an
                                    // empty one, so onResume's new-goals trigger stays off until
                                    // more are added.
                                    if (Constants.newGoalsList.size() > 0) Constants.newGoalsList = new ArrayList<>();
                                }
                                // Runs whenever "success" is present, even when it is false; in
                                // that case the container keeps its previous list.
                                mParentLayout.setVisibility(View.VISIBLE);
                                mContainerProgress.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mParentLayout.setVisibility(View.VISIBLE);
                            mContainerProgress.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }
                        // Failure sets the flag as a success would, so the next offline resume
                        // shows whatever is cached.
                        Snackbar.make(((MainActivity) context).viewPager, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                        mParentLayout.setVisibility(View.VISIBLE);
                        mContainerProgress.setVisibility(View.GONE);
                        Constants.exploreUpdateOffline = true;
                    }
                }
        );
        // Stored on the activity as soon as the request is queued, before any response arrives.
        if (context != null && getActivity() != null)
            ((MainActivity) context).exploreSearch = exploreSearch;

    }


    /**
     * Same parsing and optional area opening as getExploreTabs, but read from this user's cached
     * "EXPLORE" row, with no request and no cache write.
     */
    private void getExploreTabsOffline(String exploreSearch, final int categoryPosition) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mParentLayout.setVisibility(View.GONE);
                    mContainerProgress.setVisibility(View.VISIBLE);
                }
            });
        }
        try {
            if (isAdded() && getActivity() != null) {
                OfflineJsonModel tabJson = null;
                if (myDb.getJsonFromId("EXPLORE", userIDString) != null) tabJson = myDb.getJsonFromId("EXPLORE", userIDString);
                // Without a cached row for this user, the empty list shows.
                if (tabJson != null) {
                    // The stored string is a full response, as written by getExploreTabs or
                    // updateOfflineJsonPercentage.
                    JSONObject mainObject = new JSONObject(tabJson.getJsonString());
                    if (mainObject.has("success")) {
                        if (mainObject.getBoolean("success")) {
                            JSONArray areaArray = mainObject.getJSONArray("items");
                            if (managerialsArrayList != null) {
                                managerialsArrayList.clear();
                            }
                            for (int x = 0, areaArrayLength = areaArray.length(); x < areaArrayLength; x++) {
                                JSONObject itemObj = areaArray.getJSONObject(x);
                                JSONArray trainingsArray = itemObj.getJSONArray("trainings");
                                if (trainingsArray.length() == 0)
                                    continue;
                                ManagerialAreaModel managerialItem = new ManagerialAreaModel();

                                String area = itemObj.getString("name");
                                int categoryid = itemObj.getInt("categoryid");
                                String photo = itemObj.getString("photo");
                                String areaFamily = itemObj.getString("area");

                                List<PopularRowItem> trainingsList = managerialItem.setTrainingData(itemObj, false);

                                managerialItem.setTrainingsList(trainingsList);

                                managerialItem.setTitle(area);
                                managerialItem.setArea(areaFamily);
                                managerialItem.setCategoryId(String.valueOf(categoryid));
                                managerialItem.setPhoto(photo);
                                managerialsArrayList.add(managerialItem);
                            }
                            String listString = gson.toJson(managerialsArrayList);
                            fragmentManager.beginTransaction().replace(R.id.frame_layout_explore_container, ManagerialAreaFragment.newInstance(listString)).commitAllowingStateLoss();
                            // Marks the screen as showing cached data, so the next online onResume
                            // fetches again.
                            Constants.exploreUpdateOffline = false;
                            // Same title match, 50 ms delayed viewAllClick and no-match snackbar
                            // as in the online path.
                            if (categoryPosition != -1 && managerialsArrayList.size() != 0) {
                                final Handler handler = new Handler();
                                String toQuery = managerialsArrayList.get(categoryPosition).getTitle();
                                int len = managerialsArrayList.size();
                                for (int i = 0; i < len; i++) {
                                    if (toQuery != null && toQuery.trim().equals(managerialsArrayList.get(i).getTitle().trim())) {
                                        handler.postDelayed(() -> {
                                            ManagerialAreaFragment fragment = (ManagerialAreaFragment) fragmentManager.findFragmentById(R.id.frame_layout_explore_container);
                                            if (fragment != null)
                                                fragment.viewAllClick(categoryPosition, true);
                                        }, 50);
                                        break;
                                    } else {
                                        if (i == managerialsArrayList.size() - 1) {
                                            Snackbar.make(((MainActivity) context).viewPager, R.string.no_courses_area, Snackbar.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        }
                        mParentLayout.setVisibility(View.VISIBLE);
                        mContainerProgress.setVisibility(View.GONE);
                    }
                } else {
                    mParentLayout.setVisibility(View.VISIBLE);
                    mContainerProgress.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (context != null && getActivity() != null) ((MainActivity) context).exploreSearch = exploreSearch;
    }

    /**
     * Fetches one course. For each area whose category id equals the response's "categoryid" and
     * which lists that training, the area's trainings are rebuilt from the response's "category"
     * object.
     */
    private void getOneCourse(final int id, int idCategory) {
        mParentLayout.setVisibility(View.GONE);
        mContainerProgress.setVisibility(View.VISIBLE);
        VolleyRequest.getSingleCourse(context, id, idCategory,
                new VolleyCallback() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }
                        try {
                            if (response.has("success") && response.getBoolean("success")) {
                                JSONObject areaObject = response.getJSONObject("category");
                                String categoryName = areaObject.getString("area");
                                String categoryid = areaObject.getString("categoryid");
                                int lenn = managerialsArrayList.size();
                                int updated = 0;
                                for (int i = 0; i < lenn; i++) {
                                    ManagerialAreaModel item = managerialsArrayList.get(i);
                                    String exploreCatId = item.getCategoryId();
                                    if (exploreCatId.equals(categoryid)) {
                                        List<PopularRowItem> trainingsList = item.getTrainingsList();
                                        int innerLen = trainingsList.size();
                                        for (int j = 0; j < innerLen; j++) {
                                            PopularRowItem it = trainingsList.get(j);
                                            // Every matching row triggers a rebuild, so updated
                                            // counts matching rows rather than areas.
                                            if (it.getTrainingid() == id) {
                                                List<PopularRowItem> l = item.setTrainingData(areaObject, true);

                                                item.setTrainingsList(l);
                                                managerialsArrayList.set(i, item);
                                                updated++;
                                            }
                                        }
                                    }
                                }
                                // get(id, -1) returns -1 when the training has no pending entry;
                                // otherwise the entry is removed so onResume does not apply it
                                // again.
                                int index = Constants.exploreCourseUpdateList.get(id, -1);
                                if (index != -1) {
                                    int toDelete = Constants.exploreCourseUpdateList.indexOfKey(id);
                                    Constants.exploreCourseUpdateList.removeAt(toDelete);
                                }
                                // The container is replaced only when some area changed, which
                                // keeps the current list and its scroll state otherwise.
                                if (updated > 0) {
                                    String listString = gson.toJson(managerialsArrayList);
                                    fragmentManager.beginTransaction().replace(R.id.frame_layout_explore_container, ManagerialAreaFragment.newInstance(listString)).commitAllowingStateLoss();
                                }
                                mParentLayout.setVisibility(View.VISIBLE);
                                mContainerProgress.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }
                        Snackbar.make(((MainActivity) context).viewPager, R.string.general_error, Snackbar.LENGTH_SHORT).show();
                        mParentLayout.setVisibility(View.VISIBLE);
                        mContainerProgress.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * Public entry point that chooses server or cache by connectivity at call time;
     * categoryposition is forwarded as the area to open, or -1 for none.
     */
    public void refreshData(final String exploreSearch, final int categoryposition) {

        if (OSMItaliaApplication.isOnline(context)) {
            getExploreTabs(exploreSearch, categoryposition);
        } else {
            getExploreTabsOffline(exploreSearch, categoryposition);
        }

    }

    /**
     * A percentual of -1 asks for the percentage to be derived from the cached course progress.
     */
    public void updateOneCourseExplore(int id, int categoryid, double percentual) {
        boolean isSearchFragment = false;
        Fragment frg = null;
        frg = fragmentManager.findFragmentById(R.id.frame_layout_explore_container);
        if (frg instanceof SearchFragment) {
            isSearchFragment = true;
        }
        // While search results show, nothing happens, and the training's pending entry stays in
        // exploreCourseUpdateList for a later onResume.
        if (!isSearchFragment) {
            updateOfflineJsonPercentage(id, categoryid, percentual);
        }
    }

    /**
     * Sets the given training's "user_status" in the cached explore JSON to the new percentage,
     * rebuilds the matching in-memory area from that edited JSON, and writes the JSON back to the
     * cache.
     */
    private void updateOfflineJsonPercentage(int id, int categoryid, double percentuale) {
        try {
            OfflineJsonModel tabJson = null;
            if (myDb.getJsonFromId("EXPLORE", userIDString) != null) tabJson = myDb.getJsonFromId("EXPLORE", userIDString);
            if (tabJson != null) {
                JSONObject mainObject = new JSONObject(tabJson.getJsonString());
                if (mainObject.has("success")) {
                    if (mainObject.getBoolean("success")) {
                        JSONArray areaArray = mainObject.getJSONArray("items");
                        for (int x = 0, areaArrayLength = areaArray.length(); x < areaArrayLength; x++) {
                            JSONObject itemObj = areaArray.getJSONObject(x);
                            String categoryName = itemObj.getString("area");
                            // Only the area with the given category id is searched for the
                            // training.
                            if (itemObj.getInt("categoryid") == categoryid) {
                                JSONArray trainingsArray = itemObj.getJSONArray("trainings");
                                for (int y = 0, length = trainingsArray.length(); y < length; y++) {
                                    JSONObject trainingObj = trainingsArray.getJSONObject(y);
                                    if (trainingObj.getInt("trainingid") == id) {
                                        // The course row key joins "1", the training id and the
                                        // user id; for example, id 42 and user 7 give "1427".
                                        // Progress example: 3 of 4 lessons gives 3 / 4.0 * 100 =
                                        // 75.0, and the double cast keeps integer division from
                                        // giving 0. With no course row the value stays -1 and is
                                        // written as is.
                                        if (percentuale == -1) {
                                            OfflineJsonModel course = myDb.getCourseJsonFromId("1" + id + userIDString, userIDString);
                                            if (course != null) {
                                                percentuale = Integer.parseInt(course.getLessonCompleted())
                                                        / (double) Integer.parseInt(course.getLessonNumber()) * 100;
                                            }
                                        }
                                        // Only an existing "user_status" key is overwritten. put
                                        // changes trainingObj inside mainObject, so the edit is
                                        // part of what is written back below.
                                        if (trainingObj.has("user_status")) {
                                            trainingObj.put("user_status", percentuale);
                                        }
                                    }
                                }
                            }

                            // Runs for every JSON item after that item's edit, so the model is
                            // rebuilt from the already updated status.
                            int lenn = managerialsArrayList.size();
                            int updated = 0;
                            for (int i = 0; i < lenn; i++) {
                                ManagerialAreaModel item = managerialsArrayList.get(i);
                                String exploreCatId = item.getCategoryId();
                                // only the JSON item of the same category may refresh the model's trainings
                                if (exploreCatId.equals(String.valueOf(categoryid)) && itemObj.getInt("categoryid") == categoryid) {
                                    List<PopularRowItem> trainingsList = item.getTrainingsList();
                                    int innerLen = trainingsList.size();
                                    for (int j = 0; j < innerLen; j++) {
                                        PopularRowItem categoryItem = trainingsList.get(j);
                                        if (categoryItem.getTrainingid() == id) {
                                            List<PopularRowItem> l = item.setTrainingData(itemObj, true);
                                            item.setTrainingsList(l);
                                            managerialsArrayList.set(i, item);
                                            updated++;
                                        }
                                    }
                                }
                            }
                            // The pending entry is removed on the first pass; later passes get -1
                            // and skip.
                            int index = Constants.exploreCourseUpdateList.get(id, -1);
                            if (index != -1) {
                                int toDelete = Constants.exploreCourseUpdateList.indexOfKey(id);
                                Constants.exploreCourseUpdateList.removeAt(toDelete);
                            }
                            // The container is redrawn only when a model row was rebuilt from the
                            // edited JSON.
                            if (updated > 0) {
                                String listString = gson.toJson(managerialsArrayList);
                                fragmentManager.beginTransaction().replace(R.id.frame_layout_explore_container, ManagerialAreaFragment.newInstance(listString)).commitAllowingStateLoss();
                            }
                        }
                    }
                    // Written back with a new timestamp whenever "success" exists, so the next
                    // cached load shows the new status.
                    myDb.insertOfflineJsons("EXPLORE", mainObject.toString(), new Date().toString(), userIDString);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches the areas in order and stops after the first area holding the training; within that
     * area the last matching row wins. The row is serialized with Gson and sent to MainActivity,
     * and nothing is sent when no row matches.
     */
    public void getCourseString(int id) {
        int masterLen = managerialsArrayList.size();
        String courseString = null;
        for (int i = 0; i < masterLen; i++) {
            int innerLen = managerialsArrayList.get(i).getTrainingsList().size();
            for (int j = 0; j < innerLen; j++) {
                if (id == managerialsArrayList.get(i).getTrainingsList().get(j).getTrainingid()) {
                    courseString = gson.toJson(managerialsArrayList.get(i).getTrainingsList().get(j));
                }
            }
            if (courseString != null) break;
        }
        if (courseString != null) ((MainActivity) context).sendCourseString(courseString);
    }

    /**
     * Does nothing unless the container holds a ManagerialAreaFragment, for example while search
     * results show.
     */
    public void scrollPosition(int toScroll) {
        Fragment frg = null;
        frg = fragmentManager.findFragmentById(R.id.frame_layout_explore_container);
        if (frg instanceof ManagerialAreaFragment) {
            ((ManagerialAreaFragment) frg).viewAllClick(toScroll, true);
        }
    }

    /**
     * Shows the course detail in the activity's sliderView through the activity's
     * supportFragmentManager, and sets showLesson.
     */
    public void startLastCourse(int id) {
        // Goes through the activity's manager rather than the child manager, so the course detail
        // opens outside the explore container.
        FragmentTransaction transaction = (((MainActivity) context)).supportFragmentManager.beginTransaction();
        transaction.replace(R.id.sliderView, CourseDetailFragment.newInstance(id, -1), null);
        transaction.commitAllowingStateLoss();
        OSMItaliaApplication.isOnline(context);
        ((MainActivity) context).showLesson = true;
    }
}
