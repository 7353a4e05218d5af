/*
 * A record of one ride in the upcoming list, filled by Gson. The JSON keys ride_id and doj land in
 * rid and date, while the other keys keep their names. ride_status is kept as raw text, and any
 * field is null when its key is missing.
 */
package evredor.app.jiyataxicustomer.Activities.MyRides;

import com.google.gson.annotations.SerializedName;

/**
 * <h1>UpcomingCancelled</h1>
 * <p>
 * An upcoming or cancelled ride of the upcoming list.
 */
public class UpcomingCancelled {

    @SerializedName("ride_id")
    String rid;

    @SerializedName("doj")
    String date;

    @SerializedName("start_address")
    String start_address;

    @SerializedName("end_address")
    String end_address;

    @SerializedName("ride_status")
    String ride_status;

    public String getRid() {
        return rid;
    }

    public String getDate() {
        return date;
    }

    public String getStart_address() {
        return start_address;
    }

    public String getEnd_address() {
        return end_address;
    }

    public String getRide_status() {
        return ride_status;
    }
}
