/*
 * A plain holder for one history row. Distance, fare, date, time and the two addresses are all
 * kept as display strings, set one by one and read back unchanged, with no parsing or validation.
 */
package evredor.app.jiyataxicustomer.Activities.MyRides;

/**
 * <h1>RideModel</h1>
 * <p>
 * A past ride as the ride history shows it.
 */
public class RideModel {

    /**
     * Each field is null until its setter has run.
     */
    private String km, fare, date, time, fromAds, toAds;

    public String getKm() {
        return km;
    }

    public void setKm(String km) {
        this.km = km;
    }

    public String getFare() {
        return fare;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFromAds() {
        return fromAds;
    }

    public void setFromAds(String fromAds) {
        this.fromAds = fromAds;
    }

    public String getToAds() {
        return toAds;
    }

    public void setToAds(String toAds) {
        this.toAds = toAds;
    }
}
