// Stand-in for the Cocos2d-x JavaScript bridge: no script engine runs here.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    /** Writes the script it was given to the log, where the engine would run it. */
    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
