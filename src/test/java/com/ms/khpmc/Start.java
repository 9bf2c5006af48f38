/*
 * A single test that acts as a launcher. It seeds Robolectric's LocationManager from -Dgps, starts
 * MainActivity with the toid extra, and lets four seconds pass through Ui.settle. It then prints
 * the visible texts, any map markers, the latest open dialog and the latest toast, and draws the
 * decor view into a PNG. Nothing is asserted: the run fails only on an exception. Native graphics
 * mode makes the Canvas draw produce real pixels.
 */
package com.ms.khpmc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start here: MainActivity under Robolectric on a phone-sized screen, its first screen
 * picked by -Dtoid (1 by default), the device at -Dgps=LAT,LNG when given. It prints the texts the screen shows and writes
 * target/screen-TOID.png. Run through stubs/serve, as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // A non-numeric -Dtoid throws NumberFormatException before anything starts.
        int toid = Integer.parseInt(System.getProperty("toid", "1"));
        String gps = System.getProperty("gps", "");
        if (!gps.isEmpty()) {
            // the device knows where it is before the app opens
            Location location = new Location(LocationManager.GPS_PROVIDER);
            // gps must be "LAT,LNG" with dot decimals; without a comma the [1] index throws
            // ArrayIndexOutOfBoundsException.
            location.setLatitude(Double.parseDouble(gps.split(",")[0]));
            location.setLongitude(Double.parseDouble(gps.split(",")[1]));
            LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.LOCATION_SERVICE);
            shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("toid", toid))
                .setup().get();
        // 4000 ms in 50 ms steps, long enough for delayed posts such as the map's one-second
        // location fix to run.
        Ui.settle(4000);
        View screen = activity.getWindow().getDecorView();
        for (String text : Ui.texts(activity)) {
            System.out.println(text);
        }
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        List<Fragment> children = shown.getChildFragmentManager().getFragments();
        // getFragments can give null when the screen has added no child fragments, hence the
        // empty-list fallback.
        for (Fragment child : children == null ? new ArrayList<Fragment>() : children) {
            if (child instanceof SupportMapFragment) {
                for (Marker marker : ((SupportMapFragment) child).getMap().getMarkers()) {
                    System.out.println("[marker] " + marker.getTitle() + " " + marker.getPosition());
                }
            }
        }
        // Only the most recent dialog is looked at, and only while it still shows, so a dismissed
        // one prints nothing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog] " + String.join(" | ", Ui.texts(dialog.getWindow().getDecorView())));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        // The w411dp-h731dp qualifier at xxhdpi (3 px per dp) makes the screen 1233 by 2193 px.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, because FileOutputStream does not create it and
        // would throw.
        File png = new File("target/screen-" + toid + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[screen] " + png.getPath());
    }
}
