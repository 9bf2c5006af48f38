// Stand-in for the servers the app calls, which cannot be had here: the city's car-park data
// service, the car-plate notice registry, the fee service, the news and message service, and
// Google's geocoding and Directions web services. One program answers them all from the data files
// in stubs/server/data, computing each answer from the request. Port 8088 takes both direct
// requests (the hosts file points the names here) and proxied ones (absolute URIs); port 443 serves
// HTTPS with the keystore named by -Dkeystore. Run: java stubs/server/StandInServer.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    static final Path DATA = Path.of(System.getProperty("data", "stubs/server/data"));
    static final Map<String, Map<String, String>> plates = new HashMap<>();

    public static void main(String[] args) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(Integer.getInteger("port", 8088)), 50);
        http.createContext("/", StandInServer::handle);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
        String keystore = System.getProperty("keystore");
        if (keystore != null) {
            char[] password = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(keystore)) {
                ks.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(Integer.getInteger("httpsPort", 443)), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", StandInServer::handle);
            https.setExecutor(Executors.newFixedThreadPool(4));
            https.start();
        }
        System.out.println("stand-in server ready");
    }

    static void handle(HttpExchange ex) throws IOException {
        String body;
        String type = "text/xml; charset=utf-8";
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            switch (path) {
                case "/": body = parking(q); break;
                case "/index_.jsp": body = fees(q); break;
                case "/datapool/getxml/scrolltext": body = news(); break;
                case "/news/msgapi.php": body = messages(q); break;
                case "/maps/api/geocode/xml": body = geocode(q.getOrDefault("address", "")); break;
                case "/maps/api/directions/json": body = directions(q); type = "application/json; charset=utf-8"; break;
                default: body = null;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            body = null;
        }
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    /** The rows of a tab-separated data file, comment lines left out. */
    static List<String[]> rows(String file) {
        try {
            List<String[]> rows = new ArrayList<>();
            for (String line : Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8)) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    rows.add(line.split("\t", -1));
                }
            }
            return rows;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static final String[] PARK_FIELDS = {"PARKID", "AREA", "NAME", "ADDR", "PRICE", "CAR_NUM", "TELEPHONE",
        "FREESPACE", "UPDATETIME", "X", "Y", "opentime", "type"};

    static String park(String[] p) {
        StringBuilder sb = new StringBuilder("<ParkingData");
        for (int i = 0; i < PARK_FIELDS.length; i++) {
            sb.append(' ').append(PARK_FIELDS[i]).append("=\"").append(esc(p[i])).append('"');
        }
        return sb.append("/>\n").toString();
    }

    /** Metres between two points on the earth. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
            * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The compass word for the way from the first point to the second. */
    static String direction(double lat1, double lng1, double lat2, double lng2) {
        double deg = Math.toDegrees(Math.atan2((lng2 - lng1) * Math.cos(Math.toRadians(lat1)), lat2 - lat1));
        String[] words = {"北", "東北", "東", "東南", "南", "西南", "西", "西北"};
        return words[(int) Math.floorMod(Math.round(deg / 45), 8)];
    }

    static double num(Map<String, String> q, String key) {
        return Double.parseDouble(q.get(key));
    }

    /** Car parks within zoom km of x (longitude), y (latitude), nearest first. */
    static List<String[]> near(Map<String, String> q) {
        double x = num(q, "x"), y = num(q, "y"), km = num(q, "zoom");
        List<String[]> near = new ArrayList<>();
        for (String[] p : rows("parks.tsv")) {
            if (metres(y, x, Double.parseDouble(p[10]), Double.parseDouble(p[9])) <= km * 1000) {
                near.add(p);
            }
        }
        near.sort(Comparator.comparingDouble(p -> metres(y, x, Double.parseDouble(p[10]), Double.parseDouble(p[9]))));
        return near;
    }

    static String parking(Map<String, String> q) {
        String select = q.getOrDefault("select", "");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ParkingList>\n");
        switch (select) {
            case "1":
                near(q).forEach(p -> sb.append(park(p)));
                break;
            case "2":
                rows("parks.tsv").forEach(p -> sb.append(park(p)));
                break;
            case "3":
                for (String[] d : rows("districts.tsv")) {
                    sb.append("<ParkingData AREA=\"").append(esc(d[0])).append("\" X=\"").append(d[1])
                        .append("\" Y=\"").append(d[2]).append("\"/>\n");
                }
                break;
            case "4":
                rows("parks.tsv").stream().filter(p -> p[1].equals(q.get("area"))).forEach(p -> sb.append(park(p)));
                break;
            case "5":
                return contents(rows("places.tsv"), q.get("gisx"), q.get("gisy"));
            case "6":
                return contents(rows("stations.tsv"), null, null);
            case "9": {
                double x = num(q, "x"), y = num(q, "y");
                for (String[] p : near(q).subList(0, Math.min(5, near(q).size()))) {
                    double lat = Double.parseDouble(p[10]), lng = Double.parseDouble(p[9]);
                    long m = Math.round(metres(y, x, lat, lng));
                    sb.append("<ParkingData NAME=\"").append(esc(p[2])).append("\" Direction=\"")
                        .append(m == 0 ? "" : direction(y, x, lat, lng)).append("\" Distance=\"").append(m).append("\"/>\n");
                }
                break;
            }
            case "10": case "11": case "12": case "13":
                return plates(select, q);
            default:
                return null;
        }
        return sb.append("</ParkingList>\n").toString();
    }

    /** Places as Content elements, nearest to gisx, gisy first when they are given. */
    static String contents(List<String[]> places, String gisx, String gisy) {
        if (gisx != null && gisy != null) {
            double x = Double.parseDouble(gisx), y = Double.parseDouble(gisy);
            places.sort(Comparator.comparingDouble(p -> metres(y, x, Double.parseDouble(p[2]), Double.parseDouble(p[1]))));
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ContentList>");
        for (String[] p : places) {
            sb.append("<Content><Description>").append(esc(p[0])).append("</Description><X>").append(p[1])
                .append("</X><Y>").append(p[2]).append("</Y></Content>");
        }
        return sb.append("</ContentList>\n").toString();
    }

    /** The plate registry, kept per token while the server runs: 1 done, 0 refused. */
    static String plates(String select, Map<String, String> q) {
        synchronized (plates) {
            Map<String, String> mine = plates.computeIfAbsent(q.getOrDefault("token", ""), t -> new LinkedHashMap<>());
            String carid = q.get("carid");
            switch (select) {
                case "10":
                    return mine.putIfAbsent(carid, "1") == null ? "1" : "0";
                case "11":
                    return mine.remove(carid) != null ? "1" : "0";
                case "13":
                    return mine.replace(carid, q.get("push_key")) != null ? "1" : "0";
                default:
                    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<PushCarIdList>");
                    mine.forEach((id, key) -> sb.append("<PushCarId><carid>").append(esc(id)).append("</carid><push_key>")
                        .append(key).append("</push_key></PushCarId>"));
                    return sb.append("</PushCarIdList>\n").toString();
            }
        }
    }

    /** The unpaid tickets of a plate and vehicle type. */
    static String fees(Map<String, String> q) {
        if (!"21".equals(q.get("select"))) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ParkingFeeList>");
        for (String[] t : rows("tickets.tsv")) {
            if (t[0].equalsIgnoreCase(q.getOrDefault("carid", "")) && t[1].equals(q.get("cartype"))) {
                sb.append("<ParkingFee><tkt_no>").append(t[2]).append("</tkt_no><parkdatetime>").append(t[3])
                    .append("</parkdatetime><lim_dt>").append(t[4]).append("</lim_dt><paymay>").append(t[5])
                    .append("</paymay><calpay>").append(t[5]).append("</calpay><caltkt>1</caltkt></ParkingFee>");
            }
        }
        return sb.append("</ParkingFeeList>\n").toString();
    }

    static String news() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<data>");
        for (String[] n : rows("news.tsv")) {
            sb.append("<Content><Title>").append(esc(n[0])).append("</Title><Message>").append(esc(n[1]))
                .append("</Message><PublicON>").append(n[2]).append("</PublicON><PublicOFF>").append(n[3])
                .append("</PublicOFF><Updatetime>").append(n[4]).append("</Updatetime></Content>");
        }
        return sb.append("</data>\n").toString();
    }

    static String messages(Map<String, String> q) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<msgapi>");
        for (String[] m : rows("messages.tsv")) {
            if ("list".equals(q.get("ac"))) {
                sb.append("<list><msgid>").append(m[0]).append("</msgid><msgtitle>").append(esc(m[1]))
                    .append("</msgtitle><summary>").append(esc(m[2])).append("</summary><adddate>").append(m[5])
                    .append("</adddate><readnum>").append(m[4]).append("</readnum></list>");
            } else if ("show".equals(q.get("ac")) && m[0].equals(q.get("msgid"))) {
                sb.append("<msg><msgtitle>").append(esc(m[1])).append("</msgtitle><msgcontent>").append(esc(m[3]))
                    .append("</msgcontent><readnum>").append(m[4]).append("</readnum><adddate>").append(m[5])
                    .append("</adddate></msg>");
            }
        }
        return sb.append("</msgapi>\n").toString();
    }

    /** A location for each known place whose name the address contains. */
    static String geocode(String address) {
        // Unlike Google's geocoder, only names listed in geocode.tsv that occur inside the address
        // are found, each as a separate result holding just that name and a location, with no
        // address components or location type. An address with no listed name gives ZERO_RESULTS,
        // and so does a missing address, which Google answers with INVALID_REQUEST. No API key or
        // other parameter is read.
        StringBuilder results = new StringBuilder();
        for (String[] g : rows("geocode.tsv")) {
            if (address.contains(g[0])) {
                results.append("<result><formatted_address>").append(esc(g[0])).append("</formatted_address><geometry><location><lat>")
                    .append(g[1]).append("</lat><lng>").append(g[2]).append("</lng></location></geometry></result>");
            }
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GeocodeResponse><status>"
            + (results.length() > 0 ? "OK" : "ZERO_RESULTS") + "</status>" + results + "</GeocodeResponse>\n";
    }

    /** One route of two steps running straight from origin to destination. */
    static String directions(Map<String, String> q) {
        // Unlike Google's Directions service, origin and destination must be given as "lat,lng"; a
        // place name or a missing parameter throws, and handle turns that into a 404 rather than a
        // status such as NOT_FOUND. Otherwise status is always OK, with exactly one route and one
        // leg. The leg's distance is the great-circle length rounded to metres, with no text form
        // and no duration. The path is a straight line cut at its midpoint into two steps, so no
        // roads are followed.
        String[] o = q.get("origin").split(","), d = q.get("destination").split(",");
        double lat1 = Double.parseDouble(o[0]), lng1 = Double.parseDouble(o[1]);
        double lat2 = Double.parseDouble(d[0]), lng2 = Double.parseDouble(d[1]);
        double midLat = (lat1 + lat2) / 2, midLng = (lng1 + lng2) / 2;
        return "{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"distance\":{\"value\":" + Math.round(metres(lat1, lng1, lat2, lng2))
            + "},\"steps\":[" + step(lat1, lng1, midLat, midLng) + "," + step(midLat, midLng, lat2, lng2) + "]}]}]}";
    }

    /**
     * travel_mode is always DRIVING whatever mode the request names, and a step carries only that
     * and its polyline, with no distance, duration, instructions or start and end locations.
     */
    static String step(double lat1, double lng1, double lat2, double lng2) {
        String points = encode(new double[][] {{lat1, lng1}, {lat2, lng2}});
        return "{\"travel_mode\":\"DRIVING\",\"polyline\":{\"points\":\"" + points.replace("\\", "\\\\") + "\"}}";
    }

    /** Google's encoded polyline format. */
    static String encode(double[][] points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long delta : new long[] {lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }
}
