/*
 * Sends screen names and game events to Firebase Analytics. SetActivity must be called before
 * onCreate, which gets the analytics instance from the stored activity; both analytics methods use
 * that instance, so they need onCreate to have run first. The other lifecycle methods only pass
 * the call on to Framework.
 */
package sonar.systems.frameworks.FirebaseAnalyticsAPI;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

import sonar.systems.frameworks.BaseClass.Framework;

public class FirebaseAnalyticsAPI extends Framework {

    private FirebaseAnalytics mFirebaseAnalytics;

    private Activity activity;

    @Override
    public void SetActivity(Activity activity) {
        this.activity = activity;
    }

    // region analytics
    @Override
    public void SetGAScreenName(String screenName) {
        mFirebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }

    @Override
    public void SendGAEvent(String eventJson) {
        // The event arrives as JSON text: {"eventName":"level_start","value":"3"} is logged as
        // level_start with the parameter level="3", and any other name is logged with an empty
        // bundle; a missing eventName throws JSONException, which is logged, and no event is sent.
        try {
            JSONObject object = new JSONObject(eventJson);
            Bundle bundle = new Bundle();
            if (object.getString("eventName").equalsIgnoreCase("level_start")) {
                bundle.putString("level", object.getString("value"));
            }
            mFirebaseAnalytics.logEvent(object.getString("eventName"), bundle);
        } catch (JSONException e) {
            Log.e("Error", e.toString());
        }
    }
    // endregion

    //#region lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }
}
