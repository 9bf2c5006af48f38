// Stand-in for part of JPush's own Gson (not served), with only the members that a/a/q.java uses;
// where a member has work it hands on to com.google.code.gson.
package com.google.gson.jpush.a;

import com.google.gson.internal.Excluder;

import java.lang.reflect.Field;

/** Decides which classes and fields are left out, handed on to Gson's Excluder. */
public class s {
    /**
     * Both checks always apply Gson's default Excluder rules, never exclusions set up on a
     * builder.
     */
    public boolean a(Class<?> type, boolean serialize) {
        return Excluder.DEFAULT.excludeClass(type, serialize);
    }

    public boolean a(Field field, boolean serialize) {
        return Excluder.DEFAULT.excludeField(field, serialize);
    }
}
