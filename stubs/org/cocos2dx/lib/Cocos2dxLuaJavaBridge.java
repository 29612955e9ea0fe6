/**
 * Stand-in (stubs/) for the Cocos2d-x Lua bridge. There is no Lua here: each call to a Lua
 * function id and each release is printed and kept in {@link #calls}, as "7 <- text" and
 * "7 released", so a run shows what Lua would have received.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    public static final List<String> calls = new ArrayList<String>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return record(luaFunctionId + " <- " + value);
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        return record(luaFunctionId + " released");
    }

    private static synchronized int record(String line) {
        calls.add(line);
        System.out.println("lua: " + line);
        return 0;
    }
}
