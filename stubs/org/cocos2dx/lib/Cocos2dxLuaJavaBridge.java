// Stand-in for the Cocos2d-x engine's Lua bridge (no Lua VM here): logs what Lua would receive.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i("Lua", luaFunctionId + " " + value);
        // Always 0 here; the engine's version is native and calls the Lua function by its handle.
        return 0;
    }
}
