package crim.rummy.poker.cardgames;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.PicassoProvider;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The host's part under Robolectric: what the providers of a phone's merged manifest start, and a
 * local server on 127.0.0.1 that the app's own Retrofit services are pointed at.
 */
public final class AppHost {
    private AppHost() {
    }

    /** Starts the libraries as their providers would and resets the app's static state. */
    public static Context startLibraries() {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app);
        }
        newHomepage.reviewstatus = 0;
        return app;
    }

    /**
     * Serves each path's body, with {server} standing for the server's own address (404 for any
     * other path); both app services are pointed at it.
     */
    public static MockWebServer serve(Map<String, String> bodies) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = bodies.get(request.getPath());
                return body == null ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setBody(body.replace("{server}", address(server)));
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(server.url("/api/"))
                .addConverterFactory(GsonConverterFactory.create()).build();
        MyRetroFit.postService = retrofit.create(MyRetroFit.PostService.class);
        RetroFitForBanners.postService = retrofit.create(RetroFitForBanners.PostService.class);
        return server;
    }

    /** Serves an empty game list and no banners, for screens that need the servers only to answer. */
    public static MockWebServer serveEmptyLists() throws IOException {
        Map<String, String> bodies = new HashMap<>();
        bodies.put(HomeScreenTest.CARDS, "{\"results\":[]}");
        bodies.put(HomeScreenTest.BANNERS, "{\"bannerList\":[]}");
        return serve(bodies);
    }

    /** The server's address without a trailing slash, as {server} stands for it. */
    public static String address(MockWebServer server) {
        return "http://127.0.0.1:" + server.getPort();
    }

    /**
     * Puts the home screen's start the given seconds before now, early in a second so that the
     * app's own reading of the clock, soon after, falls in the same second.
     */
    public static void setStartSecondsAgo(long seconds) throws InterruptedException {
        while (System.currentTimeMillis() % 1000 > 500) {
            Thread.sleep(10);
        }
        newHomepage.startTime = System.currentTimeMillis() / 1000 - seconds;
    }

    /** The names on a grid's tiles, in order. */
    public static List<String> tileNames(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** Runs the paused main looper for about half a second while other threads answer. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Runs the paused main looper, and lets other threads work, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}
