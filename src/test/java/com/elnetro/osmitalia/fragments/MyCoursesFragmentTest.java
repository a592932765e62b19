/*
 * Checks My courses, pager page 1, under Robolectric. It covers which courses the started and
 * favourite tabs list, how favourites set from either page reach it, and that its loading ends on
 * a refused or missing list. onMyCourses gives the user a pass and a completed lesson, then logs
 * in on that page. tab selects a tab and reads the titles its RecyclerView has laid out, and
 * favourite taps favouriteLayout on the open sheet. The offline copy in DatabaseHelper is checked
 * after the last change.
 */
package com.elnetro.osmitalia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnetro.osmitalia.AppRun;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.stub.State;
import com.elnetro.osmitalia.stub.WebService;
import com.elnetro.osmitalia.utils.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyCoursesFragmentTest {

    @Test
    public void startedAndFavouriteCoursesFillTheirTabs() throws Exception {
        State.User user = AppRun.newUser("Paolo");
        MainActivity main = onMyCourses(user);
        MyCoursesFragment myCourses = (MyCoursesFragment) main.sectionPagerAdapter.getItem(1);
        // Tab 1 lists the course of lesson 2001, the lesson onMyCourses marks complete.
        assertEquals(List.of("Parlare in pubblico"), tab(myCourses, 1));

        // a favourite marked over this tab goes through MainActivity and the explore list
        AppRun.click(myCourses.getView(), "Parlare in pubblico");
        // Marking the course favourite puts it in tab 2 and keeps it in tab 1.
        favourite(main);
        assertEquals(List.of("Parlare in pubblico"), tab(myCourses, 2));
        assertEquals(List.of("Parlare in pubblico"), tab(myCourses, 1));

        // one marked over explore is fetched (get-course) when the tab shows again
        main.viewPager.setCurrentItem(0);
        AppRun.settle();
        AppRun.click(main.sectionPagerAdapter.getItem(0).getView(), "Guidare un team");
        favourite(main);
        main.viewPager.setCurrentItem(1);
        AppRun.settle();
        // The course marked from explore is listed after the first one.
        assertEquals(List.of("Parlare in pubblico", "Guidare un team"), tab(myCourses, 2));

        // one taken off while explore shows is fetched too, and the list saved for offline use follows it
        AppRun.click(myCourses.getView(), "Parlare in pubblico");
        main.viewPager.setCurrentItem(0);
        AppRun.settle();
        // Pressed again on a course that is already a favourite, favourite takes it off.
        favourite(main);
        main.viewPager.setCurrentItem(1);
        AppRun.settle();
        assertEquals(List.of("Guidare un team"), tab(myCourses, 2));
        // Only items titled Parlare in pubblico are checked, so the loop also passes when the
        // saved list no longer holds that course.
        JSONArray saved = new JSONObject(DatabaseHelper.getInstance(main).getJsonFromId("MYCOURSES", String.valueOf(user.userid))
                .getJsonString()).getJSONArray("items");
        for (int i = 0; i < saved.length(); i++) {
            if (saved.getJSONObject(i).getString("title").equals("Parlare in pubblico")) {
                assertFalse(saved.getJSONObject(i).getBoolean("favorite"));
            }
        }
    }

    @Test
    public void aCourseTappedAgainAfterAGoalOpensOverIt() throws Exception {
        State.User user = AppRun.newUser("Ritorno");
        user.goals.put(1, LessonDownloadsTest.goal(1));
        MainActivity main = onMyCourses(user);
        MyCoursesFragment myCourses = (MyCoursesFragment) main.sectionPagerAdapter.getItem(1);
        // its lessons do not come, so nothing in the sheet lets go of the course when it is replaced
        WebService.nextAnswer.put("get-training", "{\"success\":false}");
        // Course, then goal, then the course again, and the sheet must change type each time.
        AppRun.click(myCourses.getView(), "Parlare in pubblico");
        AppRun.click(myCourses.getView(), "Diventare un leader migliore");
        assertTrue(ExploreFragmentTest.sheet(main) instanceof GoalDetailFragment);
        AppRun.click(myCourses.getView(), "Parlare in pubblico");
        assertTrue(ExploreFragmentTest.sheet(main) instanceof CourseDetailFragment);
    }

    @Test
    public void aRefusedListAndNoSavedListOfflineStillEndTheLoading() throws Exception {
        State.User user = AppRun.newUser("Rifiuto");
        MainActivity main = AppRun.launch();
        AppRun.logIn(main, user.email, "Password1");
        // This page's list comes from the get-explore call. A refusal must still hide the progress
        // and show the layout.
        WebService.nextAnswer.put("get-explore", "{\"success\":false}");
        main.viewPager.setCurrentItem(1);
        AppRun.settle();
        MyCoursesFragment myCourses = (MyCoursesFragment) main.sectionPagerAdapter.getItem(1);
        assertEquals(View.GONE, myCourses.containerProgress.getVisibility());
        assertEquals(View.VISIBLE, myCourses.parentLayout.getVisibility());

        // A fresh launch offline, with no list saved after the refusal, must end its loading too.
        LessonsFragmentTest.online(false);
        MainActivity offline = AppRun.launch();
        offline.viewPager.setCurrentItem(1);
        AppRun.settle();
        myCourses = (MyCoursesFragment) offline.sectionPagerAdapter.getItem(1);
        assertEquals(View.GONE, myCourses.containerProgress.getVisibility());
        assertEquals(View.VISIBLE, myCourses.parentLayout.getVisibility());
    }

    /** The user, given a pass and a completed lesson of "Parlare in pubblico", logged in on My courses. */
    private static MainActivity onMyCourses(State.User user) throws Exception {
        AppRun.givePass(user);
        State.Progress done = new State.Progress();
        done.complete = 1;
        user.lessons.put(2001, done);
        MainActivity main = AppRun.launch();
        AppRun.logIn(main, user.email, "Password1");
        main.viewPager.setCurrentItem(1);
        AppRun.settle();
        return main;
    }

    /** The course titles that a tab of My courses lists. */
    private static List<String> tab(MyCoursesFragment myCourses, int position) {
        // Selecting the tab and settling lets the page lay out. instantiateItem is then used to
        // reach the fragment at that position and read its tabsRV.
        myCourses.mTabLayout.getTabAt(position).select();
        AppRun.settle();
        RecyclerView list = ((MyCoursesTabsFragment) myCourses.mViewPager.getAdapter().instantiateItem(myCourses.mViewPager, position)).tabsRV;
        List<String> titles = new ArrayList<>();
        // getChildCount counts only the rows laid out, so a list longer than the screen would come
        // back short.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.myCourseGuideTitle)).getText().toString());
        }
        return titles;
    }

    private static void favourite(MainActivity main) {
        // The sheet's favouriteLayout toggles the favourite of the course it shows.
        ExploreFragmentTest.sheet(main).getView().findViewById(R.id.favouriteLayout).performClick();
        AppRun.settle();
    }
}
