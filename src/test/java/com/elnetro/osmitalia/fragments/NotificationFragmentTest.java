/*
 * Drives the notification list from the main activity's bell. The test starts the
 * NotificationDetailActivity that the bell requested and reads its window as a flat list of texts.
 * A course entry finishes the list with a result that the main activity turns into course 101. A
 * second start of the same intent then meets a refused answer.
 */
package com.elnetro.osmitalia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.elnetro.osmitalia.AppRun;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.activities.NotificationDetailActivity;
import com.elnetro.osmitalia.stub.WebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {

    @Test
    public void listShowsNewestFirstAndACourseNotificationOpensTheCourse() throws Exception {
        MainActivity main = AppRun.launch();
        main.findViewById(R.id.notificationBell).performClick();
        Intent request;
        // Drains the recorded starts until it reaches the detail activity's intent; if none
        // matches, request ends up null and getComponent throws, failing the test.
        do {
            request = shadowOf(main).getNextStartedActivity();
        } while (!request.getComponent().getClassName().equals(NotificationDetailActivity.class.getName()));
        NotificationDetailActivity list = (NotificationDetailActivity) AppRun.start(request);
        View shown = list.getWindow().getDecorView();
        List<String> texts = AppRun.texts(shown);
        // Newest first means Webinar registrato, then Nuovo corso, then Benvenuto, judged by their
        // positions in the text list.
        assertTrue(texts.indexOf("Webinar registrato") < texts.indexOf("Nuovo corso"));
        assertTrue(texts.indexOf("Nuovo corso") < texts.indexOf("Benvenuto"));

        AppRun.click(shown, "Benvenuto");
        assertFalse(list.isFinishing());
        AppRun.click(shown, "Nuovo corso");
        assertTrue(list.isFinishing());
        // Robolectric does not pass results between activities, so the list's result code and
        // intent are handed to the main activity as the answer to request.
        shadowOf(main).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        AppRun.settle();
        assertEquals(101, main.courseID);
        assertTrue(AppRun.texts(main.findViewById(R.id.sliderView)).contains("Guidare un team"));

        // a refusal of the service ends the loading with the error
        WebService.nextAnswer.put("get-notifications", "{\"success\":false}");
        // Reuses request so that the second list is built exactly like the first, this time
        // against the queued refusal.
        NotificationDetailActivity refused = (NotificationDetailActivity) AppRun.start(request);
        assertEquals(View.GONE, refused.findViewById(R.id.container_progress).getVisibility());
        assertTrue(AppRun.comesToShow(refused.getWindow().getDecorView(), refused.getString(R.string.general_error)));
    }
}
