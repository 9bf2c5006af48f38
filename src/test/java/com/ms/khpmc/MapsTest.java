/*
 * Robolectric tests of the map screens. They cover markers, the ticker and info windows on the
 * all-car-parks map; the search and road-crossing maps; nearby loading from the device position
 * with its 1600 m reload rule; the district, shopping and station lists; route lines; and the
 * midpoint and directions-parser helpers. deviceAt gives the shadow LocationManager a GPS fix, and
 * DeviceGeocoder replaces Geocoder in the test that names it in @Config.
 */
package com.ms.khpmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.ms.khpmc.JSONParser.RoadDirectionsParser;
import com.ms.khpmc.pop.Play_TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** The map screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    /** The device near Kaohsiung main station. */
    private static void deviceAt(Context context, double lat, double lng) {
        // Enables the GPS provider and sets its last known location, so a GPS fix exists at the
        // given point.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void allCarParksShowMarkersTickerInfoWindowAndDetail() {
        MainActivity activity = Ui.start(1);
        GoogleMap map = Ui.map(activity);
        Ui.until(() -> map.getMarkers().size() == 11);
        // The ticker fills only after the car parks load, so the test waits for its text.
        Play_TextView ticker = (Play_TextView) activity.findViewById(R.id.playtext);
        Ui.until(() -> ticker.getText().toString().startsWith("北213M 建工路停車場"));

        Marker park = Ui.marker(map, "光華公園停車場");
        park.showInfoWindow();
        // An info window lists name, fee, spaces, hours and address; a car park with a live count
        // adds its free spaces to the spaces line.
        assertEquals(Arrays.asList("光華公園停車場", "小型車每小時20元", "車位：160", "營業時間:06:00-24:00",
                "地址:高雄市苓雅區光華一路148號"), Ui.texts(Ui.mapFragment(activity).getView()));
        Marker counted = Ui.marker(map, "文化中心地下停車場");
        counted.showInfoWindow();
        assertTrue(Ui.texts(Ui.mapFragment(activity).getView()).contains("車位：420　　剩餘車位：118"));

        Ui.pick(map, park, 0);
        assertTrue(Ui.shown(activity) instanceof ParkingDetailFragment);
    }

    @Test
    public void searchBoxOpensTheCrossingMapOfAKnownPlace() {
        MainActivity activity = Ui.start(1);
        EditText search = (EditText) activity.findViewById(R.id.main_search);
        // An empty search does nothing: no toast appears and the map stays.
        Ui.click(activity, R.id.main_search_Button);
        Ui.settle(300);
        assertNull(Ui.toast());
        assertTrue(Ui.shown(activity) instanceof AllMapFragment);

        search.setText("火星");
        Ui.click(activity, R.id.main_search_Button);
        // A place the search cannot find gives a toast quoting the query.
        Ui.until(() -> "找不到'火星'".equals(Ui.toast()));

        search.setText("新堀江");
        Ui.click(activity, R.id.main_search_Button);
        Ui.until(() -> Ui.shown(activity) instanceof CrossRoadMapFragment);
        GoogleMap map = Ui.map(activity);
        Ui.until(() -> map.getMarkers().size() == 3);
        // The searched place's marker comes first, ahead of the car parks near it, and has hue 0,
        // the default red.
        assertEquals(Arrays.asList("新堀江", "新堀江停車場", "大統百貨立體停車場"), Ui.titles(map));
        assertEquals(0f, Ui.marker(map, "新堀江").getHue(), 0);
    }

    @Test
    public void nearbyCarParksFollowTheDevice() {
        MainActivity activity = Ui.start(2);
        deviceAt(activity, 22.6385, 120.3025);
        GoogleMap map = Ui.map(activity);
        // With a GPS fix, the nearby map centres on the device and lists the car parks close to
        // it.
        Ui.until(() -> Ui.titles(map).contains("高雄車站前站停車場"));
        assertEquals(22.6385, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals("鄰近停車場", MainActivity.tv.getText().toString());
    }

    @Test
    public void nearbyCarParksLoadAtFirstThenOnlyPast1600Metres() {
        MainActivity activity = Ui.start(2);
        GoogleMap map = Ui.map(activity);
        // the car parks within 2 km of where the camera starts
        Ui.until(() -> Ui.titles(map).equals(Arrays.asList("建工路停車場", "三民公園地下停車場")));
        // 0.01394 degrees of latitude is about 1550 m from where the camera started; the culture
        // centre's car park is within 2 km of there only
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.652671 - 0.01394, 120.326359), 16));
        // The wait is long enough for a reload to have happened; the culture-centre car park must
        // still be missing because the move stayed under 1600 m.
        Ui.settle(1500);
        assertFalse(Ui.titles(map).contains("文化中心地下停車場"));
        // 0.0153 degrees of latitude is about 1700 m (0.0153 × about 111,200 m per degree), which
        // is past 1600 m, so this move reloads and adds the culture-centre car park.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.652671 - 0.0153, 120.326359), 16));
        Ui.until(() -> Ui.titles(map).contains("文化中心地下停車場"));
    }

    @Test
    public void districtListOpensTheDistrictsCarParks() {
        MainActivity activity = Ui.start(3);
        ListView list = (ListView) activity.findViewById(R.id.routeList);
        // Six districts load. Tapping one opens AreaMapFragment with five markers: the district
        // name is the first and last title, around its three car parks.
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        Ui.tapRow(list, "三民區");
        assertTrue(Ui.shown(activity) instanceof AreaMapFragment);
        GoogleMap map = Ui.map(activity);
        Ui.until(() -> map.getMarkers().size() == 5);
        assertEquals(Arrays.asList("三民區", "高雄車站前站停車場", "三民公園地下停車場", "建工路停車場", "三民區"), Ui.titles(map));
    }

    @Test
    public void listsThatCannotLoadCloseTheirDialogSayItAndLoadWhenShownAgain() throws Exception {
        // With loading failing, the district list (3) and the shopping list (9) each toast no data
        // and close their loading dialog.
        MainActivity activity = Ui.start(8);
        Ui.proxied(null, () -> {
            activity.displayView(3);
            Ui.until(() -> "查無資料".equals(Ui.toast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            ShadowToast.reset();
            activity.displayView(9);
            Ui.until(() -> "查無資料".equals(Ui.toast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        });
        // Opening another fragment and popping back shows the list again, and it must then load
        // afresh to reach six rows.
        Ui.open(activity, new AboutFragment());
        activity.getSupportFragmentManager().popBackStack();
        Ui.until(() -> ((ListView) activity.findViewById(R.id.routeList)).getCount() == 6);
    }

    @Test
    public void shoppingDistrictListOpensItsMap() {
        MainActivity activity = Ui.start(9);
        ListView list = (ListView) activity.findViewById(R.id.routeList);
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        Ui.tapRow(list, "新堀江商圈");
        assertTrue(Ui.shown(activity) instanceof ShoppingMapFragment);
        GoogleMap map = Ui.map(activity);
        Ui.until(() -> Ui.titles(map).containsAll(Arrays.asList("新堀江停車場", "大統百貨立體停車場")));
    }

    @Test
    public void stationListOpensTheStationsMap() {
        MainActivity activity = Ui.start(10);
        assertEquals("交通場站停車場", MainActivity.tv.getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.routeList);
        // the first station has no coordinates yet: empty X and Y
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        Ui.tapRow(list, "高雄車站");
        assertTrue(Ui.shown(activity) instanceof TransitMapFragment);
        GoogleMap map = Ui.map(activity);
        Ui.until(() -> Ui.titles(map).containsAll(Arrays.asList("高雄車站", "高雄車站前站停車場")));
    }

    @Test
    public void touristSpotMapShowsItsCarParksAndTicker() {
        MainActivity activity = Ui.start(1);
        // The tourist argument holds the spot's coordinates and the name argument its label. The
        // fragment's own ticker, found in its view, must name a car park after the distance mark
        // "M".
        Ui.open(activity, new TouristMapFragment(), "tourist", "22.681,120.295", "name", "蓮池潭");
        GoogleMap map = Ui.map(activity);
        Ui.until(() -> Ui.titles(map).contains("蓮池潭停車場"));
        Play_TextView ticker = (Play_TextView) Ui.shown(activity).getView().findViewById(R.id.playtext);
        Ui.until(() -> ticker.getText().toString().contains("M 蓮池潭停車場"));
    }

    /** The device's geocoder, answering as the device would for the roads the test names. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * This map is static and shared by every test in the JVM, so entries put in by one test
         * stay for later ones.
         */
        static final HashMap<String, double[]> PLACES = new HashMap<String, double[]>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<Address>();
            if (PLACES.containsKey(name)) {
                Address address = new Address(Locale.TAIWAN);
                address.setLatitude(PLACES.get(name)[0]);
                address.setLongitude(PLACES.get(name)[1]);
                found.add(address);
            }
            return found;
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void twoRoadsOpenTheCrossingMapAtTheirMidpoint() throws Exception {
        // Each key puts a province-and-city prefix before the road, so the typed road names match
        // only if they are looked up with that prefix.
        DeviceGeocoder.PLACES.put("台灣省高雄市中正四路", new double[] {22.6269, 120.2990});
        DeviceGeocoder.PLACES.put("台灣省高雄市中山一路", new double[] {22.6282, 120.3018});
        MainActivity activity = Ui.start(1);
        Ui.open(activity, new CrossRoadFragment());
        // Empty roads are reported one at a time: road 1 first, then road 2.
        Ui.click(activity, R.id.search_road);
        assertEquals("請輸入道路1", Ui.toast());
        ((EditText) activity.findViewById(R.id.road1)).setText("中正四路");
        Ui.click(activity, R.id.search_road);
        assertEquals("請輸入道路2", Ui.toast());
        ((EditText) activity.findViewById(R.id.road2)).setText("中山一路");
        // left while the found roads wait for the screen: nothing opens
        activity.findViewById(R.id.search_road).performClick();
        // The sleep lets the lookups run in the background, and the screen is then left before
        // their result is shown; the crossing map must not open on top of the previous screen.
        Thread.sleep(500);
        activity.getSupportFragmentManager().popBackStackImmediate();
        Ui.settle(500);
        assertTrue(Ui.shown(activity) instanceof AllMapFragment);

        Ui.open(activity, new CrossRoadFragment());
        ((EditText) activity.findViewById(R.id.road1)).setText("中正四路");
        ((EditText) activity.findViewById(R.id.road2)).setText("中山一路");
        Ui.click(activity, R.id.search_road);
        Ui.until(() -> Ui.shown(activity) instanceof CrossRoadMapFragment);
        GoogleMap map = Ui.map(activity);
        Ui.until(() -> map.getMarkers().size() == 3);
        // The first marker is the midpoint: (22.6269 + 22.6282) / 2 = 22.62755 and (120.2990 +
        // 120.3018) / 2 = 120.3004. Over so short a distance the spherical midpoint matches the
        // plain average within 1e-4.
        LatLng middle = map.getMarkers().get(0).getPosition();
        assertEquals(22.62755, middle.latitude, 1e-4);
        assertEquals(120.3004, middle.longitude, 1e-4);
        assertEquals(Arrays.asList("新堀江停車場", "大統百貨立體停車場"), Ui.titles(map).subList(1, 3));
    }

    @Test
    public void routeGuidanceDrawsTheDirectionsLine() {
        MainActivity activity = Ui.start(1);
        deviceAt(activity, 22.6385, 120.3025);
        GoogleMap map = Ui.map(activity);
        Ui.until(() -> map.getMarkers().size() == 11);
        Marker park = Ui.marker(map, "夢時代停車場");
        // Choice 1 for a marker asks for a route; exactly one polyline must run from the GPS fix
        // to the marker's position.
        Ui.pick(map, park, 1);
        Ui.until(() -> map.getPolylines().size() == 1);
        List<LatLng> points = map.getPolylines().get(0).getPoints();
        assertEquals(22.6385, points.get(0).latitude, 1e-5);
        assertEquals(120.3025, points.get(0).longitude, 1e-5);
        assertEquals(park.getPosition().latitude, points.get(points.size() - 1).latitude, 1e-5);
        assertEquals(park.getPosition().longitude, points.get(points.size() - 1).longitude, 1e-5);
    }

    @Test
    public void midPointLiesHalfwayOnTheSphere() {
        // Both fragments' midPoint return the same "lat,lng" string. Halfway on the sphere between
        // (22,120) and (24,122) lies (23.0031, 120.9926), not the plain average (23, 121): the
        // great circle bends toward the pole, so the latitude rises and the longitude falls
        // slightly.
        String mid = AllMapFragment.midPoint(22.0, 120.0, 24.0, 122.0);
        assertEquals(mid, CrossRoadFragment.midPoint(22.0, 120.0, 24.0, 122.0));
        String[] latLng = mid.split(",");
        assertEquals(23.0031, Double.parseDouble(latLng[0]), 1e-4);
        assertEquals(120.9926, Double.parseDouble(latLng[1]), 1e-4);
    }

    @Test
    public void directionsParserJoinsTheStepsOfEachRoute() throws Exception {
        String json = "{\"routes\":[{\"legs\":[{\"steps\":["
                + "{\"polyline\":{\"points\":\"_p~iF~ps|U\"}},"
                + "{\"polyline\":{\"points\":\"_flwFn`faV\"}},"
                + "{\"polyline\":{\"points\":\"_t~fGfzxbW_avLgnwA\"}}]}]},"
                + "{\"legs\":[{\"steps\":[]}]}]}";
        // Each route's steps are decoded and their points appended to one list, with lat and lng
        // held as strings. Here three steps give four points, and a route with no steps gives an
        // empty list.
        List<List<HashMap<String, String>>> routes = new RoadDirectionsParser().parse(new JSONObject(json));
        assertEquals(2, routes.size());
        assertTrue(routes.get(1).isEmpty());
        List<HashMap<String, String>> path = routes.get(0);
        assertEquals(4, path.size());
        assertEquals("38.5", path.get(0).get("lat"));
        assertEquals("-120.2", path.get(0).get("lng"));
        assertEquals("40.7", path.get(1).get("lat"));
        assertEquals("-120.95", path.get(1).get("lng"));
        assertEquals("43.252", path.get(2).get("lat"));
        assertEquals("-126.453", path.get(2).get("lng"));
        assertEquals("45.5", path.get(3).get("lat"));
        assertEquals("-126.0", path.get(3).get("lng"));
    }
}
