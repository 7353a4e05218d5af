/*
 * Runs the rider's booking screen on a map: the rider sets pickup and drop points by panning the
 * map under a fixed pin or by picking a place from Places autocomplete. Each stop of the camera is
 * reverse-geocoded into address text for whichever side the `pickup` flag currently selects. Once
 * a location fix exists, cab categories, models and vehicles are loaded from the server. The
 * models fill a horizontal list, and choosing one draws that model's vehicles within 5 km of the
 * map centre. Ride Now, or Ride Later after a date and then a time picker, requests a driving
 * route, fills `sdConfirmModel` with addresses, coordinates and times, and opens the confirmation
 * screen.
 */
package evredor.app.jiyataxicustomer.Home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.evredor.applibrary.Config.Alerts;
import app.evredor.applibrary.Config.Objs;
import app.evredor.applibrary.Config.Params;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import evredor.app.jiyataxicustomer.R;
import evredor.app.jiyataxicustomer.Confirmation.Confirmation;
import evredor.app.jiyataxicustomer.Confirmation.SDConfirmModel;
import evredor.app.jiyataxicustomer.MapUtils.MapPolyline.GMapV2Direction;
import evredor.app.jiyataxicustomer.MapUtils.MapPolyline.GMapV2DirectionAsyncTask;
import evredor.app.jiyataxicustomer.MapUtils.Maps.MapsActivity;
import evredor.app.jiyataxicustomer.fcm.util.NotificationUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Registers itself for all four camera callbacks plus both picker callbacks, so the camera events
 * and the scheduling dialogs all land in this one activity and share its fields.
 */
public class Home extends MapsActivity implements
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraIdleListener, TimePickerDialog.OnTimeSetListener,
        DatePickerDialog.OnDateSetListener {

    AppBarLayout appBarLayout;
    LinearLayout lyPickUp, lyDrop, lyPD;

    private LatLng cabLatLng;
    CoordinatorLayout.LayoutParams params;
    AppCompatTextView tvPickAds, tvDropAds;
    AppCompatTextView tvsPickUpAds, tvsDropAds;
    /**
     * Start reason of the latest camera move. It stays 0 until `onCameraMoveStarted` first runs,
     * and 0 matches none of the three Maps reasons, so `onCameraMove` does nothing before that.
     */
    private int reason = 0;
    /**
     * Side being edited: true means camera stops and search results set the pickup, false means
     * they set the drop. Map callbacks, touch handlers and search all read this flag.
     */
    private boolean pickup = true;
    /**
     * Request code for the autocomplete screen; `onActivityResult` acts only on results carrying
     * it.
     */
    private int PLACE_AUTOCOMPLETE_REQUEST_CODE = 201;
    private boolean isDropSearched = false;
    /**
     * Stops a second autocomplete screen from opening while one is open. It is cleared in
     * `onActivityResult` or when launching fails.
     */
    private boolean isSearchRunning = false;
    private boolean modifiedSearch = false;
    /**
     * Camera target taken when cab markers are rebuilt; vehicle distances are measured from it.
     */
    private LatLng center_latLng;

    List<CabCategory> cabCategoryList = new ArrayList<>();
    Toolbar toolbar;
    private boolean doubleBackToExitPressedOnce = false;
    FloatingActionButton fab;
    CoordinatorLayout coordinatorLayout;
    String scheduledDate;
    String scheduledTime;
    LinearLayout linearLayout;
    private JSONArray categoriesJa, modelsJa;
    /**
     * Recomputed on every `addCabMarkers` call. It decides whether the booking buttons or the
     * no-cabs panel is shown.
     */
    private boolean isCabAvailable;
    private CabModelsAdapter adapter;
    String cabName = null;

    private Marker mEndMarker, mStartMarker, mCabMarker;
    /**
     * Markers currently drawn for nearby vehicles. `removeCabMarkers` empties the list, and the
     * show and hide helpers toggle them as a group.
     */
    private List<Marker> mCabMarkers = new ArrayList<>();
    private List<CabModel> cabModels = new ArrayList<>();
    private Polyline polylin;
    private ProgressDialog mProgressDialog;
    /**
     * Every vehicle from the categories response. It is filtered locally by model and distance, so
     * changing the model needs no new request.
     */
    private JSONArray vehiclesJa;

    private String drop_address;
    private String pickup_address;
    /**
     * Last points passed to `makeDropMarker` and `makePickupMarker`. They are the route endpoints
     * and the camera targets when a side is tapped.
     */
    LatLng mDropLatLngPoint, mPickupLatLngPoint;
    /**
     * `cabModel` is overwritten by each adapter bind. `cabTypeSelectedModel` is the chosen model,
     * and both booking buttons need it to be non-null.
     */
    CabModel cabModel, cabTypeSelectedModel;
    Gson gson = new Gson();
    private ArrayList<TripPackage> tripPackageslist;
    private boolean isNow = true;
    LinearLayout btnRideNow, btnRideLater;
    /**
     * Scheduled date as year-month-day and time as hour:minute:second, built by the pickers
     * without zero padding, so month 7 and day 9 stay single digits.
     */
    private String scheduledDBdate, scduledDBtime;
    /**
     * Collects departure and arrival times, model, addresses and coordinates across the booking
     * flow. The whole object is handed to the confirmation screen.
     */
    SDConfirmModel sdConfirmModel = new SDConfirmModel();

    /**
     * Coordinates read from geocoding replies, kept as the strings the reply holds.
     */
    String start_lat, start_lng, end_lat, end_lng;

    RecyclerView recyclerView;

    {
        // Instance initializer that creates the package list before any constructor body runs.
        tripPackageslist = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The layout must be set first because `initCode` looks up views in it.
        initCode();
    }

    /**
     * Order matters here: `initUI` assigns `fab`, `btnRideNow` and `btnRideLater`, which `clicks`
     * dereferences, so `clicks` must come after it. Only a missing resource is caught, and it is
     * reported as an error message.
     */
    private void initCode() {
        try {
            Objs.activityUtils.setActHome(this);
            toolbar = initTools(this, getResources().getString(R.string.book_my_ride));
            initNav(toolbar);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            Objs.alerts.setStubId(this, R.layout.content_map);
            initUI();
            clicks();
            setMap();
        } catch (Resources.NotFoundException e) {
            Objs.alerts.setErrorMsg(mCon, e.getMessage());
        }
    }

    private void setMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Hands this activity to the map fragment as the callback that receives the map once it is
        // ready.
        mapFragment.getMapAsync(this);
    }


    private void clicks() {
        // Acts on finger lift only. Returning false leaves the touch unconsumed, so other handlers
        // on the view still receive it.
        findViewById(R.id.LyPickUp).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        pickUpClick();
                        break;
                }
                return false;
            }
        });
        findViewById(R.id.LyDrop).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Tapping the drop row switches editing to the drop side. The camera
                        // recentres only if a drop marker already exists, so the first drop point
                        // still comes from panning or search.
                        pickup = false;
                        if (mDropMarker != null) {
                            moveCameraTo(mDropLatLngPoint);
                        }
                        break;
                }
                return false;
            }
        });

        // The side is set before launching the search, because `onActivityResult` reads `pickup`
        // to decide which marker the chosen place moves.
        findViewById(R.id.ic_searchPickUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickup = true;
                setSearch();
            }
        });
        findViewById(R.id.ic_searchDrop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickup = false;
                setSearch();
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setZoom();
            }
        });

        // Ride Now checks the drop marker first and the model second, so with neither set only the
        // drop message appears. Both times are set to now; `getRoute` later replaces the arrival
        // with now plus the trip duration.
        btnRideNow.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                if (mDropMarker != null) {
                    if (cabTypeSelectedModel!=null) {
                        isNow = true;
                        sdConfirmModel.setDepartureTime(Objs.alerts.getCurrentUIDateTime());
                        sdConfirmModel.setArrivalTime(Objs.alerts.getCurrentUIDateTime());
                        sdConfirmModel.setModelName(cabTypeSelectedModel.getModel_name());
                        sdConfirmModel.setModelID(cabTypeSelectedModel.getModel_id());
                        setRoute(mPickupLatLngPoint, mDropLatLngPoint);
                    }else {
                        Objs.alerts.showSnackBar(mCon, "Please select a cab model!", coordinatorLayout);
                    }
                } else {
                    Objs.alerts.showSnackBar(mCon, "Please Enter Drop Location", coordinatorLayout);
                }
            }
        });

        btnRideLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDropMarker != null) {
                    // `isNow` is cleared before the model check. With a model chosen, the flow
                    // continues through `onDateSet`, `onTimeSet` and then `setRoute`.
                    isNow = false;
                    if (cabTypeSelectedModel!=null) {
                        makePicker();
                    }else {
                        Objs.alerts.showSnackBar(mCon, "Please select a cab model!", coordinatorLayout);
                    }
                } else {
                    Objs.alerts.showSnackBar(mCon, "Please Enter Drop Location", coordinatorLayout);
                }
            }
        });
    }

    /**
     * Makes pickup the edited side again, shows the vehicle markers and recentres on the pickup
     * point when a pickup marker exists.
     */
    private void pickUpClick() {
        pickup = true;
        showCabMarkers();
        if (mPickUpMarker != null) {
            moveCameraTo(mPickupLatLngPoint);
        }
    }

    /**
     * Toggles visibility only; the markers stay on the map and in the list.
     */
    private void showCabMarkers() {
        if (mCabMarkers.size() > 0) {
            for (Marker marker : mCabMarkers) {
                marker.setVisible(true);
            }
        }
    }

    private void hideCabMarkers() {
        if (mCabMarkers.size() > 0) {
            for (Marker marker : mCabMarkers) {
                marker.setVisible(false);
            }
        }
    }

    /**
     * Asks for high-accuracy fixes every 2 s, or as often as every 1 s, after moving 0.01 m.
     * Updates start only when the client is connected and fine location is granted. Camera
     * listeners are registered in every case, so `mGoogleMap` must already be set.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mLocationRequest.setInterval(2000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setSmallestDisplacement(0.01f);
        mLocationRequest.setPriority(com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY);
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            if (mLastLocation != null) {
                LatLng latLng = new LatLng(mLastLocation.getLatitude(),
                        mLastLocation.getLongitude());
                setZoom();
                // Fills the address for the side `pickup` currently points to, which is pickup on
                // first connection.
                getFullAddressFromLatLng(latLng.latitude, latLng.longitude);
            } else {
                Objs.alerts.showToast(mCon, getResources().getString(R.string.unable_to_get_location));
            }
        } else {
            Objs.alerts.Attention(mCon, getResources().getString(R.string.permission_denied));
        }
        mGoogleMap.setOnCameraMoveListener(this);
        mGoogleMap.setOnCameraIdleListener(this);
        mGoogleMap.setOnCameraMoveStartedListener(this);
        // Categories are requested only when a last location exists; without a fix the model list
        // stays empty.
        if (mLastLocation != null) {
            getCategories("https://taxi-api.example/json/customer_api/cab_list.php?");
        }
    }

    /**
     * Latest fix received from location updates.
     */
    LatLng latLng;

    @Override
    public void onLocationChanged(Location location) {
        //save the location for further use.
        mLastLocation = location;
        // Each fix moves the current-position marker; the pickup point is left alone.
        latLng = new LatLng(location.getLatitude(), location.getLongitude());
        setCurrentMarker(latLng);
    }

    /**
     * Records the point, then moves the existing pickup marker or creates it on first use. This
     * keeps exactly one pickup marker instead of adding a new one on each camera stop.
     */
    private void makePickupMarker(LatLng latLng) {
        mPickupLatLngPoint = latLng;
        if (mPickUpMarker != null) {
            updatePickUpPosition(latLng);
        } else {
            setPickUpMarker(latLng);
        }
    }

    /**
     * Same rule for the drop side: one marker, created once and moved afterwards.
     */
    private void makeDropMarker(LatLng latLng) {
        mDropLatLngPoint = latLng;
        if (mDropMarker != null) {
            updateDropPosition(latLng);
        } else {
            setDropMarker(latLng);
        }
    }

    /**
     * Works only on the cached vehicle list, so it shows nothing new until `getCategories` has
     * filled `vehiclesJa`.
     */
    private void getNearByCabs(String modelId, String modelName) {
        addCabMarkers(modelId, modelName, vehiclesJa);
    }


    /**
     * true shows a pin and false hides it. The first flag is for the pickup pin,
     * the second for the drop pin.
     */
    private void showFakeMarkers(Boolean pickup, Boolean drop) {
        if (pickup) {
            findViewById(R.id.ic_map_pin_fake_pickup).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ic_map_pin_fake_pickup).setVisibility(View.GONE);
        }
        if (drop) {
            findViewById(R.id.ic_map_pin_fake_drop).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ic_map_pin_fake_drop).setVisibility(View.GONE);
        }
    }

    /**
     * Both markers must already exist, because neither is checked for null.
     */
    private void showMarkers(Boolean pickup, Boolean drop) {
        if (pickup) {
            mPickUpMarker.setVisible(true);
        } else {
            mPickUpMarker.setVisible(false);
        }
        if (drop) {
            mDropMarker.setVisible(true);
        } else {
            mDropMarker.setVisible(false);
        }
    }

    @Override
    public void onCameraMoveCanceled() {

    }

    /**
     * Runs on every frame of a camera move but acts only when the move began with a gesture. It
     * hides the toolbar and bottom panel, shows the fixed pin for the active side, hides that
     * side's real marker and shows placeholder text until the idle callback geocodes the new
     * centre.
     */
    @Override
    public void onCameraMove() {
        if (reason == REASON_GESTURE) {
            hideViews();
            if (pickup) {
                showFakeMarkers(true, false);
                if (mPickUpMarker != null)
                    mPickUpMarker.setVisible(false);
                tvPickAds.setText(getResources().getString(R.string.getting_address));
            } else {
                showFakeMarkers(false, true);
                if (mDropMarker != null)
                    mDropMarker.setVisible(false);
                tvDropAds.setText(getResources().getString(R.string.getting_address));
            }
            LatLng midLatLng = mGoogleMap.getCameraPosition().target;
            Log.i("centerLat", String.valueOf(midLatLng.latitude));
            Log.i("centerLong", String.valueOf(midLatLng.longitude));
        }
    }

    /**
     * Only the three known reasons are stored; any other value keeps the previous reason.
     */
    @Override
    public void onCameraMoveStarted(int reason) {
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            this.reason = reason;
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
            this.reason = reason;
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {
            this.reason = reason;
        }
    }

    public void getFullAddressFromLatLng(Double lat,
                                         Double lng) {
        String loc;
        // Copied into a final local because the anonymous callback can capture only final locals.
        // A reply arriving after a tap on the drop row still fills the pickup text if pickup was
        // active when the request was sent.
        final boolean forPickup = pickup;
        // Builds a Geocoding API reverse lookup from the raw coordinates. The coordinates are
        // concatenated at full double precision.
        loc = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + lat + "," + lng + "&sensor=true";
        try {
            Objs.alerts.postData(false, mCon, loc, new Alerts.AppServerInter() {
                @Override
                public void onResult(JSONObject J) {
                    // A null reply is dropped without any message.
                    if (J != null) {
                        try {
                            readAddress(J, forPickup);
                        } catch (Exception e) {
                            Objs.alerts.showToast(mCon, e.getMessage());
                        }
                    }
                }
            }, getResources().getString(R.string.loading));
        } catch (Exception e) {
            Objs.alerts.setErrorMsg(mCon, e.getMessage());
        }
    }

    private void readAddress(JSONObject j, boolean pickup) {
        try {
            // Only the first result is used. An empty results array makes `getJSONObject(0)`
            // throw, which ends in the toast below and leaves both sides unchanged.
            JSONObject data = j.getJSONArray("results").getJSONObject(0);
            Objs.alerts.makeLog("**********", data.toString());
            JSONObject location = data.getJSONObject("geometry").getJSONObject("location");
            String formatted_address = data.getString("formatted_address");
            // The reply goes to the side that was active when the request was sent.
            if (pickup) {
                tvPickAds.setText(formatted_address);
                pickup_address = formatted_address;
                // `getString` turns the numeric lat and lng into their text form.
                start_lat = location.getString("lat");
                start_lng = location.getString("lng");
            } else {
                tvDropAds.setText(formatted_address);
                drop_address = formatted_address;
                end_lat = location.getString("lat");
                end_lng = location.getString("lng");
            }
        } catch (JSONException e) {
            Objs.alerts.showToast(mCon, e.getMessage());
        }
    }

    /**
     * Hides the toolbar, the pickup and drop row and the bottom panel while the map is dragged;
     * `showViews` reverses it when the camera stops.
     */
    private void hideViews() {
        toolbarAnimateHide();
        HideView();
    }

    private void showViews() {
        toolbarAnimateShow();
        ShowView();
    }

    private void ShowView() {
        showViewById(R.id.LyBottom);
    }

    private void HideView() {
        hideViewById(R.id.LyBottom);
    }

    /**
     * Slides the view back to its laid-out position in 60 ms.
     */
    private void showViewById(int id) {
        findViewById(id)
                .animate()
                .translationY(0)
                .setInterpolator(new LinearInterpolator())
                .setDuration(60)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }
                });
    }

    /**
     * Pushes the view 400 px down with zero duration, so it disappears at once instead of
     * animating.
     */
    private void hideViewById(int id) {
        findViewById(id)
                .animate()
                .translationY(400)
                .setInterpolator(new LinearInterpolator())
                .setDuration(0)
                .setListener(null);
    }

    /**
     * Brings the app bar and the pickup and drop row back to offset 0 in 60 ms and shows the FAB
     * again.
     */
    private void toolbarAnimateShow() {
        appBarLayout.animate()
                .translationY(0)
                .setInterpolator(new LinearInterpolator())
                .setDuration(60)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                });
        findViewById(R.id.LyPD).animate()
                .translationY(0)
                .setInterpolator(new LinearInterpolator())
                .setDuration(60)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                });
        fab.show();

    }

    /**
     * Moves the app bar and the pickup and drop row up by the app bar's height at once. Both use
     * that height, so before layout (height 0) they do not move.
     */
    private void toolbarAnimateHide() {
        appBarLayout.animate()
                .translationY(-appBarLayout.getHeight())
                .setInterpolator(new LinearInterpolator())
                .setDuration(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                });
        findViewById(R.id.LyPD).animate()
                .translationY(-appBarLayout.getHeight())
                .setInterpolator(new LinearInterpolator())
                .setDuration(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                });

        fab.hide();
    }

    /**
     * Changes margins only when the view's params support them; any other params are left alone.
     */
    private void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Opens full-screen Places autocomplete at most once at a time. A missing or repairable Play
     * Services error resets the guard so the next tap can try again.
     */
    public void setSearch() {
        try {
            if (!isSearchRunning) {
                isSearchRunning = true;
                Intent intent;
                intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                        .build(this);
                startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
            }
        } catch (GooglePlayServicesRepairableException e) {
            isSearchRunning = false;
        } catch (GooglePlayServicesNotAvailableException e) {
            isSearchRunning = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            // Cleared for every result code, including errors and cancel, so search can open
            // again.
            isSearchRunning = false;
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                LatLng latLng = place.getLatLng();
                // The chosen place becomes the drop or pickup point according to the side chosen
                // before the search, and the camera then centres on it.
                if (!pickup) {
                    isDropSearched = true;
                    makeDropMarker(latLng);
                } else {
                    makePickupMarker(latLng);
                }
                moveCameraTo(latLng);
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, data);
                Objs.alerts.makeLog("  : ", status.getStatusMessage());
            } else if (resultCode == RESULT_CANCELED) {
                if (pickup) {

                }
            }
        }
    }

    /**
     * Runs after every camera stop whatever the reason; the reason is only logged. It restores the
     * panels, geocodes the centre, moves the active side's marker to the centre and hides the
     * fixed pins.
     */
    @Override
    public void onCameraIdle() {

        if (reason == REASON_GESTURE) {
            Objs.alerts.makeLog("reason", "REASON_GESTURE");
        } else if (reason == REASON_API_ANIMATION) {
            Objs.alerts.makeLog("reason", "REASON_API_ANIMATION");
        } else if (reason == REASON_DEVELOPER_ANIMATION) {
            Objs.alerts.makeLog("reason", "REASON_DEVELOPER_ANIMATION");
        }
        showViews();
        LatLng midLatLng = mGoogleMap.getCameraPosition().target;
        getFullAddressFromLatLng(midLatLng.latitude, midLatLng.longitude);
        // For pickup, vehicle markers are rebuilt around the new centre, so vehicles more than 5
        // km from it drop off the map.
        if (pickup) {
            makePickupMarker(midLatLng);
          if (cabTypeSelectedModel!=null) {
              getNearByCabs(cabTypeSelectedModel.getModel_id(),cabTypeSelectedModel.getModel_name());
          }
        } else {
            makeDropMarker(midLatLng);

        }
        showFakeMarkers(false, false);
    }

    private void setRoute(LatLng sLatLng, LatLng dLatLng) {
        getRoute(sLatLng, dLatLng);
    }

    protected void getRoute(final LatLng sourcePosition, final LatLng destPosition) {
        // A no-argument `Handler` binds to the looper of the thread creating it, so
        // `handleMessage` runs on the UI thread. It expects a directions `Document` in `msg.obj`.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {

                    // The dialog is hidden before parsing, so a parse error still clears it; the
                    // catch then shows the error text.
                    hideProgressDialog();
                    Document doc = (Document) msg.obj;
                    GMapV2Direction md = new GMapV2Direction();
                    ArrayList<LatLng> directionPoint = md.getDirection(doc);
                    PolylineOptions rectLine = new PolylineOptions()
                            .width(12).color(getResources().getColor(R.color.colorRed)).zIndex(2);

                    for (int i = 0; i < directionPoint.size(); i++) {
                        rectLine.add(directionPoint.get(i));
                    }
                    // Booking data is filled and the confirmation screen opened only when the
                    // directions yield a start point.
                    if (md.getStartLatlng() != null) {
                        mCurrLocationMarker.setVisible(false);
                        LatLngBounds.Builder b = new LatLngBounds.Builder();
                        b.include(md.getStartLatlng());
                        b.include(md.getEndLatlng());
                        LatLngBounds bounds = b.build();
                        CameraUpdateFactory.newLatLngBounds(bounds, 200, 200, 3);
                        // The departure text must match this pattern. It is then advanced by the
                        // trip duration in seconds, so a 10:10 AM departure with 1500 s becomes an
                        // arrival of 10:35 AM.
                        Calendar c = Objs.alerts.stringToCalendar(sdConfirmModel.getDepartureTime(), "MMM dd, yyyy hh:mm a");
                        c.add(Calendar.SECOND, md.getDurationValue(doc));
                        sdConfirmModel.setsAddress(md.getStartAddress(doc));
                        sdConfirmModel.seteAddress(md.getEndAddress(doc));
                        sdConfirmModel.setStartLat(String.valueOf(md.getStartLatlng().latitude));
                        sdConfirmModel.setStartLng(String.valueOf(md.getStartLatlng().longitude));
                        sdConfirmModel.setEndLat(String.valueOf(md.getEndLatlng().latitude));
                        sdConfirmModel.setEndLng(String.valueOf(md.getEndLatlng().longitude));
                        sdConfirmModel.setArrivalTime(Objs.alerts.getDateFromCal(c));
                        goToConfirm();
                    }
                } catch (Exception e) {
                    Objs.alerts.showToast(mCon, e.getMessage());
                }

            }
        };
        // The dialog appears before the task starts and is hidden in the handler.
        showProgressDialog();
        new GMapV2DirectionAsyncTask(handler, sourcePosition, destPosition, "driving").execute();
    }

    /**
     * Builds the dialog once and reuses it for every later route request.
     */
    private void showProgressDialog() {
        try {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage(getString(R.string.processing));
                mProgressDialog.setIndeterminate(true);

            }
            mProgressDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses `hide` so the same dialog object can be shown again later.
     */
    private void hideProgressDialog() {
        if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
            mProgressDialog.hide();
        }
    }


    /**
     * Removes the route line and its start and end markers. The end marker is removed whenever a
     * start marker exists, so the two are expected to be set together.
     */
    private void removePolyLine() {
        if (polylin != null) {
            polylin.remove();
        }
        if (mStartMarker != null) {
            mStartMarker.remove();
            mEndMarker.remove();
        }
    }


    /**
     * Converts metres text to kilometres with one decimal, for example "12345" gives 12.345, shown
     * as "12.3". The format uses the default locale, so the separator may be a comma. Null or
     * non-numeric text throws.
     */
    private String getKilometrs(String str_meters) {
        Double meters = Double.parseDouble(str_meters);
        Double km = meters / 1000;
        String kms = String.format("%.1f", km);
        return kms;
    }

    /**
     * Adds the duration's hours and minutes to the current time and leaves out leftover seconds.
     * For example, 5430 s adds 1 h and 30 min and drops 30 s, and the result is shown in 12-hour
     * form.
     */
    public String getExpectedTime(long seconds) {
        long min = (seconds / 60L) % 60L;
        long hrs = seconds / 3600L;

        Calendar expected_cal = Calendar.getInstance();
        expected_cal.add(Calendar.HOUR, (int) hrs);
        expected_cal.add(Calendar.MINUTE, (int) min);
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa");
        return dateFormat.format(expected_cal.getTime());
    }


    /**
     * Hours and minutes only, each part followed by a space. 3725 s gives "1 h 2 min ", and
     * anything under 60 s gives an empty string.
     */
    public static String convertSecondsToHMmSs(long seconds) {
        StringBuilder result = new StringBuilder();

        long min = (seconds / 60) % 60L;
        long hrs = seconds / (60 * 60);

        if (hrs > 0) {
            result.append(hrs + " h ");
        }
        if (min > 0) {
            result.append(min + " min ");
        }

        return result.toString();
    }

    private void showVehicleModels(JSONArray ja) {
        try {
            // Each call replaces the list. A bad entry stops the loop but keeps the models parsed
            // before it.
            cabModels = new ArrayList<>();
            if (ja != null && ja.length() > 0) {
                Objs.alerts.makeLog("VehicleModels ja", ja.toString());
                try {
                    for (int i = 0; i < ja.length(); i++) {
                        CabModel cabModel = gson.fromJson(ja.getJSONObject(i).toString(), CabModel.class);
                        cabModels.add(cabModel);
                    }
                } catch (JSONException e) {
                    Objs.alerts.showToast(mCon, e.getMessage());

                }
                // Models present means the list and booking buttons show. If parsing produced
                // none, old vehicle markers are also cleared; a null or empty array only shows the
                // no-cabs panel.
                if (cabModels.size() > 0) {
                    ToggleCabInfo(true);
                    setAdapter(cabModels);
                } else {
                    removeCabMarkers();
                    ToggleCabInfo(false);
                }
            } else {
                ToggleCabInfo(false);

            }
        } catch (Exception e) {
            Objs.alerts.setErrorMsg(mCon, e.getMessage());
        }
    }

    /**
     * A new adapter is made on each call, so the selection returns to row 0. Binding that row then
     * selects its model and draws its vehicles. An item view cache of 0 makes off-screen rows bind
     * again when they return.
     */
    private void setAdapter(List<CabModel> cabModels) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(0);
        adapter = new CabModelsAdapter(cabModels);
        recyclerView.setAdapter(adapter);
        Objs.alerts.hideProcessing(mCon);
    }

    /**
     * Swaps the adapter's list and redraws every row. It needs `setAdapter` to have run first.
     */
    private void updateAdapter(List<CabModel> cabModels) {
        adapter.UpdateDataModels(cabModels);
        adapter.notifyDataSetChanged();
    }

    /**
     * Great-circle distance in metres, or null when either point is missing.
     */
    public static Double distanceBetween(LatLng point1, LatLng point2) {
        if (point1 == null || point2 == null) {
            return null;
        }
        return SphericalUtil.computeDistanceBetween(point1, point2);
    }

    private void addCabMarkers(String modelID, String cabName, JSONArray availableCabs) {
        // Availability is reset first, so a null model id or no match within range ends with the
        // no-cabs panel.
        isCabAvailable = false;
        this.cabName = cabName;
        if (modelID != null) {
            removeCabMarkers();

            // The distance origin is the current camera centre, which is the pickup point after a
            // pickup pan.
            center_latLng = mGoogleMap.getCameraPosition().target;

            try {
                for (int i = 0; i < availableCabs.length(); i++) {
                    Cabs cabs = gson.fromJson(availableCabs.getJSONObject(i).toString(), Cabs.class);
                    // Ids are compared as strings with `equals`, so only an exact text match
                    // counts.
                    if (modelID.equals(cabs.getModelId())) {
                        cabLatLng = new LatLng(Double.parseDouble(cabs.getLatitude()), Double.parseDouble(cabs.getLongitude()));
                        Objs.alerts.makeLog("Driver Cab lat", cabs.getLatitude());
                        Objs.alerts.makeLog("Driver Cab lng", cabs.getLongitude());
                        Objs.alerts.makeLog("Pickup latLng", center_latLng.toString());
                        //cab within the radius
                        double dis = distanceBetween(center_latLng, cabLatLng);
                        String dist = "" + dis;

                        Objs.alerts.makeLog("Dis : ", dist);
                        // Strictly under 5000 m: a vehicle 3200 m away gets a marker, one at
                        // exactly 5000 m does not. A JSON error stops the loop, and markers added
                        // before it stay.
                        if (dis < 5000) {
                            isCabAvailable = true;
                            Objs.alerts.makeLog("availableCab Vehicle ID : ", "" + cabs.getVehicleId());
                            mCabMarker = mGoogleMap.addMarker(new MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_taxi_in_launcher))
                                    .title("Model Id " + modelID + " Vehicle ID :" + cabs.getVehicleId())
                                    .position(cabLatLng));
                            mCabMarkers.add(mCabMarker);
                            Objs.alerts.makeLog("Cab details", "Model Id : " + modelID + " Vehicle ID : " + cabs.getVehicleId());
                        }
                    }
                }
            } catch (JSONException e) {
                Objs.alerts.showToast(mCon, e.getMessage());
            }
        }
        if (!isCabAvailable) {
            ToggleCabInfo(false);
        } else {
            ToggleCabInfo(true);
        }
    }

    /**
     * Shows the booking buttons and hides the no-cabs panel on true, and does the reverse on
     * false.
     */
    private void ToggleCabInfo(boolean b) {
        if (b) {
            findViewById(R.id.LyNoCabs).setVisibility(View.GONE);
            findViewById(R.id.btns).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.LyNoCabs).setVisibility(View.VISIBLE);
            findViewById(R.id.btns).setVisibility(View.GONE);
        }
    }

    /**
     * Removes each marker from the map, then clears the list so later show and hide calls skip
     * them.
     */
    private void removeCabMarkers() {
        if (mCabMarkers.size() > 0) {
            for (Marker m : mCabMarkers) {
                m.remove();
            }
            mCabMarkers.clear();
        }
    }

    public void getCategories(String url) {
        try {
            Objs.alerts.postData(true, mCon, url, new Alerts.AppServerInter() {
                @Override
                public void onResult(JSONObject J) {
                    if (J != null) {
                        try {
                            readData(J);
                        } catch (Exception e) {
                            Objs.alerts.showToast(mCon, e.getMessage());
                        }
                    }
                }

                private void readData(JSONObject j) {
                    Objs.alerts.makeLog("Response ", j.toString());
                    try {
                        JSONObject meta = j.getJSONObject(Params.meta);
                        // A false status shows the server's message; a missing key throws and is
                        // shown through the same attention dialog.
                        if (meta.getBoolean(Params.status)) {
                            JSONObject data = j.getJSONObject(Params.data);

                            // All three arrays must be present. Vehicles are kept for filtering
                            // when the model changes, and models fill the list.
                            categoriesJa = data.getJSONArray(Params.categories);
                            modelsJa = data.getJSONArray(Params.model);
                            vehiclesJa = data.getJSONArray(Params.vehicle);
                            // setAdapter hides this processing indicator when models are
                            // shown; with none, or none readable, it is hidden here.
                            Objs.alerts.setProcessing(mCon, "loading");
                            showVehicleModels(modelsJa);
                            Objs.alerts.hideProcessing(mCon);
                        } else {
                            Objs.alerts.Attention(mCon, meta.getString(Params.message));
                        }
                    } catch (JSONException e) {
                        Objs.alerts.makeLog("JSONException ", e.getMessage());
                        Objs.alerts.Attention(mCon, e.getMessage());
                    }
                }
            }, getResources().getString(R.string.loading));
        } catch (Exception e) {
            Objs.alerts.setErrorMsg(mCon, e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is closed first, and that back press does not count toward exiting.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            BackPressedEvent();
        }
    }

    /**
     * A second press within 3.5 s of the first exits. Each press vibrates, and the delayed task
     * re-arms the guard if no second press comes.
     */
    private void BackPressedEvent() {
        Objs.alerts.vibrate(mCon);

        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 3500);
        }
    }

    /**
     * Puts the booking screen back after the route view: unlocks the drawer, restores title, menu,
     * panels and label colours, shows both point markers, removes the route and recentres on the
     * active side. Both markers and the adapter must already exist.
     */
    private void backPressed() {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        toolbar.setTitle(getResources().getString(R.string.book_my_ride));
        initNav(toolbar);
        hidePickUpDropTitle(true, true);
        findViewById(R.id.LyPD).setVisibility(View.VISIBLE);
        ShowView();
        changePickUpDropColor(false);
        showMarkers(true, true);
        removePolyLine();
        mCurrLocationMarker.setVisible(true);
        if (pickup) {
            if (mPickUpMarker != null) {
                moveCameraTo(mPickupLatLngPoint);
            }
        } else {
            if (mDropMarker != null) {
                moveCameraTo(mDropLatLngPoint);
            }
        }
        hideShowRideDetails(false, false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts a notification under the app name whose tap opens this activity.
     */
    private void NotifyUser(String msg) {
        NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
        notificationUtils.showNotificationMessage(getResources().getString(R.string.app_name), msg,
                "0", new Intent(mCon, Home.class), null);
    }


    /**
     * Runs after `onDateSet`, so `scheduledDBdate` is already set. Minutes are not padded, so 9:05
     * is stored as "9:5". Seconds are disabled in the picker, so the seconds part is 0. The
     * departure comes from the picked date and time, the arrival is now until the route adds the
     * duration, and the route then opens confirmation.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        String time = hourOfDay + ":" + minute;
        scheduledTime = time;
        scduledDBtime = hourOfDay + ":" + minute + ":" + second;
        SimpleDateFormat inputFormatter = new SimpleDateFormat("HH:mm");
        SimpleDateFormat outputFormatter = new SimpleDateFormat("hh:mm a");
        Objs.alerts.makeLog("schedule", scheduledDate + " " + time);
        String database_format = Objs.alerts.getDBDateTime(scheduledDBdate + " " + scduledDBtime);
        sdConfirmModel.setDepartureTime(Objs.alerts.getUIDateTime(database_format));
        sdConfirmModel.setArrivalTime(Objs.alerts.getCurrentUIDateTime());
        sdConfirmModel.setModelName(cabTypeSelectedModel.getModel_name());
        sdConfirmModel.setModelID(cabTypeSelectedModel.getModel_id());
        setRoute(mPickupLatLngPoint, mDropLatLngPoint);
    }

    private void goToConfirm() {
        // Passes the whole `sdConfirmModel` to the confirmation screen under the
        // `Params.confirmation` key.
        Objs.alerts.StartActivityputExtra(mCon, Confirmation.class, Params.confirmation, sdConfirmModel);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, so 1 is added; month index 0 becomes "1". Both a
        // display form and a storage form are kept.
        String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        scheduledDBdate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        Objs.alerts.makeLog("date", date);
        scheduledDate = date;
        // The time picker opens only after a date, which gives the date-then-time order
        // `onTimeSet` depends on.
        makeTimePicker();


    }

    /**
     * Allows dates from today through ten days ahead, starting on today.
     */
    private void makePicker() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        Calendar minFrom = Calendar.getInstance();
        minFrom.add(Calendar.DATE, 0);
        dpd.setMinDate(minFrom);
        Calendar maxCal = Calendar.getInstance();
        maxCal.add(Calendar.DATE, 10);
        dpd.setMaxDate(maxCal);
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    /**
     * 12-hour picker without seconds that stays open across pause. Minutes step in 5s because of
     * the interval settings.
     */
    private void makeTimePicker() {
        Calendar now = Calendar.getInstance();
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                false
        );
        tpd.setThemeDark(false);
        tpd.vibrate(false);
        tpd.dismissOnPause(false);
        tpd.enableSeconds(false);
        tpd.setVersion(TimePickerDialog.Version.VERSION_2);
        tpd.setTitle("Schedule Ride Time");
        tpd.setTimeInterval(1, 5, 10);
        tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Log.d("TimePicker", "Dialog was cancelled");
            }
        });

        try {
            // When the chosen date is today, times before now are blocked. A date string that
            // fails to parse shows a toast and leaves no minimum.
            if (Alerts.isToday(Objs.alerts.stringToCalendar(scheduledDBdate, "yyyy-MM-dd"))) {
                tpd.setMinTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
            }
        } catch (ParseException e) {
            Objs.alerts.showToast(mCon, e.getMessage());
        }

        tpd.show(getFragmentManager(), "Timepickerdialog");
    }

    /**
     * The first flag hides the pickup and drop row. The second shows the schedule panel and
     * schedule button instead of the confirm button.
     */
    private void hideShowRideDetails(boolean topRideAds, Boolean isScheduled) {
        if (topRideAds) {
            findViewById(R.id.LyPD).setVisibility(View.GONE);
        } else {
            findViewById(R.id.LyPD).setVisibility(View.VISIBLE);
        }
        if (isScheduled) {
            findViewById(R.id.btnScheduleBooking).setVisibility(View.VISIBLE);
            findViewById(R.id.btnConfirmBooking).setVisibility(View.GONE);
            findViewById(R.id.LySchedule).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.LySchedule).setVisibility(View.GONE);
            findViewById(R.id.btnScheduleBooking).setVisibility(View.GONE);
            findViewById(R.id.btnConfirmBooking).setVisibility(View.VISIBLE);
        }

    }

    private void hidePickUpDropTitle(boolean pickup, boolean drop) {
    }

    /**
     * Both branches set both address labels to white.
     */
    private void changePickUpDropColor(boolean change) {
        if (change) {
            tvDropAds.setTextColor(getResources().getColor(R.color.colorWhite));
            tvPickAds.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            tvDropAds.setTextColor(getResources().getColor(R.color.colorWhite));
            tvPickAds.setTextColor(getResources().getColor(R.color.colorWhite));
        }

    }

    /**
     * Clears any CoordinatorLayout behaviour on the behaviour view, then requests layout so the
     * coordinator applies the change. The model list scrolls horizontally.
     */
    private void initUI() {
        appBarLayout = findViewById(R.id.app_bar);
        linearLayout = findViewById(R.id.layoutBehaviourView);
        params = (CoordinatorLayout.LayoutParams) linearLayout.getLayoutParams();
        params.setBehavior(null);
        linearLayout.requestLayout();
        tvPickAds = findViewById(R.id.tvPickUpAds);
        tvDropAds = findViewById(R.id.tvDropAds);
        tvsPickUpAds = findViewById(R.id.tvsPickUpAds);
        tvsDropAds = findViewById(R.id.tvsDropAds);
        btnRideNow = findViewById(R.id.btnRideNow);
        btnRideLater = findViewById(R.id.btnRideLater);
        recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setBackgroundColor(getAppColor(mCon, R.color.colorWhite));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        lyPD = findViewById(R.id.LyPD);
        lyPickUp = findViewById(R.id.LyPickUp);
        fab = findViewById(R.id.fab);
    }

    /**
     * From API 23 it uses `ContextCompat`; older versions use the deprecated
     * `Resources.getColor(int)`.
     */
    public final int getAppColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Sends the package id, the selected model id and the distance as query parameters.
     * `cabTypeSelectedModel` must be set, or the map building throws before any request. A false
     * status gives no message.
     */
    public void getEstimatedFare(String km, String packageId) {
        try {

            HashMap<String, String> map = new HashMap<>();
            map.put(Params.package_id, packageId);
            map.put(Params.model_id, cabTypeSelectedModel.getModel_id());
            map.put(Params.km, km);

            Objs.alerts.postData(true, mCon, "https://taxi-api.example/json/customer_api/fareestimation.php?"
                    + Objs.alerts.getPostDataString(map), new Alerts.AppServerInter() {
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
                        boolean status = J.getJSONObject(Params.meta).getBoolean(Params.status);
                        if (status) {
                            JSONObject data = J.getJSONObject(Params.data);
                            String fare = data.getString(Params.fare);
                            setEstimation(fare);
                        }
                    } catch (JSONException e) {
                        Objs.alerts.setErrorMsg(mCon, e.getMessage());
                    }
                }

                private void setEstimation(String amt) {
                }
            }, getResources().getString(R.string.loading));
        } catch (Exception e) {
            Objs.alerts.setErrorMsg(mCon, e.getMessage());
        }
    }

    /**
     * Keeps a single selected row; row 0 starts selected, and binding it selects its model.
     */
    public class CabModelsAdapter extends RecyclerView.Adapter<CabModelsAdapter.MyViewHolder> {

        private List<CabModel> cabModels;
        /**
         * Index of the highlighted row, and the only row drawn with the dark border and text.
         */
        private int selected_position = 0;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView cabTime, cabName;
            CircleImageView cab_icon;

            public MyViewHolder(View view) {
                super(view);
                cabName = view.findViewById(R.id.cabModelName);
                cab_icon = view.findViewById(R.id.cab_icon);
            }
        }

        public CabModelsAdapter(List<CabModel> cabModels) {
            // Holds the given list itself, so later changes to that list show after a refresh.
            this.cabModels = cabModels;
        }

        public void UpdateDataModels(List<CabModel> cabModels) {
            this.cabModels = cabModels;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mCon).inflate(R.layout.ly_cabs_list_items, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Each bind overwrites the activity's `cabModel` field with the row being drawn.
            cabModel = cabModels.get(position);
            holder.cabName.setText(Objs.alerts.getCapitalizedString(cabModel.getModel_name()));
            if (selected_position == position) {
                holder.cab_icon.setBorderColor(ContextCompat.getColor(mCon, R.color.colorBlack));
                holder.cabName.setTextColor(getAppColor(mCon, R.color.colorPrimaryDark));
                holder.itemView.setBackgroundColor(ContextCompat.getColor(mCon, R.color.transparent));

                // Binding row 0 while it is selected selects its model and draws its vehicles,
                // which is how the first model is chosen without a tap. This runs again on every
                // rebind of row 0.
                if (position == 0) {
                    cabTypeSelectedModel = cabModels.get(position);
                    Objs.alerts.makeLog("position - Model id ", cabTypeSelectedModel.getModel_id());
                    getNearByCabs(cabModels.get(position).getModel_id(), cabModels.get(position).getModel_name());
                }
            } else {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(mCon, R.color.transparent));
                holder.cab_icon.setBorderColor(ContextCompat.getColor(mCon, R.color.colorWhiteLight));
                holder.cabName.setTextColor(getAppColor(mCon, R.color.colorWhiteLight));

            }


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redraws the old and new rows so only one stays highlighted. Tapping the
                    // selected row skips this but still reloads its vehicles.
                    if (position != selected_position) {
                        notifyItemChanged(selected_position);
                        selected_position = position;
                        notifyItemChanged(selected_position);
                    }
                    cabTypeSelectedModel = cabModels.get(position);
                    Objs.alerts.makeLog("Selected Model id ", cabTypeSelectedModel.getModel_id());
                    getNearByCabs(cabModels.get(position).getModel_id(), cabModels.get(position).getModel_name());
                    // `pickUpClick` sets `pickup` back to true, so after a tap camera stops edit
                    // the pickup again and the camera recentres on it.
                    pickup = false;
                    pickUpClick();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return cabModels != null ? cabModels.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the row positions.
            return position;
        }
    }

}
