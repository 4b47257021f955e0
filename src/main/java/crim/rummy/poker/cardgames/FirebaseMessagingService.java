package crim.rummy.poker.cardgames;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Map;

/**
 * Receives Firebase Cloud Messaging data messages and turns them into a notification that promotes
 * a store URL, unless the local "notifications" table says that URL was already clicked or
 * declined. onCreate opens the "myDB" database and prepares the lookup query. Each
 * onMessageReceived call passes the payload to sendNotification and then closes and reopens the
 * database for the next message. The notification's tap and swipe actions are broadcasts to
 * FireBaseMessageReceiver, which records clicks in the same table.
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    String TAG="FirebaseMessagingService";
    NotificationManager notificationManager;
    SQLiteDatabase sqLiteDatabase;
    /**
     * Fixed ID, so a new message replaces the previous notification rather than adding one, and
     * FireBaseMessageReceiver can cancel it.
     */
    static final int NOTIFICATION_ID=9010;
    /**
     * Evaluates to 1 when either flag is set for the URL, and to 0 when neither is.
     */
    String sqLiteSelectStatement;

    @Override
    public void onCreate() {
        sqLiteDatabase=openOrCreateDatabase("myDB", Context.MODE_PRIVATE,null);
        sqLiteSelectStatement = "SELECT (clicked OR never) FROM notifications where url=?";
        // Only logs whether fetching the registration token succeeded; the token itself is not
        // used here.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }
                Log.w(TAG, "Fetching FCM registration token success");
            }
        });
        super.onCreate();
    }
    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        Map<String,String> data = message.getData();
        // Fetched on every message because sendNotification and the image callback both use this
        // field.
        notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Only data-payload messages produce a notification; an empty data map is logged and
        // ignored.
        if(!data.isEmpty()) {
            Log.i(TAG, "Firebase message not empty  ");
            sendNotification(data);
        }else {
            Log.i(TAG, "Firebase message empty  ");
        }

        // Closing and reopening keeps the sqLiteDatabase field open for the next message.
        // sendNotification has already run its query and closed its cursor by this point.
        if(sqLiteDatabase.isOpen()){
            sqLiteDatabase.close();
        }
        sqLiteDatabase=openOrCreateDatabase("myDB", Context.MODE_PRIVATE,null);
        sqLiteSelectStatement = "SELECT (clicked OR never) FROM notifications where url=?";
        super.onMessageReceived(message);
    }
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }
    @Override
    public void onNewToken(@NonNull String s) {
        Log.i(TAG, "Firebase TOKEN received");
        super.onNewToken(s);
    }


    /**
     * Reads imageurl, playstoreurl, title and description from the payload, checks the URL's
     * stored flags, then builds and posts the notification. When there is an image URL, posting
     * waits for the image to load.
     */
    private void sendNotification(Map<String,String> data) {
        String imageUrl = "", playStoreUrl = "", title = null, description=null;
        // Any key missing from the map comes back as null, replacing the "" default.
        if(data!=null&&!data.isEmpty()) {
            imageUrl = data.get("imageurl");
            playStoreUrl = data.get("playstoreurl");
            title = data.get("title");
            description = data.get("description");
            Log.i(TAG, "Firebase imageUrl  "+imageUrl);
            Log.i(TAG, "Firebase playStoreUrl  "+playStoreUrl);
            Log.i(TAG, "Firebase title  "+title);
            Log.i(TAG, "Firebase description  "+description);
        }
        boolean notify = true;
        // String.valueOf turns a null URL into the text "null", so the query still gets a non-null
        // argument and looks up that literal value.
        Cursor cursor = sqLiteDatabase.rawQuery(sqLiteSelectStatement, new String[]{String.valueOf(playStoreUrl)});
        // notify becomes false only when a row exists and its (clicked OR never) value is 1. No
        // row, or a row with both flags 0, leaves notify true.
        if(cursor.moveToFirst() && cursor.getCount()!=0 && cursor.getInt(0)==1){
            Log.i(TAG, "Firebase notify false  ");
            notify=false;
        }
        Log.i(TAG, "Firebase notify  "+notify);

        if(notify) {
            Log.i(TAG, "Firebase notify not false  ");
            // The "Okay" button and a tap on the notification body both fire this broadcast, which
            // FireBaseMessageReceiver handles as "getIt".
            Intent intent = new Intent(this, FireBaseMessageReceiver.class);
            intent.putExtra("playstoreurl", playStoreUrl);
            intent.setAction("getIt");
            // FLAG_ONE_SHOT lets this PendingIntent fire only once.
            PendingIntent getItPendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            NotificationCompat.Action okayAction = new NotificationCompat.Action.Builder(R.mipmap.ic_launcher_round, "Okay", getItPendingIntent).build();

            // Used as the delete intent, so it fires when the user swipes the notification away.
            Intent swipedIntent = new Intent(this, FireBaseMessageReceiver.class);
            swipedIntent.putExtra("playstoreurl", playStoreUrl);
            swipedIntent.setAction("swiped");
            // Shares request code 0 with the tap intent, but the two actions differ, so Android
            // keeps them as separate PendingIntents.
            PendingIntent swipedPendingIntent = PendingIntent.getBroadcast(this, 0, swipedIntent, PendingIntent.FLAG_CANCEL_CURRENT);


            // The channel ID comes from a string resource; the same ID is used to create the
            // channel below.
            String channelId = getString(R.string.app_ratings);
            Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setOnlyAlertOnce(true)
                    .setSound(ringtoneUri)
                    .addAction(okayAction)
                    .setContentIntent(getItPendingIntent)
                    .setDeleteIntent(swipedPendingIntent);
            if (title != null) notificationBuilder.setContentTitle(title);
            if (description != null) notificationBuilder.setContentText(description);

            // Android 8.0 (API 26) and later need a channel before a notification can be posted on
            // it. Creating a channel that already exists leaves it unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, "App Reviews", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
            ImageLoader.getInstance().init(configuration);

            // With an image URL, the notification is posted only in onLoadingComplete. If loading
            // fails or is cancelled, nothing is posted for this message. A null image URL posts
            // the text-only notification straight away.
            if (imageUrl != null) ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The loaded bitmap becomes the large icon and the expanded picture.
                    // bigLargeIcon(null) hides the large icon when the notification is expanded,
                    // so the image is not shown twice.
                    notificationBuilder.setLargeIcon(loadedImage);
                    notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(loadedImage).bigLargeIcon(null));
                    notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            else notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
        // Closed after posting or after the image request has started, because nothing below the
        // query reads the cursor.
        cursor.close();
    }
}
