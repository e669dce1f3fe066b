/*
 * Shared setup for Robolectric tests that drive the app against a local test backend. One backend
 * serves each test class: it is started before the class's tests and stopped after them. Before
 * each test, the app's static service URLs are pointed at it. Helpers fill and submit the sign-in
 * form, pump the main looper until a condition holds, and press OK on the Notifications dialog to
 * get the intent that dialog launches. signIn chains these steps into a ready dashboard.
 */
package com.mellevel.earlycancelationdrivingtest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.mellevel.earlycancelationdrivingtest.ui.activities.Login;
import com.mellevel.earlycancelationdrivingtest.ui.fragments.dashboard;
import com.mellevel.earlycancelationdrivingtest.utilities.Globals;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import stubs.Backend;

/** Starts the backend stand-in on a free loopback port and points the app's settings at it. */
public abstract class BackendTestBase {
    /**
     * A sign-in succeeds only if the backend holds a candidate with this licence and reference;
     * LoginTest uses 99999999 as a reference the backend does not know.
     */
    static final String LICENCE = "MORGA753116SM9IJ", REFERENCE = "30011122";
    static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 0 lets the system choose a free port; port() reads back the one actually bound.
        backend = new Backend(0);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void pointAppAtBackend() {
        // This is reset before every test because the Globals fields are static and a test may
        // change them, as DashboardTest does when it points scrapingServiceUrl at a socket that
        // never answers.
        String base = "http://127.0.0.1:" + backend.port();
        Globals.servicesUrl = base + "/services/";
        Globals.scrapingServiceUrl = base + "/ScrapingServiceForUKDriving/api/Admin";
    }

    /** Runs the main looper until done holds, for at most thirty seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 3000 rounds with a 10 ms sleep give the thirty seconds; each round idles the main
        // looper, so callbacks that background work posted back to it get to run.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked again after the loop, so a timeout fails the test instead of
        // returning quietly.
        assertTrue(done.getAsBoolean());
    }

    static void signInOn(Login login, String licence, String reference) {
        ((EditText) login.findViewById(R.id.et_license_no)).setText(licence);
        ((EditText) login.findViewById(R.id.et_ref_id)).setText(reference);
        login.findViewById(R.id.btn_continue).performClick();
    }

    /** Waits for the "Notifications" dialog of a good sign-in, presses its OK and gives what that starts. */
    static Intent confirmNotifications(Login login) throws InterruptedException {
        // Matching on the title keeps an earlier or unrelated dialog from ending the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Notifications".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // OK is the neutral button of this dialog; pressing it starts the next activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The looper is idled so the work of the click runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off Robolectric's queue, so a second call would
        // not return it again.
        return shadowOf(login).getNextStartedActivity();
    }

    /** Signs in through Login and opens the dashboard that the dialog's OK starts. */
    static dashboard signIn() throws InterruptedException {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        signInOn(login, LICENCE, REFERENCE);
        // The dashboard is built from the intent Login actually started, so any extras Login put
        // on it reach the dashboard.
        return Robolectric.buildActivity(dashboard.class, confirmNotifications(login)).setup().get();
    }
}
