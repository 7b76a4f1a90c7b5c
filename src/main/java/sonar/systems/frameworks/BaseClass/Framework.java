package sonar.systems.frameworks.BaseClass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of every framework that SonarFrameworkActivity drives. Each method does nothing and each
 * boolean one answers false, so a framework acts only on what it overrides. SetActivity runs before
 * onCreate.
 */
public abstract class Framework {
    public void SetActivity(Activity activity) {
    }

    //#region lifecycle
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Answers true when the framework handled the back press. */
    public boolean onBackPressed() {
        return false;
    }
    //#endregion

    //#region ads
    public void ShowBannerAd() {
        ShowBannerAd(0);
    }

    public void ShowBannerAd(int align) {
    }

    public void HideBannerAd() {
        HideBannerAd(0);
    }

    public void HideBannerAd(int align) {
    }

    public void PreLoadFullscreenAd() {
    }

    public void ShowPreLoadedFullscreenAd() {
    }

    public boolean AdsIsReady() {
        return false;
    }

    public void PreLoadVideoAd() {
    }

    public void ShowVideoAd() {
    }

    public boolean VideoAdsIsReady() {
        return false;
    }
    //#endregion

    //#region social, analytics, purchase
    public void Share(String title, String message, String url, String imageUrl, String gameName) {
    }

    public void FacebookSignIn() {
    }

    public void SetGAScreenName(String screenName) {
    }

    public void SendGAEvent(String eventJson) {
    }

    public void sendPurchase(String sku) {
    }

    public void showRateApp() {
    }

    public boolean isNetworkConnected() {
        return false;
    }
    //#endregion
}
