/*
 * Robolectric test of the start screen. The app opens on AllMapFragment with its title and the
 * first bottom button selected, and each other button swaps in its own fragment. Tapping the first
 * button again offers a dialog of car-park kinds, and the chosen kind opens its screen.
 */
package com.ms.khpmc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start, its title and the bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startShowsAllCarParksAndTheBottomBarSwitchesScreens() {
        MainActivity activity = Ui.start(1);
        assertTrue(Ui.shown(activity) instanceof AllMapFragment);
        assertEquals("所有停車場", MainActivity.tv.getText().toString());
        assertTrue(activity.findViewById(R.id.i1).isSelected());

        int[] buttons = {R.id.i2, R.id.i3, R.id.i4, R.id.i5};
        Class<?>[] screens = {ParkChargeFragment.class, NewsFragment.class, LoveFragment.class, PushFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            Ui.click(activity, buttons[i]);
            assertEquals(screens[i], Ui.shown(activity).getClass());
            // The news screen fills its list after a load, so the loop waits for the news list's
            // adapter before the next click.
            if (buttons[i] == R.id.i3) {
                ListView news = (ListView) activity.findViewById(R.id.newsList);
                Ui.until(() -> news.getAdapter() != null);
            }
            // Selection is checked only for the first three of the four buttons; each must take
            // the selection away from the first button.
            if (i < 3) {
                assertTrue(activity.findViewById(buttons[i]).isSelected());
                assertFalse(activity.findViewById(R.id.i1).isSelected());
            }
        }

        Ui.click(activity, R.id.i1);
        // Tapping the first button while it is already selected opens a dialog of six items: five
        // car-park kinds and a back item.
        AlertDialog kinds = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[] {"所有停車場", "鄰近停車場", "行政區停車場", "商圈停車場", "交通場站停車場", "返回"},
                shadowOf(kinds).getItems());
        // Item 2 is the district kind; it opens AreaSearchFragment, and the first button stays
        // selected.
        shadowOf(kinds).clickOnItem(2);
        assertTrue(Ui.shown(activity) instanceof AreaSearchFragment);
        assertTrue(activity.findViewById(R.id.i1).isSelected());
    }
}
