// Stand-in for the Cocos2d-x engine's activity: no engine or renderer runs here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    private final Handler glThread = new Handler(Looper.getMainLooper());

    /** Queues the runnable on the thread that stands in for the GL thread: the main thread. */
    public void runOnGLThread(Runnable runnable) {
        glThread.post(runnable);
    }
}
