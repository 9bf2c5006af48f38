// Stand-in for part of JPush's own Gson (not served), with only the members that a/a/q.java uses;
// where a member has work it hands on to com.google.code.gson.
package com.google.gson.jpush.a;

import com.google.gson.internal.Primitives;

import java.lang.reflect.Type;

/** Primitive type checks. */
public final class af {
    private af() {
    }

    public static boolean a(Type type) {
        return Primitives.isPrimitive(type);
    }
}
