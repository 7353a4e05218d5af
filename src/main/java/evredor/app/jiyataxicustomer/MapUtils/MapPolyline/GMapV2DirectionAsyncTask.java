/*
 * Downloads and parses the directions XML off the main thread. It then hands the result to a
 * Handler, so the caller receives it as a Message whose obj is the Document, or null. The caller
 * builds the task with the handler, both points and the travel mode, and executes it only once, as
 * AsyncTask requires. GMapV2Direction can then read the document.
 */
package evredor.app.jiyataxicustomer.MapUtils.MapPolyline;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import app.evredor.applibrary.Config.Objs;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * <h1>GMapV2DirectionAsyncTask</h1>
 * <p>
 * Fetches the directions XML between two points and sends the parsed document to the handler
 * as msg.obj (null when the request fails).
 */
public class GMapV2DirectionAsyncTask extends AsyncTask<Void, Void, Document> {

    private static final String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/xml?";

    private final Handler handler;
    private final LatLng start, end;
    private final String mode;

    public GMapV2DirectionAsyncTask(Handler handler, LatLng start, LatLng end, String mode) {
        this.handler = handler;
        this.start = start;
        this.end = end;
        this.mode = mode;
    }

    @Override
    protected Document doInBackground(Void... params) {
        // Coordinates are appended with Double's toString, which always uses a dot whatever the
        // device locale, so 12.5 prints as 12.5.
        String url = DIRECTIONS_URL + "origin=" + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude
                + "&sensor=false&units=metric&mode=" + mode;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // A non-success status makes getInputStream throw, which reaches the outer catch and
            // yields null. The stream is closed before the finally block disconnects.
            try (InputStream in = connection.getInputStream()) {
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Objs.alerts.makeLog("Directions", e.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Document doc) {
        // Runs on the main thread. sendMessage then queues the message on the handler's own
        // looper.
        Message msg = handler.obtainMessage();
        msg.obj = doc;
        handler.sendMessage(msg);
    }
}
