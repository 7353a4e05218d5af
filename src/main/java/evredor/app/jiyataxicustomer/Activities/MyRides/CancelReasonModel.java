/*
 * Holds one cancellation reason as Gson fills it from JSON, mapping reason_id to rid. A field
 * stays null when its key is absent.
 */
package evredor.app.jiyataxicustomer.Activities.MyRides;

import com.google.gson.annotations.SerializedName;

/**
 * <h1>CancelReasonModel</h1>
 * <p>
 * A reason offered for cancelling a ride.
 */
public class CancelReasonModel {

    @SerializedName("reason_id")
    String rid;

    @SerializedName("reason")
    String reason;

    public String getRid() {
        return rid;
    }

    public String getReason() {
        return reason;
    }
}
