/*
 * Hosts every screen. onCreate installs a custom action-bar view and keeps its title TextView in
 * the static tv, collects the five bottom-bar image views in the static icons, and wires them in
 * setbootten before showing the first screen. displayView maps a screen number to a fragment and
 * swaps it into R.id.frame_container. Fragments reach back through tv and setIcon, so those
 * statics point at the views of the last activity created.
 */
package com.ms.khpmc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.khpmc.server.MsgListActivity;

/**
 * The launcher: a custom action-bar title, the screens in R.id.frame_container and a bottom bar
 * of five buttons. The intent extra "toid" picks the first screen (1, all car parks, by default).
 */
public class MainActivity extends ActionBarActivity {

    /** The action-bar title that every screen sets. */
    public static TextView tv;

    /**
     * Static so fragments can call setIcon without holding the activity; it is null until onCreate
     * runs.
     */
    private static ImageView[] icons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.abs_layout);
        tv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.mytext);

        // Order matters: icons[i] is the button setIcon calls i + 1.
        icons = new ImageView[] {(ImageView) findViewById(R.id.i1), (ImageView) findViewById(R.id.i2),
                (ImageView) findViewById(R.id.i3), (ImageView) findViewById(R.id.i4),
                (ImageView) findViewById(R.id.i5)};
        setbootten();

        // Only on a fresh start. After a restore, the fragment manager brings the previous screen
        // back itself, and adding another would stack a second fragment.
        if (savedInstanceState == null) {
            displayView(getIntent().getIntExtra("toid", 1));
        }
    }

    /** Marks bottom-bar button n (1 parking, 2 fee, 3 news, 4 favourites, 5 settings) as the current one. */
    public static void setIcon(int n) {
        // Guards calls made before any activity has filled the array.
        if (icons == null) {
            return;
        }
        for (int i = 0; i < icons.length; i++) {
            // For n = 3, only icons[2] is selected and coloured orange. An n outside 1 to 5 clears
            // all five.
            icons[i].setSelected(i == n - 1);
            icons[i].setBackgroundColor(i == n - 1 ? Color.rgb(0xFF, 0xA0, 0x00) : Color.TRANSPARENT);
        }
    }

    /** Shows screen n; the settings' sub-screens go on the back stack. */
    public void displayView(int n) {
        // Numbers with no case, such as 7 or 11 to 15, reach default and return without a
        // transaction.
        Fragment fragment;
        switch (n) {
            case 1: fragment = new AllMapFragment(); break;
            case 2: fragment = new RoundMapFragment(); break;
            case 3: fragment = new AreaSearchFragment(); break;
            case 4: fragment = new ParkChargeFragment(); break;
            case 5: fragment = new NewsFragment(); break;
            case 6: fragment = new LoveFragment(); break;
            case 8: fragment = new AboutFragment(); break;
            case 9: fragment = new ShoppingSearchFragment(); break;
            case 10: fragment = new TransitSearchFragment(); break;
            case 16: fragment = new AboutCominFragment(); break;
            case 17: fragment = new PushFragment(); break;
            case 18: fragment = new CarIDListFragment(); break;
            case 19: fragment = new MsgListActivity(); break;
            case 20: fragment = new Msgnew(); break;
            default: return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, fragment);
        // Only these screens go on the back stack, so back returns from them to the previous
        // screen; the others replace it outright.
        if (n == 8 || n == 16 || n == 18 || n == 19 || n == 20) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /** The bottom bar, as MsgShowActivity.setbootten has it, showing the screens here. */
    public void setbootten() {
        icons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Labels line up with screens by index. The last row has index 5, past the end of
                // screens, so it only closes the dialog.
                final String[] items = {"所有停車場", "鄰近停車場", "行政區停車場", "商圈停車場", "交通場站停車場", "返回"};
                final int[] screens = {1, 2, 3, 9, 10};
                AlertDialog.Builder itemDilog = new AlertDialog.Builder(MainActivity.this);
                itemDilog.setTitle("");
                // Not cancelable, so only choosing a row closes the dialog.
                itemDilog.setCancelable(false);
                itemDilog.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which < screens.length) {
                            displayView(screens[which]);
                        }
                    }
                });
                AlertDialog dialog = itemDilog.create();
                // Must run before show, which adds the dialog's content.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                dialog.show();
            }
        });
        // Buttons 2 to 5 open screens 4, 5, 6 and 17; e.g. icons[3] gets screens[2] = 6.
        final int[] screens = {4, 5, 6, 17};
        for (int i = 1; i < icons.length; i++) {
            // Copied into a final local so each listener keeps its own screen number.
            final int screen = screens[i - 1];
            icons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayView(screen);
                }
            });
        }
    }
}
