/*
 * Asks the Play in-app review API for a review flow and launches it over the activity, logging the
 * outcome to Firebase Analytics. SetActivity must run before onCreate, which builds the review
 * manager and the analytics instance from that activity, and showRateApp needs both.
 */
package sonar.systems.frameworks.Google;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import sonar.systems.frameworks.BaseClass.Framework;

public class InAppReview extends Framework{
    private Activity activity;
    private ReviewManager reviewManager;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void SetActivity(Activity mActivity) {
        this.activity = mActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        reviewManager =ReviewManagerFactory.create(activity);
        mFirebaseAnalytics =FirebaseAnalytics.getInstance(activity);
    }

    @Override
    public void showRateApp()
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // requestReviewFlow is asynchronous, so the listener below runs after the request
                // finishes, and only a successful task carries the ReviewInfo that
                // launchReviewFlow needs.
                Task<ReviewInfo> reviewRequest  =reviewManager.requestReviewFlow();
                reviewRequest.addOnCompleteListener(task -> {
                    if (task.isSuccessful())
                    {
                        ReviewInfo flow = task.getResult();
                        Task<Void> launchTask =reviewManager.launchReviewFlow(activity, flow);
                        launchTask.addOnCompleteListener(task2 -> {
                            // The launch task's result is not examined, so this event is logged on
                            // any completion of the launch.
                            mFirebaseAnalytics.logEvent("RATE_ME_SHOW",null);
                        });
                    }else
                    {
                        mFirebaseAnalytics.logEvent("RATE_ME_FAIL",null);
                    }
                });
            }
        });
    }
}
