// Stand-in for part of JPush's own Gson (not served), with only the members that a/a/q.java uses;
// where a member has work it hands on to com.google.code.gson.
package com.google.gson.jpush.a;

/** Finds the constructor for a type. */
public abstract class f {
    public abstract <T> ae<T> a(com.google.gson.jpush.b.a<T> typeToken);
}
