/*
 * Parses a directions response that is already a DOM Document, always working from the first leg
 * element. getDirection joins every step's encoded polyline into one list of points. As a side
 * effect it stores the leg's start and end coordinates, so getStartLatlng and getEndLatlng return
 * null until it has run on a document that has a leg. The duration and address getters look the
 * leg up again on each call, and they throw when the document or an expected element is missing.
 */
package evredor.app.jiyataxicustomer.MapUtils.MapPolyline;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <h1>GMapV2Direction</h1>
 * <p>
 * Reads a route of the directions XML: its points, the first leg's ends, duration and addresses.
 */
public class GMapV2Direction {

    private LatLng startLatlng, endLatlng;

    /* The route's points in order; also keeps the leg's start and end. Empty without a leg. */
    public ArrayList<LatLng> getDirection(Document doc) {
        ArrayList<LatLng> points = new ArrayList<>();
        Element leg = getLeg(doc);
        if (leg == null) {
            return points;
        }
        startLatlng = getLatLng(child(leg, "start_location"));
        endLatlng = getLatLng(child(leg, "end_location"));
        NodeList steps = leg.getElementsByTagName("step");
        for (int i = 0; i < steps.getLength(); i++) {
            // A step without a polyline or points child throws NullPointerException, and
            // getDirection does not catch it.
            Element polyline = child((Element) steps.item(i), "polyline");
            points.addAll(decodePoly(child(polyline, "points").getTextContent()));
        }
        return points;
    }

    public LatLng getStartLatlng() {
        return startLatlng;
    }

    public LatLng getEndLatlng() {
        return endLatlng;
    }

    /* The leg's duration in seconds. */
    public int getDurationValue(Document doc) {
        // Throws NullPointerException or NumberFormatException when the leg, its duration or its
        // value is missing.
        return Integer.parseInt(child(child(getLeg(doc), "duration"), "value").getTextContent().trim());
    }

    public String getStartAddress(Document doc) {
        return child(getLeg(doc), "start_address").getTextContent();
    }

    public String getEndAddress(Document doc) {
        return child(getLeg(doc), "end_address").getTextContent();
    }

    private static Element getLeg(Document doc) {
        if (doc == null) {
            return null;
        }
        NodeList legs = doc.getElementsByTagName("leg");
        // Only the first leg counts. Returns null for a null document or a document with no leg.
        return legs.getLength() > 0 ? (Element) legs.item(0) : null;
    }

    /* The first direct child element of that name, so that a leg's values are not its steps'. */
    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static LatLng getLatLng(Element location) {
        return new LatLng(Double.parseDouble(child(location, "lat").getTextContent().trim()),
                Double.parseDouble(child(location, "lng").getTextContent().trim()));
    }

    /* Decodes the encoded polyline format of the directions API. */
    private static ArrayList<LatLng> decodePoly(String encoded) {
        ArrayList<LatLng> poly = new ArrayList<>();
        // lat and lng accumulate across points because each point is encoded as a difference from
        // the previous one.
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] value = new int[2];
            for (int k = 0; k < 2; k++) {
                int b, shift = 0, result = 0;
                do {
                    // Each character minus 63 carries 5 data bits, with the lowest chunk first and
                    // each later chunk shifted 5 bits further. A set 0x20 bit means another chunk
                    // follows.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The low bit marks a negative value, so a result of 3 gives -2 and a result of 4
                // gives 2.
                value[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += value[0];
            lng += value[1];
            // Stored values are degrees times 100000, so an accumulated 3850000 becomes 38.5.
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
