// Stand-in for the Cocos2d-x Lua bridge: there is no Lua here, so each call that would reach
// Lua is kept in CALLS ({name, value}, in order) and printed as "LUA <name> <value>".
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    /** Calls that reached Lua, each {name, value}; value is null for callLuaGlobalFunctionRetString. */
    public static final List<String[]> CALLS = Collections.synchronizedList(new ArrayList<String[]>());

    /**
     * Always returns 0 here. The engine's bridge returns whatever the Lua function returned.
     */
    public static int callLuaGlobalFunctionWithString(String name, String value) {
        CALLS.add(new String[] {name, value});
        System.out.println("LUA " + name + " " + value);
        return 0;
    }

    /** No Lua function answers here, so the result is always "". */
    public static String callLuaGlobalFunctionRetString(String name) {
        CALLS.add(new String[] {name, null});
        System.out.println("LUA " + name);
        return "";
    }
}
