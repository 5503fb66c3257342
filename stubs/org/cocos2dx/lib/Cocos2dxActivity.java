// Stand-in for the Cocos2d-x engine's activity (not rebuilt here): no GL view or renderer.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    // No GL thread here: the task runs on the UI thread.
    public void runOnGLThread(Runnable runnable) {
        // Cocos2d-x's own version queues the task on the GL view's render thread instead.
        runOnUiThread(runnable);
    }
}
