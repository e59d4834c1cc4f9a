// Stand-in for the Cocos2d-x engine activity: no GL view; the "GL thread" is the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    /** Runs r on the UI thread: at once when called there, else posted to it. */
    public void runOnGLThread(Runnable r) {
        runOnUiThread(r);
    }
}
