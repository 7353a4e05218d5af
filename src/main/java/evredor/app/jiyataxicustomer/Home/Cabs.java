/*
 * Holds one vehicle as Gson reads it: each SerializedName key maps a JSON field onto a String
 * field, including the lattitude spelling. latLng has no annotation and is set on its own through
 * setLatLng.
 */
package evredor.app.jiyataxicustomer.Home;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * <h1>Cabs</h1>
 * <p>
 * This is model class to handle all operations related to Cabs.
 */

class Cabs {

    @SerializedName("vehicle_id")
    String vehicle_id;

    @SerializedName("category_id")
    String category_id;

    @SerializedName("vehicle_username")
    String cName;

    /**
     * The key must stay spelled lattitude; renaming it changes which JSON key is read and leaves
     * latitude null.
     */
    @SerializedName("lattitude")
    String latitude;

    @SerializedName("longitude")
    String longitude;

    @SerializedName("model_id")
    String model_id;

    /**
     * Kept apart from the String latitude and longitude. No method here derives one from the
     * other, so callers must keep them in step.
     */
    LatLng latLng;

    /* Getter and Setter methods */

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getModelId() {
        return model_id;
    }

    public void setModelId(String typeId) {
        this.model_id = typeId;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public String getVehicleId() {
        return vehicle_id;
    }

    public void setVehicleId(String cId) {
        this.vehicle_id = cId;
    }

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }
}
