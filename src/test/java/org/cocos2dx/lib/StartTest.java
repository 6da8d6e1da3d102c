/*
 * Starts the game the way the launcher does and checks how its shell is wired. The writable path
 * is the files directory and has a cache subdirectory. The content view holds a container with the
 * Cocos2dxGLSurfaceView first, then a LinearLayout, and the window keeps the screen on. The SDK is
 * set, both SDK base classes hold the game activity, and a LOCAL_LANGUAGE value is stored.
 */
package org.cocos2dx.lib;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zensatra.dnd.dnd;
import com.zensatra.dnd.sdk.AbstractSdk;
import com.zensatra.dnd.sync.AbstractTrackingSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startingTheGameWiresTheShell() {
        dnd game = Device.startGame();

        assertEquals(game.getFilesDir().getPath(), dnd.m_strWriteablePath);
        assertTrue(new File(dnd.m_strWriteablePath, "cache").isDirectory());

        ViewGroup content = game.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        // The GL view sits one level down, as the first child of the content's first child.
        View glView = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(glView instanceof Cocos2dxGLSurfaceView);
        assertTrue(content.getChildAt(1) instanceof LinearLayout);
        // A non-zero masked value means FLAG_KEEP_SCREEN_ON is set.
        assertNotEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        assertNotNull(Cocos2dxHelper.getSdk());
        assertSame(game, AbstractSdk.activity);
        assertSame(game, AbstractTrackingSdk.activity);
        // Passing null as the default means a non-null result shows the key was stored during
        // start.
        assertNotNull(Cocos2dxHelper.getStringForKey("LOCAL_LANGUAGE", null));
    }
}
