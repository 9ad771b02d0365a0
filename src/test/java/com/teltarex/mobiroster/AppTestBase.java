package com.teltarex.mobiroster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.teltarex.generic.Commons;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Starts the stand-in server in-process for each test and drives the app from its launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        System.setProperty("mobiroster.server", server.url());
        Commons.overrideAppUpdate = false;
        Commons.isOverlayOn = false;
        FragmentNavigationDrawer.mCurrentSelectedPosition = 0;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds: the app's requests run on background threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets queued requests finish and their replies reach the screens. */
    public static void settle() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected SplashActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the first screen", () -> splash.findViewById(R.id.layoutLoginFields).getVisibility() == View.VISIBLE
                || shadowOf(splash).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        return splash;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        assertNotNull(activity.findViewById(id));
        activity.findViewById(id).performClick();
    }

    /** Types the login and waits for the app to act on the reply. */
    protected void submitLogin(SplashActivity splash, String email, String password) {
        type(splash, R.id.txtEmail, email);
        type(splash, R.id.txtPassword, password);
        click(splash, R.id.btnLogin);
        waitFor("the login reply", () -> splash.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null
                || splash.findViewById(R.id.txtInvalidLogin).getVisibility() == View.VISIBLE);
    }

    /** Logs in from the app's start and opens the main screen that the app starts. */
    protected MainActivity login(String email, String password) {
        SplashActivity splash = startApp();
        submitLogin(splash, email, password);
        return follow(splash, MainActivity.class);
    }

    /** Starts the activity that the given one started, as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return next;
    }

    /**
     * Runs an action that ends in SplashActivity.restartApp, whose System.exit would end the test
     * run, and stops it there; returns whether the restart was reached.
     */
    @SuppressWarnings("removal")
    protected static boolean reachesRestart(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("restart");
            }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException restart) {
            return true;
        } finally {
            System.setSecurityManager(previous);
        }
    }

    /** Recreates the main screen, as a rotation does: no dialog stays up and the app goes on in the new one. */
    protected static void recreateClosesDialogs(MainActivity main) {
        main.recreate();
        settle();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertTrue(Commons.gotoFragment.getActivity() != main);
    }

    /** No "Loading..." box is up. */
    protected static boolean noProgress() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ProgressDialog && d.isShowing()) return false;
        return true;
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
