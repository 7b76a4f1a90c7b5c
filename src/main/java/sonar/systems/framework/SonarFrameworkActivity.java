/*
 * Fans the Android activity lifecycle and the script's calls out to a fixed list of frameworks.
 * onCreate builds the list in a static field and hands each framework the activity before that
 * framework's own onCreate. Every later lifecycle method and every static game function then walks
 * the list in order. Void calls reach every framework, and boolean queries ask every framework and
 * OR the answers. Static calls made before onCreate find an empty list, so they do nothing and the
 * queries answer false.
 */
package sonar.systems.framework;

import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.cocos2dx.lib.Cocos2dxActivity;

import sonar.systems.frameworks.BaseClass.Framework;
import sonar.systems.frameworks.Facebook.Facebook;
import sonar.systems.frameworks.FirebaseAnalyticsAPI.FirebaseAnalyticsAPI;
import sonar.systems.frameworks.Google.InAppPurchase;
import sonar.systems.frameworks.Google.InAppReview;
import sonar.systems.frameworks.IronSource.IronSourceMediation;

/**
 * The host activity. It creates the frameworks, forwards its lifecycle to each of them, and gives
 * the game's script, which reaches Java through the engine's bridge, one static method per game
 * function; each hands the call to every framework.
 */
public class SonarFrameworkActivity extends Cocos2dxActivity {
    /**
     * Static so the script's static calls can reach it. It stays empty until onCreate replaces it,
     * and each new onCreate replaces the previous list. The list from Arrays.asList is fixed in
     * size.
     */
    public static List<Framework> frameworks = Collections.emptyList();

    private static void each(Consumer<Framework> call) {
        for (Framework framework : frameworks) {
            call.accept(framework);
        }
    }

    /** Asks every framework, and answers true when any of them does. */
    private static boolean any(Predicate<Framework> ask) {
        boolean any = false;
        for (Framework framework : frameworks) {
            // Uses |= rather than a short-circuit ||, so every framework is asked even after one
            // says true. Queries such as AdsIsReady may start work in each framework, and
            // onBackPressed reaches all of them. With answers false, true, false, all three
            // frameworks run and the result is true.
            any |= ask.test(framework);
        }
        return any;
    }

    //#region lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This order is the order of every later call; AdsTest relies on Facebook at index 0 and
        // IronSourceMediation at index 4.
        frameworks = Arrays.asList(new Facebook(), new FirebaseAnalyticsAPI(), new InAppPurchase(),
                new InAppReview(), new IronSourceMediation());
        // Every framework reads what it needs from the activity in SetActivity, before its onCreate.
        each(framework -> {
            framework.SetActivity(this);
            framework.onCreate(savedInstanceState);
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        each(Framework::onStart);
    }

    @Override
    protected void onResume() {
        super.onResume();
        each(Framework::onResume);
    }

    @Override
    protected void onPause() {
        super.onPause();
        each(Framework::onPause);
    }

    @Override
    protected void onStop() {
        super.onStop();
        each(Framework::onStop);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        each(Framework::onRestart);
    }

    @Override
    protected void onDestroy() {
        // Unlike the other lifecycle methods, this one runs the frameworks before super, so they
        // finish while the activity has not yet run its own destruction.
        each(Framework::onDestroy);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        each(framework -> framework.onSaveInstanceState(outState));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        each(framework -> framework.onActivityResult(requestCode, resultCode, data));
    }

    @Override
    public void onBackPressed() {
        // The default back action runs only when no framework reports that it handled the press.
        if (!any(Framework::onBackPressed)) {
            super.onBackPressed();
        }
    }
    //#endregion

    //#region game functions, called by the script
    public static void ShowBannerAd(int align) {
        // align is passed through unchanged; Framework's no-argument overloads use 0.
        each(framework -> framework.ShowBannerAd(align));
    }

    public static void HideBannerAd(int align) {
        each(framework -> framework.HideBannerAd(align));
    }

    public static void PreLoadFullscreenAd() {
        each(Framework::PreLoadFullscreenAd);
    }

    public static void ShowPreLoadedFullscreenAd() {
        each(Framework::ShowPreLoadedFullscreenAd);
    }

    public static boolean AdsIsReady() {
        // True when at least one framework reports a loaded fullscreen ad.
        return any(Framework::AdsIsReady);
    }

    public static void PreLoadVideoAd() {
        each(Framework::PreLoadVideoAd);
    }

    public static void ShowVideoAd() {
        each(Framework::ShowVideoAd);
    }

    public static boolean VideoAdsIsReady() {
        return any(Framework::VideoAdsIsReady);
    }

    public static void SetGAScreenName(String screenName) {
        each(framework -> framework.SetGAScreenName(screenName));
    }

    public static void SendGAEvent(String eventJson) {
        each(framework -> framework.SendGAEvent(eventJson));
    }

    public static void sendPurchase(String sku) {
        each(framework -> framework.sendPurchase(sku));
    }

    public static void showRateApp() {
        each(Framework::showRateApp);
    }

    public static boolean isNetworkConnected() {
        return any(Framework::isNetworkConnected);
    }
    //#endregion
}
