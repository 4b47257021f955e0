/*
 * Builds the home screen with two four-column grids. Offline games come from a local adapter.
 * Online games come from cards.json in the app's external files dir, or from the server when that
 * cache is missing or unreadable, and the server download rewrites the cache. The screen also
 * loads a mediated banner, fills up to two web-view promo tiles, and subscribes to a push topic.
 * When launched with a playstoreurl extra, it checks a local SQLite table and then broadcasts that
 * URL to FireBaseMessageReceiver. A static timer and a stored review flag let onResume show a
 * rating dialog once more than 300 seconds have passed, and the database opened in onCreate is
 * closed before onCreate returns.
 */
package crim.rummy.poker.cardgames;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.mediation.BannerAdView;
import com.unity3d.mediation.IBannerAdViewListener;
import com.unity3d.mediation.IInitializationListener;
import com.unity3d.mediation.InitializationConfiguration;
import com.unity3d.mediation.UnityMediation;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.errors.SdkInitializationError;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class newHomepage extends AppCompatActivity {

    private RecyclerView offlinegames_rv;

    /**
     * Set to this activity in onCreate. getRecent and the Retrofit callbacks use it for the
     * external files dir and for building adapters, so none of them may run before it is assigned.
     */
    Context mContext;

    RecycleViewOfflineGamesAdapter adapterOfflineGames=null;
    private static final String TAG = newHomepage.class.getSimpleName();
    /**
     * Banner from the layout: loaded once in onCreate, destroyed on a failed load, and destroyed
     * again in onDestroy.
     */
    private BannerAdView bannerAdView;

    private RecyclerView onlinegames_rv;
    private CardView onlineGamesCV;
    private AdView fbadView;

    /**
     * Entry count of the cached cards array, set by getRecent; it stays 0 when no usable cache was
     * read.
     */
    Integer storagelength=0;
    /**
     * This list and listCards each receive an equal CardBox for every game and are passed together
     * to RecycleViewAdapter. getRecent clears both before refilling them, while getRetroData only
     * appends.
     */
    Vector<Object> cards = new Vector<>();
    ArrayList<CardBox> listCards = new ArrayList<>();
    RecycleViewAdapter adapterOnlineGames = null;

    /**
     * Uptime of the latest ACTION_DOWN on either promo web view. Both touch listeners share it, so
     * a release on one tile is measured from the most recent press on either.
     */
    long m_DownTime;

    /**
     * Opened by createDataBase and closed again at the end of onCreate, so it is usable only
     * within onCreate.
     */
    SQLiteDatabase sqLiteDatabase;

    /**
     * Seconds since the epoch at creation or at the last review prompt. It is static, so it
     * outlives a single instance of this activity within the process.
     */
    public static Long startTime;
    /**
     * Copy of the stored reviews preference: 0 keeps onResume prompting and 1 means a star was
     * tapped.
     */
    public static Integer reviewstatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newhomepage);

        mContext = this;


        TextView private_tv=findViewById(R.id.tv_privacy);

        // Starts the review timer, in whole seconds, that onResume compares against.
        startTime = System.currentTimeMillis() /1000 ;
        // Loaded before the first onResume so that a user who already rated is not prompted.
        reviewstatus = getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getInt("reviews", 0);
        private_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the privacy link to whichever app handles ACTION_VIEW for it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://links.example/privacy"));
                startActivity(browserIntent);
            }
        });




        Toolbar toptoolbar = findViewById(R.id.toolbar);

        toptoolbar.setTitle(R.string.app_name);

        // Mediation initialization runs without being awaited. Its listener only logs the outcome,
        // and the banner load below is issued straight away.
        UnityMediation.initialize(
                InitializationConfiguration.builder().setGameId("YOUR_UNITY_GAME_ID")
                        .setInitializationListener(new IInitializationListener() {
                            @Override
                            public void onInitializationComplete() {
                                Log.d(TAG, "Unity Mediation is successfully initialized.");
                            }

                            @Override
                            public void onInitializationFailed(SdkInitializationError error, String message) {
                                Log.d(TAG, "Unity Mediation Failed to Initialize : " + message);
                            }
                        }).build());


        bannerAdView = findViewById(R.id.test_banner_id);

        // Set the listener
        bannerAdView.setListener(new IBannerAdViewListener() {
            @Override
            public void onBannerAdViewLoaded(@NonNull BannerAdView bannerAdView) {

            }

            // Destroying the view after a failed load stops it from showing anything further.
            @Override
            public void onBannerAdViewFailedLoad(@NonNull BannerAdView bannerAdView, @Nullable LoadError loadError, @Nullable String errorMsg) {

                bannerAdView.destroy();
            }

            @Override
            public void onBannerAdViewClicked(@NonNull BannerAdView bannerAdView) {

            }

            // A null loadError means the automatic refresh succeeded.
            @Override
            public void onBannerAdViewRefreshed(@NonNull BannerAdView bannerAdView, @Nullable LoadError loadError, @Nullable String errorMsg) {
                if (loadError == null) {
                    Log.i(TAG, "Reload was successful!");
                } else {
                    Log.i(TAG, "Reload had an error: " + loadError);
                }
            }
        });



        // Load a banner ad.
        bannerAdView.load();

        ImageView img_share = toptoolbar.findViewById(R.id.shareicon);
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // A plain-text ACTION_SEND lets the system pick the app that shares the message.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "I found this great app having all card games in one app. You too download this app from http://links.example/app .");
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
            }
        });

        onlineGamesCV = findViewById(R.id.onlinegames);

        offlinegames_rv = findViewById(R.id.rv_offlinegames);
        // Four columns with every item one span wide, so each row holds four games.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 4);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        offlinegames_rv.setLayoutManager(gridLayoutManager);
        // Only the context is passed here; the offline items come from the adapter itself.
        getOfflineGames();

        onlinegames_rv = findViewById(R.id.onlinegames_rv);
        GridLayoutManager gridLayoutManagerOG = new GridLayoutManager(getApplicationContext(), 4);

        gridLayoutManagerOG.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });

        onlinegames_rv.setLayoutManager(gridLayoutManagerOG);
        // Fills the online grid from the cache or the network. Both paths set an adapter, so the
        // layout manager must be attached first.
        getRecent();

        // The promo tiles arrive asynchronously, and each is made visible only once its entry has
        // been read.
        getNativeAds();

        // The database must be open before the notification check below queries it.
        createDataBase();
        subscribeToNotifications(true);
        // Only a launch whose extras carry a playstoreurl goes through the check.
        if(getIntent().getExtras()!=null&&getIntent().getExtras().getString("playstoreurl",null)!=null){

            String playstoreurl = getIntent().getExtras().getString("playstoreurl");
            boolean cancelNotification = true;
            // clicked OR never yields 1 when either column is nonzero for that URL. With no row,
            // or with both columns 0, the broadcast is still sent.
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT (clicked OR never) FROM notifications where url=?",new String[]{playstoreurl});
            // Already clicked or dismissed for good: nothing to send
            if(cursor.moveToFirst() && cursor.getCount()!=0 && cursor.getInt(0)==1 ){
                cancelNotification = false;
            }
            cursor.close();
            // Explicit broadcast to FireBaseMessageReceiver with action getIt, carrying the same
            // URL.
            if(cancelNotification){
                Intent intent = new Intent(this,FireBaseMessageReceiver.class);
                intent.setAction("getIt");
                intent.putExtra("playstoreurl",getIntent().getExtras().getString("playstoreurl"));
                sendBroadcast(intent);
            }
        }

        // Closes the handle opened by createDataBase; any later query needs a new createDataBase
        // call first.
        if(sqLiteDatabase!=null && sqLiteDatabase.isOpen()){
            sqLiteDatabase.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Prompts only while unrated and after more than 300 seconds. For example, created at 1000
        // s and resumed at 1301 s shows the dialog and resets startTime to 1301, so the next
        // prompt needs another 300 s.
        if(reviewstatus==0) {
            if (System.currentTimeMillis() / 1000 - startTime > 300) {
                reviewNow();
                startTime = System.currentTimeMillis() /1000 ;
            }
        }

    }

    /**
     * Shows a five-star dialog. Every star stores reviews=1, which stops further prompts, and
     * stars 4 and 5 also open the app's Play Store page. Closing the dialog without a star leaves
     * the flag at 0, so onResume prompts again after the next 300 seconds.
     */
    public void reviewNow(){
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View dialogView = layoutInflater.inflate(R.layout.dialog_review, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is created before the star listeners are set, so each listener can dismiss it
        // through the final alert reference.
        final AlertDialog alert = builder.create();
        alert.setView(dialogView);

        dialogView.findViewById(R.id.star1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedpreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt("reviews", 1);
                editor.apply();
                // apply writes to disk asynchronously but updates the in-memory preferences at
                // once, so this read already returns 1.
                reviewstatus = sharedpreferences.getInt("reviews", 0);
                alert.dismiss();
            }
        });

        dialogView.findViewById(R.id.star2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedpreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt("reviews", 1);
                editor.apply();
                reviewstatus = sharedpreferences.getInt("reviews", 0);
                alert.dismiss();
            }
        });

        dialogView.findViewById(R.id.star3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedpreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt("reviews", 1);
                editor.apply();
                reviewstatus = sharedpreferences.getInt("reviews", 0);
                alert.dismiss();
            }
        });

        dialogView.findViewById(R.id.star4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedpreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt("reviews", 1);
                editor.apply();
                reviewstatus = sharedpreferences.getInt("reviews", 0);
                // Stars 4 and 5 show a toast and open the store listing; stars 1 to 3 only close
                // the dialog.
                String url = "https://play.google.com/store/apps/details?id=crim.rummy.poker.cardgames";

                Toast.makeText(newHomepage.this,"Please review us on Google Play",Toast.LENGTH_SHORT).show();

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                alert.dismiss();
            }
        });

        dialogView.findViewById(R.id.star5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedpreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt("reviews", 1);
                editor.apply();
                reviewstatus = sharedpreferences.getInt("reviews", 0);
                String url = "https://play.google.com/store/apps/details?id=crim.rummy.poker.cardgames";

                Toast.makeText(newHomepage.this,"Please review us on Google Play",Toast.LENGTH_SHORT).show();

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                alert.dismiss();
            }
        });


        // Re-reads the flag on every dismissal, whether by a star, the back key or a tap outside,
        // so onResume sees the stored value.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SharedPreferences sharedpreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                reviewstatus = sharedpreferences.getInt("reviews", 0);
            }
        });
        alert.show();
    }

    /**
     * true subscribes this device to the oldcardgames Firebase topic and false unsubscribes it.
     * The task result is only logged, with no retry.
     */
    public void subscribeToNotifications(boolean val){
        if(val){
            FirebaseMessaging.getInstance().subscribeToTopic("oldcardgames").addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    String msg = "Subscribed";
                    if (!task.isSuccessful()) {
                        msg = "not Subscribed";
                    }
                    Log.d(TAG, msg);
                }
            });
        }
        else{
            FirebaseMessaging.getInstance().unsubscribeFromTopic("oldcardgames")
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            String msg = "unsubscribed";
                            if (!task.isSuccessful()) {
                                msg = "failed to unsubscribe";
                            }
                            Log.d(TAG, msg);
                        }
                    });
        }
    }

    /**
     * Opens or creates myDB and ensures the notifications table keyed by URL exists. IF NOT EXISTS
     * leaves existing rows untouched on repeated calls.
     */
    public void createDataBase(){
        sqLiteDatabase = openOrCreateDatabase("myDB", MODE_PRIVATE, null);

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS notifications(URL VARCHAR PRIMARY KEY NOT NULL,clicked INTEGER,never INTEGER)");
    }

    /**
     * Fetches the banner list and fills up to two web-view tiles from its first two entries. Each
     * tile has its own try block, so a one-entry list shows only the first tile and an empty list
     * shows none. Network failures and exceptions are ignored, which leaves the tiles hidden.
     */
    void getNativeAds() {
        String url="getnativeadsforcards";
        RetroFitForBanners.getService().getall(url).enqueue(new Callback<AllBanners>() {
            @Override
            public void onResponse(Call<AllBanners> call, final Response<AllBanners> response) {

                final AllBanners allBanners = response.body();
                // Retrofit gives a null body for a non-success status, and in that case both tiles
                // stay hidden.
                if (allBanners == null) return;
                Log.i(TAG, "onResponse: "+response.body().toString());

                final String link1,bigthumb1, thumb1;
                try {

                    link1 = allBanners.getBannerList().get(0).getLink();
                    thumb1 = allBanners.getBannerList().get(0).getThumb();
                    bigthumb1 = allBanners.getBannerList().get(0).getThumbBig();

                    WebView myWebView = findViewById(R.id.wvad1);
                    findViewById(R.id.wvcardad1).setVisibility(View.VISIBLE);


                    myWebView.setBackgroundColor(Color.WHITE);
                    myWebView.getSettings().setLoadWithOverviewMode(true);
                    myWebView.getSettings().setUseWideViewPort(true);

                    // The tile displays the thumb URL as web content; link1 opens only when the
                    // tile is tapped.
                    myWebView.loadUrl(thumb1);


                    // Every event returns false, so the web view still handles its own touches. A
                    // tap is a release within 100 ms of the press: press at 5000 and release at
                    // 5080 opens link1, while release at 5150 does nothing.
                    myWebView.setOnTouchListener(new View.OnTouchListener() {

                        private static final long MAX_TOUCH_DURATION = 100;// millis

                        @Override
                        public boolean onTouch(View view, @NonNull MotionEvent motionEvent) {


                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    m_DownTime = motionEvent.getEventTime();
                                    return false;

                                case MotionEvent.ACTION_UP:
                                    if (motionEvent.getEventTime() - m_DownTime <= MAX_TOUCH_DURATION) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link1));
                                        startActivity(intent);
                                    }
                            }
                            return false;
                        }
                    });

                }
                catch (Exception e ){
                }

                // Same steps for the second entry. With fewer than two entries, get(1) throws, the
                // exception is swallowed, and the tile stays hidden.
                final String link, bigthumb2, thumb2;
                try {
                    link = allBanners.getBannerList().get(1).getLink();
                    thumb2 = allBanners.getBannerList().get(1).getThumb();
                    bigthumb2 = allBanners.getBannerList().get(1).getThumbBig();

                    final WebView myWebView2 = findViewById(R.id.wvad2);
                    findViewById(R.id.wvcardad2).setVisibility(View.VISIBLE);


                    myWebView2.setBackgroundColor(Color.WHITE);
                    myWebView2.getSettings().setLoadWithOverviewMode(true);
                    myWebView2.getSettings().setUseWideViewPort(true);

                    myWebView2.loadUrl(thumb2);

                    // This listener writes the same m_DownTime as the first tile's listener.
                    myWebView2.setOnTouchListener(new View.OnTouchListener() {

                        private static final long MAX_TOUCH_DURATION = 100;// millis


                        @Override
                        public boolean onTouch(View view, @NonNull MotionEvent motionEvent) {


                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    m_DownTime = motionEvent.getEventTime();
                                    return false;

                                case MotionEvent.ACTION_UP:
                                    if (motionEvent.getEventTime() - m_DownTime <= MAX_TOUCH_DURATION) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                        startActivity(intent);
                                    }
                            }
                            return false;
                        }
                    });

                }
                catch (Exception e ){
                }

            }

            @Override
            public void onFailure(Call<AllBanners> call, Throwable t) {


            }
        });
    }

    /**
     * Fills the online grid from cards.json when it holds data, then calls getfilelength to
     * rewrite the file from the server without touching the grid. A missing file, a near-empty
     * file or any exception calls getRetroData, which fetches, shows and caches the list. So a
     * cached grid shows the previous download, and newer server data appears the next time this
     * method runs.
     */
    public void getRecent(){

        try {

            // getRetroData and getfilelength write this same path, so all three must agree on the
            // directory and file name.
            File cacheFile = new File(mContext.getExternalFilesDir("/app/"), "cards.json");
            JSONArray new_cards = new JSONArray();
            if(cacheFile.exists()) {
                String jsonSerialized = getStringFromFile(cacheFile.toString());
                // Each line read gets a "\n" appended, so an empty file gives "" and a file
                // holding one blank line gives "\n" (length 1). Both are fetched again from the
                // server.
                if (jsonSerialized.length()>1) {

                    // Malformed JSON or a missing "cards" array throws, and the catch below empties
                    // the lists and fetches them again.
                    JSONObject baseData = new JSONObject(jsonSerialized);
                    new_cards = baseData.getJSONArray("cards");
                    storagelength=new_cards.length();

                    listCards.clear();
                    cards.clear();

                    // Deduplicates by link and keeps the first card for each. For example, links
                    // a, b, a give two cards, a and b.
                    Set<String> linksOfCardsAdded = new HashSet<>();

                    for (int i = 0; i < new_cards.length(); i++) {
                        JSONObject card = new_cards.getJSONObject(i);
                        String name = card.getString("name");
                        String link = card.getString("link");
                        String imageUrl = card.getString("imageurl");
                        // type and packagename are optional. A missing name, link or imageurl
                        // throws into the catch below, which refetches.
                        String type  = card.has("type")?card.getString("type"):null;
                        String packagename  = card.has("packagename")?card.getString("packagename"):null;

                        if(!linksOfCardsAdded.contains(link)) {
                            linksOfCardsAdded.add(link);
                            listCards.add(new CardBox(name, link, imageUrl, type, packagename));
                            cards.add(new CardBox(name, link, imageUrl, type, packagename));
                        }
                    }
                    // A new adapter replaces any earlier one; both lists hold the same cards at
                    // this point.
                    adapterOnlineGames = new RecycleViewAdapter(mContext, listCards, cards, "image");
                    onlinegames_rv.setAdapter(adapterOnlineGames);
                    findViewById(R.id.progressOnline).setVisibility(View.GONE);
                    // Starts a background refresh of cards.json only; the grid keeps showing the
                    // cached list.
                    getfilelength();
                }
                else {
                    getRetroData();
                }
            }
            else {
                // Runs when no cache file exists.
                getRetroData();
            }

        }
        catch (Exception e){
            // Empties both lists after a partial read so that getRetroData starts from empty
            // lists.
            e.printStackTrace();
            listCards.clear();
            cards.clear();
            getRetroData();
        }
    }

    /**
     * Downloads the game list from getgamesv2/cards through MyRetroFit and appends each game to
     * both lists. It then shows the grid and writes the same entries to cards.json in the name,
     * link, imageurl, type and packagename shape that getRecent reads. A failure or a null body
     * leaves the grid and progress view unchanged.
     */
    private void getRetroData(){
        MyRetroFit.getService().getall("getgamesv2/cards").enqueue(new Callback<AllData>() {
            @Override
            public void onResponse(Call<AllData> call, final Response<AllData> response) {

                final AllData allCards = response.body();
                if (allCards == null) return;
                JSONArray cardsHolder = new JSONArray();
                for (int i = 0; i < allCards.getResults().size(); i++) {

                    // String.valueOf turns a null field into the text "null", and that text is
                    // both displayed and cached.
                    String link = String.valueOf(allCards.getResults().get(i).getLink());
                    String thumb = String.valueOf(allCards.getResults().get(i).getThumb());
                    String name = String.valueOf(allCards.getResults().get(i).getName());
                    String type = String.valueOf(allCards.getResults().get(i).getType());
                    String packagename = String.valueOf(allCards.getResults().get(i).getPackageName());

                    // A failed put drops the card only from the cache; it is still added to both
                    // lists below.
                    try {
                        JSONObject object = new JSONObject();
                        object.put("name", name);
                        object.put("link", link);
                        object.put("imageurl", thumb);
                        object.put("type", type);
                        object.put("packagename", packagename);
                        cardsHolder.put(object);

                    } catch (Exception ignored) {
                    }
                    listCards.add(new CardBox(name,link,thumb,type,packagename));
                    cards.add(new CardBox(name,link,thumb,type,packagename));


                }

                adapterOnlineGames = new RecycleViewAdapter(mContext, listCards, cards,"image");
                onlinegames_rv.setAdapter(adapterOnlineGames);
                findViewById(R.id.progressOnline).setVisibility(View.GONE);

                // Deleting and recreating the file leaves no earlier contents behind. A write
                // error is only printed and does not affect the grid already shown.
                try {

                    File file = new File(mContext.getExternalFilesDir("/app/"), "cards.json");

                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();

                    JSONObject baseDataObject = new JSONObject();
                    baseDataObject.put("cards", cardsHolder);

                    writeJsonFile(file, baseDataObject.toString());



                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<AllData> call, Throwable t) {

            }
        });

    }

    /**
     * Repeats the download and cache write of getRetroData but leaves the lists, adapter and grid
     * untouched, so the new file is seen only when getRecent next reads it.
     */
    public void getfilelength(){
        MyRetroFit.getService().getall("getgamesv2/cards").enqueue(new Callback<AllData>() {
            @Override
            public void onResponse(Call<AllData> call, final Response<AllData> response) {

                final AllData allCards = response.body();
                if (allCards == null) return;
                JSONArray cardsHolder = new JSONArray();
                for (int i = 0; i < allCards.getResults().size(); i++) {

                    String link = String.valueOf(allCards.getResults().get(i).getLink());
                    String thumb = String.valueOf(allCards.getResults().get(i).getThumb());
                    String name = String.valueOf(allCards.getResults().get(i).getName());
                    String type = String.valueOf(allCards.getResults().get(i).getType());
                    String packagename = String.valueOf(allCards.getResults().get(i).getPackageName());

                    try {
                        JSONObject object = new JSONObject();
                        object.put("name", name);
                        object.put("link", link);
                        object.put("imageurl", thumb);
                        object.put("type", type);
                        object.put("packagename", packagename);
                        cardsHolder.put(object);

                    } catch (Exception ignored) {
                    }


                }

                try {

                    File file = new File(mContext.getExternalFilesDir("/app/"), "cards.json");

                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();

                    JSONObject baseDataObject = new JSONObject();
                    baseDataObject.put("cards", cardsHolder);

                    writeJsonFile(file, baseDataObject.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<AllData> call, Throwable t) {

            }
        });
    }
    /**
     * Replaces the file's contents with the text, because append is false, using FileWriter's
     * default charset. IOExceptions are printed and not rethrown, so the method returns normally
     * either way.
     */
    public static void writeJsonFile(File path, String serialized) {
        BufferedWriter writer = null;
        try {
            if (!path.exists()) {
                path.createNewFile();
            }
            FileWriter writerFr = new FileWriter(path, false);
            writer = new BufferedWriter(writerFr);
            writer.write(serialized);
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {

            // Closing the BufferedWriter flushes the buffered text and closes the FileWriter under
            // it; without this close, text could stay unwritten.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the whole file as text. A missing file throws from the FileInputStream constructor,
     * and in getRecent that exception leads to a refetch.
     */
    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }
    /**
     * Reads line by line and appends "\n" after each line. Any line ending becomes "\n", and a
     * final newline is added even if the file had none; closing the stream is left to the caller.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        return sb.toString();
    }

    /**
     * Gives the adapter only the context, so the offline grid's items come from
     * RecycleViewOfflineGamesAdapter itself.
     */
    void getOfflineGames(){
        adapterOfflineGames = new RecycleViewOfflineGamesAdapter(mContext);
        offlinegames_rv.setAdapter(adapterOfflineGames);
    }

    @Override
    protected void onDestroy() {
        // Each BannerAdView must be destroyed when your activity is destroyed
        bannerAdView.destroy();
        // The banner is destroyed before super.onDestroy runs, while the activity is still alive.
        super.onDestroy();
    }
}
