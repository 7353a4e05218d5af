/*
 * Shows the booking-success message to the customer. onCreate sets the shared activity_app_lib
 * layout, and initCode then sets the toolbar title and has Objs.alerts place
 * ly_cab_booking_success into that layout's stub.
 */
package evredor.app.jiyataxicustomer.Home;

import android.os.Bundle;
import android.support.annotation.Nullable;

import app.evredor.applibrary.Config.Objs;

import evredor.app.jiyataxicustomer.Activities.SimpleActivity;
import evredor.app.jiyataxicustomer.R;

/**
 * <h1>CabBooked</h1>
 * <p>
 * This is the primary screen for showing message to customer after
 * successful booking.
 */

public class CabBooked extends SimpleActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lib);
        // Runs after setContentView, so the views that initTools and setStubId act on already
        // exist.
        initCode();
    }

    private void initCode() {
        initTools(this, getResources().getString(R.string.app_name));

        //Set content layout.
        Objs.alerts.setStubId(this, R.layout.ly_cab_booking_success);
    }

}
