/*
 * Stand-in for the game's Lua side inside the Cocos2d-x engine: it receives every string that Java
 * sends to Lua through Cocos2dxHelper.callCFunc ("function|param|param..."), keeps it in order and,
 * when the start console sets an echo stream, prints it as "lua: ...".
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Cocos2dxLuaSide {
    private static final List<String> received = new CopyOnWriteArrayList<String>();
    public static volatile PrintStream echo;

    private Cocos2dxLuaSide() {
    }

    public static void call(String message) {
        received.add(message);
        Log.i("LUA_SIDE", message);
        PrintStream out = echo;
        if (out != null) {
            out.println("lua: " + message);
        }
    }

    /** What Lua has received so far, oldest first. */
    public static List<String> received() {
        return new ArrayList<String>(received);
    }

    public static void clear() {
        received.clear();
    }
}
