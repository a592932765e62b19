package com.elnetro.osmitalia;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.stub.State;
import com.elnetro.osmitalia.stub.WebService;
import com.elnetro.osmitalia.utils.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric as Android would start it: the web-service stand-in, the manifest's
 * content providers (Android creates them before the first activity; Robolectric only on first use),
 * then the launcher activity that the manifest names. Shared by the start command and the tests.
 */
public final class AppRun {

    private static long lastClock;
    private static ActivityController<? extends Activity> shown;

    private AppRun() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in and the manifest's providers, then the launcher activity. */
    public static MainActivity launch() throws Exception {
        WebService.start();
        // a device's clock runs on across starts, Robolectric's starts again in each test: the apps' static
        // click debouncing (last click time) would drop every click until it caught up
        long behind = lastClock + 1000 - android.os.SystemClock.elapsedRealtime();
        if (behind > 0) ShadowLooper.idleMainLooper(behind, java.util.concurrent.TimeUnit.MILLISECONDS);
        // a new process: the app's singletons of an earlier test hold a database and queue that are gone
        for (String singleton : new String[]{"utils.DatabaseHelper", "net.RequestHandler"}) {
            Field instance = Class.forName("com.elnetro.osmitalia." + singleton).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // and ProcessLifecycleOwner, a static, is still started by that test's activities and observed by its
        // application: back to a new process's state, observed by this application as its onCreate asked
        LifecycleOwner process = ProcessLifecycleOwner.get();
        Object[][] fresh = {{"mStartedCounter", 0}, {"mResumedCounter", 0}, {"mPauseSent", true}, {"mStopSent", true},
                {"mRegistry", new LifecycleRegistry(process)}};
        for (Object[] value : fresh) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField((String) value[0]);
            field.setAccessible(true);
            field.set(process, value[1]);
        }
        process.getLifecycle().addObserver((LifecycleObserver) app());
        ProviderInfo[] providers = app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            app().getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
        return (MainActivity) start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** A new active user of the stand-in, without a pass, with the password "Password1". */
    public static State.User newUser(String name) {
        State state = WebService.state();
        synchronized (state) {
            State.User user = new State.User();
            user.userid = Collections.max(state.users.keySet()) + 1;
            user.name = name;
            user.surname = "Prova";
            user.email = name.toLowerCase() + user.userid + "@example.it";
            user.passwd = "Password1";
            user.phone = "3331234567";
            user.company = "";
            user.companyRole = "";
            user.creationDate = LocalDate.now().toString();
            user.status = 1;
            user.privacy = 1;
            state.users.put(user.userid, user);
            return user;
        }
    }

    /** Test code alone gives a user a pass: the first pass of the catalogue, for thirty days. */
    public static void givePass(State.User user) {
        user.passId = ((Number) ((java.util.Map<?, ?>) ((List<?>) WebService.state().data.get("passes")).get(0)).get("passid")).intValue();
        user.passExpiry = LocalDate.now().plusDays(30);
    }

    /** Logs in through the Account tab as a person would: "Accedi", email, password, the button. */
    public static void logIn(MainActivity main, String email, String password) {
        main.viewPager.setCurrentItem(3);
        settle();
        main.findViewById(R.id.tv_account_enter).performClick();
        settle();
        ((TextView) main.findViewById(R.id.et_account_user_email)).setText(email);
        ((TextView) main.findViewById(R.id.et_account_user_password)).setText(password);
        main.findViewById(R.id.btn_account_login).performClick();
        waitUntil(() -> Preferences.getUserID(app()) != 0, 30000);
        settle();
    }

    /** Logs out through the Account tab, the dialog confirmed; false when the login page did not come back in time. */
    public static boolean logOut(MainActivity main) {
        main.viewPager.setCurrentItem(3);
        settle();
        main.findViewById(R.id.tv_account_user_disconnect).performClick();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return waitUntil(() -> main.findViewById(R.id.tv_account_enter) != null, 30000);
    }

    /** Creates, starts and resumes the activity that an intent names, then lets the app settle. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        shown = Robolectric.buildActivity(cls, intent).setup();
        settle();
        return shown.get();
    }

    /** Sends the app to the background as the home button would: the last started activity paused and stopped. */
    public static void leave() {
        shown.pause().stop();
        later();
    }

    /** Runs the main looper until the app's network answers have arrived and nothing is left to do. */
    public static void settle() {
        waitUntil(() -> false, 1500);
    }

    /** As settle, while the app's clock runs too (delayed posts, also those the answers make; click debouncing). */
    public static void later() {
        whileClockRuns(() -> false, 1500);
    }

    /**
     * Whether a text comes to show under a view while the app's clock runs. A snackbar waits until the one
     * shown before it has timed out and slid away, also one of an earlier test (the material library keeps
     * it in a static), so it is looked for as the clock runs, not at one moment.
     */
    public static boolean comesToShow(View root, String text) {
        return whileClockRuns(() -> texts(root).contains(text), 30000);
    }

    private static boolean whileClockRuns(BooleanSupplier condition, long millis) {
        boolean held = waitUntil(() -> {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        }, millis);
        lastClock = android.os.SystemClock.elapsedRealtime();
        return held;
    }

    /** Taps the first visible view showing this text, through the nearest parent that takes clicks. */
    public static void click(View root, String text) {
        View view = viewWithText(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        later();
    }

    /** Runs the main looper until the condition holds; false when the time ran out first. */
    public static boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** The texts of the visible TextViews (buttons included) under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /** The first visible TextView (or Button) under a view that shows this text, or null. */
    public static View viewWithText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
