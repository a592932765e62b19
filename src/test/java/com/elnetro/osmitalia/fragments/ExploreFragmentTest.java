/*
 * Checks the explore page for a logged-in user with a pass and a goal, then checks the same page
 * offline from its cache. The test follows the list online: goals, areas and courses, the saved
 * thumbnail, expanding and collapsing a list, and which sheet each tap opens. It then drops the
 * network and relaunches. A course opened before must still show its lessons, while one never
 * opened must give the no-offline message. sheet is shared with CourseDetailFragmentTest.
 */
package com.elnetro.osmitalia.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elnetro.osmitalia.AppRun;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.stub.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.LocalDate;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExploreFragmentTest {

    @Test
    public void exploreShowsAreasGoalsAndCoursesThenTheCacheOffline() throws Exception {
        State.User user = AppRun.newUser("Elena");
        AppRun.givePass(user);
        // Gives the user a goal on route 1 that expires four weeks from today, so the goals
        // section has an entry.
        State.Goal goal = new State.Goal();
        goal.routeId = 1;
        goal.expiration = LocalDate.now().plusWeeks(4);
        user.goals.put(1, goal);
        MainActivity main = AppRun.launch();
        AppRun.logIn(main, user.email, "Password1");
        main.viewPager.setCurrentItem(0);
        AppRun.settle();
        View explore = main.sectionPagerAdapter.getItem(0).getView();
        assertTrue(AppRun.texts(explore).containsAll(List.of("Obiettivi", "Diventare un leader migliore",
                "Leadership", "Guidare un team", "Delegare con efficacia")));
        // The course thumbnail is expected as a file named after the course title without spaces,
        // in the app's external files directory, within 15 seconds.
        File thumbnail = new File(main.getExternalFilesDir(null), "Guidareunteam.png");
        assertTrue(AppRun.waitUntil(thumbnail::exists, 15000));

        // Expands the two-item list and collapses it again, after which the label must read
        // "Mostra tutti (2)" once more.
        AppRun.click(explore, "Mostra tutti (2)");
        AppRun.click(explore, "Mostra meno");
        assertTrue(AppRun.texts(explore).contains("Mostra tutti (2)"));

        AppRun.click(explore, "Diventare un leader migliore");
        assertTrue(sheet(main) instanceof GoalDetailFragment);
        ((RecyclerView) explore.findViewById(R.id.explore_managerial_area_RV)).scrollToPosition(4);
        AppRun.settle();
        AppRun.click(explore, "Webinar: il lavoro ibrido");
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.webinar_not_allowed)));
        ShadowDialog.getLatestDialog().dismiss();
        ((RecyclerView) explore.findViewById(R.id.explore_managerial_area_RV)).scrollToPosition(0);
        AppRun.settle();
        AppRun.click(explore, "Guidare un team");
        assertTrue(sheet(main) instanceof CourseDetailFragment);

        // With no active network the relaunch must build the page from cached data. Only the
        // course opened online has its lessons offline, and the other course gives the no-offline
        // message.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = AppRun.launch();
        explore = offline.sectionPagerAdapter.getItem(0).getView();
        assertTrue(AppRun.texts(explore).containsAll(List.of("Leadership", "Guidare un team", "Delegare con efficacia")));
        AppRun.click(explore, "Guidare un team");
        assertTrue(AppRun.texts(sheet(offline).getView()).contains("1. Il ruolo del leader"));
        AppRun.click(explore, "Delegare con efficacia");
        assertTrue(AppRun.comesToShow(offline.getWindow().getDecorView(), offline.getString(R.string.noOfflineCourse)));
    }

    /**
     * Returns whatever fragment currently fills the slider container. Callers check its type or
     * its view.
     */
    static androidx.fragment.app.Fragment sheet(MainActivity main) {
        return main.supportFragmentManager.findFragmentById(R.id.sliderView);
    }
}
