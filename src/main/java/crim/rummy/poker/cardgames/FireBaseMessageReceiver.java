/*
 * Handles the taps that come back from the promotional notification built in
 * FirebaseMessagingService. For the "getIt" action it records the URL as clicked in the local
 * "myDB" database, opens the URL in a viewer and dismisses the notification. The "swiped" delete
 * action from the same notification reaches this receiver too, but it only opens and closes the
 * database.
 */
package crim.rummy.poker.cardgames;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

public class FireBaseMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Opened before the extras check so that every exit path below can close it.
        SQLiteDatabase sqLiteDatabase = context.openOrCreateDatabase("myDB", Context.MODE_PRIVATE,null);
        Bundle bundle = intent.getExtras();
        // A broadcast without extras has no URL to act on, so the receiver closes the database and
        // leaves early.
        if (bundle == null || bundle.isEmpty()){
            if(sqLiteDatabase.isOpen()){
                sqLiteDatabase.close();
            }
            return;
        }
        String action = intent.getAction();
        // Key shared with the intents FirebaseMessagingService builds; null if the extra is
        // absent.
        String url = bundle.getString("playstoreurl");
        if (action != null) {
            switch (action) {
                case "getIt":
                    // Stores clicked=1 and never=0 for this URL. FirebaseMessagingService queries
                    // (clicked OR never) by url and skips the notification when it reads 1, so
                    // after a tap the same URL is not shown again.
                    sqLiteDatabase.execSQL("INSERT OR REPLACE INTO notifications(url,clicked,never) VALUES(?,?,?)", new Object[]{url, 1, 0});
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setData(Uri.parse(url));
                    // Starting an activity from a receiver context needs a new task.
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(viewIntent);
                    // Uses the same ID the service posts under, so this removes that notification.
                    notificationManager.cancel(FirebaseMessagingService.NOTIFICATION_ID);
                    break;
            }
        }
        if(sqLiteDatabase.isOpen()){
            sqLiteDatabase.close();
        }
    }
}
