/*
 * Tests the home screen under Robolectric against a local server whose replies come from the
 * per-test bodies map. It covers the bundled grid, the share and privacy links, the online grid
 * fed from the server or from the cache file, the two banner slots, the review prompt driven by
 * the static start time, and the launch path for notification URLs. A test may change bodies
 * before its first start, which creates the server once; later starts in the same test reuse it,
 * and the dispatcher reads the map on every request.
 */
package crim.rummy.poker.cardgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Request paths the app sends under the /api/ base that AppHost gives Retrofit.
     */
    static final String CARDS = "/api/getgamesv2/cards";
    static final String BANNERS = "/api/getnativeadsforcards";
    /**
     * Server keys thumb and packageName; Spades has neither type nor packageName, and {server}
     * becomes the local address when served.
     */
    private static final String GAMES = "{\"results\":["
            + "{\"name\":\"Hearts\",\"link\":\"{server}/hearts\",\"thumb\":\"{server}/h.png\",\"type\":\"game\",\"packageName\":\"p.hearts\"},"
            + "{\"name\":\"Spades\",\"link\":\"{server}/spades\",\"thumb\":\"{server}/s.png\"}]}";
    private static final String LISTING = "https://play.google.com/store/apps/details?id=crim.rummy.poker.cardgames";

    private final Map<String, String> bodies = new HashMap<>();
    private MockWebServer server;
    private Context app;

    @Before
    public void setUp() {
        app = AppHost.startLibraries();
        bodies.put(CARDS, GAMES);
        bodies.put(BANNERS, "{\"bannerList\":[]}");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private ActivityController<newHomepage> start(Intent intent) throws Exception {
        if (server == null) server = AppHost.serve(bodies);
        return Robolectric.buildActivity(newHomepage.class, intent).setup();
    }

    static File cache(Context context) {
        // Same file the app reads and writes as its cache; GameScreensTest and
        // OnlineGamesFragmentTest write it too.
        return new File(context.getExternalFilesDir("/app/"), "cards.json");
    }

    /** The cache file's text, empty while it cannot be read. */
    static String cached(Context context) {
        try {
            return newHomepage.getStringFromFile(cache(context).toString());
        } catch (Exception e) {
            // An empty string lets waitUntil conditions poll before the file exists instead of
            // throwing.
            return "";
        }
    }

    @Test
    public void homeScreenShowsTitleAndBundledGamesAndMakesTheTable() throws Exception {
        newHomepage home = start(null).get();

        assertEquals("Card Games", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView offline = home.findViewById(R.id.rv_offlinegames);
        // Four columns for the five bundled games, listed in this order.
        assertEquals(4, ((GridLayoutManager) offline.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("GinRummy", "FreeCell", "Klondike Solitaire", "Spider Solitaire", "Video Poker"),
                AppHost.tileNames(offline));
        // Opening myDB and querying sqlite_master shows the screen created the notifications table
        // during setup.
        SQLiteDatabase db = app.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        Cursor table = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='notifications'", null);
        assertTrue(table.moveToFirst());
        table.close();
        db.close();
        // A UnityMediation log line containing "banner loaded" stands for the banner ad having
        // loaded.
        assertTrue(ShadowLog.getLogsForTag("UnityMediation").stream().anyMatch(log -> log.msg.contains("banner loaded")));
    }

    @Test
    public void shareIconSharesTheAppAsText() throws Exception {
        newHomepage home = start(null).get();
        home.findViewById(R.id.shareicon).performClick();

        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://links.example/app"));
    }

    @Test
    public void privacyLinkOpensThePolicy() throws Exception {
        newHomepage home = start(null).get();
        home.findViewById(R.id.tv_privacy).performClick();

        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://links.example/privacy", view.getDataString());
    }

    @Test
    public void withoutCacheTheGamesComeFromTheServerAndAreCached() throws Exception {
        newHomepage home = start(null).get();
        RecyclerView online = home.findViewById(R.id.onlinegames_rv);
        // Two tiles means the server's games reached the grid; the cache is checked only after
        // this.
        AppHost.waitUntil(() -> online.getChildCount() == 2);

        assertEquals(Arrays.asList("Hearts", "Spades"), AppHost.tileNames(online));
        assertEquals(View.GONE, home.findViewById(R.id.progressOnline).getVisibility());
        // The cache renames keys: thumb is stored as imageurl and packageName as packagename, with
        // {server} already replaced by the real address.
        JSONArray cached = new JSONObject(cached(app)).getJSONArray("cards");
        JSONObject hearts = cached.getJSONObject(0);
        assertEquals("Hearts", hearts.getString("name"));
        assertEquals(AppHost.address(server) + "/hearts", hearts.getString("link"));
        assertEquals(AppHost.address(server) + "/h.png", hearts.getString("imageurl"));
        assertEquals("game", hearts.getString("type"));
        assertEquals("p.hearts", hearts.getString("packagename"));
        // A game that the server sends without a type is cached, and read back, as "null".
        assertEquals("null", cached.getJSONObject(1).getString("type"));
    }

    @Test
    public void withCacheTheCachedGamesShowAtOnceAndTheCacheIsRefreshed() throws Exception {
        // Old A and Old B share link l1, and Old C has link l2.
        newHomepage.writeJsonFile(cache(app), "{\"cards\":["
                + "{\"name\":\"Old A\",\"link\":\"l1\",\"imageurl\":\"i1\",\"type\":\"game\"},"
                + "{\"name\":\"Old B\",\"link\":\"l1\",\"imageurl\":\"i2\"},"
                + "{\"name\":\"Old C\",\"link\":\"l2\",\"imageurl\":\"i3\"}]}");
        newHomepage home = start(null).get();
        RecyclerView online = home.findViewById(R.id.onlinegames_rv);

        // One tile per link, the first card keeping it: Old B drops out, and the progress bar is
        // hidden without waiting on the server.
        assertEquals(Arrays.asList("Old A", "Old C"), AppHost.tileNames(online));
        assertEquals(View.GONE, home.findViewById(R.id.progressOnline).getVisibility());
        // The fetch still runs and rewrites the cache with the server's games, yet the grid keeps
        // the cached tiles.
        AppHost.waitUntil(() -> cached(app).contains("Hearts"));
        assertEquals(Arrays.asList("Old A", "Old C"), AppHost.tileNames(online));
    }

    @Test
    public void aBlankOrBrokenCacheIsFetchedAgain() throws Exception {
        // A blank file, and a cache whose second card has no link or imageurl, both make the
        // screen fetch and show the server's two games.
        String[] caches = {"\n", "{\"cards\":[{\"name\":\"A\",\"link\":\"l\",\"imageurl\":\"i\"},{\"name\":\"B\"}]}"};
        for (String broken : caches) {
            newHomepage.writeJsonFile(cache(app), broken);
            RecyclerView online = start(null).get().findViewById(R.id.onlinegames_rv);
            // More than one tile rules out showing the one complete cached card alone.
            AppHost.waitUntil(() -> online.getChildCount() > 1);

            assertEquals(Arrays.asList("Hearts", "Spades"), AppHost.tileNames(online));
        }
    }

    @Test
    public void serverErrorsLeaveTheHomeScreenWaitingOrOnItsCache() throws Exception {
        // With no bodies every path answers 404, for both the games and the banners.
        bodies.clear();
        newHomepage home = start(null).get();
        // Two requests are the games and the banners; settle then gives their failed answers time
        // to reach the main thread.
        AppHost.waitUntil(() -> server.getRequestCount() == 2);
        AppHost.settle();
        // No games arrived, so the progress bar stays.
        assertEquals(View.VISIBLE, home.findViewById(R.id.progressOnline).getVisibility());

        // A second home screen, with a cache, brings the count to four; the failed fetch leaves
        // the cached text in place.
        newHomepage.writeJsonFile(cache(app), "{\"cards\":[{\"name\":\"Old A\",\"link\":\"l\",\"imageurl\":\"i\"}]}");
        start(null);
        AppHost.waitUntil(() -> server.getRequestCount() == 4);
        AppHost.settle();
        assertTrue(cached(app).contains("Old A"));
    }

    private static void tap(View view, long millis) {
        // Down at 5000 and up millis later: in the taps below, 100 and 80 ms open the banner's
        // link and 101 ms opens nothing.
        view.dispatchTouchEvent(MotionEvent.obtain(5000, 5000, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(5000, 5000 + millis, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void twoBannersFillBothSlotsAndAQuickTapOpensTheLink() throws Exception {
        // Each banner's small thumb is loaded in its slot; thumbBig is not what the WebViews show.
        bodies.put(BANNERS, "{\"bannerList\":["
                + "{\"link\":\"{server}/one\",\"thumb\":\"{server}/one.html\",\"thumbBig\":\"{server}/one-big.html\"},"
                + "{\"link\":\"{server}/two\",\"thumb\":\"{server}/two.html\",\"thumbBig\":\"{server}/two-big.html\"}]}");
        newHomepage home = start(null).get();
        // Waits on the second slot, which becomes visible with the second banner.
        AppHost.waitUntil(() -> home.findViewById(R.id.wvcardad2).getVisibility() == View.VISIBLE);
        String address = AppHost.address(server);

        assertEquals(View.VISIBLE, home.findViewById(R.id.wvcardad1).getVisibility());
        WebView first = home.findViewById(R.id.wvad1);
        WebView second = home.findViewById(R.id.wvad2);
        assertEquals(address + "/one.html", shadowOf(first).getLastLoadedUrl());
        assertEquals(address + "/two.html", shadowOf(second).getLastLoadedUrl());
        tap(first, 100);
        // A quick tap starts an activity whose data is the banner's link, not its thumb page.
        assertEquals(address + "/one", shadowOf(home).getNextStartedActivity().getDataString());
        tap(second, 80);
        assertEquals(address + "/two", shadowOf(home).getNextStartedActivity().getDataString());
        tap(second, 101);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aSingleBannerLeavesTheSecondSlotHidden() throws Exception {
        // One banner, without thumbBig, fills the first slot only.
        bodies.put(BANNERS, "{\"bannerList\":[{\"link\":\"{server}/one\",\"thumb\":\"{server}/one.html\"}]}");
        newHomepage home = start(null).get();
        AppHost.waitUntil(() -> home.findViewById(R.id.wvcardad1).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, home.findViewById(R.id.wvcardad2).getVisibility());
    }

    /** Resumes the home screen as if it had started the given seconds ago. */
    private static void resumeAfter(ActivityController<newHomepage> controller, long seconds) throws Exception {
        // Pausing then resuming runs the screen's resume check against the start time just set.
        AppHost.setStartSecondsAgo(seconds);
        controller.pause().resume();
    }

    @Test
    public void reviewPromptComesAfterMoreThan300Seconds() throws Exception {
        ActivityController<newHomepage> controller = start(null);
        // Traced: at 300 seconds no dialog exists, at 301 the prompt shows, so it needs strictly
        // more than 300.
        resumeAfter(controller, 300);
        assertNull(ShadowDialog.getLatestDialog());

        resumeAfter(controller, 301);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aStoredReviewEndsThePromptingAfterARestart() throws Exception {
        // A stored reviews value of 1 before start keeps the prompt away even past 300 seconds.
        app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putInt("reviews", 1).commit();
        resumeAfter(start(null), 301);

        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void lowStarsStoreTheReviewAndEndThePrompting() throws Exception {
        ActivityController<newHomepage> controller = start(null);
        newHomepage home = controller.get();
        int[] stars = {R.id.star1, R.id.star2, R.id.star3};
        for (int star : stars) {
            // Each star starts from no stored review and reviewstatus 0, so every pass shows a new
            // prompt.
            app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().clear().commit();
            newHomepage.reviewstatus = 0;
            home.reviewNow();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.findViewById(star).performClick();

            // One to three stars close the dialog, store reviews 1 and set reviewstatus 1, but
            // open nothing.
            assertFalse(dialog.isShowing());
            assertEquals(1, app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getInt("reviews", 0));
            assertEquals(1, (int) newHomepage.reviewstatus);
            assertNull(shadowOf(home).getNextStartedActivity());
        }
        resumeAfter(controller, 301);
        // The latest dialog is still the dismissed one, so no new prompt showed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void highStarsAlsoOpenTheStoreListing() throws Exception {
        newHomepage home = start(null).get();
        int[] stars = {R.id.star4, R.id.star5};
        for (int star : stars) {
            newHomepage.reviewstatus = 0;
            home.reviewNow();
            // Four or five stars set reviewstatus 1, show a toast and open the app's store
            // listing.
            ShadowDialog.getLatestDialog().findViewById(star).performClick();

            assertEquals(1, (int) newHomepage.reviewstatus);
            assertEquals("Please review us on Google Play", ShadowToast.getTextOfLatestToast());
            Intent listing = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, listing.getAction());
            assertEquals(LISTING, listing.getDataString());
        }
    }

    @Test
    public void aPromptDismissedWithoutAStarComesBack() throws Exception {
        ActivityController<newHomepage> controller = start(null);
        resumeAfter(controller, 301);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        first.dismiss();
        // Idling runs the dismissal's queued work before reviewstatus is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, (int) newHomepage.reviewstatus);
        resumeAfter(controller, 301);
        // A new dialog, not the old one reshown, comes back since dismissal left reviewstatus at
        // 0.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private List<Intent> getItBroadcasts() {
        // Keeps only broadcasts with action getIt.
        List<Intent> sent = shadowOf((android.app.Application) app).getBroadcastIntents();
        sent.removeIf(intent -> !"getIt".equals(intent.getAction()));
        return sent;
    }

    @Test
    public void launchFromANotificationHandsTheUrlToTheReceiver() throws Exception {
        // The playstoreurl extra, as a notification launch would pass it.
        start(new Intent(app, newHomepage.class).putExtra("playstoreurl", "https://store.example/a"));

        List<Intent> sent = getItBroadcasts();
        assertEquals(1, sent.size());
        // Exactly one getIt broadcast, addressed to FireBaseMessageReceiver and carrying the same
        // URL.
        assertEquals(FireBaseMessageReceiver.class.getName(), sent.get(0).getComponent().getClassName());
        assertEquals("https://store.example/a", sent.get(0).getStringExtra("playstoreurl"));
    }

    @Test
    public void launchForAUrlAlreadyClickedSendsNothing() throws Exception {
        // The first start creates the notifications table, which the insert needs.
        start(null);
        SQLiteDatabase db = app.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        // The URL is stored as clicked, so the second launch with it sends no broadcast.
        db.execSQL("INSERT INTO notifications(url,clicked,never) VALUES(?,?,?)", new Object[]{"https://store.example/a", 1, 0});
        db.close();
        start(new Intent(app, newHomepage.class).putExtra("playstoreurl", "https://store.example/a"));

        assertTrue(getItBroadcasts().isEmpty());
    }
}
