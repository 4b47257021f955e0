/*
 * Checks where the game tiles lead: a test taps a home-screen tile, reads the intent it started,
 * and where needed builds the started activity from that intent. setUp resets the static review
 * status and points both services at a server that answers with empty lists, so online tiles come
 * only from a cache file a test writes first. Leaving a game is judged by counting interstitial
 * log lines.
 */
package crim.rummy.poker.cardgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcel;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private Context app;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        app = AppHost.startLibraries();
        // Both services point at this server before any activity is built, so the home screen's
        // fetches are answered instead of failing.
        server = AppHost.serveEmptyLists();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void eachBundledTileOpensItsPageInLandscape() throws Exception {
        newHomepage home = Robolectric.buildActivity(newHomepage.class).setup().get();
        RecyclerView offline = home.findViewById(R.id.rv_offlinegames);
        // Tile i starts GameWebview with id i and loads asset folder game(i+1): tile 0 gives
        // game1, tile 4 gives game5.
        for (int i = 0; i < 5; i++) {
            offline.getChildAt(i).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(GameWebview.class.getName(), intent.getComponent().getClassName());
            assertEquals(i, intent.getIntExtra("id", -1));

            GameWebview game = Robolectric.buildActivity(GameWebview.class, intent).setup().get();
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
            WebView page = game.findViewById(R.id.webview);
            assertTrue(page.getSettings().getJavaScriptEnabled());
            String url = shadowOf(page).getLastLoadedUrl();
            assertTrue(url, url.startsWith("file:///android_asset/game" + (i + 1) + "/"));
            // Opening the asset path cut from the URL throws if the page is not bundled.
            game.getAssets().open(url.substring("file:///android_asset/".length())).close();
        }
    }

    /** Leaves a game as if the home screen started the given seconds ago; tells whether the ad showed. */
    private static boolean leaveGame(long secondsAgo) throws Exception {
        GameWebview game = Robolectric.buildActivity(GameWebview.class, new Intent().putExtra("id", 0)).setup().get();
        int shown = interstitialsShown();
        // The start is set after setup, just before the back press, so the game's elapsed time
        // works out to secondsAgo.
        AppHost.setStartSecondsAgo(secondsAgo);
        game.onBackPressed();
        assertTrue(game.isFinishing());
        return interstitialsShown() > shown;
    }

    private static int interstitialsShown() {
        // The log grows within a test, so callers compare counts taken before and after.
        return (int) ShadowLog.getLogsForTag("UnityMediation").stream().filter(log -> log.msg.contains("showed")).count();
    }

    @Test
    public void leavingAGameShowsTheInterstitialEarlyOrOnceReviewed() throws Exception {
        // Traced: 299 seconds shows the ad, 301 does not while reviewstatus is 0, and 301 shows it
        // once reviewstatus is 1.
        assertTrue(leaveGame(299));
        assertEquals(false, leaveGame(301));
        newHomepage.reviewstatus = 1;
        assertTrue(leaveGame(301));
    }

    /**
     * Cards in the cache's keys, one per tap path: tiles 0 to 2 have a game type, a "null" type
     * and no type, 3 is an installed app, 4 an app not installed, 5 a website; distinct links keep
     * all six tiles in order.
     */
    private static final String CACHE = "{\"cards\":["
            + "{\"name\":\"Game\",\"link\":\"https://g.example/game\",\"imageurl\":\"\",\"type\":\"game\",\"packagename\":\"p.game\"},"
            + "{\"name\":\"Null\",\"link\":\"https://g.example/null\",\"imageurl\":\"\",\"type\":\"null\"},"
            + "{\"name\":\"None\",\"link\":\"https://g.example/none\",\"imageurl\":\"\"},"
            + "{\"name\":\"Installed\",\"link\":\"https://g.example/in\",\"imageurl\":\"in.png\",\"type\":\"app\",\"packagename\":\"example.installed\"},"
            + "{\"name\":\"Missing\",\"link\":\"https://g.example/mi\",\"imageurl\":\"\",\"type\":\"app\",\"packagename\":\"example.missing\"},"
            + "{\"name\":\"Site\",\"link\":\"https://site.example/\",\"imageurl\":\"\",\"type\":\"website\"}]}";

    private newHomepage homeWithCachedTiles() {
        // The cache must exist before setup so the online grid fills from it during creation.
        newHomepage.writeJsonFile(HomeScreenTest.cache(app), CACHE);
        return Robolectric.buildActivity(newHomepage.class).setup().get();
    }

    private static Intent tap(newHomepage home, int tile) {
        ((RecyclerView) home.findViewById(R.id.onlinegames_rv)).getChildAt(tile).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void gameTilesOpenTheOnlineGameScreenWithTheCardList() throws Exception {
        newHomepage home = homeWithCachedTiles();
        String[] names = {"Game", "Null", "None"};
        Intent intent = null;
        // All three non-app types open OnlineGameView with the name, the link and the empty image
        // URL.
        for (int tile = 0; tile < 3; tile++) {
            intent = tap(home, tile);
            assertEquals(OnlineGameView.class.getName(), intent.getComponent().getClassName());
            assertEquals(names[tile], intent.getStringExtra("GAME_NAME"));
            assertEquals("https://g.example/" + names[tile].toLowerCase(), intent.getStringExtra("WEB_LINK"));
            assertEquals("", intent.getStringExtra("IMAGE_URL"));
        }
        // A Parcel round trip makes the card list pass through CardBox's own write and read code
        // before the field checks.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Unparcelling the extras needs a class loader that can find CardBox.
        copy.setExtrasClassLoader(CardBox.class.getClassLoader());
        ArrayList<CardBox> cards = copy.getParcelableArrayListExtra(RecycleViewAdapter.PARCEL);
        assertEquals(6, cards.size());
        CardBox installed = cards.get(3);
        assertEquals("Installed", installed.getName());
        assertEquals("https://g.example/in", installed.getLink());
        assertEquals("in.png", installed.getThumb());
        assertEquals("app", installed.getType());
        assertEquals("example.installed", installed.getPackageName());
    }

    private static ResolveInfo activity(String packageName) {
        // Enough for the shadow package manager to resolve an intent to <package>.Main.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    @Test
    public void appTilesLaunchTheAppOrItsStorePage() throws Exception {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Only example.installed exists, with a launcher activity; example.missing stays unknown.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "example.installed";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = "example.installed";
        packages.installPackage(installed);
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("example.installed"), activity("example.installed"));
        newHomepage home = homeWithCachedTiles();

        assertEquals("example.installed", tap(home, 3).getComponent().getPackageName());
        assertEquals("market://details?id=example.missing", tap(home, 4).getDataString());
        // With nothing to handle market:// links, the https store page opens instead.
        shadowOf((Application) app).checkActivities(true);
        // Only the https page gets a resolver, so the market intent now fails and the fallback is
        // recorded.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE + "example.missing")),
                activity("browser.example"));
        assertEquals(STORE + "example.missing", tap(home, 4).getDataString());
    }

    @Test
    public void websiteTilesOpenInChromeOrElseAnyBrowser() throws Exception {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        Uri site = Uri.parse("https://site.example/");
        // With checking on, unresolvable intents fail to start; at first only a generic browser
        // handles the site.
        shadowOf((Application) app).checkActivities(true);
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, site), activity("browser.example"));
        newHomepage home = homeWithCachedTiles();

        // Chrome is not resolvable yet, so the tap falls back to a VIEW intent with no package.
        Intent anyBrowser = tap(home, 5);
        assertEquals(site, anyBrowser.getData());
        assertEquals(null, anyBrowser.getPackage());
        // Once Chrome resolves the site, the same tap targets it and adds FLAG_ACTIVITY_NEW_TASK.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, site).setPackage("com.android.chrome"),
                activity("com.android.chrome"));
        Intent chrome = tap(home, 5);
        assertEquals("com.android.chrome", chrome.getPackage());
        assertTrue((chrome.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void onlineGameScreenShowsTheWebLink() {
        // The link reaches the WebView unchanged.
        Intent intent = new Intent(app, OnlineGameView.class).putExtra("WEB_LINK", "https://g.example/game");
        OnlineGameView view = Robolectric.buildActivity(OnlineGameView.class, intent).setup().get();

        assertEquals("https://g.example/game", shadowOf((WebView) view.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
