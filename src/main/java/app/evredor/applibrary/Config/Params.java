/*
 * Collects the string keys shared by the preference store, the request parameter maps and the
 * server's JSON replies, so each side looks up the same name. Most values equal their field names,
 * but a few fields differ, as noted below. In BaseNavActivity, for example, user_id is read from
 * preferences and sent as a request parameter, while meta, status, message and data locate the
 * parts of the account reply.
 */
package app.evredor.applibrary.Config;

public class Params {

    public static final String username = "username";
    public static final String password = "password";
    public static String login = "login";
    public static String email = "email";
    public static String mobile = "mobile";
    public static String image = "image";
    public static String firebase_id = "firebase_id";
    public static String status = "status";
    public static String category_name = "category_name";
    public static String category_url = "category_url";
    public static String category_id = "category_id";
    public static String type_id = "type_id";
    public static String type_name = "type_name";
    public static String type_url = "type_url";
    public static String cab_cid = "cab_cid";
    public static String cab_id = "cab_id";
    public static String cab_name = "cab_name";
    /**
     * A reply carries a meta object whose boolean status decides success, with message holding the
     * text to show when status is false.
     */
    public static String meta = "meta";
    public static String code = "code";
    /**
     * On success the payload sits under this key, and fields such as customer_name, email and
     * mobile are read from it.
     */
    public static String data = "data";
    public static String DropLocationHint = "DropLocationHint";
    public static String categories = "categories";
    public static String model = "model";
    public static String vehicle = "vehicle";
    /**
     * The field name differs from its value, which is the word default.
     */
    public static String defaultCabModel = "default";
    public static String model_id = "model_id";
    public static String model_name = "model_name";
    public static String pass_code = "pass_code";
    /**
     * Serves both as the preference key for the logged-in customer and as the request parameter
     * sent to the account endpoint.
     */
    public static String user_id = "user_id";
    public static String cus_name = "cus_name";
    public static String otp = "otp";
    public static String package_id = "package_id";
    public static String start_address = "start_address";
    public static String start_latitude = "start_latitude";
    public static String start_longitude = "start_longitude";
    public static String end_address = "end_address";
    public static String end_latitude = "end_latitude";
    public static String end_longitude = "end_longitude";
    public static String link = "link";
    public static String message = "message";
    public static String customer_name = "customer_name";
    public static String ride_details = "ride_details";
    public static String end_time = "end_time";
    public static String tot_fare = "tot_fare";
    public static String distance = "distance";
    public static String reference_id = "reference_id";
    public static String ride_id = "ride_id";
    /**
     * The field is plural but the key is singular, so JSON and map lookups must use this value,
     * not the field name.
     */
    public static String packages = "package";
    public static String package_name = "package_name";
    public static String km = "km";
    public static String fare = "fare";
    public static String accept = "accept";
    public static String cancelled = "cancelled";
    public static String reason = "reason";
    public static String reason_id = "reason_id";
    public static String confirmation = "confirmation";
    public static String start_time = "start_time";
    /**
     * The value is all lower case, unlike the camel-case field name.
     */
    public static final String ownerId = "ownerid";
    public static final String vehicle_number = "vehicle_number";
    public static final String vehicle_id = "vehicle_id";
    public static final String doj = "doj";


}
