/*
 * Searches from the main activity's search field and reads the SearchFragment that fills the
 * explore tab's container. A query lists matching tags, lessons and courses, and a lesson opens
 * its course sheet at that lesson. A tag narrows the list. A query with no match or no text shows
 * the no-result message.
 */
package com.elnetro.osmitalia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;

import com.elnetro.osmitalia.AppRun;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Test
    public void searchFindsCoursesAndLessonsAndTagsNarrowIt() throws Exception {
        MainActivity main = AppRun.launch();
        // The text change alone runs the search; no editor action is sent here.
        main.eTSearch.setText("team");
        AppRun.settle();
        View search = searchView(main);
        List<String> found = AppRun.texts(search);
        assertTrue(found.containsAll(List.of("leadership", "webinar", "1. Il ruolo del leader", "3. Ascolto attivo",
                "Guidare un team", "Webinar: il lavoro ibrido")));
        assertFalse(found.contains("Parlare in pubblico"));

        AppRun.click(search, "3. Ascolto attivo");
        CourseDetailFragment course = (CourseDetailFragment) ExploreFragmentTest.sheet(main);
        // The lesson labelled 3 is expected on pager page 1, with the button offering to start the
        // lesson.
        assertEquals(1, course.viewPager.getCurrentItem());
        assertEquals(main.getString(R.string.course_start_lesson), course.buttonAnteprima.getText().toString());

        // Tapping the webinar tag narrows the same view: the webinar lesson and course stay, and
        // Guidare un team goes.
        AppRun.click(search, "webinar");
        found = AppRun.texts(search);
        assertTrue(found.containsAll(List.of("1. Registrazione del webinar", "Webinar: il lavoro ibrido")));
        assertFalse(found.contains("Guidare un team"));

        main.mSearchBackImg.performClick();
        AppRun.settle();
        for (String text : new String[]{"zzzz", ""}) {
            main.eTSearch.setText(text);
            main.eTSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            AppRun.settle();
            search = searchView(main);
            // frequency counts exact matches, so the formatted message, for zzzz and for empty
            // text alike, must appear exactly twice.
            assertEquals(2, Collections.frequency(AppRun.texts(search), main.getString(R.string.no_result_found_for, text)));
        }
    }

    private static View searchView(MainActivity main) {
        // Goes through the explore fragment at pager position 0 and that fragment's own manager,
        // and fails unless the container holds a SearchFragment.
        Fragment shown = ((ExploreFragment) main.sectionPagerAdapter.getItem(0)).fragmentManager
                .findFragmentById(R.id.frame_layout_explore_container);
        assertTrue(shown instanceof SearchFragment);
        return shown.getView();
    }
}
