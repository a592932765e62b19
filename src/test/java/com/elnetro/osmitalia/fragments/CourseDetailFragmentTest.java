/*
 * Opens a course from the explore list and checks its detail sheet: texts, the share intent, a
 * like counter that only a pass can raise, and a refused course load. likes counts the stub users
 * whose liked courses include the given id, and the counts before and after each like tap are
 * compared.
 */
package com.elnetro.osmitalia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnetro.osmitalia.AppRun;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.stub.State;
import com.elnetro.osmitalia.stub.WebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailFragmentTest {

    @Test
    public void courseShowsLessonsAndSpeakersAndOnlyAPassLetsALikeCount() throws Exception {
        State.User user = AppRun.newUser("Sara");
        AppRun.givePass(user);
        // The baseline is read before launch. The guest tap must leave it unchanged, and the tap
        // after login must raise it by exactly one.
        int likes = likes(202);
        MainActivity main = AppRun.launch();
        View course = open(main);
        assertTrue(AppRun.texts(course).containsAll(List.of("Scrivere email efficaci", "Laura", "Esposito", "1. Regole di base", "2. Il tono giusto")));
        assertTrue(String.join(" ", AppRun.texts(course)).contains("Oggetto, struttura e tono delle email di lavoro."));

        course.findViewById(R.id.shareLayout).performClick();
        // The started intent carries the share intent in its EXTRA_INTENT extra, as a chooser
        // does, so the subject is read from the inner intent.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Scrivere email efficaci", share.getStringExtra(Intent.EXTRA_SUBJECT));

        // a guest has no pass: the like is refused and counts nothing
        String refused = main.getString(R.string.requires_app_buy);
        assertFalse(AppRun.texts(main.getWindow().getDecorView()).contains(refused));
        course.findViewById(R.id.likeLayout).performClick();
        assertTrue(AppRun.comesToShow(main.getWindow().getDecorView(), refused));
        assertEquals(String.valueOf(likes), ((TextView) course.findViewById(R.id.tvLikeCount)).getText().toString());
        assertEquals(likes, likes(202));

        // After login the course is opened again before the like is tapped. The shown count and
        // the stub count must both rise by one, and the user's likes must include this course.
        AppRun.logIn(main, user.email, "Password1");
        course = open(main);
        course.findViewById(R.id.likeLayout).performClick();
        AppRun.later();
        assertEquals(String.valueOf(likes + 1), ((TextView) course.findViewById(R.id.tvLikeCount)).getText().toString());
        assertEquals(likes + 1, likes(202));
        assertTrue(user.likes.contains(202));
    }

    @Test
    public void aRefusedCourseShowsItsPageWhoseLessonButtonsWaitForTheLessons() throws Exception {
        MainActivity main = AppRun.launch();
        // The course request gets a refusal body. The page must still show, and tapping preview
        // and download-all must open no dialog, because no lessons were loaded.
        WebService.nextAnswer.put("get-training", "{\"success\":false,\"message\":\"Corso non trovato\"}");
        View course = open(main);
        assertEquals(View.VISIBLE, course.findViewById(R.id.detailFragmentMain).getVisibility());
        course.findViewById(R.id.buttonAnteprima).performClick();
        course.findViewById(R.id.downloadAllLayout).performClick();
        AppRun.settle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu == null || !menu.isShowing());
    }

    /**
     * Returns to the explore page, taps the course title and returns the view of the sheet that
     * opens.
     */
    private static View open(MainActivity main) {
        main.viewPager.setCurrentItem(0);
        AppRun.settle();
        AppRun.click(main.sectionPagerAdapter.getItem(0).getView(), "Scrivere email efficaci");
        return ExploreFragmentTest.sheet(main).getView();
    }

    private static int likes(int course) {
        return (int) WebService.state().users.values().stream().filter(u -> u.likes.contains(course)).count();
    }
}
