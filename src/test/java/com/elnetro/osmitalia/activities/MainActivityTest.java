/*
 * Checks the launcher screen and the first-start tutorial under Robolectric, driving the app
 * through the AppRun helpers. The first test reads the pager adapter's page count and the texts
 * found under the window's decor view. The second test takes the tutorial intent that MainActivity
 * starts and steps through the slides by tapping buttons until the activity finishes. It then
 * launches again and checks that no started intent targets the tutorial component.
 */
package com.elnetro.osmitalia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.elnetro.osmitalia.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsTheFourTabsAndTheCatalogue() throws Exception {
        MainActivity main = AppRun.launch();

        assertEquals(4, main.sectionPagerAdapter.getCount());
        List<String> texts = AppRun.texts(main.getWindow().getDecorView());
        assertTrue(texts.containsAll(List.of("Esplora", "I miei corsi", "Obiettivi", "Account")));
        assertTrue(texts.containsAll(List.of("Leadership", "Guidare un team", "Comunicazione", "Parlare in pubblico")));
    }

    @Test
    public void tutorialOpensOverTheFirstStartOnly() throws Exception {
        MainActivity main = AppRun.launch();
        // The tutorial must be the next started activity right after launch. If another activity
        // were started first, the component check below would fail.
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());

        TutorialActivity slides = (TutorialActivity) AppRun.start(tutorial);
        Button next = null;
        // The loop is capped at ten passes, so a tutorial that never finishes fails the assertion
        // below instead of hanging. When no "Avanti" button is found, the last slide is taken as
        // reached: "Fine" is tapped, and the permission callback is called by hand with empty
        // arrays so the activity gets a result without a real prompt.
        for (int i = 0; i < 10 && !slides.isFinishing(); i++) {
            next = findButton(slides, "Avanti");
            if (next == null) {
                findButton(slides, "Fine").performClick();
                AppRun.settle();
                slides.onRequestPermissionsResult(191, new String[0], new int[0]);
            } else {
                next.performClick();
                AppRun.settle();
            }
        }
        assertTrue(slides.isFinishing());

        MainActivity again = AppRun.launch();
        // Drains every intent recorded for the second launch, and none of them may target the
        // tutorial component.
        for (Intent started; (started = shadowOf(again).getNextStartedActivity()) != null; ) {
            assertNotEquals(tutorial.getComponent(), started.getComponent());
        }
    }

    /**
     * Searches the whole decor view of the tutorial for a view with this text and casts it to
     * Button.
     */
    private static Button findButton(TutorialActivity activity, String text) {
        return (Button) AppRun.viewWithText(activity.getWindow().getDecorView(), text);
    }
}
