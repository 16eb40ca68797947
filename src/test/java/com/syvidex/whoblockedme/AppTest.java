/*
 * Drives the app under Robolectric as a user would. Each test builds MainActivity over profile and
 * friend rows written to Site.DATA, then taps drawer rows, buttons and menu items and replays the
 * web login's page events by hand. It checks titles, dialogs, toasts, list rows, database counts,
 * alarms and notifications. Main-looper work is flushed with idle, and later results are awaited
 * with Site.until. Helpers read whichever dialog or list is latest, so the order of steps inside a
 * test matters.
 */
package com.syvidex.whoblockedme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.dbhelper.DatabaseAdapter;
import com.caldanor.dbhelper.DbValueGetter;
import com.caldanor.loggin.WebSession;
import com.caldanor.shownotification.NotificationReceiver;
import com.caldanor.shownotification.NotificationService;
import com.caldanor.whoblockedme.R;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the app does, each started from MainActivity, against the site stand-in serving data written here. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Profile line, uid then name, which site writes first every time; login stores this name as
     * the user name.
     */
    static final String ME = "1000|Robin Hale";
    /**
     * Friend rows are uid, name and two yes/no flags; from these six, login finds five friends,
     * leaving out 1006, whose first flag is no.
     */
    static final String[] FRIENDS = {"1001|Anna Bell|yes|no", "1002|Carlos Diaz|yes|no", "1003|Joanna Pike|yes|no",
            "1004|Lee Wong|yes|no", "1005|Mara Stone|yes|no", "1006|Tom Reed|no|no"};

    /**
     * Reassigned when a test builds a new MainActivity, so the helpers act on the newest one.
     */
    MainActivity activity;

    /**
     * Data is written and Site reset before MainActivity is built, so whatever the app fetches
     * sees this test's rows; idle then runs what setup posted.
     */
    @Before
    public void startApp() throws Exception {
        site(FRIENDS);
        Site.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * Overwrites the file with the profile line followed by the given rows in order; tests call it
     * again midway to change what the next fetch returns.
     */
    static void site(String... people) throws Exception {
        List<String> lines = new ArrayList<>(Arrays.asList(people));
        lines.add(0, ME);
        Files.write(Site.DATA, lines);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a drawer row and flushes the looper. From the titles asserted below, 1 opens All
     * Friends, 2 Blocked Me, 3 Unfriended Me, 4 Recent Activity and 5 Check Now.
     */
    void pick(int position) {
        shadowOf((ListView) activity.findViewById(R.id.drawerList)).performItemClick(position);
        idle();
    }

    String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /** Plays the web login's page events: the login page, then the profile page it leads to. */
    void webLogin() {
        WebView web = ((WebSession) activity.getApplication()).getWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, Site.URL + "/login.php?next=me");
        // The login page's finish must leave a dialog showing before the profile page's start and
        // finish are played.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client.onPageStarted(web, Site.URL + "/me?refsrc=login", null);
        client.onPageFinished(web, Site.URL + "/me?refsrc=login");
    }

    void login() throws Exception {
        activity.findViewById(R.id.loggin_button).performClick();
        webLogin();
        // The result arrives later, so the test waits for the latest dialog's title to report
        // friends found rather than idling once.
        Site.until(() -> dialogTitle().contains("friends found"));
    }

    /** A friends page holding these rows, each a name with its link after a bar, or a name alone. */
    static String friendsPage(String... rows) {
        // Rows go in the second div after the h3 inside friends_center_main: an img whose alt is
        // the name, plus an anchor only when a link follows the bar, so "A|/x" gives both and "A"
        // the image alone.
        StringBuilder html = new StringBuilder("<html><body><div id=\"friends_center_main\"><h3>Friends</h3><div></div><div>");
        for (String row : rows) {
            // The bar is escaped because split takes a regular expression, in which a bare bar
            // matches the empty string.
            String[] f = row.split("\\|");
            html.append("<div><img src=\"").append(Site.URL).append("/pic/0.png\" alt=\"").append(f[0]).append("\">")
                    .append(f.length > 1 ? "<a href=\"" + f[1] + "\">" + f[0] + "</a>" : "").append("</div>");
        }
        return html.append("</div></div></body></html>").toString();
    }

    /**
     * Served at 200 in place of a friends page, this page holds no friends list, and the app
     * reports a failed connection.
     */
    static final String LOGIN_PAGE = "<html><head><title>Log in</title></head><body><form action=\"/login.php\"></form></body></html>";
    static final String ERROR_PAGE = "<html><head><title>Error</title></head><body>Sorry, something went wrong.</body></html>";

    /** Waits for the connection-failure message, checks that no other dialog is left open, and closes it. */
    static void connectionFailed() throws InterruptedException {
        Site.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "The connection failed. Try again."
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Every dialog shown so far must be open exactly when it is this message, so any other
            // dialog left open fails the test.
            assertEquals(dialog == message, dialog.isShowing());
        }
        message.dismiss();
    }

    static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Empty before any alert dialog exists, so a waiting condition can call contains on it
        // before the dialog appears.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getTitle());
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The list's rows as shown: a section header as "# text", a friend as its name. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built with no view to reuse, so rows off screen are read too.
            View row = adapter.getView(i, null, list);
            TextView name = row.findViewById(R.id.friendsname);
            // A row with a friendsname view is a friend or sentence row; any other is read as a
            // section header from textItem.
            rows.add(name != null ? name.getText().toString() : "# " + ((TextView) row.findViewById(R.id.textItem)).getText());
        }
        return rows;
    }

    ListView list(int id) {
        return (ListView) activity.findViewById(id);
    }

    android.support.v7.widget.Toolbar toolbar() {
        return (android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar);
    }

    /** Stores activity rows without pictures: with native graphics, one still decoding when the JVM exits aborts it. */
    void activityRows(String... rows) {
        DatabaseAdapter db = new DatabaseAdapter(activity).open();
        for (String row : rows) {
            String[] f = row.split("\\|");
            // A row reads uid|name|type|date; the call gets name, uid, an empty picture, type and
            // date, in that order.
            db.insertRowtypenew(f[1], f[0], "", f[2], f[3]);
        }
        db.close();
    }

    @Test
    public void startShowsTheLoginScreenWithDrawerAndAd() {
        assertEquals("Login", title());
        TextView toolbarTitle = null;
        // The title is taken from the toolbar's last TextView child.
        for (int i = 0; i < toolbar().getChildCount(); i++) {
            if (toolbar().getChildAt(i) instanceof TextView) {
                toolbarTitle = (TextView) toolbar().getChildAt(i);
            }
        }
        assertEquals("Login", toolbarTitle.getText().toString());
        assertEquals(Typeface.createFromAsset(activity.getAssets(), "fonts/AvenirNext-Regular.ttf"), toolbarTitle.getTypeface());
        assertEquals("User Name", ((TextView) activity.findViewById(R.id.username)).getText().toString());
        assertTrue(((android.widget.ImageView) activity.findViewById(R.id.userimage)).getDrawable() != null);
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        assertEquals(6, list(R.id.drawerList).getCount());
        View login = activity.findViewById(R.id.loggin_button);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals("Login", ((TextView) login).getText().toString().trim());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.check_button).getVisibility());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("User Name", ((TextView) activity.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void loginReadsTheProfileAndStoresEveryFriendPage() throws Exception {
        login();
        assertEquals("Hurray , 5 friends found", dialogTitle());
        assertEquals("Robin Hale", activity.getSharedPreferences("LOGIN_STATE", 0).getString("username", null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.check_button).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loggin_button).getVisibility());
        DatabaseAdapter db = new DatabaseAdapter(activity).open();
        // All five friends are stored under type A.
        assertEquals(5, db.getFriendsType("A").getCount());
        db.close();
        activity.findViewById(R.id.check_button).performClick();
        // Building MainActivity from the intent the Check button started shows it opens Check Now
        // with the stored name.
        activity = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Check Now", title());
        assertEquals("Robin Hale", ((TextView) activity.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void loginReportsAProfileOrFriendsPageItCannotReadAndSkipsRowsWithoutAnId() throws Exception {
        // A profile page the app can't read makes login report a failed connection.
        Site.serve("/me", 200, "<html><head><title>Robin Hale</title></head><body><strong>Robin Hale</strong></body></html>");
        activity.findViewById(R.id.loggin_button).performClick();
        webLogin();
        connectionFailed();
        // The reset restores the profile page; the next failure comes from a login page served in
        // place of the friends list.
        Site.reset();
        Site.serve("/friends/center/friends", 200, LOGIN_PAGE);
        webLogin();
        connectionFailed();
        // The two rows with a uid link count, with or without a trailing redirect parameter; the
        // name-only row is skipped, giving 2.
        Site.serve("/friends/center/friends", 200, friendsPage("Anna Bell|/friends/hovercard/mbasic/?uid=1001&redirect=1",
                "Carlos Diaz|/friends/hovercard/mbasic/?uid=1002", "Joanna Pike"));
        // Logging out through the confirm dialog brings the Login button back for the last login.
        toolbar().getMenu().performIdentifierAction(R.id.logout, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        login();
        assertEquals("Hurray , 2 friends found", dialogTitle());
    }

    @Test
    public void logoutEmptiesTheTablesAndBringsLoginBack() throws Exception {
        login();
        // A stored blocked row makes the zero blocked count after logout show that the activity
        // table was emptied too.
        activityRows("1007|Una Frost|B|1 Dec 2026 10:00 AM");
        toolbar().getMenu().performIdentifierAction(R.id.logout, 0);
        assertEquals("Logout", dialogTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        DbValueGetter counts = new DbValueGetter(activity);
        assertEquals(0, (int) counts.totalFriendCount());
        assertEquals(0, (int) counts.blockedFrienCount());
        assertEquals(false, activity.getSharedPreferences("LOGIN_STATE", 0).getBoolean("loginstate", true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loggin_button).getVisibility());
    }

    @Test
    public void allFriendsListsStoredFriendsAndFiltersThemByName() throws Exception {
        pick(1);
        assertEquals("Login", title());
        // Before any login, All Friends keeps the Login screen and explains why in a toast.
        assertEquals("No friends stored yet: log in first", ShadowToast.getTextOfLatestToast());
        login();
        pick(1);
        assertEquals("All Friends", title());
        assertEquals(Arrays.asList("Anna Bell", "Carlos Diaz", "Joanna Pike", "Lee Wong", "Mara Stone"), rows(list(R.id.mytaglist)));
        SearchView search = (SearchView) toolbar().getMenu().findItem(R.id.action_search).getActionView();
        // The upper-case query matches the two names containing ann in any case, so filtering
        // ignores case and matches inside names.
        search.setQuery("ANN", false);
        assertEquals(Arrays.asList("Anna Bell", "Joanna Pike"), rows(list(R.id.mytaglist)));
        search.setQuery("", false);
        assertEquals(5, list(R.id.mytaglist).getCount());
    }

    /** Opens All Friends while logged out, so that it logs in and fetches the list. */
    void allFriendsAfterALogin() {
        // commit writes the flag at once, so the next drawer pick finds the user logged out.
        activity.getSharedPreferences("LOGIN_STATE", 0).edit().putBoolean("loginstate", false).commit();
        pick(1);
        webLogin();
    }

    @Test
    public void allFriendsFetchReportsAPageItCannotReadAndSkipsRowsWithoutAnId() throws Exception {
        DatabaseAdapter db = new DatabaseAdapter(activity).open();
        db.insertRow("Anna Bell", "1001", Site.URL + "/pic/1001.png", "A");
        db.close();
        // A 500 error, then a login page in place of the friends list, must each end in the
        // failure message.
        Site.serve("/friends/center/friends", 500, ERROR_PAGE);
        allFriendsAfterALogin();
        connectionFailed();
        Site.serve("/friends/center/friends", 200, LOGIN_PAGE);
        allFriendsAfterALogin();
        connectionFailed();
        Site.serve("/friends/center/friends", 200, friendsPage("Carlos Diaz|/friends/hovercard/mbasic/?uid=1002",
                "Joanna Pike", "Anna Bell|/friends/hovercard/mbasic/?uid=1001&redirect=1"));
        allFriendsAfterALogin();
        Site.until(() -> list(R.id.mytaglist).getAdapter() != null);
        // Only the two rows with a uid link are listed; the name-only row is dropped.
        assertEquals(Arrays.asList("Anna Bell", "Carlos Diaz"), rows(list(R.id.mytaglist)));
    }

    @Test
    public void checkNowFindsNewUnfriendedAndBlockedFriends() throws Exception {
        login();
        site("1001|Anna Bell|yes|no", "1002|Carlos Diaz|no|no", "1003|Joanna Pike|yes|yes",
                "1004|Lee Wong|no|no", "1005|Mara Stone|yes|no", "1006|Tom Reed|yes|no");
        // Against the five stored: 1002 is no longer a friend, 1003 has its second flag set, 1004
        // is gone and its profile answers Page Not Found, and 1006 has become a friend.
        Site.serve("/1004", 200, "<html><head><title>Page Not Found</title></head><body></body></html>");
        pick(5);
        assertEquals("Check Now", title());
        Site.until(() -> list(R.id.pinnedListView).getAdapter() != null);
        assertEquals(Arrays.asList("# New Friends", "Tom Reed", "# Who Deleted Me", "Carlos Diaz", "# Who Blocked Me",
                "Joanna Pike", "Lee Wong"), rows(list(R.id.pinnedListView)));
        assertTrue(ShadowToast.showedToast("Found new friend Tom Reed"));
        DbValueGetter counts = new DbValueGetter(activity);
        // Stored friends become 5 − 3 + 1 = 3, with unfriend count 1 and blocked count 2, since a
        // vanished profile counts as a block.
        assertEquals(3, (int) counts.totalFriendCount());
        assertEquals(1, (int) counts.unFriendCount());
        assertEquals(2, (int) counts.blockedFrienCount());
    }

    @Test
    public void checkNowReportsAPageItCannotReadAndSkipsRowsWithoutAnId() throws Exception {
        login();
        // The login result dialog is closed first, since connectionFailed fails while any other
        // dialog stays open.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        Site.serve("/friends/center/friends", 500, ERROR_PAGE);
        pick(5);
        connectionFailed();
        Site.serve("/friends/center/friends", 200, LOGIN_PAGE);
        pick(5);
        connectionFailed();
        assertNull(list(R.id.pinnedListView).getAdapter());
        String hovercard = "|/friends/hovercard/mbasic/?uid=";
        // Five linked rows match the five stored friends and the sixth has no link, so each
        // section comes back empty.
        Site.serve("/friends/center/friends", 200, friendsPage("Anna Bell" + hovercard + "1001&redirect=1", "Carlos Diaz"
                + hovercard + "1002", "Joanna Pike" + hovercard + "1003&redirect=1", "Lee Wong" + hovercard + "1004&redirect=1",
                "Mara Stone" + hovercard + "1005&redirect=1", "Tom Reed"));
        pick(5);
        Site.until(() -> list(R.id.pinnedListView).getAdapter() != null);
        assertEquals(Arrays.asList("# New Friends", "# Who Deleted Me", "# Who Blocked Me"), rows(list(R.id.pinnedListView)));
        Site.reset();
        site("1001|Anna Bell|yes|no", "1002|Carlos Diaz|no|no", "1003|Joanna Pike|yes|no", "1004|Lee Wong|yes|no",
                "1005|Mara Stone|yes|no");
        // 1002 is no longer a friend, but its profile answers 500, so the check fails and leaves
        // the shown list and the five stored friends as they were.
        Site.serve("/1002", 500, ERROR_PAGE);
        pick(5);
        connectionFailed();
        assertEquals(Arrays.asList("# New Friends", "# Who Deleted Me", "# Who Blocked Me"), rows(list(R.id.pinnedListView)));
        assertEquals(5, (int) new DbValueGetter(activity).totalFriendCount());
    }

    @Test
    public void leavingCheckNowWhileItLoadsLeavesTheAppRunning() throws Exception {
        login();
        shadowOf((ListView) activity.findViewById(R.id.drawerList)).performItemClick(5);
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment checkNow = activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
        // Check Now is left for Recent Activity without idling, so its requests are still pending.
        shadowOf((ListView) activity.findViewById(R.id.drawerList)).performItemClick(4);
        activity.getSupportFragmentManager().executePendingTransactions();
        // The fragment's private client field is read by reflection to reach its request thread
        // pool.
        Field client = checkNow.getClass().getDeclaredField("client");
        client.setAccessible(true);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(checkNow)).getThreadPool();
        // Waits until every submitted request has completed and the looper is idle, so late
        // responses reach a fragment already left; the screen must still be Recent Activity.
        Site.until(() -> requests.getTaskCount() == requests.getCompletedTaskCount() && shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals("Recent Activity", title());
    }

    @Test
    public void checkNowAgainReportsOnlyWhatChangedSinceTheLastCheck() throws Exception {
        login();
        pick(5);
        Site.until(() -> list(R.id.pinnedListView).getAdapter() != null);
        assertEquals(Arrays.asList("# New Friends", "# Who Deleted Me", "# Who Blocked Me"), rows(list(R.id.pinnedListView)));
        // Only 1004 changes to no, and its profile still loads, so it is listed as deleted, and
        // nothing from the first check is repeated.
        site("1001|Anna Bell|yes|no", "1002|Carlos Diaz|yes|no", "1003|Joanna Pike|yes|no", "1004|Lee Wong|no|no",
                "1005|Mara Stone|yes|no");
        pick(5);
        Site.until(() -> list(R.id.pinnedListView).getAdapter() != null);
        assertEquals(Arrays.asList("# New Friends", "# Who Deleted Me", "Lee Wong", "# Who Blocked Me"),
                rows(list(R.id.pinnedListView)));
    }

    @Test
    public void checkNowLogsInFirstAndTakesAVanishedProfileForABlock() throws Exception {
        // Stored while logged out: 1001, which the site has, and 1009, which it lacks.
        DatabaseAdapter db = new DatabaseAdapter(activity).open();
        db.insertRow("Anna Bell", "1001", Site.URL + "/pic/1001.png", "A");
        db.insertRow("Gone Person", "1009", Site.URL + "/pic/1009.png", "A");
        db.close();
        pick(5);
        // Check Now finds the user logged out and runs the web login first.
        webLogin();
        Site.until(() -> list(R.id.pinnedListView).getAdapter() != null);
        // 1002 to 1005 are new, and 1009, missing from the list and the site, is listed as
        // blocked.
        assertEquals(Arrays.asList("# New Friends", "Carlos Diaz", "Joanna Pike", "Lee Wong", "Mara Stone",
                "# Who Deleted Me", "# Who Blocked Me", "Gone Person"), rows(list(R.id.pinnedListView)));
    }

    /** Opens a list of the activity table: first empty, then with one blocked and one unfriended row. */
    void activityList(int position, String title, String shown) {
        pick(position);
        assertEquals(title, title());
        assertEquals("No friends found", ((TextView) activity.findViewById(R.id.no_data)).getText().toString());
        // One row of type B and one of type U; each list shows only its own type.
        activityRows("1007|Una Frost|B|1 Dec 2026 10:00 AM", "1002|Carlos Diaz|U|1 Dec 2026 10:00 AM");
        pick(position);
        assertEquals(Arrays.asList(shown), rows(list(R.id.mytaglist)));
    }

    @Test
    public void blockedListsTheBlockedActivityRows() {
        activityList(2, "Blocked Me", "Una Frost");
    }

    @Test
    public void unfriendedListsTheUnfriendActivityRows() {
        activityList(3, "Unfriended Me", "Carlos Diaz");
    }

    @Test
    public void recentShowsColouredSentencesInSectionsByDate() {
        // Two rows share one date string and the third has another, giving two sections headed by
        // those strings; types N, B and U pick the wording.
        activityRows("1006|Tom Reed|N|2 Dec 2026 10:00 AM", "1002|Carlos Diaz|U|1 Dec 2026 09:00 AM",
                "1007|Una Frost|B|2 Dec 2026 10:00 AM");
        pick(4);
        assertEquals("Recent Activity", title());
        List<String> rows = rows(list(R.id.pinnedListView));
        assertEquals(Arrays.asList("# 2 Dec 2026 10:00 AM", "You became friend with Tom Reed", "Una Frost blocked you",
                "# 1 Dec 2026 09:00 AM", "Carlos Diaz unfriended you"), rows);
        View row = list(R.id.pinnedListView).getAdapter().getView(1, null, list(R.id.pinnedListView));
        Spanned sentence = (Spanned) ((TextView) row.findViewById(R.id.friendsname)).getText();
        // The first three characters of the first sentence carry a colour span with the expected
        // colour.
        assertEquals(0xff2f91ec, sentence.getSpans(0, 3, ForegroundColorSpan.class)[0].getForegroundColor());
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment recent = fragments.findFragmentById(R.id.container_body);
        // Detaching and reattaching the fragment rebuilds its view, and the rows must come back
        // the same.
        fragments.beginTransaction().detach(recent).commitNow();
        fragments.beginTransaction().attach(recent).commitNow();
        assertEquals(rows, rows(list(R.id.pinnedListView)));
    }

    @Test
    public void anUpgradeRecreatesBothTables() {
        activityRows("1007|Una Frost|B|1 Dec 2026 10:00 AM");
        DatabaseAdapter db = new DatabaseAdapter(activity);
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        db.close();
        assertEquals(0, (int) new DbValueGetter(activity).blockedFrienCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recentKeepsTheTopSectionsHeaderPinnedWhileScrolling() {
        // One N row and twenty U rows on another date give position 0 a header, 1 a friend, 2 a
        // header and 3 to 22 friends.
        String[] rows = new String[21];
        rows[0] = "1006|Tom Reed|N|2 Dec 2026 10:00 AM";
        for (int i = 1; i < rows.length; i++) {
            rows[i] = (1100 + i) + "|Friend " + i + "|U|1 Dec 2026 09:00 AM";
        }
        activityRows(rows);
        pick(4);
        ListView list = list(R.id.pinnedListView);
        // Position 6 is inside the second section and row 7 is no header, so the pinned header is
        // drawn unshifted.
        list.setSelection(6);
        idle();
        Bitmap screen = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(screen));
        // A pixel near the top-left corner must have the expected header colour, showing the
        // header drawn over the scrolled rows.
        assertEquals(0xffe0e0e0, screen.getPixel(2, 2));
    }

    @Test
    public void weeklyReminderNotifiesAndOpensCheckNow() throws Exception {
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 604800000 ms is 7 × 24 × 60 × 60 × 1000, one week.
        assertEquals(604800000L, alarm.interval);
        // Sending the alarm's PendingIntent fires it by hand; the notification it leads to is read
        // under id 1.
        alarm.operation.send();
        idle();
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals("Check Now", title());
    }

    @Test
    public void notificationServicePostsANotificationThatOpensTheApp() {
        // Creating the service posts notification 0; its content intent is given to
        // NotificationReceiver, which must start MainActivity and finish.
        Robolectric.buildService(NotificationService.class).create();
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        NotificationReceiver receiver = Robolectric.buildActivity(NotificationReceiver.class, open).create().get();
        assertEquals(MainActivity.class.getName(), shadowOf(receiver).getNextStartedActivity().getComponent().getClassName());
        assertTrue(receiver.isFinishing());
    }

    @Test
    public void offlineDrawerPicksAndLoginShowTheInternetError() {
        // A null active network makes the device look offline.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        pick(2);
        assertEquals("Login", title());
        assertEquals("No internet connection. Connect and try again.", dialogMessage());
        // Clearing recorded dialogs makes the next dialogMessage read the one that the Login
        // button shows.
        ShadowDialog.reset();
        activity.findViewById(R.id.loggin_button).performClick();
        assertEquals("No internet connection. Connect and try again.", dialogMessage());
        assertNull(shadowOf(((WebSession) activity.getApplication()).getWebView()).getLastLoadedUrl());
    }

    @Test
    public void backShowsTheRateDialog() {
        // Back shows a rating dialog whose positive button must open the app's store page by
        // package name.
        activity.onBackPressed();
        assertEquals("Friends Check", dialogTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.caldanor.whoblockedme",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
