// Stand-in for part of JPush's own Gson (not served), with only the members that a/a/q.java uses;
// where a member has work it hands on to com.google.code.gson.
package com.google.gson.jpush;

import java.lang.reflect.Field;

/** A field naming policy: the JSON name of a field. */
public interface j {
    String a(Field field);
}
