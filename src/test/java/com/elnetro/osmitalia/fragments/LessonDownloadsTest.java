/*
 * Checks lesson downloads end to end under Robolectric. A download tap or a course or goal menu
 * entry starts DownloadIntentService, which the downloaded helper runs by hand. The tests then
 * compare the files in the app's downloads folder and the DatabaseHelper rows with the stub's
 * media. Courses are opened and the network switched through LessonsFragmentTest's static helpers,
 * showing that stored files are used offline. One test records progress offline and checks that
 * the changes tables drain to the stub once the app is online again.
 */
package com.elnetro.osmitalia.fragments;

import static com.elnetro.osmitalia.fragments.LessonsFragmentTest.allowStorage;
import static com.elnetro.osmitalia.fragments.LessonsFragmentTest.course;
import static com.elnetro.osmitalia.fragments.LessonsFragmentTest.detail;
import static com.elnetro.osmitalia.fragments.LessonsFragmentTest.online;
import static com.elnetro.osmitalia.fragments.LessonsFragmentTest.subscriber;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.elnetro.osmitalia.AppRun;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.activities.PDFViewerActivity;
import com.elnetro.osmitalia.services.DownloadIntentService;
import com.elnetro.osmitalia.stub.State;
import com.elnetro.osmitalia.stub.WebService;
import com.elnetro.osmitalia.utils.Constants;
import com.elnetro.osmitalia.utils.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.LocalDate;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LessonDownloadsTest {

    /** Vimeo's answer for the first lesson's video when it has one rendition to download. */
    private static final String SINGLE_RENDITION = "{\"uri\":\"/videos/76979871\",\"name\":\"Il ruolo del leader\","
            + "\"download\":[{\"quality\":\"hd\",\"type\":\"video/mp4\",\"link\":\"https://app.training.example/media/video/hd.mp4\"}]}";

    @After
    public void stopPlayer() {
        new LessonsFragmentTest().stopPlayer();
    }

    @Test
    public void downloadedVideoIsStoredAndPlaysFromItsFileOffline() throws Exception {
        State.User user = subscriber("Scarica");
        MainActivity main = course(user, "Guidare un team");
        allowStorage();
        row(main, "1. Il ruolo del leader").findViewById(R.id.downloadIcon).performClick();
        AppRun.later();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming only leads to a recorded service start, which is peeked so that downloaded
        // can still take it. With the stub's default answer the link handed over is the sd one.
        AppRun.waitUntil(() -> shadowOf(AppRun.app()).peekNextStartedService() != null, 30000);
        assertEquals("https://app.training.example/media/video/sd.mp4", shadowOf(AppRun.app()).peekNextStartedService().getStringExtra("urlDownload"));

        // The stored key is the lesson's file name followed by the user id, and the file is saved
        // under that same name.
        String key = "11001lezione1001.mp4" + user.userid;
        File file = downloaded(main, key)[0];
        // The file must match the stub's source file in length. The video row's link must be the
        // local path, not the remote one.
        assertEquals(new File("stubs/webservice/media/video/sd.mp4").length(), file.length());
        assertEquals(file.getAbsolutePath(), DatabaseHelper.getInstance(main).getVideoFromId(key, String.valueOf(user.userid), false).getLink());

        // Offline, tapping the lesson must start the player on the stored file and flag it as
        // downloaded.
        online(false);
        AppRun.click(detail(main), "1. Il ruolo del leader");
        Intent play = LessonsFragmentTest.playerStarted();
        assertTrue(play.getBooleanExtra("downloaded", false));
        assertEquals(file.getAbsolutePath(), LessonsFragmentTest.playerUri());
    }

    @Test
    public void aVideoWithASingleRenditionDownloadsThatOne() throws Exception {
        MainActivity main = course(subscriber("UnaSola"), "Guidare un team");
        allowStorage();
        // With one download link in the answer, that link is the one handed to the service.
        WebService.nextAnswer.put("/videos/76979871", SINGLE_RENDITION);
        row(main, "1. Il ruolo del leader").findViewById(R.id.downloadIcon).performClick();
        AppRun.later();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(() -> shadowOf(AppRun.app()).peekNextStartedService() != null, 30000);
        assertEquals("https://app.training.example/media/video/hd.mp4", shadowOf(AppRun.app()).peekNextStartedService().getStringExtra("urlDownload"));
    }

    @Test
    public void downloadAllOpensThePdfOfflineAndRemovingDeletesFilesAndRows() throws Exception {
        State.User user = subscriber("Tutte");
        String uid = String.valueOf(user.userid);
        MainActivity main = course(user, "Guidare un team");
        allowStorage();
        // Course menu entry 0 downloads the mp4, pdf and wav lessons. A JSON row under 311 plus
        // the user id is then waited for on its own, for up to 15 seconds.
        courseMenu(main, 0);
        File[] files = downloaded(main, "11001lezione1001.mp4" + uid, "21002dispensa1002.pdf" + uid, "51003audio1003.wav" + uid);
        DatabaseHelper db = DatabaseHelper.getInstance(main);
        assertTrue(AppRun.waitUntil(() -> db.getJsonFromId("311" + uid, uid) != null, 15000));

        online(false);
        AppRun.click(detail(main), "2. Stili di leadership");
        // Offline, the pdf lesson opens the viewer for result with the local path and the download
        // flag. The viewer finishes with RESULT_OK from that file.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(files[1].getAbsolutePath(), open.getStringExtra("urlpdf"));
        assertTrue(open.getBooleanExtra("download", false));
        assertEquals(Activity.RESULT_OK, shadowOf(AppRun.start(open)).getResultCode());

        // Entry 1 removes everything. Each file, its row and the JSON row must all be gone.
        courseMenu(main, 1);
        for (File file : files) {
            assertFalse(file.exists());
            assertNull(db.getVideoFromId(file.getName(), uid, false));
        }
        assertNull(db.getJsonFromId("311" + uid, uid));
    }

    @Test
    public void progressMadeOfflineReachesTheServiceOnceOnlineAndTheTablesEmpty() throws Exception {
        State.User user = subscriber("Sincro");
        // A goal on route 1 lets the same exercise be completed from the goals tab as well as from
        // the course.
        State.Goal goal = goal(1);
        user.goals.put(1, goal);
        MainActivity main = course(user, "Guidare un team");
        main.viewPager.setCurrentItem(2);
        AppRun.later();
        AppRun.click(main.sectionPagerAdapter.getItem(2).getView(), "Diventare un leader migliore");

        // Offline, the exercise is completed twice, once through the goal detail and once through
        // the course's lessons tab.
        online(false);
        AppRun.click(detail(main), "Guidare un team");
        AppRun.click(detail(main), "Il tuo stile");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        main.viewPager.setCurrentItem(0);
        AppRun.later();
        AppRun.click(main.sectionPagerAdapter.getItem(0).getView(), "Guidare un team");
        ((View) AppRun.viewWithText(detail(main), "Lezioni").getParent()).performClick();
        AppRun.later();
        AppRun.click(detail(main), "5. Il tuo stile");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppRun.settle();
        // Nothing has reached the stub yet, so its lessons and the goal's items are still empty.
        assertTrue(user.lessons.isEmpty() && goal.items.isEmpty());

        DatabaseHelper db = DatabaseHelper.getInstance(main);
        String uid = String.valueOf(user.userid);
        // The offline work is kept locally as one lesson change and one route object change for
        // this user.
        assertEquals(1, db.getFromChangesTable("IDLESSON", uid, false).size());
        assertEquals(1, db.getFromChangesTable("ROUTEOBJECTID", uid, true).size());

        // Once online, a fresh launch must drain both tables within ten seconds. The stub must
        // then show lesson 1005 and the goal's item complete.
        online(true);
        AppRun.launch();
        assertTrue(AppRun.waitUntil(() -> db.getFromChangesTable("IDLESSON", uid, false).isEmpty()
                && db.getFromChangesTable("ROUTEOBJECTID", uid, true).isEmpty(), 10000));
        assertEquals(1, user.lessons.get(1005).complete);
        assertEquals(1, goal.items.values().iterator().next().complete);
    }

    @Test
    public void goalMenuDownloadsTheGoalsLessonsAndRemovesThem() throws Exception {
        State.User user = subscriber("ObiettivoScarica");
        String uid = String.valueOf(user.userid);
        user.goals.put(1, goal(1));
        MainActivity main = AppRun.launch();
        AppRun.logIn(main, user.email, "Password1");
        main.viewPager.setCurrentItem(2);
        AppRun.later();
        allowStorage();
        View goals = main.sectionPagerAdapter.getItem(2).getView();
        // Goal menu entry 2 downloads the goal's lessons and entry 3 removes them. Their key set
        // differs from the course menu's.
        WebService.nextAnswer.put("/videos/76979871", SINGLE_RENDITION);
        goals.findViewById(R.id.image_three_dots_goal_row).performClick();
        pick(2);
        File[] files = downloaded(main, "11001lezione1001.mp4" + uid, "21002dispensa1002.pdf" + uid, "11007lezione1007.mp4" + uid);

        goals.findViewById(R.id.image_three_dots_goal_row).performClick();
        pick(3);
        for (File file : files) {
            assertFalse(file.exists());
            assertNull(DatabaseHelper.getInstance(main).getVideoFromId(file.getName(), uid, true));
        }
    }

    @Test
    public void userWithoutAPassCannotDownloadANonPublicLesson() throws Exception {
        // A user with no pass who taps download on lesson 3 gets the requires_app_buy dialog, and
        // no service is started.
        MainActivity main = course(AppRun.newUser("Bloccato"), "Guidare un team");
        allowStorage();
        row(main, "3. Ascolto attivo").findViewById(R.id.downloadIcon).performClick();
        AppRun.later();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppRun.texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.requires_app_buy)));
        assertNull(shadowOf(AppRun.app()).getNextStartedService());
    }

    /** A goal on this route, an hour a week, due in four weeks. */
    static State.Goal goal(int route) {
        State.Goal goal = new State.Goal();
        goal.routeId = route;
        goal.studyTime = 60;
        goal.expiration = LocalDate.now().plusWeeks(4);
        return goal;
    }

    /** The lessons list's row that shows this title. */
    private static View row(MainActivity main, String title) {
        // Climbs from the title's view until the parent is the RecyclerView, so the result is the
        // whole row holding the download icon. The title must sit inside that list or the climb
        // runs out of parents.
        View view = AppRun.viewWithText(detail(main), title);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** The course's download menu: 0 download all, 1 remove the downloads. */
    private static void courseMenu(MainActivity main, int item) {
        // downloadAllLayout opens the menu that pick then works.
        detail(main).findViewById(R.id.downloadAllLayout).performClick();
        pick(item);
    }

    /** Picks an entry of the menu on screen. */
    private static void pick(int item) {
        // AppRun.later runs first so the menu exists before the latest dialog is read.
        AppRun.later();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getChildAt(item), item, item);
        AppRun.later();
    }

    /** Runs the download service on each start the app made, as Android would, until these lessons are stored. */
    private static File[] downloaded(MainActivity main, String... keys) {
        // Single-element arrays serve as mutable holders, because the lambda may only capture
        // effectively final locals. One service instance is built on the first start and reused,
        // and each start gets the next startId: 1, 2, 3 and so on.
        ServiceController<?>[] service = new ServiceController<?>[1];
        int[] starts = {0};
        AppRun.waitUntil(() -> {
            // Each poll drains every recorded start and skips starts of other services. The poll
            // succeeds once Constants.offlineVideoList holds all the keys, or gives up after 60
            // seconds.
            for (Intent start; (start = shadowOf(AppRun.app()).getNextStartedService()) != null; ) {
                if (!start.getComponent().getClassName().equals(DownloadIntentService.class.getName())) continue;
                if (service[0] == null) service[0] = Robolectric.buildService(DownloadIntentService.class, start).create();
                service[0].withIntent(start).startCommand(0, ++starts[0]);
            }
            return Constants.offlineVideoList.containsAll(Arrays.asList(keys));
        }, 60000);
        // Each file is expected at downloads/ plus its key under getFilesDir. The assert names the
        // file that is absent.
        File[] files = Arrays.stream(keys).map(key -> new File(main.getFilesDir(), "downloads/" + key)).toArray(File[]::new);
        for (File file : files) assertTrue(file.getName(), file.exists());
        return files;
    }
}
