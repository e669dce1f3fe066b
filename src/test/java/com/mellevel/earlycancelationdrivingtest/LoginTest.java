/*
 * Robolectric tests of the sign-in screen against the test backend. A good sign-in stores the
 * profile and leads to the dashboard. A wrong reference and empty fields are refused, and a
 * missing network is caught before any request or dialog. The book button and the email link start
 * the right intents, and a new push token is sent as the device id at the next sign-in.
 */
package com.mellevel.earlycancelationdrivingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.mellevel.earlycancelationdrivingtest.org.utils.ProfileData;
import com.mellevel.earlycancelationdrivingtest.ui.activities.Login;
import com.mellevel.earlycancelationdrivingtest.ui.fragments.dashboard;
import com.mellevel.earlycancelationdrivingtest.utilities.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends BackendTestBase {

    @Test
    public void goodSignInStoresProfileAndOpensDashboardWhichFinishesLogin() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertNotNull(login.findViewById(R.id.et_license_no));
        signInOn(login, LICENCE, REFERENCE);
        Intent next = confirmNotifications(login);
        assertEquals(dashboard.class.getName(), next.getComponent().getClassName());
        ProfileData profile = new ProfileData(login);
        assertEquals(REFERENCE, profile.getRefrence());
        // scraper-ann is the admin_username the backend returns for this candidate; it is kept in
        // ProfileData along with the session flag.
        assertEquals("scraper-ann", profile.getUsername());
        assertTrue(profile.getSession());
        // Starting the dashboard is what finishes Login, so isFinishing is awaited only after
        // this.
        Robolectric.buildActivity(dashboard.class, next).setup();
        waitFor(login::isFinishing);
    }

    @Test
    public void wrongReferenceIsRefused() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The backend answers failed for a reference it does not know; the app toasts that answer
        // and stores nothing.
        signInOn(login, LICENCE, "99999999");
        waitFor(() -> "failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(new ProfileData(login).getRefrence());
    }

    @Test
    public void missingInputAndNoNetworkAreToasted() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Empty fields are checked at once, so these toasts are asserted without waiting.
        signInOn(login, "", REFERENCE);
        assertEquals("Enter License No.", ShadowToast.getTextOfLatestToast());
        signInOn(login, LICENCE, "");
        assertEquals("Enter Application Refrence No.", ShadowToast.getTextOfLatestToast());

        // With no active network, the connection check stops sign-in before any request, so no
        // Notifications dialog appears.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        signInOn(login, LICENCE, REFERENCE);
        assertEquals("You are not connected to Internet.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void bookOpensBookingPageAndEmailOpensChooser() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Neither the book button nor the email link needs the backend; each only starts an
        // intent.
        login.findViewById(R.id.btn_book).performClick();
        Intent book = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, book.getAction());
        assertEquals("https://www.gov.uk/book-driving-test", book.getDataString());

        login.findViewById(R.id.tv_email).performClick();
        Intent chooser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent sits inside the chooser as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void newTokenIsSentAsDeviceIdOnNextSignIn() throws Exception {
        // The token passed to onNewToken is kept by the app and sent as device_id at the next
        // sign-in, where the backend records it per reference.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-42");
        signIn();
        assertEquals("token-42", backend.deviceId(REFERENCE));
    }
}
