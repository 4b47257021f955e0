/*
 * Tests the OnlineGames fragment inside a bare FragmentActivity, against local servers from
 * AppHost. It covers the waiting panel, the grid filled from the server and then from the cache
 * file, and the retry panel after a failed fetch or an error reply. The cache file is the one
 * HomeScreenTest reads, so its helpers check what the fragment stored.
 */
package crim.rummy.poker.cardgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Collections;

import okhttp3.mockwebserver.MockWebServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** OnlineGames has no place in the app, so it is hosted here as a host would host it. */
@RunWith(RobolectricTestRunner.class)
public class OnlineGamesFragmentTest {
    /**
     * Two games share the hearts link; from the server all three become tiles, while a cache with
     * duplicate links shows one per link.
     */
    private static final String GAMES = "{\"results\":["
            + "{\"name\":\"Hearts\",\"link\":\"{server}/hearts\",\"thumb\":\"\",\"type\":\"game\"},"
            + "{\"name\":\"Hearts again\",\"link\":\"{server}/hearts\",\"thumb\":\"\",\"type\":\"game\"},"
            + "{\"name\":\"Spades\",\"link\":\"{server}/spades\",\"thumb\":\"\",\"type\":\"game\"}]}";
    private Context app;

    @Before
    public void setUp() {
        app = AppHost.startLibraries();
    }

    private static View host() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views can be found as soon as this
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OnlineGames()).commitNow();
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void gamesComeFromTheServerThenFromTheCache() throws Exception {
        MockWebServer server = AppHost.serve(Collections.singletonMap(HomeScreenTest.CARDS, GAMES));
        View screen = host();
        assertEquals("Please Wait!! Getting Games.", ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mylin).getVisibility());

        RecyclerView grid = screen.findViewById(R.id.gridView1);
        // The grid is shown with all three games, duplicate link included, once the reply has been
        // handled.
        AppHost.waitUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 3);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, screen.findViewById(R.id.mylin).getVisibility());
        // The server's list is stored whole, including the duplicate.
        assertTrue(HomeScreenTest.cached(app).contains("Hearts again"));

        // A later visit shows the cached list at once, one tile per link, and refreshes the cache.
        OnlineGames.writeJsonFile(HomeScreenTest.cache(app), "{\"cards\":["
                + "{\"name\":\"Old A\",\"link\":\"l1\",\"imageurl\":\"\"},"
                + "{\"name\":\"Old B\",\"link\":\"l1\",\"imageurl\":\"\"},"
                + "{\"name\":\"Old C\",\"link\":\"l2\",\"imageurl\":\"\"}]}");
        RecyclerView cachedGrid = host().findViewById(R.id.gridView1);
        // One idle of the main looper is enough for the cached tiles; no waiting on the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Old A", "Old C"), AppHost.tileNames(cachedGrid));
        AppHost.waitUntil(() -> HomeScreenTest.cached(app).contains("Spades"));
        server.shutdown();
    }

    @Test
    public void aFailedFetchShowsTheRetryPanelWhoseTapFetchesAgain() throws Exception {
        // Stopping the server at once leaves both services pointed at an address where nothing
        // answers, so the fetch fails.
        AppHost.serve(Collections.emptyMap()).shutdown();
        View screen = host();
        View retry = screen.findViewById(R.id.mylintry);
        AppHost.waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        // On failure both the grid and the waiting panel are hidden, leaving only the retry panel.
        assertEquals(View.GONE, screen.findViewById(R.id.gridView1).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.mylin).getVisibility());

        // A new server takes over the services before the tap, so the retry reaches it.
        MockWebServer server = AppHost.serve(Collections.singletonMap(HomeScreenTest.CARDS, GAMES));
        retry.performClick();
        RecyclerView grid = screen.findViewById(R.id.gridView1);
        AppHost.waitUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 3);
        // A successful retry hides the retry panel again.
        assertEquals(View.GONE, retry.getVisibility());
        server.shutdown();
    }

    @Test
    public void aServerErrorShowsTheRetryPanelAndKeepsTheCache() throws Exception {
        // An empty map makes every request a 404 reply, which also shows the retry panel.
        MockWebServer server = AppHost.serve(Collections.emptyMap());
        View retry = host().findViewById(R.id.mylintry);
        AppHost.waitUntil(() -> retry.getVisibility() == View.VISIBLE);

        OnlineGames.writeJsonFile(HomeScreenTest.cache(app), "{\"cards\":[{\"name\":\"Old A\",\"link\":\"l\",\"imageurl\":\"\"}]}");
        host();
        // The second fragment's fetch is request two; settle lets its 404 be handled before the
        // cache is read, which still holds Old A.
        AppHost.waitUntil(() -> server.getRequestCount() == 2);
        AppHost.settle();
        assertTrue(HomeScreenTest.cached(app).contains("Old A"));
        server.shutdown();
    }
}
