/*
 * Lists the customer's past rides. onCreate sets the shared base layout, and initCode adds a back
 * button, sets the my-rides content stub and calls getMyRides. That posts the stored user id to
 * the server, and on a true meta status passes the ride_details array to setRides. setRides turns
 * each entry into a RideModel with formatted distance, fare, date, time and addresses, then
 * setAdapter binds the list. The inner adapter slides each newly reached row in from the left,
 * using lastPosition on the adapter instance held in the adapter field.
 */
package evredor.app.jiyataxicustomer.Activities.MyRides;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.evredor.applibrary.Config.Alerts;
import app.evredor.applibrary.Config.Objs;
import app.evredor.applibrary.Config.Params;
import app.evredor.applibrary.Config.Pref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import evredor.app.jiyataxicustomer.Activities.SimpleActivity;
import evredor.app.jiyataxicustomer.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRides extends SimpleActivity {
    /**
     * Stays null until the first successful response; setRides uses that null to decide whether to
     * build the list.
     */
    List<RideModel> rideModels;
    private String dis;
    private String fare;
    private String dateTime;
    private MyRidesAdapter adapter;
    private RideModel rideModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lib);
        initCode();
    }

    private void initCode() {
        try {
            setBackButton(initTools(this, R.string.ride_history));
            Objs.alerts.setStubId(this, R.layout.content_my_rides);
            getMyRides();
        } catch (Exception e) {
            Objs.alerts.setErrorMsg(mCon, e.getMessage());
        }
    }

    private void setRides(JSONArray ja_ride_details) {
        try {
            Objs.alerts.makeLog("ja_ride_details", ja_ride_details.toString());
            JSONObject jo_ride_details = new JSONObject();
            // Only the first response builds the list. A later call finds rideModels already set
            // and changes nothing, so the displayed rides stay as first loaded.
            if (rideModels == null) {
                rideModels = new ArrayList<>();
                for (int i = 0; i < ja_ride_details.length(); i++) {
                    jo_ride_details = ja_ride_details.getJSONObject(i);
                    rideModel = new RideModel();
                    dis = jo_ride_details.getString(Params.distance);
                    // A leading dot gets a zero prepended before parsing. For example, ".5"
                    // becomes "0.5", which formats as "0.5 Kms", and "12.34" formats as "12.3
                    // Kms".
                    dis = dis.startsWith(".") ? "0" + dis : dis;
                    Objs.alerts.makeLog("Dis ", dis);
                    rideModel.setKm(String.format("%.1f", Double.parseDouble(dis)) + " Kms");
                    // The fare gets the same leading-zero step as the distance and is then rounded
                    // to one decimal, without a unit.
                    fare = jo_ride_details.getString(Params.tot_fare).startsWith(".") ? "0" + jo_ride_details.getString(Params.tot_fare) : jo_ride_details.getString(Params.tot_fare);
                    rideModel.setFare(String.format("%.1f", Double.parseDouble(fare)));
                    dateTime = jo_ride_details.getString(Params.start_time);
                    // The same start_time string feeds both the date and the time conversion.
                    rideModel.setDate(Objs.alerts.getConvertedDate(dateTime));
                    rideModel.setTime(Objs.alerts.getConvertedTime(dateTime));
                    rideModel.setFromAds("From : " + jo_ride_details.getString(Params.start_address));
                    rideModel.setToAds("To : " + jo_ride_details.getString(Params.end_address));
                    rideModels.add(rideModel);
                }
                // setAdapter runs once, after every entry parsed. A JSONException on any entry
                // skips it and shows an error, leaving rideModels partly filled and non-null.
                setAdapter();
            }
        } catch (JSONException e) {
            Objs.alerts.setErrorMsg(mCon, e.getMessage());
        }
    }


    private void setAdapter() {
        // An empty ride_details array builds an empty list. In that case no adapter is set and the
        // no-rides notice is shown.
        if (rideModels.size() > 0) {
            adapter = new MyRidesAdapter(rideModels);
            RecyclerView recyclerView = findViewById(R.id.recycler_view_my_rides);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
        } else {
            Objs.alerts.Attention(mCon, getResources().getString(R.string.no_rides));
        }
    }

    public void getMyRides() {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put(Params.user_id, Pref.getPrefrenceValue(Params.user_id, mCon));
            // The user id is appended as a query string. A null response is dropped silently in
            // onResult.
            Objs.alerts.postData(true, mCon, "https://api.taxi.example/json/customer_api/myrides.php?" +
                    Objs.alerts.getPostDataString(map), new Alerts.AppServerInter() {
                @Override
                public void onResult(JSONObject J) {
                    if (J != null) {
                        try {
                            readData(J);
                        } catch (Exception e) {
                            Objs.alerts.setErrorMsg(mCon, e.getMessage());
                        }
                    }
                }

                private void readData(JSONObject J) {
                    try {
                        // A true status continues to the ride array under data; false shows the
                        // server's meta message. A missing key in either case ends in
                        // JSONException and an error message.
                        boolean status = J.getJSONObject(Params.meta).getBoolean(Params.status);
                        if (status) {
                            JSONObject data = J.getJSONObject(Params.data);
                            setRides(data.getJSONArray(Params.ride_details));
                        } else {
                            Objs.alerts.Attention(mCon, J.getJSONObject(Params.meta).getString(Params.message));
                        }
                    } catch (JSONException e) {
                        Objs.alerts.setErrorMsg(mCon, e.getMessage());
                    }
                }
            }, getResources().getString(R.string.loading));
        } catch (Exception e) {
            Objs.alerts.setErrorMsg(mCon, e.getMessage());
        }
    }

    /**
     * Animates a row only when its position is beyond the furthest one animated so far. For
     * example, lastPosition starts at -1, so row 0 animates and sets it to 0. Scrolling back to
     * row 0 then skips the animation because 0 > 0 is false. It writes the new value through the
     * adapter field, which holds the adapter that called it.
     */
    private void setAnimation(Context mCon, View viewToAnimate, int position, int lastPosition) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mCon, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            adapter.lastPosition = position;
        }
    }
    //RecyclerView adapter for the ride list
    public class MyRidesAdapter extends RecyclerView.Adapter<MyRidesAdapter.MyViewHolder> {
        /**
         * Furthest row position already animated; -1 means none yet, so the first bound row always
         * animates.
         */
        public int lastPosition = -1;
        RideModel rideModel;
        private List<RideModel> rideModels;

        public MyRidesAdapter(List<RideModel> rideModels) {
            this.rideModels = rideModels;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ly_row_my_rides, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Rows are always shown in list order, one model per position, with the texts already
            // formatted by setRides.
            rideModel = rideModels.get(position);
            holder.vFare.setText(rideModel.getFare());
            holder.vDate.setText(rideModel.getDate());
            holder.vTime.setText(rideModel.getTime());
            holder.fAds.setText(rideModel.getFromAds());
            holder.tAds.setText(rideModel.getToAds());
            holder.vKm.setText(rideModel.getKm());
            // Here you apply the animation when the view is bound
            setAnimation(mCon, holder.cardView, position,lastPosition);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        @Override
        public int getItemCount() {
            return rideModels.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public AppCompatTextView vFare, vDate, vTime, fAds, tAds, vKm;
            CardView cardView;

            public MyViewHolder(View view) {
                super(view);
                vFare = view.findViewById(R.id.vFare);
                vDate = view.findViewById(R.id.vDate);
                vTime = view.findViewById(R.id.vTime);
                fAds = view.findViewById(R.id.vFrom);
                tAds = view.findViewById(R.id.vTo);
                vKm = view.findViewById(R.id.tvKm);
                cardView = view.findViewById(R.id.CardView);
                // Fonts are applied once per created holder, not on every bind, so recycled rows
                // keep them.
                Objs.alerts.setLatoLight(mCon, R.id.tvKm, view);
                Objs.alerts.setLatoLight(mCon, R.id.vFare, view);
                Objs.alerts.setOpenSansLight(mCon, R.id.vFrom, view);
                Objs.alerts.setOpenSansLight(mCon, R.id.vTo, view);
                Objs.alerts.setRobotoFontLight(mCon, R.id.vDate, view);
                Objs.alerts.setRobotoFontLight(mCon, R.id.vTime, view);
            }
        }
    }

}
