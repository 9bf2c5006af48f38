/*
 * Robolectric tests of a car park's detail screen and of the favourites. The detail lists the
 * record's fields, and its action-bar heart adds or removes the car park in SqliteController's
 * table and swaps its icon; its phone button dials. The favourites list shows, removes and maps
 * the stored car parks. SqliteController is also checked directly by pid and RouteId.
 */
package com.ms.khpmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.ms.khpmc.SQLite.SqliteController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashMap;

/** The car-park detail and the favourites. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * Returns the map of the first screen once it holds 11 markers, the full set that the later
     * lookups by title rely on.
     */
    private static GoogleMap allCarParks(MainActivity activity) {
        GoogleMap map = Ui.map(activity);
        Ui.until(() -> map.getMarkers().size() == 11);
        return map;
    }

    /** The action-bar button of the menu item with the title. */
    private static ActionMenuItemView menuButton(View view, String title) {
        // Depth-first search of the view tree: a match at this view wins, otherwise the children
        // are tried in order and the first hit is returned. Null means no button with that title
        // exists below the view.
        if (view instanceof ActionMenuItemView
                && title.equals(((ActionMenuItemView) view).getItemData().getTitle().toString())) {
            return (ActionMenuItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ActionMenuItemView found = menuButton(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Identifies the heart's current icon by the drawable resource it was created from, which is
     * how the test tells heart_add from heart_delete.
     */
    private static int heart(MainActivity activity) {
        ActionMenuItemView button = menuButton(activity.getWindow().getDecorView(), "addLove");
        return shadowOf(button.getItemData().getIcon()).getCreatedFromResId();
    }

    @Test
    public void detailShowsTheRecordTogglesTheFavouriteAndDials() {
        MainActivity activity = Ui.start(1);
        GoogleMap map = allCarParks(activity);
        // Choice 0 for a marker opens the detail screen. Its seven texts are name, spaces, hours,
        // phone, fee, address and operator kind, in layout order.
        Ui.pick(map, Ui.marker(map, "高雄車站前站停車場"), 0);
        Fragment detail = Ui.shown(activity);
        assertEquals(Arrays.asList("高雄車站前站停車場", "350", "24小時", "07-2371022", "小型車每小時30元",
                "高雄市三民區建國二路318號", "公營"), Ui.texts(detail.getView()));

        Ui.settle(200);
        assertEquals(R.drawable.heart_add, heart(activity));
        // The first tap stores the car park (pid P005) and turns the icon to heart_delete; the
        // second tap deletes it and turns the icon back. Each tap therefore flips both the table
        // row and the icon.
        menuButton(activity.getWindow().getDecorView(), "addLove").performClick();
        assertEquals("成功加入到最愛", Ui.toast());
        assertEquals(R.drawable.heart_delete, heart(activity));
        assertTrue(new SqliteController(activity).searchData("P005"));
        menuButton(activity.getWindow().getDecorView(), "addLove").performClick();
        assertEquals("已經從最愛刪除", Ui.toast());
        assertEquals(R.drawable.heart_add, heart(activity));
        assertFalse(new SqliteController(activity).searchData("P005"));

        // The phone button opens a dialog titled with the number; its item 0 starts ACTION_DIAL
        // with a tel: URI built from that same number.
        detail.getView().findViewById(R.id.PtelButton).performClick();
        AlertDialog dial = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("07-2371022", shadowOf(dial).getTitle().toString());
        shadowOf(dial).clickOnItem(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:07-2371022", intent.getData().toString());
    }

    @Test
    public void favouritesListOpenAndRemove() {
        MainActivity activity = Ui.start(1);
        GoogleMap map = allCarParks(activity);
        // Choice 2 for a marker adds the car park to the favourites. Choosing it again for the
        // same car park stores nothing more and only shows the already-in-favourites toast.
        Ui.pick(map, Ui.marker(map, "高雄車站前站停車場"), 2);
        assertEquals("成功加入到最愛", Ui.toast());
        Ui.pick(map, Ui.marker(map, "高雄車站前站停車場"), 2);
        assertEquals("已經存在最愛內", Ui.toast());
        Ui.pick(map, Ui.marker(map, "夢時代停車場"), 2);
        Ui.pick(map, Ui.marker(map, "蓮池潭停車場"), 2);

        // displayView(6) shows LoveFragment; three rows prove that the repeated add stored no
        // duplicate.
        activity.displayView(6);
        assertTrue(Ui.shown(activity) instanceof LoveFragment);
        assertEquals("我的最愛", MainActivity.tv.getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.loveList);
        assertEquals(3, list.getAdapter().getCount());
        // Rows are listed in the order the car parks were added; each row shows the name, the
        // spaces and the remove button's label.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(Arrays.asList("高雄車站前站停車場", "350", "移除"), Ui.texts(first));

        // Removal asks first; only the dialog's positive button deletes the row.
        first.findViewById(R.id.remove_love).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.settle(100);
        list = (ListView) activity.findViewById(R.id.loveList);
        assertEquals(2, list.getAdapter().getCount());
        // After the first row is removed, the third car park added moves up to position 1.
        assertEquals("蓮池潭停車場", Ui.texts(list.getAdapter().getView(1, null, list)).get(0));

        // Tapping a favourite opens LoveMapFragment with that car park as the only marker and the
        // camera on its latitude. Choice 0 on that marker opens the detail again.
        shadowOf(list).performItemClick(1);
        assertTrue(Ui.shown(activity) instanceof LoveMapFragment);
        GoogleMap loved = Ui.map(activity);
        assertEquals(Arrays.asList("蓮池潭停車場"), Ui.titles(loved));
        assertEquals(22.6802, loved.getCameraPosition().target.latitude, 1e-9);
        Ui.pick(loved, loved.getMarkers().get(0), 0);
        assertTrue(Ui.shown(activity) instanceof ParkingDetailFragment);
    }

    @Test
    public void controllerFindsAndDeletesByRouteId() {
        // Each pid is stored with a name, a count and the whole record in peverything. The table
        // assigns its own RouteId, which getID maps back from the pid.
        SqliteController controller = new SqliteController(RuntimeEnvironment.getApplication());
        for (String pid : new String[] {"P001", "P002", "P003"}) {
            HashMap<String, String> values = new HashMap<String, String>();
            values.put("pid", pid);
            values.put("pname", "name " + pid);
            values.put("pnum", "10");
            values.put("peverything", pid + "///everything");
            controller.insertRoute(values);
        }
        assertTrue(controller.searchData("P002"));
        assertFalse(controller.searchData("P009"));
        // An unknown pid gives an empty string from getID rather than null.
        assertEquals("", controller.getID("P009"));
        String id = controller.getID("P002");
        assertEquals("P002///everything", controller.getRouteInfo(id).get("peverything"));

        // Deleting by RouteId also removes the row as seen by searchData, and getRouteInfo then
        // returns an empty map.
        controller.deleteRoute(id);
        assertFalse(controller.searchData("P002"));
        assertTrue(controller.getRouteInfo(id).isEmpty());
        // getAllRoutes keeps insertion order, so once P002 is gone P003 sits at index 1, and its
        // RouteId key matches getID.
        assertEquals("name P003", controller.getAllRoutes().get(1).get("pname"));
        assertEquals(controller.getID("P003"), controller.getAllRoutes().get(1).get("RouteId"));
    }
}
