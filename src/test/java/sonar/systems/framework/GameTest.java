package sonar.systems.framework;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.IInAppBillingService;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import sonar.systems.frameworks.Facebook.Facebook;

/** Launches the game's host activity as Android does, and reads what reached the script and analytics. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameTest.NativeGame.class)
public abstract class GameTest {
    /** The game's native library, which is not here: logs each native call under the tag "NativeGame". */
    @Implements(Facebook.class)
    public static class NativeGame {
        @Implementation
        protected static void rewardVideoAd() {
            Log.i("NativeGame", "rewardVideoAd");
        }
    }

    protected ActivityController<SonarFrameworkActivity> controller;

    protected SonarFrameworkActivity launch() {
        controller = Robolectric.buildActivity(SonarFrameworkActivity.class).setup();
        return controller.get();
    }

    /** Answers the billing bind with the given service, as the Play Store does. */
    protected static void bindPlayStore(IInAppBillingService.Stub billing) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
    }

    /** Makes the given network the active one, null for none; answers the one it replaces. */
    protected static NetworkInfo network(NetworkInfo network) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo replaced = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        return replaced;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The events and screen names recorded by analytics. */
    protected static List<String> events() {
        return logs(FirebaseAnalytics.TAG);
    }

    /** The scripts handed to the game's script engine. */
    protected static List<String> scripts() {
        return logs(Cocos2dxJavascriptJavaBridge.TAG);
    }

    /** The views of the given class that stand in the activity's window. */
    protected static <T extends View> List<T> inWindow(SonarFrameworkActivity activity, Class<T> type) {
        List<T> found = new ArrayList<>();
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (type.isInstance(root.getChildAt(i))) {
                found.add(type.cast(root.getChildAt(i)));
            }
        }
        return found;
    }
}
