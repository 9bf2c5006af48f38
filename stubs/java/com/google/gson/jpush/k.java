// Stand-in for part of JPush's own Gson (not served), with only the members that a/a/q.java uses;
// where a member has work it hands on to com.google.code.gson.
package com.google.gson.jpush;

/** The serialisation context: the adapter for a type. */
public abstract class k {
    public abstract <T> al<T> a(com.google.gson.jpush.b.a<T> typeToken);
}
