/*
 * Holds the helpers that screens call on one shared instance. postData runs a request on a plain
 * background thread and delivers the parsed JSON back on the main looper through AppServerInter.
 * setProcessing and hideProcessing swap one held ProgressDialog. Other helpers show toasts and
 * dialogs, start activities with extras, and apply system font families to text views. The date
 * helpers reformat between the server pattern and the screen pattern using English-locale
 * formatters, and they never throw to the caller: input that fails to parse comes back unchanged.
 */
package app.evredor.applibrary.Config;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import evredor.app.jiyataxicustomer.R;

/** Dialogs, toasts, server calls, fonts and date helpers shared by every screen. */
public class Alerts {

    /**
     * Uses a 24-hour clock, so a time of 14:05:00 in this form renders in UI_FORM as 02:05 PM.
     */
    public static final String SERVER_FORM = "yyyy-MM-dd HH:mm:ss";
    public static final String UI_FORM = "MMM dd, yyyy hh:mm a";

    /**
     * The single blocking dialog owned by this instance. setProcessing replaces it and
     * hideProcessing clears it, so at most one shows per instance.
     */
    private ProgressDialog processing;

    /** Receives a server answer on the UI thread: the parsed JSON, or null on failure. */
    public interface AppServerInter {
        /**
         * Always runs on the main thread, so it may touch views directly. It fires once for each
         * postData call that passed the connectivity check.
         */
        void onResult(JSONObject J);
    }

    /** GETs url (parameters already in its query) and hands the JSON to inter; offline: a toast only, no callback. */
    public void postData(boolean showProgress, Context mCon, final String url, final AppServerInter inter,
                         String progressText) {
        // The check comes before any dialog or thread is created, so an offline call leaves
        // nothing behind to dismiss.
        if (!InternetConnectivity.isConnected(mCon)) {
            showToast(mCon, "No internet connection");
            return;
        }
        // The dialog for this call is a local variable, not the processing field, so overlapping
        // requests each dismiss only their own dialog.
        final ProgressDialog pd = showProgress ? progress(mCon, progressText) : null;
        // Bound to the main looper, so the dismissal and the callback run on the UI thread even
        // though the fetch runs on a plain thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                // Any failure is logged and leaves json null: a timeout, a bad URL, a body that is
                // not JSON, or an empty body. An error-status response whose body is valid JSON
                // still parses and is delivered.
                try {
                    json = new JSONObject(fetch(url));
                } catch (Exception e) {
                    makeLog("postData", url + " : " + e);
                }
                final JSONObject result = json;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs first, and dismiss swallows the exception raised when the
                        // activity's window is already gone.
                        dismiss(pd);
                        inter.onResult(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the whole body as UTF-8 text. The finally block disconnects whether the read
     * succeeds or throws.
     */
    private static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setRequestMethod("GET");
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            // For status 400 and above, getInputStream would throw, so the error stream is read
            // instead. That stream may be null.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1. A null stream yields an empty
            // string.
            for (int n; in != null && (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            if (in != null) in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /** URL-encoded "k=v&k2=v2". */
    public String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // Pairs follow the HashMap's unspecified iteration order, and the separator goes only
        // between pairs, so an empty map gives "". A null value gives an empty value, so {a=null}
        // becomes "a=". Form encoding turns a space into + and & into %26.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /** False, with an error on the field, when its trimmed text is empty. */
    public boolean isValid(Context mCon, EditText field) {
        // Whitespace-only text counts as empty. Error and focus go to this field, so when several
        // fields are checked in turn, focus ends on the last one that failed.
        if (field.getText() == null || field.getText().toString().trim().isEmpty()) {
            field.setError("Required");
            field.requestFocus();
            return false;
        }
        return true;
    }

    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input is rejected before Android's built-in address pattern is applied.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public void showToast(Context mCon, String msg) {
        // A null message shows an empty toast instead of throwing.
        Toast.makeText(mCon, msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
    }

    /** An "Attention" dialog with the message and an OK button. */
    public void Attention(final Context mCon, final String msg) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mCon).setTitle(R.string.attention)
                        .setIcon(R.drawable.ic_info_black_24dp).setMessage(msg)
                        .setPositiveButton("OK", null).show();
            }
        };
        // From an Activity, the dialog is posted to its UI thread, so background callers work. Any
        // other context builds the dialog on the calling thread.
        if (mCon instanceof Activity) ((Activity) mCon).runOnUiThread(show);
        else show.run();
    }

    public void setErrorMsg(Context mCon, String msg) {
        makeLog("Error", msg);
        showToast(mCon, msg);
    }

    public void makeLog(String tag, String msg) {
        Log.d(tag, msg == null ? "null" : msg);
    }

    public void showSnackBar(Context mCon, String msg, View view) {
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
    }

    public void hideSoftKey(Context mCon) {
        // Only an Activity has a focused view to take a window token from. Any other context does
        // nothing.
        if (!(mCon instanceof Activity)) return;
        View v = ((Activity) mCon).getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) mCon.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (v != null && imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void vibrate(Context mCon) {
        Vibrator v = (Vibrator) mCon.getSystemService(Context.VIBRATOR_SERVICE);
        // Gives a 100 ms pulse. Devices without a vibrator are skipped.
        if (v != null && v.hasVibrator()) v.vibrate(100);
    }

    public void setProcessing(Context mCon, String msg) {
        // Hiding first means a repeated call replaces the dialog instead of stacking a second one
        // that nothing could reach to dismiss.
        hideProcessing(mCon);
        processing = progress(mCon, msg);
    }

    public void hideProcessing(Context mCon) {
        dismiss(processing);
        processing = null;
    }

    private static ProgressDialog progress(Context mCon, String msg) {
        ProgressDialog pd = new ProgressDialog(mCon);
        pd.setMessage(msg);
        // The dialog cannot be cancelled by back or by an outside touch, so the caller must
        // dismiss it on every path.
        pd.setCancelable(false);
        pd.show();
        return pd;
    }

    private static void dismiss(ProgressDialog pd) {
        try {
            // isShowing prevents a double dismissal, so hideProcessing may be called when nothing
            // is shown.
            if (pd != null && pd.isShowing()) pd.dismiss();
        } catch (Exception ignored) {
            // the activity's window is gone already
        }
    }

    /** Inflates layout into the ViewStub R.id.stub of the activity's frame layout. */
    public void setStubId(Activity activity, int layout) {
        // Call once per activity. After inflate, the stub is replaced in the hierarchy, so a
        // second call finds null here.
        ViewStub stub = activity.findViewById(R.id.stub);
        stub.setLayoutResource(layout);
        stub.inflate();
    }

    public void StartActivity(Context mCon, Class<?> cls) {
        mCon.startActivity(intent(mCon, cls));
    }

    public void StartActivityputExtra(Context mCon, Class<?> cls, String key, Serializable value) {
        mCon.startActivity(intent(mCon, cls).putExtra(key, value));
    }

    /** Each entry travels as a string extra. */
    public void StartActivityputExtra(Context mCon, Class<?> cls, HashMap<String, String> extras) {
        Intent i = intent(mCon, cls);
        // Every value is put as a String extra, which getBundle reads back on the started screen.
        for (Map.Entry<String, String> e : extras.entrySet()) i.putExtra(e.getKey(), e.getValue());
        mCon.startActivity(i);
    }

    private static Intent intent(Context mCon, Class<?> cls) {
        Intent i = new Intent(mCon, cls);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
        // without it, startActivity throws.
        if (!(mCon instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    /** The string extra key of the activity's intent. */
    public String getBundle(Context mCon, String key) {
        // mCon must be an Activity. Returns null when the extra is absent or is not a string.
        return ((Activity) mCon).getIntent().getStringExtra(key);
    }

    // Fonts: system families stand in for the font files.

    public void setLatoLight(Context mCon, int id) {
        font(mCon, id, null, "sans-serif-light");
    }

    public void setLatoLight(Context mCon, int id, View root) {
        font(mCon, id, root, "sans-serif-light");
    }

    public void setOpenSansLight(Context mCon, int id, View root) {
        font(mCon, id, root, "sans-serif-light");
    }

    public void setOpenSansRegular(Context mCon, int id) {
        font(mCon, id, null, "sans-serif");
    }

    public void setRobotoFontLight(Context mCon, int id, View root) {
        font(mCon, id, root, "sans-serif-light");
    }

    /** Light font on every text view of the drawer's header. */
    public void setNavFonts(Context mCon, NavigationView nav) {
        // Only the first header is styled. A drawer with no header is left as it is.
        if (nav.getHeaderCount() > 0) walk(nav.getHeaderView(0), Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    private static void font(Context mCon, int id, View root, String family) {
        // With root null, the id is looked up in the activity, so mCon must then be an Activity.
        // An id that is missing, or that names something other than a TextView, is skipped without
        // error.
        View v = root != null ? root.findViewById(id) : ((Activity) mCon).findViewById(id);
        if (v instanceof TextView) ((TextView) v).setTypeface(Typeface.create(family, Typeface.NORMAL));
    }

    /**
     * Walks the subtree depth-first. TextView subclasses such as buttons and edit fields get the
     * font too.
     */
    private static void walk(View v, Typeface t) {
        if (v instanceof TextView) ((TextView) v).setTypeface(t);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), t);
    }

    // Dates: server form "yyyy-MM-dd HH:mm:ss", screen form "MMM dd, yyyy hh:mm a".

    private static SimpleDateFormat fmt(String pattern) {
        // A new formatter is made for every call, so no instance is shared across threads. The
        // English locale keeps month names and AM/PM the same whatever the device language.
        return new SimpleDateFormat(pattern, Locale.ENGLISH);
    }

    /** Reformats in from one pattern to another; on failure returns in unchanged. */
    private String convert(String in, String from, String to) {
        try {
            // Parsing is lenient by default, so out-of-range fields roll over rather than fail,
            // and text after the matched part is ignored.
            return fmt(to).format(fmt(from).parse(in.trim()));
        } catch (Exception e) {
            // A null input throws at trim inside the try, so null is logged and returned as null.
            makeLog("date", in + " : " + e);
            return in;
        }
    }

    /** Server form to "Dec 20, 2026". */
    public String getConvertedDate(String serverDateTime) {
        return convert(serverDateTime, SERVER_FORM, "MMM dd, yyyy");
    }

    /** Server form to "09:05 AM". */
    public String getConvertedTime(String serverDateTime) {
        return convert(serverDateTime, SERVER_FORM, "hh:mm a");
    }

    /** "2026-12-20 9:5:0" (unpadded) to server form. */
    public String getDBDateTime(String dateTime) {
        // Single-letter fields also accept two digits, so padded input works too. A time part of
        // 9:5:0 becomes 09:05:00.
        return convert(dateTime, "yyyy-M-d H:m:s", SERVER_FORM);
    }

    /** Server form to screen form. */
    public String getUIDateTime(String serverDateTime) {
        return convert(serverDateTime, SERVER_FORM, UI_FORM);
    }

    public String getCurrentUIDateTime() {
        // Uses the device's default time zone.
        return fmt(UI_FORM).format(new Date());
    }

    public String getDateFromCal(Calendar c) {
        return fmt(UI_FORM).format(c.getTime());
    }

    public Calendar stringToCalendar(String date, String pattern) throws ParseException {
        Calendar c = Calendar.getInstance();
        // Throws ParseException when date does not begin with a match for pattern. Fields the
        // pattern lacks keep the parser's defaults, such as midnight for a date-only pattern.
        c.setTime(fmt(pattern).parse(date));
        return c;
    }

    public static boolean isToday(Calendar c) {
        Calendar now = Calendar.getInstance();
        // Compares year and day of year in the default time zone, so two instants on the same
        // local date match whatever their hours.
        return now.get(Calendar.YEAR) == c.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
    }

    /** A random 6-digit booking code. */
    public String getRandom() {
        // nextInt(900000) gives 0 to 899999, so the result spans 100000 to 999999 and always has
        // six digits with no leading zero.
        return String.valueOf(100000 + new SecureRandom().nextInt(900000));
    }

    public String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        // Only the first character changes and the rest keeps its case, so "eLLO" gives "ELLO".
        return s.substring(0, 1).toUpperCase(Locale.ENGLISH) + s.substring(1);
    }

    /** Each word's first letter upper-case. */
    public String getCapitalizedString(String s) {
        if (s == null) return null;
        StringBuilder sb = new StringBuilder(s);
        // A character after any whitespace, tabs and newlines included, is upper-cased and other
        // characters keep their case, so "new  york" becomes "New  York".
        for (int i = 0; i < sb.length(); i++)
            if (i == 0 || Character.isWhitespace(sb.charAt(i - 1))) sb.setCharAt(i, Character.toUpperCase(sb.charAt(i)));
        return sb.toString();
    }
}
