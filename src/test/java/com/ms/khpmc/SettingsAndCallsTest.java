/*
 * Robolectric tests that drive MainActivity through the Ui helpers and also call app classes
 * directly with in-memory input. The screen tests start a fresh activity, act on it, and let Ui
 * idle the main looper before they read the fragment in the frame, so committed transactions and
 * posted toasts are already visible. The parser, distance, adapter and settings-table tests check
 * the exact strings and numbers those classes produce, and so they pin down formats that other
 * screens rely on.
 */
package com.ms.khpmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.ms.khpmc.SQLite.sql_tbset;
import com.ms.khpmc.XMLParser.AddressXMLParser;
import com.ms.khpmc.XMLParser.Addresses;
import com.ms.khpmc.XMLParser.BusTime;
import com.ms.khpmc.XMLParser.BusTimeXMLParser;
import com.ms.khpmc.XMLParser.KParkXMLParser;
import com.ms.khpmc.XMLParser.Park;
import com.ms.khpmc.XMLParser.ParkXMLParser;
import com.ms.khpmc.XMLParser.newParkXMLParser;
import com.ms.khpmc.adapter.ResultListAdapter;
import com.ms.khpmc.server.MsgListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

/** Settings, about, the help page, and the calls offered to other code. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndCallsTest {

    /**
     * Rows and screens are paired by index, so both arrays must keep the same length and order.
     * Back is pressed after every row, so each row is clicked from the screen that start(17)
     * shows, which must be a PushFragment that carries the title checked above.
     */
    @Test
    public void settingsRowsOpenTheirScreensAndBackReturns() {
        MainActivity activity = Ui.start(17);
        assertEquals("設定", MainActivity.tv.getText().toString());
        int[] rows = {R.id.bt_about, R.id.sm_appinfo, R.id.morecarp, R.id.lsmsgmore, R.id.msgnew};
        Class<?>[] screens = {AboutFragment.class, AboutCominFragment.class, CarIDListFragment.class,
            MsgListActivity.class, Msgnew.class};
        for (int i = 0; i < rows.length; i++) {
            Ui.click(activity, rows[i]);
            assertEquals(screens[i], Ui.shown(activity).getClass());
            activity.onBackPressed();
            assertTrue(Ui.shown(activity) instanceof PushFragment);
        }
    }

    @Test
    public void helpLoadsThePageShippedWithTheApp() throws Exception {
        MainActivity activity = Ui.start(17);
        activity.displayView(16);
        WebView help = (WebView) Ui.shown(activity).getView().findViewById(R.id.helpwebview);
        String url = shadowOf(help).getLastLoadedUrl();
        assertEquals("file:///android_asset/help.html", url);
        try (InputStream page = activity.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("停車費查詢"));
        }
    }

    /**
     * SearchFragment is expected to toast its query_string argument as it opens; Ui.open puts the
     * pair in the bundle and idles, so the toast is already posted.
     */
    @Test
    public void searchFragmentToastsItsQuery() {
        MainActivity activity = Ui.start(8);
        Ui.open(activity, new SearchFragment(), "query_string", "文化中心");
        assertEquals("文化中心", Ui.toast());
    }

    /**
     * check gives the distance in metres when the point is within the radius, else -1. 0.001
     * degree of latitude is 111.19 m of arc on a 6371 km sphere, so it passes at 200 m and fails
     * at 100 m; the same point at radius 0 gives 0, so the bound is inclusive.
     */
    @Test
    public void searchMapServiceMeasuresWithinTheRadius() {
        LatLng north = new LatLng(22.601, 120.3);
        assertEquals(111.19, SearchMapService.check(north, 22.6, 120.3, 200), 0.01);
        assertEquals(0.0, SearchMapService.check(new LatLng(22.6, 120.3), 22.6, 120.3, 0), 0);
        assertEquals(-1.0, SearchMapService.check(north, 22.6, 120.3, 100), 0);
    }

    /**
     * UTF-8 bytes, so the parsers read the Chinese attribute values as they would from a
     * downloaded file.
     */
    private static InputStream xml(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void parsersReadTheirDocuments() throws Exception {
        // The second ParkingData has only NAME and type, so the size of 2 shows that missing
        // attributes do not drop an element.
        String parks = "<ParkingList><ParkingData PARKID=\"P1\" AREA=\"苓雅區\" NAME=\"甲\" ADDR=\"路1號\" PRICE=\"30\""
                + " CAR_NUM=\"10\" TELEPHONE=\"07-1\" FREESPACE=\"-99\" UPDATETIME=\"t\" X=\"120.3\" Y=\"22.6\""
                + " opentime=\"24小時\" type=\"公營\"/><ParkingData NAME=\"乙\" type=\"民營\"/></ParkingList>";
        // Both parsers must agree: getEveryThing joins the thirteen attributes with /// in this
        // order, and the type text becomes a code, 公營 giving "2" and 民營 giving "1".
        for (List<Park> read : Arrays.asList(new newParkXMLParser().getParks(xml(parks)), new KParkXMLParser().getParks(xml(parks)))) {
            assertEquals(2, read.size());
            assertEquals("P1///苓雅區///甲///路1號///30///10///07-1///-99///t///120.3///22.6///24小時///公營",
                    read.get(0).getEveryThing());
            assertEquals("2", read.get(0).gettype());
            assertEquals("1", read.get(1).gettype());
        }
        // ParkXMLParser takes only ParkingDatas elements, skipping the ParkingData sibling, and
        // keeps type as raw text rather than a code.
        List<Park> datas = new ParkXMLParser().getParks(xml("<List><ParkingData NAME=\"甲\"/>"
                + "<ParkingDatas NAME=\"乙\" type=\"其他\"/></List>"));
        assertEquals(1, datas.size());
        assertEquals("乙", datas.get(0).getNAME());
        assertEquals("其他", datas.get(0).gettype());

        // Each Route becomes one inner list of its EstimateTime stops in document order; an empty
        // Route still yields an empty list instead of being dropped.
        List<List<BusTime>> routes = new BusTimeXMLParser().getBusTimes(xml("<BusInfo><Route>"
                + "<EstimateTime StopName=\"高雄車站\" comeTime=\"3分\"/><EstimateTime StopName=\"文化中心\" comeTime=\"8分\"/>"
                + "</Route><Route/></BusInfo>"));
        assertEquals(2, routes.size());
        assertEquals("文化中心", routes.get(0).get(1).getStopName());
        assertEquals("8分", routes.get(0).get(1).getComeTime());
        assertTrue(routes.get(1).isEmpty());

        // Only lat and lng under result/geometry/location are read, and they are kept as strings.
        List<Addresses> found = new AddressXMLParser().getAddresses(xml("<GeocodeResponse><result><geometry>"
                + "<location><lat>22.6</lat><lng>120.3</lng></location></geometry></result></GeocodeResponse>"));
        assertEquals(1, found.size());
        assertEquals("22.6", found.get(0).getLatitude());
        assertEquals("120.3", found.get(0).getLongitude());
    }

    /**
     * travel_mode and short_name are parallel comma-separated lists with one entry per step, as
     * the adapter reads them.
     */
    private static HashMap<String, String> route(String modes, String names) {
        HashMap<String, String> route = new HashMap<String, String>();
        route.put("departure_time", "08:00");
        route.put("arrival_time", "08:40");
        route.put("duration", "40分");
        route.put("travel_mode", modes);
        route.put("short_name", names);
        return route;
    }

    @Test
    public void resultListAdapterDrawsTheStepsWithTheirIcons() {
        MainActivity activity = Ui.start(8);
        ListView parent = new ListView(activity);
        ArrayList<HashMap<String, String>> routes = new ArrayList<HashMap<String, String>>(Arrays.asList(
                route("WALKING,WALKING,SUBWAY,HEAVY_RAIL", "步行,步行,紅線,區間車"),
                route("WALKING,BUS,SUBWAY,HEAVY_RAIL", "步行,0南,紅線,區間車")));

        // With 2 as the last argument the row shows departure—arrival and the total time. The two
        // leading WALKING steps merge into one, and an arrow goes between steps, so four modes
        // give five icons: walking, arrow, subway, arrow, rail.
        View row = new ResultListAdapter(activity, R.layout.list_route_view, routes, 2).getView(0, null, parent);
        assertEquals("08:00—08:40", ((TextView) row.findViewById(R.id.time)).getText().toString());
        assertEquals("40分", ((TextView) row.findViewById(R.id.total_time)).getText().toString());
        Spanned steps = (Spanned) ((TextView) row.findViewById(R.id.steps)).getText();
        List<String> icons = new ArrayList<String>();
        // Each ImageSpan's source is its drawable's resource id as a decimal string, which is how
        // the expected list names them; a positive intrinsic width shows that the drawable really
        // loaded.
        for (ImageSpan span : steps.getSpans(0, steps.length(), ImageSpan.class)) {
            icons.add(span.getSource());
            assertTrue(span.getDrawable().getIntrinsicWidth() > 0);
        }
        assertEquals(Arrays.asList(String.valueOf(R.drawable.walking), String.valueOf(R.drawable.arrow),
                String.valueOf(R.drawable.subway), String.valueOf(R.drawable.arrow), String.valueOf(R.drawable.rail)), icons);
        assertEquals("步行紅線區間車", steps.toString().replace("\uFFFC", ""));

        // With 1 as the last argument, only the first row has a time view and it holds just the
        // departure; the second row's view has no R.id.time, so findViewById gives null.
        ResultListAdapter departures = new ResultListAdapter(activity, R.layout.list_route_view, routes, 1);
        assertEquals("08:00", ((TextView) departures.getView(0, null, parent).findViewById(R.id.time)).getText().toString());
        assertNull(departures.getView(1, null, parent).findViewById(R.id.time));
    }

    /**
     * The table starts with a default for each known key: Token is empty, and tcallset and NF_SN
     * are "0". An unknown key also reads "0". set returns 1 for a known key and 0 for an unknown
     * one, which leaves it unreadable.
     */
    @Test
    public void settingsTableHasItsDefaultsAndSetsKnownKeys() {
        sql_tbset settings = new sql_tbset(RuntimeEnvironment.getApplication());
        assertEquals("0", settings.get("tcallset"));
        assertEquals("", settings.get("Token"));
        assertEquals("0", settings.get("NF_SN"));
        assertEquals("0", settings.get("unknown"));
        assertEquals(1, settings.set("Token", "abc123"));
        assertEquals("abc123", settings.get("Token"));
        assertEquals(0, settings.set("unknown", "x"));
    }
}
