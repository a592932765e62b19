/*
 * Feeds OneSignal push openings to the handler the app registered, reaching the SDK's private
 * result builder and handler field by reflection. With the main activity alive, a push carrying
 * trainingIdFk 101 must put CourseDetailFragment in the expanded bottom sheet. Once that activity
 * is destroyed, a push with pagina obiettivi must start a new MainActivity on page 2 of its pager.
 */
package com.elnetro.osmitalia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;

import com.elnetro.osmitalia.AppRun;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.fragments.CourseDetailFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerTest {

    @Test
    public void anOpenedPushOpensItsCourseOrTheGoals() throws Exception {
        MainActivity main = AppRun.launch();
        opened(new JSONObject().put("trainingIdFk", 101));
        AppRun.settle();
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.sliderView) instanceof CourseDetailFragment);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, main.mBottomSheetBehaviour.getState());
        assertTrue(AppRun.texts(main.findViewById(R.id.sliderView)).contains("Guidare un team"));

        // with no activity alive the push starts one on the goals
        new Instrumentation().callActivityOnDestroy(main);
        opened(new JSONObject().put("pagina", "obiettivi"));
        Intent started;
        do {
            // Starts made outside an activity are recorded on the application, hence its shadow;
            // the loop skips other starts and throws on null if MainActivity never appears.
            started = org.robolectric.Shadows.shadowOf(AppRun.app()).getNextStartedActivity();
        } while (!started.getComponent().getClassName().equals(MainActivity.class.getName()));
        assertEquals(2, ((MainActivity) AppRun.start(started)).viewPager.getCurrentItem());
    }

    /** Hands the handler that the app registered with OneSignal a push as the SDK builds it from its payload. */
    private static void opened(JSONObject additionalData) throws Exception {
        // The SDK reads custom as a JSON string, not as an object, with i as the notification id
        // and a as the extra data the handler receives.
        JSONObject payload = new JSONObject().put("title", "OSM").put("alert", "Novità")
                .put("custom", new JSONObject().put("i", "6d0a2f8e-1c3b-4e57-9a8d-2b7c5e4f1a90").put("a", additionalData).toString());
        Method result = OneSignal.class.getDeclaredMethod("generateNotificationOpenedResult", JSONArray.class);
        result.setAccessible(true);
        // get(null) reads the static field; if the app registered no handler it is null, and the
        // call on it throws.
        Field handler = OneSignal.class.getDeclaredField("notificationOpenedHandler");
        handler.setAccessible(true);
        ((OneSignal.OSNotificationOpenedHandler) handler.get(null))
                .notificationOpened((OSNotificationOpenedResult) result.invoke(null, new JSONArray().put(payload)));
    }
}
