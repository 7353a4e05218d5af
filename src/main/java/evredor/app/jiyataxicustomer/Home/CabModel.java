/*
 * One entry of the cab list as Gson builds it from JSON. model_id and model_name are read into
 * same-named fields, which stay null when absent.
 */
package evredor.app.jiyataxicustomer.Home;

import com.google.gson.annotations.SerializedName;

/**
 * <h1>CabModel</h1>
 * <p>
 * A cab model of the cab list.
 */
public class CabModel {

    @SerializedName("model_id")
    String model_id;

    @SerializedName("model_name")
    String model_name;

    public String getModel_id() {
        return model_id;
    }

    public String getModel_name() {
        return model_name;
    }
}
