/*
 * Helpers that drive the app on Robolectric's main looper, which runs posted work only when it is
 * idled. Every action, whether start, open, click, pick or tapRow, is followed by an idle, so
 * fragment commits and posted runnables have run before the caller asserts. settle and until move
 * the looper clock forward and also sleep real time, because the app's background threads take
 * real time and then post their results to the main thread. proxied points the http.proxyPort
 * property at a local server for the length of a block, and texts walks a view tree to collect
 * what visibly shows.
 */
package com.ms.khpmc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the main looper while the app's background work and timers go on. */
final class Ui {
    private Ui() {
    }

    /** MainActivity started with the first screen toid, as the launcher starts it. */
    static MainActivity start(int toid) {
        // setup() runs create, start, post-create, resume and visible, so the first screen is
        // already committed when this returns.
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("toid", toid)).setup().get();
    }

    /** The screen now in MainActivity's frame. */
    static Fragment shown(FragmentActivity activity) {
        // The idle comes first so that a just-committed replace is applied; without it, the old
        // fragment would still be found.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Shows a screen in the frame with its arguments, as the app's screens open one another. */
    static Fragment open(FragmentActivity activity, Fragment fragment, String... args) {
        Bundle bundle = new Bundle();
        // args alternate key and value; an odd count throws ArrayIndexOutOfBoundsException at the
        // last key.
        for (int i = 0; i < args.length; i += 2) {
            bundle.putString(args[i], args[i + 1]);
        }
        fragment.setArguments(bundle);
        // addToBackStack lets onBackPressed return to the previous screen. commit is asynchronous,
        // so shown() idles before it reads the frame.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment)
                .addToBackStack(null).commit();
        return shown(activity);
    }

    /** The map fragment inside the shown screen. */
    static SupportMapFragment mapFragment(FragmentActivity activity) {
        // The first SupportMapFragment among the shown screen's children wins.
        for (Fragment child : shown(activity).getChildFragmentManager().getFragments()) {
            if (child instanceof SupportMapFragment) {
                return (SupportMapFragment) child;
            }
        }
        throw new AssertionError("no map on " + shown(activity));
    }

    static GoogleMap map(FragmentActivity activity) {
        return mapFragment(activity).getMap();
    }

    static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<String>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            // Titles must match exactly, and the given title must not be null because equals is
            // called on it.
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title + " in " + titles(map));
    }

    /** Taps a marker's info window and picks an action of its dialog. */
    static void pick(GoogleMap map, Marker marker, int action) {
        // The app's info-window listener must have opened an AlertDialog; action is the index of
        // the dialog item to click.
        map.clickInfoWindow(marker);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        // The id must be in the current view tree. performClick runs the listener at once, and the
        // idle then runs what it posted, such as fragment commits.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of a list that shows the text. */
    static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are compared by String.valueOf of each adapter item, so the item's toString
            // must equal the shown text; the first match wins.
            if (String.valueOf(list.getAdapter().getItem(i)).equals(text)) {
                shadowOf(list).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Runs the steps while the app's proxied requests go to a closed port (body null) or to a
     * server that answers each one with status 200 and the body.
     */
    static void proxied(String body, Runnable steps) throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same body with status 200.
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String port = System.getProperty("http.proxyPort");
        // A null body sends requests to port 9, which is expected to be closed, so requests fail;
        // the server still starts but goes unused.
        System.setProperty("http.proxyPort", body == null ? "9" : String.valueOf(server.getAddress().getPort()));
        try {
            steps.run();
        } finally {
            // Restored in finally, so a failing step does not leave later tests pointing at a
            // stopped server.
            System.setProperty("http.proxyPort", port);
            // stop(0) closes at once without waiting for open exchanges.
            server.stop(0);
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets the app's threads, tasks and delayed messages run for the given time. */
    static void settle(long millis) {
        // Each step advances the looper clock 50 ms and then sleeps 50 ms of wall time, so
        // background work can post back in time for the next idleFor. settle(4000) makes 80 steps,
        // any value from 1 to 50 makes one, and 0 makes none.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
    }

    /** Runs the looper until the condition holds, for 15 seconds at most. */
    static void until(BooleanSupplier condition) {
        // 300 steps of 50 ms give the 15-second cap. The condition is tested right after each idle
        // and before sleeping, so it can pass on the first step.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(50);
        }
        throw new AssertionError("the screen never got there");
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restoring the flag keeps the interrupt visible to callers while the loop goes on.
            Thread.currentThread().interrupt();
        }
    }

    /** The texts of the shown text views under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree. Empty text views are skipped, and
        // the walk is depth-first, parent before children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
