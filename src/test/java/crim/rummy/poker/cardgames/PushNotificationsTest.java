/*
 * Drives the app's push-notification path under Robolectric. Each test feeds a data message into a
 * freshly created FirebaseMessagingService through receive, then reads back what the shadow
 * NotificationManager holds under id 9010 through posted. The notifications table in the "myDB"
 * database is the shared state: flagClicked seeds a clicked row before a message arrives, and
 * FireBaseMessageReceiver writes one when a tap intent is replayed. A second local server serves
 * one PNG so that image messages can be checked, and log lines under the service's tag show how
 * the token is handled.
 */
package crim.rummy.poker.cardgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {
    private static final String URL = "https://store.example/app";
    private Application app;
    private MockWebServer server;
    private MockWebServer images;

    @Before
    public void setUp() throws Exception {
        app = (Application) AppHost.startLibraries();
        server = AppHost.serveEmptyLists();
        // As in the app, the home screen has run once: it makes the notifications table.
        Robolectric.buildActivity(newHomepage.class).setup();

        // The image server returns these PNG bytes only for /picture.png and answers any other
        // path with 404, which is the case anImageThatFailsToLoadPostsNothing relies on.
        byte[] picture = Files.readAllBytes(Paths.get("src/main/res/drawable/pic1.png"));
        images = new MockWebServer();
        images.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return "/picture.png".equals(request.getPath())
                        ? new MockResponse().setBody(new Buffer().write(picture)) : new MockResponse().setResponseCode(404);
            }
        });
        // Port 0 lets the system pick a free port, so the tests build image URLs from the running
        // server with AppHost.address.
        images.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        images.shutdown();
    }

    /**
     * Takes keys and values in turn, so ("title", "New game") becomes one entry, and an odd count
     * throws ArrayIndexOutOfBoundsException. Each call creates a new service, so no service state
     * carries over between messages.
     */
    private FirebaseMessagingService receive(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        return service;
    }

    private Notification posted() {
        // Returns null when nothing was posted under that id or the notification was cancelled,
        // which the assertNull checks rely on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9010);
    }

    private void flagClicked() {
        SQLiteDatabase db = app.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        // clicked=1 marks URL as already tapped, so the next message for it must post nothing.
        db.execSQL("INSERT INTO notifications(url,clicked,never) VALUES(?,?,?)", new Object[]{URL, 1, 0});
        db.close();
    }

    @Test
    public void aDataMessagePostsTheNotification() {
        receive("title", "New game", "description", "Try it now", "playstoreurl", URL);

        Notification notification = posted();
        assertEquals("app_ratings", notification.getChannelId());
        assertEquals("New game", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Try it now", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Okay", notification.actions[0].title.toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("getIt", tap.getAction());
        assertEquals(URL, tap.getStringExtra("playstoreurl"));
        assertEquals("swiped", shadowOf(notification.deleteIntent).getSavedIntent().getAction());
    }

    @Test
    public void aMessageWithoutAStoreUrlIsStillPosted() {
        receive("title", "New game");

        assertNotNull(posted());
    }

    @Test
    public void aMessageForAUrlAlreadyClickedPostsNothing() {
        flagClicked();
        receive("title", "New game", "playstoreurl", URL);

        assertNull(posted());
    }

    @Test
    public void aMessageWithAnImageIsPostedOnceTheImageHasLoaded() throws Exception {
        receive("title", "New game", "playstoreurl", URL, "imageurl", AppHost.address(images) + "/picture.png");
        // With an image, the post waits for the download, so the test polls instead of checking at
        // once.
        AppHost.waitUntil(() -> posted() != null);

        assertNotNull(posted().getLargeIcon());
        assertNotNull(posted().extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void anImageThatFailsToLoadPostsNothing() throws Exception {
        receive("title", "New game", "playstoreurl", URL, "imageurl", AppHost.address(images) + "/missing.png");
        // Waiting for the request alone is not enough. settle lets the failed load finish;
        // otherwise the null check could pass before the failure path has run.
        AppHost.waitUntil(() -> images.getRequestCount() > 0);
        AppHost.settle();

        assertNull(posted());
    }

    @Test
    public void aTappedNotificationStoresTheClickOpensTheUrlAndGoesAway() {
        receive("title", "New game", "playstoreurl", URL);
        // Replays the exact intent the notification fires on a tap, so the receiver sees the
        // action and extra that the service set.
        new FireBaseMessageReceiver().onReceive(app, shadowOf(posted().contentIntent).getSavedIntent());

        SQLiteDatabase db = app.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        Cursor row = db.rawQuery("SELECT clicked FROM notifications WHERE url=?", new String[]{URL});
        assertTrue(row.moveToFirst());
        assertEquals(1, row.getInt(0));
        row.close();
        db.close();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(URL, view.getDataString());
        // The receiver starts an activity from a non-activity context, which Android allows only
        // with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(posted());
    }

    @Test
    public void aReceiverIntentWithoutExtrasDoesNothing() {
        new FireBaseMessageReceiver().onReceive(app, new Intent("getIt"));

        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static boolean logged(String message) {
        // Matches the message text exactly, so any change to the service's log wording breaks
        // these checks.
        return ShadowLog.getLogsForTag("FirebaseMessagingService").stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void theServiceAsksForTheTokenAndLogsTheOutcome() throws Exception {
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        // Creating the service is enough to start the token request. Its result arrives after
        // create returns, so the test waits for the failure line.
        AppHost.waitUntil(() -> logged("Fetching FCM registration token failed"));

        service.onNewToken("token");
        assertTrue(logged("Firebase TOKEN received"));
    }
}
