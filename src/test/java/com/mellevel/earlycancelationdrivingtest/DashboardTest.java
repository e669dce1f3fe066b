/*
 * Robolectric tests of the dashboard, reached through a real sign-in against the test backend.
 * They cover its five tabs: switching tabs and their icons, the home rows, the dates list and
 * booking, the profile update, the subscription button and logout. select picks a tab and idles
 * the main looper. settle and leaveTab move the pager the way a finished scroll or swipe would, so
 * pages are dropped and built again as on a device. Many checks then wait for toasts or a
 * finishing state that follow the backend's replies.
 */
package com.mellevel.earlycancelationdrivingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevel.earlycancelationdrivingtest.org.utils.ProfileData;
import com.mellevel.earlycancelationdrivingtest.ui.activities.Login;
import com.mellevel.earlycancelationdrivingtest.ui.activities.Payment_Activity;
import com.mellevel.earlycancelationdrivingtest.ui.fragments.dashboard;
import com.mellevel.earlycancelationdrivingtest.utilities.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends BackendTestBase {

    /**
     * Idling lets the work posted by the selection run before the caller looks up views of the
     * newly shown page.
     */
    static void select(dashboard activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the pager's scroll to the selected page end, as a device does, so that pages out of reach are dropped. */
    static void settle(dashboard activity) {
        // Advancing the clock by a second lets the scroll's time pass; the two computeScroll calls
        // then carry the pager's scroller to its end, since nothing here draws frames to call it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.computeScroll();
        pager.computeScroll();
        // Idling again runs whatever the finished scroll queued before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the pager at once, as the end of a swipe does, dropping the page that was shown. */
    static void leaveTab(dashboard activity, int tab) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
    }

    /**
     * Returns the resource id the tab's icon drawable was created from, so it can be compared with
     * R.drawable or R.mipmap ids.
     */
    static int icon(dashboard activity, int tab) {
        return shadowOf(((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(tab).getIcon()).getCreatedFromResId();
    }

    @Test
    public void fiveTabsPageAndTheSelectedOneTurnsBlack() throws Exception {
        dashboard activity = signIn();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(5, tabs.getTabCount());
        assertEquals(0, pager.getCurrentItem());
        // Tab 0 starts selected, so its icon is the black variant.
        assertEquals(R.drawable.home_icon_black, icon(activity, 0));

        select(activity, 2);
        assertEquals(2, pager.getCurrentItem());
        // Selecting tab 2 turns its icon black and gives tab 0 back its plain icon.
        assertEquals(R.mipmap.profile_black, icon(activity, 2));
        assertEquals(R.drawable.home_icon, icon(activity, 0));
        // et_fname is on the profile page, so finding it shows that page was created.
        assertNotNull(activity.findViewById(R.id.et_fname));
    }

    @Test
    public void homeTabListsStoredRowsAndSignsInAgainWhenShownAgain() throws Exception {
        dashboard activity = signIn();
        // The home page shows the licence that was entered at sign-in.
        assertEquals(LICENCE, ((TextView) activity.findViewById(R.id.dlntv1)).getText().toString());
        LinearLayout rows = activity.findViewById(R.id.linear_layout_user_data);
        // Five rows, one for each field/value pair in the backend's login reply for this
        // candidate; the row at index 2 is the test centre.
        assertEquals(5, rows.getChildCount());
        assertEquals("Test centre", ((TextView) rows.getChildAt(2).findViewById(R.id.tv_field)).getText().toString());
        // The centre is also kept in ProfileData after sign-in.
        assertEquals("Birmingham (Garretts Green)", new ProfileData(activity).getCenter());

        // Going to tab 3 and back to tab 0 shows the home page again; waiting for the updated
        // toast covers the second sign-in that this triggers.
        select(activity, 3);
        select(activity, 0);
        waitFor(() -> "updated".equals(ShadowToast.getTextOfLatestToast()));
        // A count of five, not ten, shows the rows were replaced rather than added to the old
        // ones.
        assertEquals(5, ((LinearLayout) activity.findViewById(R.id.linear_layout_user_data)).getChildCount());
    }

    @Test
    public void availableDatesOfTheCentreAreListedAndATapOpensBooking() throws Exception {
        dashboard activity = signIn();
        select(activity, 1);
        ListView list = activity.findViewById(R.id.list_view_dates);
        // The list fills asynchronously from the scraping service, so the test waits for an
        // adapter holding the three dates the backend has for this centre.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("Tuesday 12 Jan 2027 08:10AM", list.getAdapter().getItem(0));

        // The null view and zero id are enough for the list's item-click handling; tapping any
        // date opens the public booking page.
        list.performItemClick(null, 0, 0);
        Intent booking = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.gov.uk/book-driving-test", booking.getDataString());

        // a dates page made anew when its tab is chosen loads too
        select(activity, 4);
        // Settling on tab 4 lets the pager drop the dates page, so going back to tab 1 builds a
        // new page instead of reusing the filled list.
        settle(activity);
        select(activity, 1);
        // The view is looked up again because the earlier ListView belonged to the dropped page.
        ListView again = activity.findViewById(R.id.list_view_dates);
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 3);
    }

    @Test
    public void refusedDatesRequestIsToastedAndAStalledOneEndsTheWait() throws Exception {
        dashboard activity = signIn();
        // A wrong stored password makes the backend reply with the Status Invalid credentials,
        // which the app shows as a toast; no adapter is set on that path.
        new ProfileData(activity).setPassword("wrong");
        select(activity, 1);
        waitFor(() -> "Invalid credentials".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((ListView) activity.findViewById(R.id.list_view_dates)).getAdapter());

        // A listening socket that never accepts takes the connection but never answers, so the
        // progress dialog can only close through the app's own time limit, within waitFor's thirty
        // seconds.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // This change lasts only until the next test's setup resets the URL; closing the
            // socket at the end of the try block frees the port.
            Globals.scrapingServiceUrl = "http://127.0.0.1:" + stalled.getLocalPort() + "/";
            // Going to tab 0 and back to tab 1 sends a new dates request to the address that never
            // answers.
            select(activity, 0);
            select(activity, 1);
            // Right after the selection, the latest dialog is the progress dialog of that request.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            waitFor(() -> !progress.isShowing());
        }
    }

    @Test
    public void profileNeedsAllFourFieldsThenIsStoredByTheBackend() throws Exception {
        dashboard activity = signIn();
        select(activity, 2);
        // The first-name field is left empty on purpose while the other three are filled.
        EditText first = activity.findViewById(R.id.et_fname);
        ((EditText) activity.findViewById(R.id.et_lname)).setText("Morgan");
        ((EditText) activity.findViewById(R.id.et_contact)).setText("07700900123");
        ((EditText) activity.findViewById(R.id.et_email)).setText("ann@mail.example");
        // With one field empty, the error text and the error toast are both checked at once,
        // without waiting, because the check happens during the click itself.
        activity.findViewById(R.id.btn_update).performClick();
        assertEquals("empty field", first.getError().toString());
        assertEquals("error !", ShadowToast.getTextOfLatestToast());

        first.setText("Ann");
        activity.findViewById(R.id.btn_update).performClick();
        // The profile update toast follows the backend's success reply; by then the backend holds
        // the four fields under this reference, and ProfileData holds the new first name.
        waitFor(() -> "profile update".equals(ShadowToast.getTextOfLatestToast()));
        // backend.profile returns a copy, so later requests do not change the map being read here.
        Map<String, String> stored = backend.profile(REFERENCE);
        assertEquals("Ann", stored.get("f_name"));
        assertEquals("ann@mail.example", stored.get("email"));
        assertEquals("Ann", new ProfileData(activity).getFname());

        // The reset keeps the toast of the first update from satisfying the wait below.
        ShadowToast.reset();
        first.setText("Anne");
        activity.findViewById(R.id.btn_update).performClick();
        // Leaving for tab 4 right after the click drops the profile page while its request is in
        // flight; the update must still complete and still be toasted.
        leaveTab(activity, 4);
        waitFor(() -> "profile update".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Anne", backend.profile(REFERENCE).get("f_name"));
    }

    @Test
    public void subscriptionOpensPayment() throws Exception {
        dashboard activity = signIn();
        select(activity, 3);
        activity.findViewById(R.id.comparebtn).performClick();
        assertEquals(Payment_Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutClearsProfileAndOpensLogin() throws Exception {
        dashboard activity = signIn();
        select(activity, 4);
        activity.findViewById(R.id.logout_btn).performClick();
        // The wait is needed because the dashboard finishes only after the logout reply arrives.
        waitFor(activity::isFinishing);
        assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Logout clears the stored reference.
        assertNull(new ProfileData(activity).getRefrence());

        dashboard again = signIn();
        // An unknown reference makes the backend answer failed to the logout; the app toasts an
        // error and keeps the dashboard open.
        new ProfileData(again).setRefrence("99999999");
        select(again, 4);
        again.findViewById(R.id.logout_btn).performClick();
        // Leaving tab 4 before the reply arrives checks that the failure is still reported after
        // its page is dropped.
        leaveTab(again, 2);
        waitFor(() -> "error, try again !".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!again.isFinishing());
    }
}
