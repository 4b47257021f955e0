/*
 * Full-screen activity that plays one of five bundled HTML card games in a WebView, chosen by the
 * "id" intent extra, with Unity Mediation banner and interstitial ads around it. onCreate starts
 * mediation, loads the banner, picks the asset page and sets up the WebView. Once mediation
 * finishes initializing, an interstitial is loaded. On back press the interstitial may be shown,
 * depending on newHomepage.reviewstatus and newHomepage.startTime, and a new one is loaded after
 * each showing.
 */
package crim.rummy.poker.cardgames;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.unity3d.mediation.AdState;
import com.unity3d.mediation.BannerAdView;
import com.unity3d.mediation.IBannerAdViewListener;
import com.unity3d.mediation.IInitializationListener;
import com.unity3d.mediation.IInterstitialAdLoadListener;
import com.unity3d.mediation.IInterstitialAdShowListener;
import com.unity3d.mediation.InitializationConfiguration;
import com.unity3d.mediation.InterstitialAd;
import com.unity3d.mediation.UnityMediation;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.errors.SdkInitializationError;
import com.unity3d.mediation.errors.ShowError;

public class GameWebview extends AppCompatActivity {
    private WebView webView;
    private boolean fbloaded=false;
    String myurl;
    InterstitialAd interstitialAd;
    /**
     * Ad unit ID passed to every InterstitialAd this activity creates.
     */
    private static final String interstitialAdUnitId = "Interstitial_Android";
    String TAG="GameWebview TAG";

    private BannerAdView bannerAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_webview);
        // Mediation starts asynchronously, so the interstitial is loaded from the completion
        // callback and not directly in onCreate.
        InitializationConfiguration initializationConfiguration = InitializationConfiguration.builder().setGameId("YOUR_UNITY_GAME_ID").setInitializationListener(new IInitializationListener() {
            @Override
            public void onInitializationComplete() {
                Log.d(TAG,"Unity Mediation is successfully initialized.");
                loadUnityInterstitial();
            }

            @Override
            public void onInitializationFailed(@NonNull SdkInitializationError error, @NonNull String message) {
                Log.d(TAG,"Unity Mediation Failed to Initialize : "+message);
            }
        }).build();
        UnityMediation.initialize(initializationConfiguration);

        bannerAdView = findViewById(R.id.test_banner_id);
        IBannerAdViewListener bannerAdViewListener = new IBannerAdViewListener() {
            @Override
            public void onBannerAdViewLoaded(@NonNull BannerAdView adView) {
            }

            @Override
            public void onBannerAdViewFailedLoad(BannerAdView adView, LoadError error, String errorMessage) {
                // A banner that fails to load is destroyed.
                adView.destroy();
            }

            @Override
            public void onBannerAdViewClicked(@NonNull BannerAdView adView) {
            }

            // A null error means the automatic refresh succeeded.
            @Override
            public void onBannerAdViewRefreshed(BannerAdView adview, LoadError error, String errorMessage) {
                if (error == null) Log.i(TAG, "Reload was successful!");
                else Log.i(TAG, "Reload had an error: " + error);

            }
        };

        bannerAdView.setListener(bannerAdViewListener);
        bannerAdView.load();



        // getExtras() must not be null, and "id" defaults to 0 when the key is missing, so a
        // missing id opens the first game.
        int gameId=getIntent().getExtras().getInt("id");
        // Each of ids 0 to 4 maps to one HTML page under the app's assets and locks the screen to
        // landscape. Any other id leaves myurl unset.
        switch (gameId){
            case 0:
                myurl  ="file:///android_asset/game1/Gin Rummy Plus.html";
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 1:
                myurl  ="file:///android_asset/game2/Freecell Solitaire - 4j.com.html";
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 2:
                myurl  ="file:///android_asset/game3/Klondike Solitaire - 4j.com.html";
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 3:
                myurl  ="file:///android_asset/game4/Spider Solitaire - 4j.com.html";
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 4:
                myurl  ="file:///android_asset/game5/Video Poker.html";
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }



        webView = findViewById(R.id.webview);
        // A plain WebViewClient keeps page navigation inside this WebView and does not hand it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes every load skip the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
        }
        webView.loadUrl(myurl);
    }
    /**
     * Creates a new InterstitialAd and starts loading it. The result is only logged;
     * showUnityInterstitial checks the ad's state before showing it.
     */
    public void loadUnityInterstitial(){
        interstitialAd = new InterstitialAd(GameWebview.this,interstitialAdUnitId);
        IInterstitialAdLoadListener interstitialAdLoadListener = new IInterstitialAdLoadListener() {
            @Override
            public void onInterstitialLoaded(@NonNull InterstitialAd ad) {
                Log.d(TAG,"Unity Interstitial is successfully initialized.");
            }

            @Override
            public void onInterstitialFailedLoad(@NonNull InterstitialAd ad, @NonNull LoadError error, @NonNull String message) {
                Log.d(TAG,"Unity Interstitial is FAILED.");
            }
        };
        interstitialAd.load(interstitialAdLoadListener);
    }
    /**
     * Destroys the WebView first, then decides whether to show an interstitial. With reviewstatus
     * 0, the ad is tried only within 300 seconds of newHomepage.startTime (for example, startTime
     * 1000 and now 1250 gives 250, so it is shown). With any other reviewstatus, the ad is always
     * tried. The back navigation happens in every case.
     */
    @Override
    public void onBackPressed() {
        webView.destroy();
        if(newHomepage.reviewstatus==0){
            // Both sides are in seconds, because the current time in milliseconds is divided by
            // 1000.
            long elapsedSeconds = System.currentTimeMillis() / 1000 - newHomepage.startTime;
            if (elapsedSeconds < 300) {
                showUnityInterstitial();
                super.onBackPressed();
            }else{
                super.onBackPressed();
            }
        } else if(newHomepage.reviewstatus!=0){
            showUnityInterstitial();
            super.onBackPressed();
        }else{
            super.onBackPressed();
        }
    }
    /**
     * Shows the interstitial only when one exists and has finished loading. Otherwise it does
     * nothing, so a back press never waits for an ad.
     */
    public void showUnityInterstitial(){
        IInterstitialAdShowListener adShowListener = new IInterstitialAdShowListener() {
            @Override
            public void onInterstitialShowed(@NonNull InterstitialAd ad) {
                // Starts loading the next ad as soon as this one is shown, so a later back press
                // has one ready.
                loadUnityInterstitial();
            }

            @Override
            public void onInterstitialClicked(@NonNull InterstitialAd ad) {

            }

            @Override
            public void onInterstitialClosed(@NonNull InterstitialAd ad) {

            }

            @Override
            public void onInterstitialFailedShow(@NonNull InterstitialAd ad, @NonNull ShowError error, @NonNull String message) {

            }
        };
        if(interstitialAd!=null && interstitialAd.getAdState() == AdState.LOADED)
            interstitialAd.show(adShowListener);
    }
    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        // bannerAdView was assigned in onCreate, so this call expects onCreate to have run.
        bannerAdView.destroy();
        super.onDestroy();
    }
}
