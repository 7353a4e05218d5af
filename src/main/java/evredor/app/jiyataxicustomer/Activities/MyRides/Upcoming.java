/*
 * Shows the signed-in customer's upcoming and cancelled rides in two swipeable tabs and lets the
 * customer cancel an upcoming ride or reschedule a ride. Each server call builds a query string
 * from the stored user id plus ride data, then reads a reply whose meta object holds a status flag
 * and a message and whose data object holds the payload. Ride lists are parsed with Gson into
 * UpcomingCancelled rows and installed as adapters on RecyclerViews held in the static rView
 * holder, so those views must be registered there before a list reply arrives. Cancel runs reasons
 * request, reason dialog and cancel request in that order. Reschedule runs date picker, time
 * picker and reschedule request, passing the ride id, date and time through instance fields. A
 * successful cancel or reschedule ends by starting a new Upcoming and finishing this one, which
 * reloads both tabs.
 */
package evredor.app.jiyataxicustomer.Activities.MyRides;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioGroup;

import app.evredor.applibrary.Config.Alerts;
import app.evredor.applibrary.Config.Objs;
import app.evredor.applibrary.Config.Params;
import app.evredor.applibrary.Config.Pref;

import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import evredor.app.jiyataxicustomer.Activities.Fragments.CancelledFragment;
import evredor.app.jiyataxicustomer.Activities.Fragments.UpcomingFragment;
import evredor.app.jiyataxicustomer.Activities.SimpleActivity;
import evredor.app.jiyataxicustomer.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both picker callbacks come back to this activity, so the date is stored on date-set and the
 * reschedule request is only sent from the time-set callback.
 */
public class Upcoming extends SimpleActivity implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
    /**
     * Static holder shared with code outside the activity; setUpcomingAdapter and
     * setCancelledAdapter read their RecyclerViews from it and get null if nothing was registered.
     */
    public static RView rView = new RView();
    /**
     * Each is replaced with a new list on every non-empty reply; an empty reply leaves the
     * previous list in place.
     */
    static List<UpcomingCancelled> upcomings;
    static List<UpcomingCancelled> cancelleds;
    /**
     * Set in onCreate and used as the Context for every dialog, toast and request, including from
     * the inner adapters and network callbacks.
     */
    public static Context mCon;
    public static Upcoming upcomingActivity;
    private static String fare, dis, dateTime;
    private static UpcomingCancelled upcoming;
    private static UpcomingCancelled cancelled;
    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Ride chosen for rescheduling; written before the date picker opens and read by onTimeSet
     * once both date and time are known.
     */
    private String rideId = "0";
    /**
     * Time and date hold the picker results as text and are joined date first for the reschedule
     * request.
     */
    private String time;
    private String date;

    /**
     * The static context and activity references are assigned before the pager is built, so
     * anything that runs from the tabs can already use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mCon = this;
        upcomingActivity = this;
        setBackButton(initTools(this, R.string.my_rides));

        // The tab layout takes its titles from the adapter's getPageTitle, so tab labels and pages
        // stay paired by position.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Parses each element of the array into an UpcomingCancelled with Gson and installs the whole
     * list at once, so an error on any element discards the whole list and shows the error
     * instead.
     */
    private void setUpcomiingRides(JSONArray ja) {
        try {
            Objs.alerts.makeLog("Upcoming", ja.toString());
            JSONObject J = new JSONObject();

            // A null or empty array only shows a toast, and the upcoming tab keeps whatever
            // adapter it had before.
            if (ja != null && ja.length() > 0) {
                upcomings = new ArrayList<>();
                Gson gson = new Gson();
                for (int i = 0; i < ja.length(); i++) {
                    J = ja.getJSONObject(i);
                    // Gson maps the JSON fields onto UpcomingCancelled by name, so a renamed
                    // server key leaves that model field unset instead of failing.
                    upcoming = gson.fromJson(J.toString(), UpcomingCancelled.class);
                    dateTime = J.getString("doj");
                    upcomings.add(upcoming);
                }
                // The adapter is installed only after the loop has finished, so the list never
                // shows a partly parsed set of rides.
                setUpcomingAdapter();
            } else
                Objs.alerts.showToast(mCon, "No Upcoming ride details found!");
        } catch (JSONException e) {
            Objs.alerts.setErrorMsg(mCon, e.getMessage());
        }
    }

    /**
     * Same flow as setUpcomiingRides, but it fills the cancelled list and the cancelled tab's
     * RecyclerView.
     */
    private void setCancelledRides(JSONArray ja) {
        try {
            Objs.alerts.makeLog("Cancelled", ja.toString());
            JSONObject J = new JSONObject();

            if (ja != null && ja.length() > 0) {
                cancelleds = new ArrayList<>();
                Gson gson = new Gson();
                for (int i = 0; i < ja.length(); i++) {
                    J = ja.getJSONObject(i);
                    cancelled = gson.fromJson(J.toString(), UpcomingCancelled.class);
                    dateTime = J.getString("doj");
                    cancelleds.add(cancelled);
                }
                setCancelledAdapter();
            } else
                Objs.alerts.showToast(mCon, "No Cancelled ride details found!");
        } catch (JSONException e) {
            Objs.alerts.setErrorMsg(mCon, e.getMessage());
        }
    }

    /**
     * Called only after a non-empty list has been built, so the no-rides alert here is shown only
     * if the list is empty at that point.
     */
    private void setUpcomingAdapter() {
        if (upcomings.size() > 0)
            rView.getUpcomingRecyclerView().setAdapter(new UpcomingAdapter(upcomings));
        else
            Objs.alerts.Attention(mCon, mCon.getResources().getString(R.string.no_rides));
    }

    /**
     * Needs the cancelled RecyclerView to be registered in rView before the reply arrives.
     */
    private void setCancelledAdapter() {
        if (cancelleds.size() > 0)
            rView.getCancelledRecyclerView().setAdapter(new CancelledRidesAdapter(cancelleds));
        else
            Objs.alerts.Attention(mCon, mCon.getResources().getString(R.string.no_rides));
    }

    /**
     * Fetches both ride lists in one request; the key picks which array of the data object is
     * shown, with "accept" going to the upcoming tab and any other key going to the cancelled tab.
     */
    public void getMyRides(final String key) {
        try {
            HashMap<String, String> map = new HashMap<>();
            // The user id is read from stored preferences on each call and sent as the only query
            // parameter.
            map.put(Params.user_id, Pref.getPrefrenceValue(Params.user_id, mCon));
            // The first argument and the loading text are passed through to postData; a null reply
            // is dropped without any message.
            Objs.alerts.postData(true, mCon, "https://taxi-api.example/json/customer_api/upcoming.php?" + Objs.alerts.getPostDataString(map), new Alerts.AppServerInter() {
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

                // A false meta status shows the server's own message; a missing meta, data or key
                // array throws JSONException, which is reported as an error.
                private void readData(JSONObject J) {
                    try {
                        if (J.getJSONObject(Params.meta).getBoolean(Params.status)) {
                            JSONObject data = J.getJSONObject(Params.data);
                            if (key.equals("accept"))
                                setUpcomiingRides(data.getJSONArray(key));
                            else
                                setCancelledRides(data.getJSONArray(key));
                        } else
                            Objs.alerts.Attention(mCon, J.getJSONObject(Params.meta).getString(Params.message));
                    } catch (JSONException e) {
                        Objs.alerts.setErrorMsg(mCon, e.getMessage());
                    }
                }
            }, mCon.getResources().getString(R.string.loading));
        } catch (Exception e) {
            Objs.alerts.setErrorMsg(mCon, e.getMessage());
        }
    }

    /**
     * Slides a row in. The ride lists call it for a row only the first time it is shown.
     */
    private static void setAnimation(Context mCon, View viewToAnimate, int position) {
        Animation animation = AnimationUtils.loadAnimation(mCon, android.R.anim.slide_in_left);
        viewToAnimate.startAnimation(animation);
    }

    /**
     * Starts the cancel flow for one ride: it loads the list of reasons, and only when at least
     * one reason comes back does it open the choice dialog for that ride id.
     */
    public void getCancellationReasons(final String rid) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put(Params.user_id, Pref.getPrefrenceValue(Params.user_id, mCon));
            Objs.alerts.postData(true, mCon, "https://taxi-api.example/json/customer_api/cancellationreason.php?" + Objs.alerts.getPostDataString(map), new Alerts.AppServerInter() {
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
                        if (J.getJSONObject(Params.meta).getBoolean(Params.status)) {
                            JSONObject data = J.getJSONObject(Params.data);
                            // An absent reason array throws JSONException here, while an empty one
                            // reaches the "Try again!" alert.
                            JSONArray resons = data.getJSONArray(Params.reason);
                            if (resons != null && resons.length() > 0)
                                makeReasonChoice(resons, rid);
                            else
                                Objs.alerts.Attention(mCon, "Try again!");
                        } else
                            Objs.alerts.Attention(mCon, J.getJSONObject(Params.meta).getString(Params.message));
                    } catch (JSONException e) {
                        Objs.alerts.setErrorMsg(mCon, e.getMessage());
                    }
                }
            }, mCon.getResources().getString(R.string.loading));
        } catch (Exception e) {
            Objs.alerts.setErrorMsg(mCon, e.getMessage());
        }
    }

    /**
     * Builds a dialog listing each reason; choosing a row closes the dialog and sends the cancel
     * request for the ride with that reason's id.
     */
    private void makeReasonChoice(JSONArray resons, String rid) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mCon);
            // The layout is inflated with no parent because the AlertDialog supplies the window it
            // is placed in.
            View dialogView = getLayoutInflater().inflate(R.layout.ly_cancel_resons, null);
            alertDialogBuilder.setView(dialogView);
            RecyclerView recyclerView = dialogView.findViewById(R.id.recycler_view_cancellation_reasons);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(mCon));
            Gson gson = new Gson();
            List<CancelReasonModel> cancelReasonModels = new ArrayList<>();
            for (int i = 0; i < resons.length(); i++) {
                // Every reason is parsed before the dialog is created, so a bad element shows an
                // error and no dialog appears.
                cancelReasonModels.add(gson.fromJson(resons.getJSONObject(i).toString(), CancelReasonModel.class));
            }
            // The dialog is created before the adapter so each row's click handler can close it.
            final AlertDialog alertDialog = alertDialogBuilder.create();
            recyclerView.setAdapter(new CancellationReasonsAdapter(cancelReasonModels, rid, alertDialog));
            alertDialog.show();
        } catch (Exception e) {
            Objs.alerts.setErrorMsg(mCon, e.getMessage());
        }
    }


    /**
     * Sends the ride id and chosen reason id; on success the confirmation dialog reloads the
     * screen, and on failure the server message is shown.
     */
    public void cancelRide(String rid, String reasonId) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put(Params.user_id, Pref.getPrefrenceValue(Params.user_id, mCon));
            map.put(Params.ride_id, rid);
            map.put(Params.reason_id,reasonId);
            Objs.alerts.postData(true, mCon, "https://taxi-api.example/json/customer_api/cancel.php?" + Objs.alerts.getPostDataString(map), new Alerts.AppServerInter() {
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
                        if (J.getJSONObject(Params.meta).getBoolean(Params.status)) {
                            // Success goes through AttentionOk, whose ok button restarts this
                            // screen so the cancelled ride moves to the other tab.
                            AttentionOk(mCon, J.getJSONObject(Params.meta).getString(Params.message), Params.accept);
                        } else
                            Objs.alerts.Attention(mCon, J.getJSONObject(Params.meta).getString(Params.message));
                    } catch (JSONException e) {
                        Objs.alerts.setErrorMsg(mCon, e.getMessage());
                    }
                }
            }, mCon.getResources().getString(R.string.loading));
        } catch (Exception e) {
            Objs.alerts.setErrorMsg(mCon, e.getMessage());
        }
    }

    /**
     * Lists the cancellation reasons for one ride and keeps the dialog it lives in so a tap can
     * close it before the cancel request goes out.
     */
    public class CancellationReasonsAdapter extends RecyclerView.Adapter<CancellationReasonsAdapter.MyViewHolder> {

        private List<CancelReasonModel> cancelReasonModels;
        CancelReasonModel cancelReasonModel;
        AlertDialog alertDialog;
        /**
         * Id of the ride being cancelled; the same value is sent for every reason row.
         */
        String rid;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public AppCompatTextView vReason;
            CardView cardView;
            View view_ripple;

            public MyViewHolder(View view) {
                super(view);
                vReason = view.findViewById(R.id.vReason);
                cardView = view.findViewById(R.id.CardView);
                view_ripple = view.findViewById(R.id.view_ripple);
                Objs.alerts.setLatoLight(mCon, R.id.vReason, view);
            }
        }

        public CancellationReasonsAdapter(List<CancelReasonModel> cancelReasonModels, String rid, AlertDialog alertDialog) {
            this.cancelReasonModels = cancelReasonModels;
            this.rid = rid;
            this.alertDialog = alertDialog;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ly_item_cancellation_reason, parent, false);
            return new MyViewHolder(itemView);
        }

        /**
         * The click handler captures the bind position, and the row is looked up again at tap time
         * because the shared field holds whichever row was bound last.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            cancelReasonModel = cancelReasonModels.get(position);
            holder.vReason.setText(cancelReasonModel.getReason());
            // Unlike the ride adapters, this one animates on every bind with no lastPosition
            // check, so reused rows slide in again when scrolled back.
            setAnimation(mCon, holder.cardView, position);
            holder.view_ripple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the request so a second tap cannot send another
                    // cancel for the same ride.
                    alertDialog.cancel();
                    cancelReasonModel = cancelReasonModels.get(position);
                    cancelRide(rid,cancelReasonModel.getRid());
                }
            });
        }

        @Override
        public int getItemCount() {
            return cancelReasonModels.size();
        }
    }

    /**
     * Holds the two tab RecyclerViews so code that receives a ride list can install an adapter
     * without needing a reference to the tab itself.
     */
    public static class RView {
        RecyclerView UpcomingRecyclerView;
        RecyclerView CancelledRecyclerView;
        UpcomingAdapter adapter;

        public RecyclerView getUpcomingRecyclerView() {
            return UpcomingRecyclerView;
        }

        public void setUpcomingRecyclerView(RecyclerView upcomingRecyclerView) {
            UpcomingRecyclerView = upcomingRecyclerView;
        }

        public RecyclerView getCancelledRecyclerView() {
            return CancelledRecyclerView;
        }

        public void setCancelledRecyclerView(RecyclerView cancelledRecyclerView) {
            CancelledRecyclerView = cancelledRecyclerView;
        }

        public UpcomingAdapter getAdapter() {
            return adapter;
        }

        public void setAdapter(UpcomingAdapter adapter) {
            this.adapter = adapter;
        }
    }

    /**
     * Dialog for a cancelled ride: Reschedule opens the date picker for the ride id that was
     * stored before this dialog opened, and Dismiss only closes it.
     */
    private void makeChoiceReschedule() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mCon);
            View dialogView = getLayoutInflater().inflate(R.layout.ly_reschdeule, null);
            alertDialogBuilder.setView(dialogView);
            AppCompatButton btnReschedule = dialogView.findViewById(R.id.btnReschedule);
            AppCompatButton btnDismiss = dialogView.findViewById(R.id.btnDismiss);

            final AlertDialog alertDialog = alertDialogBuilder.create();
            btnReschedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the picker opens so the two are never shown
                    // together.
                    alertDialog.cancel();
                    makePicker();
                }
            });
            btnDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
            alertDialog.show();
        } catch (Exception e){
            Objs.alerts.setErrorMsg(mCon, e.getMessage());
        }
    }

    /**
     * Shows upcoming rides; a tap opens a reschedule-or-cancel choice for that row's ride id.
     */
    public class UpcomingAdapter extends RecyclerView.Adapter<UpcomingAdapter.MyViewHolder> {

        private List<UpcomingCancelled> rideModels;
        UpcomingCancelled rideModel;
        /**
         * Highest position animated so far; starting at -1 lets row 0 animate on its first bind.
         */
        public int lastPosition = -1;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public AppCompatTextView vDate, vTime, vKm, sAds, eAds, vStatus;
            View view_ripple;
            CardView cardView;

            public MyViewHolder(View view) {
                super(view);
                vDate = view.findViewById(R.id.vDate);
                vTime = view.findViewById(R.id.vTime);
                sAds = view.findViewById(R.id.vStartAddress);
                eAds = view.findViewById(R.id.vEndAddress);
                vStatus = view.findViewById(R.id.vStatus);
                view_ripple = view.findViewById(R.id.view_ripple);
                cardView = view.findViewById(R.id.CardView);
                Objs.alerts.setLatoLight(mCon, R.id.vDate, view);
            }
        }

        public UpcomingAdapter(List<UpcomingCancelled> rideModels) {
            this.rideModels = rideModels;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ly_upcoming_cancelled_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            rideModel = rideModels.get(position);
            // Date and time are both derived from the same date field by the shared conversion
            // helpers.
            holder.vDate.setText(Objs.alerts.getConvertedDate(rideModel.getDate()));
            holder.vTime.setText(Objs.alerts.getConvertedTime(rideModel.getDate()));
            holder.sAds.setText(rideModel.getStart_address());
            holder.eAds.setText(rideModel.getEnd_address());
            holder.vStatus.setText("Upcoming");
            // Only rows past the furthest one already shown animate; after rows 0 to 4 are bound
            // lastPosition is 4, so scrolling back to row 2 shows it without animation and row 5
            // still slides in.
            if (position > lastPosition) {
                setAnimation(mCon, holder.cardView, position);
                lastPosition = position;
            }
            holder.view_ripple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is looked up again at tap time because rideModel is shared and holds
                    // the row bound most recently, not the tapped one.
                    rideModel = rideModels.get(position);
                    makeChoice(rideModel.getRid());
                }
            });
        }

        /**
         * The radio group has no confirm button: checking an option closes the dialog and acts at
         * once.
         */
        private void makeChoice(final String rid) {
            try {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mCon);
                View dialogView = getLayoutInflater().inflate(R.layout.ly_reschdeule_cancel, null);
                alertDialogBuilder.setView(dialogView);

                RadioGroup group = dialogView.findViewById(R.id.radioGroup);

                final AlertDialog alertDialog = alertDialogBuilder.create();
                group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup rg, @IdRes int checkedId) {
                        switch (checkedId) {
                            // The ride id is stored before the picker opens, because the date and
                            // time callbacks reach doReschedule only through getRideId.
                            case R.id.radio_reschedule:
                                alertDialog.cancel();
                                setRideId(rid);
                                makePicker();
                                break;
                            // Cancelling goes through the reasons request first; nothing is
                            // cancelled until a reason is tapped.
                            case R.id.radio_cancel_ride:
                                alertDialog.cancel();
                                doCancelRide(rid);
                                break;
                        }
                    }
                });
                alertDialog.show();
            } catch (Exception e) {
                Objs.alerts.setErrorMsg(mCon, e.getMessage());
            }
        }

        private void doCancelRide(String rid) {
            getCancellationReasons(rid);
        }

        @Override
        public int getItemCount() {
            return rideModels.size();
        }
    }

    /**
     * Shows cancelled rides with the same row layout, and a tap offers rescheduling instead of
     * cancelling.
     */
    public class CancelledRidesAdapter extends RecyclerView.Adapter<CancelledRidesAdapter.MyViewHolder> {

        private List<UpcomingCancelled> rideModels;
        UpcomingCancelled rideModel;
        public int lastPosition = -1;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public AppCompatTextView vDate, vTime, vKm, sAds, eAds, vStatus;
            CardView cardView;
            View view_ripple;

            public MyViewHolder(View view) {
                super(view);
                vDate = view.findViewById(R.id.vDate);
                vTime = view.findViewById(R.id.vTime);
                sAds = view.findViewById(R.id.vStartAddress);
                eAds = view.findViewById(R.id.vEndAddress);
                vStatus = view.findViewById(R.id.vStatus);
                cardView = view.findViewById(R.id.CardView);
                view_ripple = view.findViewById(R.id.view_ripple);
                Objs.alerts.setLatoLight(mCon, R.id.vDate, view);
            }
        }

        public CancelledRidesAdapter(List<UpcomingCancelled> rideModels) {
            this.rideModels = rideModels;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ly_upcoming_cancelled_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            rideModel = rideModels.get(position);
            holder.vDate.setText(Objs.alerts.getConvertedDate(rideModel.getDate()));
            holder.vTime.setText(Objs.alerts.getConvertedTime(rideModel.getDate()));
            holder.sAds.setText(rideModel.getStart_address());
            holder.eAds.setText(rideModel.getEnd_address());
            // The status label is fixed by the adapter, not read from the ride data.
            holder.vStatus.setText("Cancelled");
            if (position > lastPosition) {
                setAnimation(mCon, holder.cardView, position);
                lastPosition = position;
            }
            holder.view_ripple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ride id is stored before the dialog opens so the later picker callbacks
                    // reschedule this row's ride.
                    setRideId(rideModels.get(position).getRid());
                    makeChoiceReschedule();
                }
            });
        }

        @Override
        public int getItemCount() {
            return rideModels.size();
        }
    }

    /**
     * These accessors carry state between the dialog and picker callbacks, which run at separate
     * times, and doReschedule reads all three.
     */
    private void setRideId(String rid) {
        this.rideId = rid;
    }

    private String getRideId() {
        return rideId;
    }

    private void setDate(String aDate) {
        this.date = aDate;
    }

    private String getDate() {
        return date;
    }

    private void setTime(String aTime) {
        this.time = aTime;
    }

    private String getTime() {
        return time;
    }

    /**
     * Sends the stored date and time for the ride; doj is built from the date string directly
     * followed by the time string, which starts with a space.
     */
    private void doReschedule(final String rid) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put(Params.user_id, Pref.getPrefrenceValue(Params.user_id, mCon));
            map.put(Params.ride_id, rid);
            // For a date of "Y-3-7" and a time of " 9:5:0", the joined string is "Y-3-7 9:5:0"
            // before getDBDateTime converts it.
            map.put("doj", Objs.alerts.getDBDateTime(getDate() + getTime()));
            Objs.alerts.postData(true, mCon, "https://taxi-api.example/json/customer_api/reschedule.php?" + Objs.alerts.getPostDataString(map), new Alerts.AppServerInter() {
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
                        if (J.getJSONObject(Params.meta).getBoolean(Params.status)) {
                            // Success shows the server message, and its ok button reloads the
                            // screen so both tabs show the new state.
                            AttentionOk(mCon, J.getJSONObject(Params.meta).getString(Params.message), Params.cancelled);
                        } else
                            Objs.alerts.Attention(mCon, J.getJSONObject(Params.meta).getString(Params.message));
                    } catch (JSONException e) {
                        Objs.alerts.setErrorMsg(mCon, e.getMessage());
                    }
                }
            }, mCon.getResources().getString(R.string.loading));
        } catch (Exception e) {
            Objs.alerts.setErrorMsg(mCon, e.getMessage());
        }
    }

    /**
     * Supplies two fixed tabs, upcoming at position 0 and cancelled at position 1.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Fragments get one-based numbers, so the upcoming page gets 1 and the
                    // cancelled page gets 2.
                    return UpcomingFragment.newInstance(position + 1);
                case 1:
                    return CancelledFragment.newInstance(position + 1);
            }
            // Any other position falls back to an upcoming page, but getCount of 2 keeps the pager
            // from asking for one.
            return UpcomingFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Positions outside 0 and 1 get a null title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.upcoming);
                case 1:
                    return getResources().getString(R.string.cancelled);
            }
            return null;
        }
    }

    /**
     * The last step of rescheduling: it stores the picked time and sends the request for the ride
     * id stored when the flow began.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Numbers are not zero-padded, so hour 9, minute 5 and second 0 give " 9:5:0"; the leading
        // space separates it from the date when the two are joined.
        setTime(" " + hourOfDay + ":" + minute + ":" + second);
        doReschedule(getRideId());
    }

    /**
     * Stores the picked date and chains straight into the time picker, whose callback sends the
     * request.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, so one is added; with monthOfYear 2 and day 7 the
        // string ends in "-3-7", again without zero padding.
        String d = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        setDate(d);
        Objs.alerts.makeLog("date", d);
        makeTimePicker();
    }

    /**
     * Opens on today's date and allows only today through ten days ahead.
     */
    private void makePicker() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        Calendar minFrom = Calendar.getInstance();
        // Adding zero days keeps the current moment, so the earliest selectable day is today.
        minFrom.add(Calendar.DATE, 0);
        dpd.setMinDate(minFrom);

        Calendar maxCal = Calendar.getInstance();
        maxCal.add(Calendar.DATE, 10);
        dpd.setMaxDate(maxCal);

        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Opens a 12-hour time picker on the current time; the stored date decides whether times
     * earlier than now are blocked.
     */
    private void makeTimePicker() {
        Calendar now = Calendar.getInstance();
        TimePickerDialog tpd = TimePickerDialog.newInstance(Upcoming.this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false);
        tpd.setThemeDark(false);
        tpd.vibrate(false);
        // The dialog stays open if the activity pauses, so the flow is not lost when the screen is
        // briefly left.
        tpd.dismissOnPause(false);
        // Seconds are not picked, so the seconds value in onTimeSet comes from the picker's own
        // default.
        tpd.enableSeconds(false);
        tpd.setVersion(TimePickerDialog.Version.VERSION_2);
        tpd.setTitle("Schedule Ride Time");
        // Arguments are the hour, minute and second step sizes, so minutes can only be chosen in
        // steps of five.
        tpd.setTimeInterval(1, 5, 10);
        tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Log.d("TimePicker", "Dialog was cancelled");
            }
        });
        // If the stored date cannot be parsed, a toast shows the error and the picker still opens
        // with no lower limit.
        try {
            // A ride for today cannot be scheduled in the past
            if (Alerts.isToday(Objs.alerts.stringToCalendar(getDate(), "yyyy-MM-dd")))
                tpd.setMinTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
        } catch (ParseException e) {
            Objs.alerts.showToast(mCon, e.getMessage());
        }
        tpd.show(getFragmentManager(), "Timepickerdialog");
    }

    /**
     * Shows the server message in a dialog whose only way out is ok, which restarts this screen so
     * both ride lists load fresh.
     */
    public void AttentionOk(final Context mCon, final String msg, final String key) {
        // The context must be an activity, because runOnUiThread is reached through this cast.
        final AppCompatActivity activity = (AppCompatActivity) mCon;
        // The dialog is built on the UI thread whichever thread this method is called from.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mCon);
                alertDialogBuilder.setIcon(mCon.getResources().getDrawable(R.drawable.ic_info_black_24dp));
                alertDialogBuilder.setTitle(mCon.getResources().getString(R.string.attention));
                alertDialogBuilder.setMessage(msg);
                alertDialogBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // A new Upcoming is started before this one finishes, so the user lands
                        // back on a freshly loaded ride screen.
                        Objs.alerts.StartActivity(mCon, Upcoming.class);
                        Upcoming.this.finish();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                // Making the dialog non-cancelable means back or an outside tap cannot close it,
                // so ok is the only way out and the reload always runs.
                alertDialog.setCancelable(false);
            }
        });
    }
}
