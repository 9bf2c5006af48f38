// Stand-in for part of JPush's own Gson (not served), with only the members that a/a/q.java uses;
// where a member has work it hands on to com.google.code.gson.
package com.google.gson.jpush.b;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/** A type token, handed on to Gson's TypeToken. */
public class a<T> {
    private final TypeToken<T> token;

    private a(TypeToken<T> token) {
        this.token = token;
    }

    public static a<?> a(Type type) {
        return new a<Object>((TypeToken<Object>) TypeToken.get(type));
    }

    public final Class<? super T> a() {
        return token.getRawType();
    }

    public final Type b() {
        return token.getType();
    }
}
