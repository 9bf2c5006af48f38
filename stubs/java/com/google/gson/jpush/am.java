// Stand-in for part of JPush's own Gson (not served), with only the members that a/a/q.java uses;
// where a member has work it hands on to com.google.code.gson.
package com.google.gson.jpush;

/** A factory of type adapters. */
public interface am {
    <T> al<T> a(k context, com.google.gson.jpush.b.a<T> typeToken);
}
