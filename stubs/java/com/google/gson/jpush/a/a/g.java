// Stand-in for part of JPush's own Gson (not served), with only the members that a/a/q.java uses;
// where a member has work it hands on to com.google.code.gson.
package com.google.gson.jpush.a.a;

/** The adapter that a field's annotation names. */
final class g {
    private g() {
    }

    /**
     * The constructors argument is ignored and the adapter's no-argument constructor is called,
     * where Gson builds the adapter through its constructor finder.
     */
    static com.google.gson.jpush.al<?> a(com.google.gson.jpush.a.f constructors, com.google.gson.jpush.k context,
            com.google.gson.jpush.b.a<?> type, com.google.gson.jpush.annotations.b annotation) {
        try {
            Object adapter = annotation.a().getDeclaredConstructor().newInstance();
            if (adapter instanceof com.google.gson.jpush.am) {
                return ((com.google.gson.jpush.am) adapter).a(context, type);
            }
            return (com.google.gson.jpush.al<?>) adapter;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
