// Stand-in for part of JPush's own Gson (not served), with only the members that a/a/q.java uses;
// where a member has work it hands on to com.google.code.gson.
package com.google.gson.jpush.a;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

/** Type utilities. */
public final class b {
    private b() {
    }

    public static Type a(Type context, Class<?> contextRawType, Type toResolve) {
        return $Gson$Types.resolve(context, contextRawType, toResolve);
    }
}
