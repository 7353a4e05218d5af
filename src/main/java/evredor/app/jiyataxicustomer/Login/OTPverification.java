/*
 * Final step of sign-up. It reads a RegisterUserModel from the intent under Params.pass_code,
 * shows where the code was sent, and compares the typed code with the one stored in the model. On
 * a match it posts the model's fields to the register endpoint, saves the returned user id in
 * preferences and opens Home, finishing itself. The model must be present before btnNext is
 * tapped, because getValues reads its OTP.
 */
package evredor.app.jiyataxicustomer.Login;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import app.evredor.applibrary.Config.Alerts;
import app.evredor.applibrary.Config.Objs;
import app.evredor.applibrary.Config.Params;
import app.evredor.applibrary.Config.Pref;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import evredor.app.jiyataxicustomer.Activities.SimpleActivity;
import evredor.app.jiyataxicustomer.Home.Home;
import evredor.app.jiyataxicustomer.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>OTPverification</h1>
 * <p>
 * This is primary screen actually for registration to verify mobile number and OTP.
 */

public class OTPverification extends SimpleActivity {

    AppCompatEditText txtOtp;                        //EditText for OTP
    AppCompatTextView tvOTP_hint;                    //TextView for OTP hint
    RegisterUserModel userModel;                     //Registration pojo object

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lib);
        initCode();
    }

    private void initCode() {
        try {
            // Runs before initUI so the OTP views looked up there can be found.
            Objs.alerts.setStubId(this, R.layout.content_otp_verifcation);
            findViewById(R.id.toolbarLy).setVisibility(View.GONE);                //Hide toolbar
            initTools(this, getResources().getString(R.string.verify)); //Set header text
            initUI();                                               //Initialize UI
            clicks();                                               //UI listeners to perform actions
            // When the extra holds no model, userModel stays null and the hint keeps its layout
            // text.
            userModel = (RegisterUserModel) getIntent().getExtras().getSerializable(Params.pass_code);
            if (userModel != null) {
                Objs.alerts.makeLog("OTP : ", "sent to " + userModel.getContact());
                // enter_otp is a format string with one argument, filled with the contact number
                // the code was sent to.
                tvOTP_hint.setText(getResources().getString(R.string.enter_otp, userModel.getContact()));
            }
        } catch (Resources.NotFoundException ref) {
            Objs.alerts.setErrorMsg(mCon, ref.getMessage());
        }
    }

    private void initUI() {
        txtOtp = findViewById(R.id.txtOtp);
        tvOTP_hint = findViewById(R.id.tvOTP_hint);
        Objs.alerts.setLatoLight(mCon, R.id.tvOTP_hint);
    }

    private void clicks() {
        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Get User typed contents values
                getValues();
            }
        });
    }

    private void getValues() {
        // Nothing happens unless isValid passes. Then the typed text must equal the model's OTP
        // exactly as a String, so leading zeros and spaces count.
        if (Objs.alerts.isValid(mCon, txtOtp)) {
            if (txtOtp.getText().toString().equals(userModel.getOtp())) {
                //Do User Registration.
                doRegistration();
            } else {
                Objs.alerts.Attention(mCon, getResources().getString(R.string.invalid_otp));
            }
        }
    }

    /***
     * This is method for doing user registration with above values.
     */
    private void doRegistration() {
        Objs.alerts.hideSoftKey(mCon);
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put(Params.cus_name, userModel.getName());
            map.put(Params.email, userModel.getEmail());
            map.put(Params.mobile, userModel.getContact());
            map.put("password", userModel.getPassword());

            // getPostDataString encodes the form fields into the query string, and its
            // UnsupportedEncodingException is caught below. The last argument is the progress
            // text.
            Objs.alerts.postData(true, mCon, "https://taxi.example/json/customer_api/register.php?" + Objs.alerts.getPostDataString(map), new Alerts.AppServerInter() {
                @Override
                public void onResult(JSONObject J) {
                    if (J != null) {
                        try {
                            // A success reply must carry meta.status true and data.user_id. A
                            // missing key throws JSONException, which is shown as a toast.
                            if (J.getJSONObject(Params.meta).getBoolean(Params.status)) {
                                String UID = J.getJSONObject(Params.data).getString(Params.user_id);

                                // Stored under Params.user_id before Home starts. finish() keeps
                                // back navigation from returning to this screen.
                                Pref.saveStringPrefrence(Params.user_id, UID, mCon);
                                startActivity(new Intent(mCon, Home.class));
                                finish();
                            } else {
                                // A false status shows the server's meta.message. A null J does
                                // nothing and leaves the user here.
                                Objs.alerts.Attention(mCon, J.getJSONObject(Params.meta).getString(Params.message));
                            }
                        } catch (JSONException ref) {
                            Objs.alerts.showToast(mCon, ref.getMessage());
                        }
                    }
                }
            }, getResources().getString(R.string.verfing_user));
        } catch (UnsupportedEncodingException ref) {
            Objs.alerts.setErrorMsg(mCon, ref.getMessage());
        }
    }

}
