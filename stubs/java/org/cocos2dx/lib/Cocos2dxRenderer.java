/*
 * Stand-in for the Cocos2d-x engine's renderer (not rebuilt: nothing is drawn). onDrawFrame does the Java
 * side of a frame that the game's native renderer does: it sends Lua the calls queued for the renderer
 * and, when the Back key has asked for the exit dialog, tells Lua. The start console runs a frame after
 * each line.
 */
package org.cocos2dx.lib;

import com.zensatra.dnd.AndroidHelper;

public final class Cocos2dxRenderer {
    private Cocos2dxRenderer() {
    }

    public static void onDrawFrame() {
        AndroidHelper.executeLuaCallBack();
        if (AndroidHelper.isCallExitDialog()) {
            AndroidHelper.setCallExitDialog(false);
            AndroidHelper.onBtnBack();
        }
    }
}
