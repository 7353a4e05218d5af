/*
 * Carries one ride request to the confirmation screen: the two times, the chosen cab model, and
 * each end of the route as an address with latitude and longitude. Because it is Serializable, the
 * whole object can travel as a single intent extra, for example through StartActivityputExtra.
 * Every value, coordinates included, is stored as text, so any numeric use requires parsing by
 * whoever reads it. Fields are null until set.
 */
package evredor.app.jiyataxicustomer.Confirmation;

import java.io.Serializable;

/**
 * <h1>SDConfirmModel</h1>
 * <p>
 * The ride to confirm: times, cab model, and the route's addresses and coordinates.
 */
public class SDConfirmModel implements Serializable {

    /**
     * departureTime and arrivalTime are plain strings, and no time format is enforced here.
     */
    private String departureTime, arrivalTime, modelName, modelID;
    /**
     * Start and end each keep an address string and a latitude/longitude pair, also as strings.
     */
    private String sAddress, eAddress, startLat, startLng, endLat, endLng;

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelID() {
        return modelID;
    }

    public void setModelID(String modelID) {
        this.modelID = modelID;
    }

    public String getsAddress() {
        return sAddress;
    }

    public void setsAddress(String sAddress) {
        this.sAddress = sAddress;
    }

    public String geteAddress() {
        return eAddress;
    }

    public void seteAddress(String eAddress) {
        this.eAddress = eAddress;
    }

    public String getStartLat() {
        return startLat;
    }

    public void setStartLat(String startLat) {
        this.startLat = startLat;
    }

    public String getStartLng() {
        return startLng;
    }

    public void setStartLng(String startLng) {
        this.startLng = startLng;
    }

    public String getEndLat() {
        return endLat;
    }

    public void setEndLat(String endLat) {
        this.endLat = endLat;
    }

    public String getEndLng() {
        return endLng;
    }

    public void setEndLng(String endLng) {
        this.endLng = endLng;
    }
}
