/*
 * Runs one course's final quiz end to end. Each test makes a stub user with a pass, logs in
 * through MainActivity and opens the course's lessons tab. It then starts TestActivity from the
 * intent that MainActivity started for a result. Answers are picked by their visible labels and
 * sent, and the test checks the title and description texts and the records held in the stub
 * WebService state. The helpers must run in order: course first, then openTest, then send.
 */
package com.elnetro.osmitalia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.elnetro.osmitalia.AppRun;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.stub.State;
import com.elnetro.osmitalia.stub.WebService;
import com.elnetro.osmitalia.utils.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    /**
     * Holds the label of the right answer for each of the three questions, in question order, so
     * sending all three scores 3 of 3.
     */
    private static final String[] RIGHT = {"2. Coinvolge il gruppo nelle scelte", "1. Nelle emergenze", "2. Riformulare e fare domande"};

    @Test
    public void allRightAnswersPassAndTheLessonIsLoggedCompleted() throws Exception {
        State.User user = subscriber("Test");
        MainActivity main = course(user);
        ShadowActivity.IntentForResult open = openTest(main);
        TestActivity test = (TestActivity) AppRun.start(open.intent);
        assertEquals("Verifica finale", test.mTextTitle.getText().toString());

        send(test, RIGHT);
        assertEquals("Test superato", test.mTextTitle.getText().toString());
        assertEquals("Risposte corrette: 3 su 3", test.mTextDescription.getText().toString());
        // result returns the last saved record for this user, so the expected ids 112, 121 and 132
        // belong to the answers picked through RIGHT, in question order.
        Map<String, Object> saved = result(user);
        assertEquals(true, saved.get("passed"));
        assertEquals(List.of(112, 121, 132), answerIds(saved));

        // Robolectric does not pass results between activities by itself. The result that
        // TestActivity set on back is handed to MainActivity by hand, and only then must the
        // lesson keyed 1004 in the user's map be complete.
        test.onBackPressed();
        shadowOf(main).receiveResult(open.intent, shadowOf(test).getResultCode(), shadowOf(test).getResultIntent());
        AppRun.settle();
        assertEquals(1, user.lessons.get(1004).complete);
    }

    @Test
    public void unansweredIsRefusedOneShortFailsAndOfflineResultsAreKept() throws Exception {
        State.User user = subscriber("TestRegole");
        MainActivity main = course(user);
        TestActivity test = (TestActivity) AppRun.start(openTest(main).intent);
        // Only two answers are sent for three questions, so the activity must show the answer-all
        // dialog and no result may reach the stub service.
        send(test, RIGHT[0], RIGHT[1]);
        AlertDialog missing = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppRun.texts(missing.getWindow().getDecorView()).contains(test.getString(R.string.answer_all_questions)));
        assertNull(result(user));
        missing.dismiss();

        // With these labels picked the score must be 1 of 3, which fails the quiz and is still
        // saved, marked as not passed.
        send(test, "2. Mai", "1. Aspettare il proprio turno");
        assertEquals("Test non superato", test.mTextTitle.getText().toString());
        assertEquals("Risposte corrette: 1 su 3", test.mTextDescription.getText().toString());
        assertEquals(false, result(user).get("passed"));

        View detail = main.supportFragmentManager.findFragmentById(R.id.sliderView).getView();
        // Starts at the label of the quiz row and climbs through its parents until a view holding
        // the download icon is reached.
        View row = AppRun.viewWithText(detail, "4. Verifica finale");
        while (row.findViewById(R.id.downloadIcon) == null) row = (View) row.getParent();
        // Storage permissions are granted before the download icon is tapped and its dialog
        // confirmed.
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        row.findViewById(R.id.downloadIcon).performClick();
        AppRun.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.later();
        // The active network is dropped after the download. The count of stored results is taken
        // now so the end of the test can show that the offline attempt added none.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int results = WebService.state().testResults.size();

        TestActivity offline = (TestActivity) AppRun.start(openTest(main).intent);
        assertEquals("Verifica finale", offline.mTextTitle.getText().toString());
        send(offline, RIGHT);
        assertEquals("Test superato", offline.mTextTitle.getText().toString());
        DatabaseHelper db = DatabaseHelper.getInstance(main);
        String id = String.valueOf(user.userid);
        // Offline, the pass must be queued in the local database. Both the offline-test query and
        // the change-table query must return keys that end with the user id, while the stub's
        // result count stays the same.
        assertTrue(db.getAllOfflineTest(id).contains("311" + id));
        assertTrue(db.getFromChangesTable("IDLESSON", id, false).contains("310041" + id));
        assertEquals(results, WebService.state().testResults.size());
    }

    @Test
    public void aRefusedSaveIsShown() throws Exception {
        MainActivity main = course(subscriber("TestRifiuto"));
        TestActivity test = (TestActivity) AppRun.start(openTest(main).intent);
        // The next "save-user-test" call gets a refusal body. Even with every answer right, the
        // activity must then show the general error toast and hide its progress bar.
        WebService.nextAnswer.put("save-user-test", "{\"success\":false,\"message\":\"Test non salvato\"}");
        send(test, RIGHT);
        assertEquals(test.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, test.mProgressBar.getVisibility());
    }

    /**
     * Creates a stub user and gives it a pass, which these tests need before the quiz can be
     * taken.
     */
    private static State.User subscriber(String name) {
        State.User user = AppRun.newUser(name);
        AppRun.givePass(user);
        return user;
    }

    /** The app started, the user logged in, "Guidare un team" tapped in the explore list and its lessons tab shown. */
    private static MainActivity course(State.User user) throws Exception {
        MainActivity main = AppRun.launch();
        AppRun.logIn(main, user.email, "Password1");
        AppRun.click(main.sectionPagerAdapter.getItem(0).getView(), "Guidare un team");
        View detail = main.supportFragmentManager.findFragmentById(R.id.sliderView).getView();
        // Waits up to 30 seconds for the course detail to become visible before its lessons tab is
        // looked up.
        AppRun.waitUntil(() -> detail.findViewById(R.id.detailFragmentMain).getVisibility() == View.VISIBLE, 30000);
        ((View) AppRun.viewWithText(detail, "Lezioni").getParent()).performClick();
        AppRun.later();
        return main;
    }

    /**
     * Tapping the quiz row may start other activities first, so intents are skipped until one for
     * TestActivity turns up.
     */
    private static ShadowActivity.IntentForResult openTest(MainActivity main) {
        AppRun.click(main.supportFragmentManager.findFragmentById(R.id.sliderView).getView(), "4. Verifica finale");
        ShadowActivity.IntentForResult open;
        do open = shadowOf(main).getNextStartedActivityForResult();
        while (!open.intent.getComponent().getClassName().equals(TestActivity.class.getName()));
        return open;
    }

    /** Picks the answers shown with these labels, then taps send. */
    private static void send(TestActivity test, String... answers) {
        for (String answer : answers) AppRun.viewWithText(test.getWindow().getDecorView(), answer).performClick();
        test.findViewById(R.id.btn_send_test).performClick();
        AppRun.settle();
    }

    /**
     * Scans every stored record and keeps the last one whose userid matches, so a later save for
     * the same user wins. Returns null when the user has none.
     */
    private static Map<String, Object> result(State.User user) {
        Map<String, Object> found = null;
        for (Map<String, Object> r : WebService.state().testResults) if (user.userid == (Integer) r.get("userid")) found = r;
        return found;
    }

    /**
     * Reads each entry of the "domande" list in order and collects its "rispostaIdFk" value as an
     * int.
     */
    private static List<Integer> answerIds(Map<String, Object> result) {
        List<Integer> ids = new ArrayList<>();
        for (Object d : (List<?>) result.get("domande")) ids.add(((Number) ((Map<?, ?>) d).get("rispostaIdFk")).intValue());
        return ids;
    }
}
