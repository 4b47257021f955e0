/*
 * Launches the home screen with a launcher intent against a local server that returns catalogue
 * JSON for the games path and the banner path. It waits until the online grid has tiles and both
 * requests were served, then prints the toolbar title, the names in each grid and the state of
 * each banner slot.
 */
package crim.rummy.poker.cardgames;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command of the README, not a test: launches newHomepage under Robolectric as a phone
 * launches it, with the game-list and banner servers stood in for on 127.0.0.1 from the catalogue
 * in stubs/catalogue, and prints what the home screen shows. Run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost.startLibraries();
        Map<String, String> bodies = new HashMap<>();
        bodies.put("/api/getgamesv2/cards", catalogue("cards.json"));
        bodies.put("/api/getnativeadsforcards", catalogue("banners.json"));
        MockWebServer server = AppHost.serve(bodies);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        newHomepage home = Robolectric.buildActivity(newHomepage.class, launch).setup().get();
        RecyclerView online = home.findViewById(R.id.onlinegames_rv);
        // Tiles alone do not show that the banner request was made, so the request count must also
        // reach two, one for each path served.
        AppHost.waitUntil(() -> online.getChildCount() > 0 && server.getRequestCount() >= 2);

        System.out.println("Toolbar:        " + ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Bundled games:  " + tiles(home.findViewById(R.id.rv_offlinegames)));
        System.out.println("Online games:   " + tiles(online));
        System.out.println("Banner slot 1:  " + slot(home, R.id.wvcardad1, R.id.wvad1));
        System.out.println("Banner slot 2:  " + slot(home, R.id.wvcardad2, R.id.wvad2));
        server.shutdown();
    }

    private static String catalogue(String name) throws Exception {
        // The path is relative to the working directory, so the run must start from the directory
        // that holds stubs/catalogue.
        return new String(Files.readAllBytes(Paths.get("stubs/catalogue", name)), StandardCharsets.UTF_8);
    }

    private static String tiles(RecyclerView grid) {
        return String.join(" | ", AppHost.tileNames(grid));
    }

    private static String slot(newHomepage home, int card, int webView) {
        // A card that is not VISIBLE prints "hidden"; otherwise the slot reports the URL its
        // WebView last loaded, read through the Robolectric shadow.
        if (home.findViewById(card).getVisibility() != View.VISIBLE) return "hidden";
        return "shows " + shadowOf((WebView) home.findViewById(webView)).getLastLoadedUrl();
    }
}
