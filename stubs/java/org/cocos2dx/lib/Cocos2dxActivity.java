/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine is a host program that is not
 * rebuilt here). It does what the game's activity relies on: it wires the game shell through
 * Cocos2dxHelper.init before the subclass's onCreate goes on, and shows the subclass's GL view.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(onCreateView());
        setContentView(frameLayout);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }
}
