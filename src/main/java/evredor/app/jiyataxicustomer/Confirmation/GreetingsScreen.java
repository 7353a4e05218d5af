/*
 * Shows the booking reference id that Confirmation passes in the launching intent, read by key
 * Params.reference_id. The OK button opens Home and finishes this activity, so Back does not
 * return to the success screen.
 */
package evredor.app.jiyataxicustomer.Confirmation;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import app.evredor.applibrary.Config.Objs;
import app.evredor.applibrary.Config.Params;

import evredor.app.jiyataxicustomer.Activities.SimpleActivity;
import evredor.app.jiyataxicustomer.Home.Home;
import evredor.app.jiyataxicustomer.R;

public class GreetingsScreen extends SimpleActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_cab_booking_success);
        initCode();
    }

    private void initCode() {
        AppCompatTextView tvReferenceId = findViewById(R.id.tvReferenceId);
        // Confirmation.bookNow places this value under the key "reference_id" after the booking
        // succeeds.
        tvReferenceId.setText(Objs.alerts.getBundle(mCon,Params.reference_id));
        Objs.alerts.setLatoLight(mCon, R.id.tvCabBooked);
        AppCompatButton btnOk = findViewById(R.id.btnOk);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing right after starting Home removes this screen from the back stack.
                startActivity(new Intent(mCon,Home.class));
                finish();
            }
        });
    }
}
