// Stand-in for part of JPush's own Gson (not served), with only the members that a/a/q.java uses;
// where a member has work it hands on to com.google.code.gson.
package com.google.gson.jpush.a.a;

import java.lang.reflect.Field;

/** A reflectively bound field. */
final class r extends t {
    final Field field;

    r(q factory, String name, boolean serialize, boolean deserialize, com.google.gson.jpush.k context,
            Field field, com.google.gson.jpush.b.a<?> fieldType, boolean primitive) {
        super(name);
        this.field = field;
    }
}
