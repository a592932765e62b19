/*
 * Drives the goals tab of MainActivity under Robolectric against the stub web service, then checks
 * the State.Goal objects the stub holds for each user. Each test logs a user in, moves the pager
 * to page 2 and works the tab's rows, menus and dialogs, with AppRun.later called after every step
 * before the next one. The helpers tap, menu and goalsTab wrap those steps. The last test also
 * switches the network with LessonsFragmentTest.online and reads the offline copy kept by
 * DatabaseHelper.
 */
package com.elnetro.osmitalia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.elnetro.osmitalia.AppRun;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.models.OfflineJsonModel;
import com.elnetro.osmitalia.stub.State;
import com.elnetro.osmitalia.stub.WebService;
import com.elnetro.osmitalia.utils.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoalsFragmentTest {

    @Test
    public void personalGoalIsCreatedFollowedEditedRemindedAndDeleted() throws Exception {
        // The pass is given before logging in, since without one the add row is refused, as
        // addingAGoalNeedsAPass shows.
        State.User user = AppRun.newUser("Obiettivi");
        AppRun.givePass(user);
        MainActivity main = goalsTab(user);
        // Page 2 of the pager is the goals tab, and its fragment's view is the root for every
        // lookup below.
        View goals = main.sectionPagerAdapter.getItem(2).getView();

        // The wizard is add, a personal goal, then the goal itself. The time and deadline pages
        // are passed with their defaults before confirming.
        tap(goals, R.id.linear_add_goal);
        AppRun.click(goals, "Personale");
        tap(goals, R.id.button_goal_type_next);
        AppRun.click(goals, "Diventare un leader migliore");
        tap(goals, R.id.button_company_goal_type_next);
        tap(goals, R.id.button_goal_time_next);
        tap(goals, R.id.button_goal_confirm);

        // The chosen goal lands under key 1. The untouched defaults come out as a study time of 30
        // and a deadline ten weeks from today.
        State.Goal goal = user.goals.get(1);
        assertEquals(30, goal.studyTime);
        assertEquals(LocalDate.now().plusWeeks(10), goal.expiration);
        assertNotNull(AppRun.viewWithText(goals, "Diventare un leader migliore"));

        // Confirming also opens the goal's detail in the sliderView sheet, which lists the goal
        // with its course and lessons.
        View detail = main.supportFragmentManager.findFragmentById(R.id.sliderView).getView();
        assertTrue(AppRun.texts(detail).containsAll(List.of("Diventare un leader migliore", "Guidare un team", "Delegare con efficacia")));
        // The exercise lesson is completed through its dialog's neutral button. That marks the
        // goal's first item complete, and the detail then shows 12%.
        AppRun.click(detail, "Guidare un team");
        AppRun.click(detail, "Il tuo stile");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppRun.later();
        assertEquals(1, goal.items.values().iterator().next().complete);
        assertTrue(AppRun.texts(detail).contains("12%"));

        // Menu entry 0 opens the edit dialog, where seekbar progress 6 is expected to give a study
        // time of 90.
        goals.findViewById(R.id.image_three_dots_goal_row).performClick();
        menu(0);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) edit.findViewById(R.id.seekbar_edit_goal_study_time)).setProgress(6);
        // The deadline field opens a DatePickerDialog. Its updateDate takes a zero-based month,
        // hence getMonthValue() - 1; a March deadline is set as 2.
        edit.findViewById(R.id.edit_time_edit_text).performClick();
        LocalDate deadline = LocalDate.now().plusDays(100);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(deadline.getYear(), deadline.getMonthValue() - 1, deadline.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppRun.later();
        // Neither change reaches the stub until the edit dialog's positive button is pressed.
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.later();
        assertEquals(90, goal.studyTime);
        assertEquals(deadline, goal.expiration);

        // Four taps over two switches. After each one the stored reminder must be 1 exactly when
        // the switch just tapped shows checked, so both switches drive the same value.
        for (int id : new int[]{R.id.switch_route_row_layout, R.id.switch_goal_reminder_overview, R.id.switch_route_row_layout,
                R.id.switch_route_row_layout}) {
            tap(goals, id);
            assertEquals(((Switch) goals.findViewById(id)).isChecked() ? 1 : 0, goal.reminder);
        }

        // Entry 1 deletes once the confirmation dialog is accepted. The stub's goals are then
        // empty and the add row is back.
        goals.findViewById(R.id.image_three_dots_goal_row).performClick();
        menu(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.later();
        assertTrue(user.goals.isEmpty());
        assertFalse(AppRun.texts(goals).contains("Diventare un leader migliore"));
        assertNotNull(goals.findViewById(R.id.linear_add_goal));
    }

    @Test
    public void addingAGoalNeedsAPass() throws Exception {
        // For a user without a pass, tapping add shows the requires_app_buy text and the wizard's
        // first page never appears.
        MainActivity main = goalsTab(AppRun.newUser("SenzaPass"));
        main.sectionPagerAdapter.getItem(2).getView().findViewById(R.id.linear_add_goal).performClick();
        assertTrue(AppRun.comesToShow(main.getWindow().getDecorView(), main.getString(R.string.requires_app_buy)));
        assertFalse(AppRun.texts(main.getWindow().getDecorView()).contains("Personale"));
    }

    @Test
    public void studyTimeOfZeroIsRefused() throws Exception {
        State.User user = AppRun.newUser("TempoZero");
        AppRun.givePass(user);
        // The goal is placed in the stub before login so the tab lists it at once, using 2 as both
        // key and routeId.
        State.Goal goal = new State.Goal();
        goal.routeId = 2;
        goal.studyTime = 60;
        goal.expiration = LocalDate.now().plusWeeks(4);
        user.goals.put(2, goal);
        MainActivity main = goalsTab(user);

        main.sectionPagerAdapter.getItem(2).getView().findViewById(R.id.image_three_dots_goal_row).performClick();
        menu(0);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) edit.findViewById(R.id.seekbar_edit_goal_study_time)).setProgress(0);
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.later();
        assertEquals(main.getString(R.string.study_time_zero), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
        assertEquals(60, goal.studyTime);
    }

    @Test
    public void goalsEndTheirLoadingWithoutASavedListOrOnARefusalAndAreSavedForTheUserShown() throws Exception {
        State.User first = AppRun.newUser("PrimoObiettivo");
        AppRun.givePass(first);
        State.Goal goal = LessonDownloadsTest.goal(2);
        first.goals.put(2, goal);
        AppRun.logIn(AppRun.launch(), first.email, "Password1");
        // The app is launched again offline with this user logged in, so the tab opens with no
        // goals list saved and its spinner must still give way to the layout.
        LessonsFragmentTest.online(false);
        MainActivity main = AppRun.launch();
        main.viewPager.setCurrentItem(2);
        AppRun.later();
        GoalsFragment goals = (GoalsFragment) main.sectionPagerAdapter.getItem(2);
        assertEquals(View.GONE, goals.goalsContainerProgress.getVisibility());
        assertEquals(View.VISIBLE, goals.parentLayout.getVisibility());

        // Back online, an edit whose save-user-route call the stub refuses must also end the
        // loading, leaving the stored study time at 60.
        LessonsFragmentTest.online(true);
        main = AppRun.launch();
        main.viewPager.setCurrentItem(2);
        AppRun.later();
        goals = (GoalsFragment) main.sectionPagerAdapter.getItem(2);
        goals.getView().findViewById(R.id.image_three_dots_goal_row).performClick();
        menu(0);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) edit.findViewById(R.id.seekbar_edit_goal_study_time)).setProgress(6);
        WebService.nextAnswer.put("save-user-route", "{\"success\":false,\"message\":\"Obiettivo non trovato\"}");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.later();
        assertEquals(View.GONE, goals.goalsContainerProgress.getVisibility());
        assertEquals(View.VISIBLE, goals.parentLayout.getVisibility());
        assertEquals(60, goal.studyTime);

        // another user logs in over the same screens: their goals are saved under their own id
        State.User second = AppRun.newUser("SecondoObiettivo");
        AppRun.givePass(second);
        second.goals.put(1, LessonDownloadsTest.goal(1));
        // logOut reports whether it worked and must succeed before the same activity takes the
        // second login.
        assertTrue(AppRun.logOut(main));
        AppRun.logIn(main, second.email, "Password1");
        main.viewPager.setCurrentItem(2);
        AppRun.later();
        // Route 1's goal is titled Diventare un leader migliore, as the first test shows. Its
        // title in this row therefore proves the row was written from the second user's goals.
        OfflineJsonModel saved = DatabaseHelper.getInstance(main).getJsonFromId("GOALS", String.valueOf(second.userid));
        assertNotNull(saved);
        assertTrue(saved.getJsonString().contains("Diventare un leader migliore"));
    }

    /**
     * Clicks the view with this id under root, then runs AppRun.later. An id missing from root
     * throws a NullPointerException.
     */
    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        AppRun.later();
    }

    /** Picks an entry of the goal's menu (0 edit, 1 delete). */
    private static void menu(int item) {
        // The menu is the latest dialog's list, and the entry index is passed as both position and
        // id.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getChildAt(item), item, item);
        AppRun.later();
    }

    /**
     * Launches the app, logs in with the test password and shows page 2, the goals tab.
     */
    private static MainActivity goalsTab(State.User user) throws Exception {
        MainActivity main = AppRun.launch();
        AppRun.logIn(main, user.email, "Password1");
        main.viewPager.setCurrentItem(2);
        AppRun.later();
        return main;
    }
}
