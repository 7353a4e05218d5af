// Stand-in for the taxi company's customer API and for Google's Geocoding and Directions APIs:
// the map part (distances, nearest named place, geocode JSON, directions XML, encoded polyline).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

final class Geo {
    static final double EARTH_KM = 6371.009;
    static final double SPEED_KMH = 30;

    private Geo() {
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_KM * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** "LAT,LNG" to {lat, lng}, or null when it is not a valid point. */
    static double[] point(String s) {
        if (s == null) return null;
        String[] p = s.split(",");
        if (p.length != 2) return null;
        try {
            double lat = Double.parseDouble(p[0].trim()), lng = Double.parseDouble(p[1].trim());
            if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) return null;
            return new double[]{lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The named place nearest to the point. */
    static JsonObject nearest(JsonArray places, double lat, double lng) {
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonElement e : places) {
            JsonObject p = e.getAsJsonObject();
            double d = km(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
            if (d < bestKm) {
                bestKm = d;
                best = p;
            }
        }
        return best;
    }

    static String geocode(JsonArray places, String latlng) {
        JsonArray results = new JsonArray();
        double[] pt = point(latlng);
        if (pt != null) {
            // This gives the single named place nearest the point, however far away, with only its
            // address and location; Google's reverse geocoding returns a list of addresses with
            // more fields.
            JsonObject p = nearest(places, pt[0], pt[1]);
            JsonObject location = StandInServer.obj("lat", p.get("lat"), "lng", p.get("lng"));
            results.add(StandInServer.obj("formatted_address", p.get("formatted_address"), "geometry", StandInServer.obj("location", location)));
        }
        return StandInServer.obj("status", pt == null ? "INVALID_REQUEST" : "OK", "results", results).toString();
    }

    static String directions(JsonArray places, String origin, String destination) {
        double[] a = point(origin), b = point(destination);
        if (a == null || b == null)
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse><status>INVALID_REQUEST</status></DirectionsResponse>";
        // Distance is the straight great-circle line and time assumes the fixed SPEED_KMH, in one
        // step; Google's Directions API routes along roads with many steps.
        long metres = Math.round(km(a[0], a[1], b[0], b[1]) * 1000);
        long seconds = Math.round(metres / (SPEED_KMH / 3.6));
        String from = nearest(places, a[0], a[1]).get("formatted_address").getAsString();
        String to = nearest(places, b[0], b[1]).get("formatted_address").getAsString();
        String ends = loc("start_location", a) + loc("end_location", b);
        String amounts = "<duration><value>" + seconds + "</value><text>" + durationText(seconds) + "</text></duration>"
                + "<distance><value>" + metres + "</value><text>" + distanceText(metres) + "</text></distance>";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse><status>OK</status><route>"
                + "<summary>" + esc(from + " to " + to) + "</summary><leg>"
                + "<step><travel_mode>DRIVING</travel_mode>" + ends
                + "<polyline><points>" + esc(encode(new double[][]{a, b})) + "</points></polyline>" + amounts + "</step>"
                + amounts + ends + "<start_address>" + esc(from) + "</start_address><end_address>" + esc(to) + "</end_address>"
                + "</leg></route></DirectionsResponse>";
    }

    private static String loc(String tag, double[] p) {
        return "<" + tag + "><lat>" + p[0] + "</lat><lng>" + p[1] + "</lng></" + tag + ">";
    }

    private static String durationText(long s) {
        long mins = Math.max(1, Math.round(s / 60.0));
        return mins < 60 ? mins + (mins == 1 ? " min" : " mins") : (mins / 60) + " hours " + (mins % 60) + " mins";
    }

    private static String distanceText(long m) {
        return m < 1000 ? m + " m" : String.format(Locale.ROOT, "%.1f km", m / 1000.0);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Google's encoded polyline format: delta-encoded E5 values in 5-bit chunks offset by 63. */
    static String encode(double[][] pts) {
        StringBuilder sb = new StringBuilder();
        long pLat = 0, pLng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            value(sb, lat - pLat);
            value(sb, lng - pLng);
            pLat = lat;
            pLng = lng;
        }
        return sb.toString();
    }

    private static void value(StringBuilder sb, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
