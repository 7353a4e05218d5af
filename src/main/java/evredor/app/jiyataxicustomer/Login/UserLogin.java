/*
 * Signs a customer in with mobile number and password. btnLogin validates both fields in order,
 * then doLogin sends them to the login endpoint. When meta.status is true, it saves data.user_id
 * in preferences and opens Home. tvSignUp switches to UserRegistration, and both that path and the
 * Home path finish this screen so it leaves the back stack.
 */
package evredor.app.jiyataxicustomer.Login;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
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
 * <h1>UserLogin</h1>
 * <p>
 * This is primary screen for authenticating user.
 * Customer can also register from this screen.
 */

public class UserLogin extends SimpleActivity {

    AppCompatEditText txtMobile;                      //EditText for mobile number
    AppCompatEditText txtPassword;                     //EditText for password

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lib);
        initCode();
    }

    private void initCode() {
        try {
            // Set before initUI so txtMobile and txtPassword can be found.
            Objs.alerts.setStubId(this, R.layout.content_login);
            initTools(this, getResources().getString(R.string.login));
            findViewById(R.id.toolbarLy).setVisibility(View.GONE);                      //Hide toolbar
            initUI();                                                 //UI views initialization
            clicks();                                                 //UI listeners to perform action
        } catch (Resources.NotFoundException ref) {
            Objs.alerts.setErrorMsg(mCon, ref.getMessage());
        }
    }

    private void initUI() {
        txtMobile = findViewById(R.id.txtMobile);
        txtPassword = findViewById(R.id.txtPassword);
    }

    private void clicks() {
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception thrown while validating or building the request is shown as a
                // toast instead of closing the app.
                try {
                    getValues();
                } catch (Exception ref) {
                    Objs.alerts.showToast(mCon, ref.getMessage());
                }
            }
        });

        findViewById(R.id.tvSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mCon, UserRegistration.class));
                finish();
            }
        });

    }

    /**
     * The password is checked only after the mobile field passes, and doLogin runs only when both
     * pass.
     */
    private void getValues() {
        if (Objs.alerts.isValid(mCon, txtMobile)) {
            if (Objs.alerts.isValid(mCon, txtPassword)) {
                //Do Login
                doLogin();
            }
        }
    }

    private void doLogin() {
        Objs.alerts.hideSoftKey(mCon);
        try {
            HashMap<String, String> map = new HashMap<>();
            // Values are sent as typed, without trimming, so a trailing space in the number
            // changes what the server receives.
            map.put(Params.mobile, txtMobile.getText().toString());
            map.put("password", txtPassword.getText().toString());

            // getPostDataString encodes the map into the query string, and its
            // UnsupportedEncodingException is caught below. HashMap gives no fixed parameter
            // order.
            Objs.alerts.postData(true, mCon, "https://taxi.example/json/customer_api/login.php?" + Objs.alerts.getPostDataString(map), new Alerts.AppServerInter() {
                @Override
                public void onResult(JSONObject J) {

                    // A null J skips everything and leaves the form as it was.
                    if (J != null) {
                        try {
                            // meta.status decides the outcome: true needs data.user_id, and false
                            // shows meta.message. A missing key raises JSONException, shown as a
                            // toast.
                            if (J.getJSONObject(Params.meta).getBoolean(Params.status)) {
                                String UID = J.getJSONObject(Params.data).getString(Params.user_id);
                                // Stored before Home is started. finish() keeps back from
                                // returning to the login form.
                                Pref.saveStringPrefrence(Params.user_id, UID, mCon);
                                startActivity(new Intent(mCon, Home.class));
                                finish();
                            } else {
                                Objs.alerts.Attention(mCon, J.getJSONObject(Params.meta).getString(Params.message));
                            }

                        } catch (JSONException ref) {
                            Objs.alerts.showToast(mCon, ref.getMessage());
                        }
                    }

                }
            }, getResources().getString(R.string.authenticating_user));

        } catch (UnsupportedEncodingException ref) {
            Objs.alerts.setErrorMsg(mCon, ref.getMessage());
        }
    }

}
