// Stand-in for part of JPush's own Gson (not served), with only the members that a/a/q.java uses;
// where a member has work it hands on to com.google.code.gson.
package com.google.gson.jpush.a.a;

import java.util.Map;

/** The reflective adapter of a class: its constructor and bound fields. */
final class s<T> extends com.google.gson.jpush.al<T> {
    final com.google.gson.jpush.a.ae<T> constructor;
    final Map<String, t> boundFields;

    s(com.google.gson.jpush.a.ae<T> constructor, Map<String, t> boundFields, byte unused) {
        this.constructor = constructor;
        this.boundFields = boundFields;
    }
}
