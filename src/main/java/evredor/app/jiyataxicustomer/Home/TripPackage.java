/*
 * One trip package as Gson reads it: package_id becomes pid and package_name becomes name. Both
 * stay null when the JSON lacks them.
 */
package evredor.app.jiyataxicustomer.Home;

import com.google.gson.annotations.SerializedName;

/**
 * <h1>TripPackage</h1>
 * <p>
 * A trip package offered on the confirmation screen.
 */
public class TripPackage {

    @SerializedName("package_id")
    String pid;

    @SerializedName("package_name")
    String name;

    public String getPid() {
        return pid;
    }

    public String getName() {
        return name;
    }
}
