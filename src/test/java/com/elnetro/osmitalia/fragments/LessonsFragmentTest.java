/*
 * Plays, opens and completes course lessons under Robolectric, then checks what the app sends to
 * the stub web service and stores locally. course logs a user in, opens a course from the explore
 * tab and shows its lessons. A row tap then starts AudioPlayerService, opens PDFViewerActivity for
 * result, or shows the exercise or lock dialog. Service starts are only recorded, so playerStarted
 * builds and runs the player itself and keeps its controller in the static player field, which
 * @After destroys. online swaps the shadow ConnectivityManager's active network, and lastLog picks
 * the stub's latest log for a user.
 */
package com.elnetro.osmitalia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnetro.osmitalia.AppRun;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.activities.PDFViewerActivity;
import com.elnetro.osmitalia.services.AudioPlayerService;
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
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LessonsFragmentTest {

    /**
     * It is static so the static playerStarted can set it and a later step can send the running
     * service another start. It is cleared after each test.
     */
    private static ServiceController<AudioPlayerService> player;

    @After
    public void stopPlayer() {
        if (player != null) player.destroy();
        player = null;
    }

    @Test
    public void videoRowPlaysTheLessonStreamAndLogsItsStart() throws Exception {
        State.User user = subscriber("Video");
        MainActivity main = course(user, "Guidare un team");
        View detail = detail(main);
        AppRun.click(detail, "1. Il ruolo del leader");

        // The start carrying the stream link is the one the player was built from, and the
        // player's current item uses that same link.
        Intent start = playerStarted();
        assertEquals("https://app.training.example/media/video/clip.m3u8", start.getStringExtra("url"));
        assertEquals(start.getStringExtra("url"), playerUri());
        CourseDetailFragment course = (CourseDetailFragment) main.supportFragmentManager.findFragmentById(R.id.sliderView);
        assertTrue(course.fragmentManager.findFragmentById(R.id.video_player_container) instanceof VideoPlayerFragment);
        // The lesson start is recorded by the stub's log call with type V and trainingid 101.
        Map<String, Object> log = lastLog(user, "log");
        assertEquals("Avvio Lezione", log.get("action"));
        assertEquals("V", log.get("type"));
        assertEquals("101", log.get("trainingid"));

        // the notification's next: the video's progress is logged, the following video or audio lesson plays
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("custom-event-name").putExtra("message", "next"));
        AppRun.settle();
        // The service's second start, with startId 2, carries the next lesson's link, which here
        // is the audio lesson. Progress for lesson 1001 has also reached the stub.
        player.withIntent(playerStart()).startCommand(0, 2);
        assertEquals("https://app.training.example/media/audio.wav", playerUri());
        assertNotNull(user.lessons.get(1001));
    }

    @Test
    public void audioRowPlaysItsFileWithThePoster() throws Exception {
        State.User user = subscriber("Audio");
        MainActivity main = course(user, "Guidare un team");
        AppRun.click(detail(main), "3. Ascolto attivo");

        Intent start = playerStarted();
        // Audio lessons are started with lessonType 5, and the poster image must load within 15
        // seconds.
        assertEquals("5", start.getStringExtra("lessonType"));
        assertEquals("https://app.training.example/media/audio.wav", playerUri());
        ImageView poster = main.findViewById(R.id.prova_img_video);
        AppRun.waitUntil(() -> poster.getDrawable() != null, 15000);
        assertNotNull(poster.getDrawable());
        assertEquals("A", lastLog(user, "log").get("type"));
    }

    @Test
    public void pdfRowOpensTheViewerWhoseResultLogsTheLessonCompleted() throws Exception {
        State.User user = subscriber("Pdf");
        MainActivity main = course(user, "Guidare un team");
        allowStorage();
        AppRun.click(detail(main), "2. Stili di leadership");

        // The pdf row starts the viewer for result with lesson id 1002. Started by hand, the
        // viewer fetches dispensa.pdf into its cache, sets RESULT_OK and hides its progress.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PDFViewerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1002, open.getIntExtra("lessonID", -1));
        PDFViewerActivity viewer = (PDFViewerActivity) AppRun.start(open);
        File pdf = new File(viewer.getCacheDir(), "dispensa.pdf");
        AppRun.waitUntil(() -> shadowOf(viewer).getResultCode() == Activity.RESULT_OK, 15000);
        assertEquals(new File("stubs/webservice/media/dispensa.pdf").length(), pdf.length());
        assertEquals(View.GONE, viewer.findViewById(R.id.pdf_progress).getVisibility());

        // Robolectric does not route the result back on its own, so it is handed to MainActivity
        // explicitly. That result marks lesson 1002 complete at the stub.
        viewer.findViewById(R.id.pdf_close).performClick();
        shadowOf(main).receiveResult(open, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        AppRun.settle();
        assertEquals(1, user.lessons.get(1002).complete);
    }

    @Test
    public void exerciseMarkedCompletedIsLoggedCompletedAndCompletesTheCourse() throws Exception {
        State.User user = subscriber("Esercizio");
        // Lessons 1001 to 1004 are completed first, so finishing the exercise completes the course
        // and its completion dialog appears.
        for (int lesson = 1001; lesson <= 1004; lesson++) user.lessons.computeIfAbsent(lesson, l -> new State.Progress()).complete = 1;
        MainActivity main = course(user, "Guidare un team");
        AppRun.click(detail(main), "5. Il tuo stile");

        AlertDialog exercise = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button marks the exercise done, and it is logged with type E.
        exercise.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppRun.settle();
        assertEquals(1, user.lessons.get(1005).complete);
        assertEquals("E", lastLog(user, "log").get("type"));
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Hai completato il corso Guidare un team"));
    }

    @Test
    public void lockedLessonAsksToBuyAndOfflineProgressIsKeptInChanges() throws Exception {
        // A user without a pass on the second course finds lesson 2 locked. It shows the
        // subscription text, starts no service and is logged as a view.
        State.User user = AppRun.newUser("Senzapass");
        MainActivity main = course(user, "Parlare in pubblico");
        AppRun.click(detail(main), "2. Respiro e voce");
        AlertDialog locked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppRun.texts(locked.getWindow().getDecorView()).contains("Per accedere a questo contenuto serve un abbonamento."));
        assertNull(shadowOf(AppRun.app()).getNextStartedService());
        assertEquals("Visualizzazione", lastLog(user, "log").get("action"));
        locked.dismiss();

        // Offline, completing lesson 4's exercise is stored in the changes table as 42004 followed
        // by the user id.
        online(false);
        AppRun.click(detail(main), "4. Prova allo specchio");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppRun.settle();
        assertTrue(DatabaseHelper.getInstance(main).getFromChangesTable("IDLESSON", String.valueOf(user.userid), false).contains("42004" + user.userid));
    }

    @Test
    public void aLessonNotSavedTappedOfflineLeavesThePlayingOneCurrent() throws Exception {
        State.User user = subscriber("Corrente");
        MainActivity main = course(user, "Guidare un team");
        // Lesson 1 is playing when the network goes. The pdf lesson then tapped offline must stay
        // out of the changes table, while the playing lesson's entry is there after the exercise
        // tap.
        AppRun.click(detail(main), "1. Il ruolo del leader");
        playerStarted();
        online(false);
        AppRun.click(detail(main), "2. Stili di leadership");
        AppRun.click(detail(main), "5. Il tuo stile");
        String changed = DatabaseHelper.getInstance(main).getFromChangesTable("IDLESSON", String.valueOf(user.userid), false).toString();
        assertTrue(changed.contains("11001" + user.userid));
        assertFalse(changed.contains("11002" + user.userid));
    }

    @Test
    public void leavingTheAppLogsItsClosing() throws Exception {
        State.User user = AppRun.newUser("Chiude");
        MainActivity main = AppRun.launch();
        AppRun.logIn(main, user.email, "Password1");
        // Leaving the app must log Chiusura App and set Constants.appBackground.
        AppRun.leave();
        assertEquals("Chiusura App", lastLog(user, "log").get("action"));
        assertTrue(Constants.appBackground);
    }

    static void allowStorage() {
        // Grants both storage permissions on the shadow application. Tests call it before
        // downloading or opening a pdf.
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static State.User subscriber(String name) {
        // A new user with a pass already given.
        State.User user = AppRun.newUser(name);
        AppRun.givePass(user);
        return user;
    }

    /** The app started, the user logged in, the course tapped in the explore list and its lessons tab shown. */
    static MainActivity course(State.User user, String title) throws Exception {
        MainActivity main = AppRun.launch();
        AppRun.logIn(main, user.email, "Password1");
        main.viewPager.setCurrentItem(0);
        AppRun.later();
        AppRun.click(main.sectionPagerAdapter.getItem(0).getView(), title);
        View detail = detail(main);
        // Waits up to 30 seconds for the course sheet's main view. The parent of the Lezioni label
        // is the clickable tab.
        AppRun.waitUntil(() -> detail.findViewById(R.id.detailFragmentMain).getVisibility() == View.VISIBLE, 30000);
        ((View) AppRun.viewWithText(detail, "Lezioni").getParent()).performClick();
        AppRun.later();
        return main;
    }

    static View detail(MainActivity main) {
        // The fragment in sliderView holds whichever course or goal sheet is open.
        return main.supportFragmentManager.findFragmentById(R.id.sliderView).getView();
    }

    /**
     * Holds the network saved by online(false) so that online(true) can put it back. Being static,
     * it survives between calls.
     */
    private static android.net.NetworkInfo network;

    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // online(true) restores what the last online(false) saved, so calls must alternate,
        // starting with false.
        if (!on) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    /** The recorded start of the player service, then run as Android would run it. */
    static Intent playerStarted() {
        // Waits up to 30 seconds for a recorded service start and takes the first one with a url
        // extra. It then builds AudioPlayerService and runs create and startCommand with startId
        // 1, as for a first start.
        AppRun.waitUntil(() -> shadowOf(AppRun.app()).peekNextStartedService() != null, 30000);
        Intent start = playerStart();
        player = Robolectric.buildService(AudioPlayerService.class, start).create().startCommand(0, 1);
        AppRun.settle();
        return start;
    }

    /** The next start of the player service; Robolectric records the player view's binding among them. */
    private static Intent playerStart() {
        Intent start;
        // Starts without a url extra are skipped. The result is null once no recorded starts are
        // left.
        do start = shadowOf(AppRun.app()).getNextStartedService(); while (start != null && !start.hasExtra("url"));
        return start;
    }

    static String playerUri() {
        // The URI of the shared player's current item, either the stream link or a local file
        // path.
        return Constants.player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private static Map<String, Object> lastLog(State.User user, String call) {
        Map<String, Object> found = null;
        // Keeps overwriting found while scanning every stub log, so the latest match wins, and
        // null comes back when none matches. iduser is read through Number so any boxed numeric
        // type compares.
        for (Map<String, Object> log : WebService.state().logs)
            if (call.equals(log.get("call")) && ((Number) log.get("iduser")).intValue() == user.userid) found = log;
        return found;
    }
}
