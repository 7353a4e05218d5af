/*
 * Shows a booking confirmation screen for a trip passed in the launching intent as a serialized
 * SDConfirmModel, lists the packages the server offers, and books the trip when a package is
 * tapped. Control runs onCreate → initCode (fills the departure, arrival and model fields) →
 * getPackages, whose callback parses the response through ConvertJatoList → showPackages →
 * PackageChoice to attach the adapter. A row tap calls bookNow, which posts the booking and, on
 * success, opens GreetingsScreen with the returned reference id. The adapter and bookNow both read
 * the shared sdConfirmModel field, so initCode must have set it before any tap.
 */
package evredor.app.jiyataxicustomer.Confirmation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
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

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import evredor.app.jiyataxicustomer.Activities.SimpleActivity;
import evredor.app.jiyataxicustomer.Home.Home;
import evredor.app.jiyataxicustomer.Home.TripPackage;
import evredor.app.jiyataxicustomer.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Confirmation extends SimpleActivity{

    /**
     * Parsed packages accumulate here; ConvertJatoList only appends and nothing clears it, so each
     * successful response adds to what is already present. The adapter holds this same list
     * object.
     */
    private ArrayList<TripPackage> tripPackageslist = new ArrayList<>();

    AppCompatTextView tvDeparture,tvArrival,tvModelName;
    /**
     * Set once in initCode from the intent extra. bookNow and the row click read it directly, with
     * no null check.
     */
    SDConfirmModel sdConfirmModel;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The confirmation views are not in this layout; they become findable only after setStubId
        // in initCode, which is why initUI runs after that call.
        setContentView(R.layout.activity_app_lib);
        initCode();
    }

    private void initCode() {
        try {
        setBackButton(initTools(this,R.string.confirm_booking));
        Objs.alerts.setStubId(this,R.layout.content_confirmation);
        initUI();

            // If the activity was started without extras, bundle is null and getSerializable
            // throws. The catch below then reports it, and getPackages is never reached.
            Bundle bundle = getIntent().getExtras();
             sdConfirmModel = (SDConfirmModel)bundle.getSerializable(Params.confirmation);

            // When the extra is present but holds null, the text fields stay empty but packages
            // are still fetched.
            if (sdConfirmModel != null){
                tvDeparture.setText(sdConfirmModel.getDepartureTime());
                tvArrival.setText(sdConfirmModel.getArrivalTime());
                tvModelName.setText(sdConfirmModel.getModelName());
            }
            getPackages();
        }catch (Exception e){
            Objs.alerts.setErrorMsg(mCon,e.getMessage());
        }
    }

    private void initUI() {
        tvDeparture =   findViewById(R.id.tvDeparture);
        tvArrival   =   findViewById(R.id.tvArrival);
        tvModelName =   findViewById(R.id.tvTravelType);
    }

    /**
     * Called only from showPackages with a non-empty list. setHasFixedSize tells RecyclerView that
     * adapter changes do not alter its own size, and the LinearLayoutManager lays rows out
     * vertically.
     */
    private void PackageChoice(List<TripPackage> tripPackageslist){
       try {
           RecyclerView recyclerView = findViewById(R.id.recycler_view_packages);
           recyclerView.setHasFixedSize(true);
           RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mCon);
           recyclerView.setLayoutManager(layoutManager);
           TripPackageSelectionAdapter adapter = new TripPackageSelectionAdapter(tripPackageslist);
           recyclerView.setAdapter(adapter);
       }catch (Exception e){
           Objs.alerts.setErrorMsg(mCon,e.getMessage());
       }
    }

    /**
     * Sends only the stored user_id, encoded into the URL query string by getPostDataString. The
     * loading string is passed along for the progress display.
     */
    public void getPackages() {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put(Params.user_id, Pref.getPrefrenceValue(Params.user_id, mCon));

            Objs.alerts.postData(true, mCon, "https://api.example/json/customer_api/package.php?" + Objs.alerts.getPostDataString(map), new Alerts.AppServerInter() {
                @Override
                public void onResult(JSONObject J) {
                    // A null result produces no message, and the list stays empty.
                    if (J != null) {
                        try {
                            readData(J);

                        } catch (Exception e) {
                            Objs.alerts.setErrorMsg(mCon, e.getMessage());

                        }
                    }
                }
                // Expects {meta:{status}, data:{packages:[...]}}. A false status shows nothing at
                // all. A missing key or wrong type throws JSONException, which is reported through
                // setErrorMsg.
                private void readData(JSONObject J) {
                    try {
                        JSONObject Jmeta = J.getJSONObject(Params.meta);
                        boolean status = Jmeta.getBoolean(Params.status);
                        if (status) {
                            JSONObject jData = J.getJSONObject(Params.data);
                            ConvertJatoList(jData.getJSONArray(Params.packages));
                        }
                    } catch (JSONException e) {
                        Objs.alerts.setErrorMsg(mCon, e.getMessage());
                    }
                }

            }, getResources().getString(R.string.loading));
        }catch (Exception e){
            Objs.alerts.setErrorMsg(mCon,e.getMessage());
        }

    }

    /**
     * One card per TripPackage, showing its capitalized name. A tap books that package using the
     * trip details in sdConfirmModel.
     */
    public class TripPackageSelectionAdapter extends RecyclerView.Adapter<TripPackageSelectionAdapter.MyViewHolder> {

        private List<TripPackage> tripPackages;

        public TripPackageSelectionAdapter(List<TripPackage> tripPackages) {
            this.tripPackages = tripPackages;
        }

        /**
         * Shared by all rows and overwritten on every bind. It holds whichever row was bound last,
         * not necessarily the row that is tapped.
         */
        TripPackage tripPackage;

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ly_item_packages_item, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Example: binding position 2 stores item 2, then scrolling binds position 5 and
            // overwrites it. This is why onClick re-reads the item by its captured position.
            tripPackage = tripPackages.get(position);

            holder.vPackage.setText(Objs.alerts.capitalize(tripPackage.getName()));
            // The slide_in_left animation restarts every time a row is bound, including rebinds
            // while scrolling.
            setAnimation(mCon, holder.cardView);

            holder.view_ripple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tripPackage = tripPackages.get(position);
                    // The position is the one captured when the row was bound. The addresses and
                    // coordinates come from the trip model, not from the package.
                    bookNow(tripPackage.getPid(),sdConfirmModel.getsAddress(),sdConfirmModel.geteAddress(),
                            sdConfirmModel.getStartLat(),sdConfirmModel.getStartLng(),
                            sdConfirmModel.getEndLat(),sdConfirmModel.getEndLng());
                }
            });
        }

        @Override
        public int getItemCount() {
            return tripPackages.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public AppCompatTextView vPackage;
            CardView cardView;
            View view_ripple;

            public MyViewHolder(View view) {
                super(view);
                vPackage = view.findViewById(R.id.vPackage);
                cardView = view.findViewById(R.id.CardView);
                view_ripple= view.findViewById(R.id.view_ripple);
                Objs.alerts.setOpenSansLight(mCon, R.id.vPackage, view);
            }
        }
    }
    private static void setAnimation(Context mCon,View viewToAnimate)
    {
        Animation animation = AnimationUtils.loadAnimation(mCon, android.R.anim.slide_in_left);
        viewToAnimate.startAnimation(animation);
    }
    /**
     * Each element is turned back into a string and handed to Gson, which maps its keys onto
     * TripPackage fields. If one element fails with JSONException, the loop stops: earlier
     * elements stay in the list, showPackages is skipped, and a toast shows the error.
     */
    private void ConvertJatoList(JSONArray packages) {
        try{
            final Gson gson = new Gson();
            // This empty object is replaced on the first pass. For an empty array the loop never
            // runs and showPackages shows the no-packages toast.
            JSONObject rowArray = new JSONObject();
            for (int i = 0; i < packages.length(); i++) {
                rowArray = packages.getJSONObject(i);
                tripPackageslist.add(gson.fromJson(rowArray.toString(), TripPackage.class));
            }
            showPackages();
        }catch (JSONException e){
            Objs.alerts.showToast(mCon,e.getMessage());
        }
    }
    /**
     * A successful response with zero packages ends here with a toast, and the RecyclerView keeps
     * no adapter.
     */
    private void showPackages() {
        if (tripPackageslist.size() > 0){
            PackageChoice(tripPackageslist);
        }
        else {
            Objs.alerts.showToast(mCon,"No packages found please try again!");
        }
    }

    private void bookNow(final String package_id, final String sAds, final String eAds,final String
            sLat, final String sLng,final String eLat, final String eLng) {
        Objs.alerts.hideSoftKey(mCon);
        try{
            HashMap<String,String> map = new HashMap<>();
            map.put(Params.user_id,Pref.getPrefrenceValue(Params.user_id,mCon));
            // A fresh value from getRandom is sent with each booking attempt.
            map.put(Params.otp,Objs.alerts.getRandom());
            map.put(Params.model_id,sdConfirmModel.getModelID());

            map.put(Params.package_id,package_id);
            // The departure time from the trip model is sent under the literal key "doj".
            map.put("doj",sdConfirmModel.getDepartureTime());
            map.put(Params.start_address,sAds);
            map.put(Params.start_latitude,sLat);
            map.put(Params.start_longitude,sLng);
            map.put(Params.end_address,eAds);
            map.put(Params.end_latitude,eLat);
            map.put(Params.end_longitude,eLng);

            // The whole booking is encoded into the query string, and the booking message is shown
            // while the request runs.
            Objs.alerts.postData(true, mCon, "https://api.example/json/customer_api/booking.php?" + Objs.alerts.getPostDataString(map), new Alerts.AppServerInter() {
                @Override
                public void onResult(JSONObject J) {
                    if (J!= null){
                        try {
                            Objs.alerts.makeLog("Response ",J.toString());
                            JSONObject Jmeta = J.getJSONObject(Params.meta);
                            boolean status = Jmeta.getBoolean(Params.status);
                            if (status) {
                                JSONObject jData = J.getJSONObject(Params.data);
                                // Objs.map is a static map, so entries left there by other code
                                // travel with reference_id. GreetingsScreen reads the value back
                                // with Params.reference_id, so that constant must match this
                                // literal key.
                                Objs.map.put("reference_id",jData.getString(Params.reference_id));
                                Objs.alerts.StartActivityputExtra(mCon, GreetingsScreen.class,Objs.map);
                            }
                            else {
                                // On a false status the user stays on this screen and can tap
                                // another package.
                                Objs.alerts.Attention(mCon,getResources().getString(R.string.invalid_credentials));
                            }
                        } catch (JSONException e){
                            Objs.alerts.showToast(mCon,e.getMessage());
                        }
                    }
                }
            },getResources().getString(R.string.booking_yor_ride));
        }
        catch (UnsupportedEncodingException e){
            Objs.alerts.setErrorMsg(mCon,e.getMessage());
        }
    }

    /**
     * Shows the same success layout as GreetingsScreen, but inside a dialog with the given
     * reference id.
     */
    private void showCabBookedAlert(String rid) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // The view is inflated with no parent because the dialog supplies its own container.
            View dialogView = getLayoutInflater().inflate(R.layout.ly_cab_booking_success, null);
            alertDialogBuilder.setView(dialogView);

            AppCompatTextView tvReferenceId = dialogView.findViewById(R.id.tvReferenceId);
            tvReferenceId.setText(rid);
            Objs.alerts.setLatoLight(mCon, R.id.tvCabBooked, dialogView);
            AppCompatButton btnOk = dialogView.findViewById(R.id.btnOk);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starting Home and then finishing removes this screen from the back stack.
                    startActivity(new Intent(mCon,Home.class));
                    finish();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();

        }catch (Exception e){
            Objs.alerts.setErrorMsg(mCon,e.getMessage());
        }
    }
}
