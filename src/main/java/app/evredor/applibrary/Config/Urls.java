/*
 * Builds every customer API endpoint by appending a script name to one base path.
 */
package app.evredor.applibrary.Config;

public class Urls {

    public static final String LiveUrlConfig = "https://taxi.example/";
    /**
     * Endpoints below share this prefix, so changing it moves every request at once.
     */
    public static final String LiveUrl = "https://taxi.example/json/customer_api/";
    /**
     * Each endpoint ends with a question mark, so callers append an encoded query string directly,
     * as getAccountDetails does with getPostDataString.
     */
    public static final String login = LiveUrl + "login.php?";
    public static final String sms_verify = LiveUrl + "sms_verify.php?";
    public static final String getCabDetails = LiveUrl + "cab_list.php?";
    public static final String register = LiveUrl + "register.php?";
    public static final String packages = LiveUrl + "package.php?";
    public static final String booking = LiveUrl + "booking.php?";
    public static final String cancel = LiveUrl + "cancel.php?";
    public static final String fareestimation = LiveUrl + "fareestimation.php?";
    public static final String reschedule = LiveUrl + "reschedule.php?";
    public static final String cancellationreason = LiveUrl + "cancellationreason.php?";
    public static final String myaccount = LiveUrl + "myaccount.php?";
    public static final String myrides = LiveUrl + "myrides.php?";
    public static final String upcoming = LiveUrl + "upcoming.php?";
    public static final String aboutus = LiveUrl + "aboutus.php?";
}
