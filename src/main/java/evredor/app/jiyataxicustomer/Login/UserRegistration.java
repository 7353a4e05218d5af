/*
 * Collects a new customer's details, checks them, and sends the mobile number with a six-digit
 * code to the SMS verification endpoint. The code is made once in initCode by getRandom, so every
 * retry on this screen sends the same code. When the server accepts, the typed values and the code
 * are packed into a RegisterUserModel and handed to OTPverification, which does the actual
 * registration. Back returns to UserLogin.
 */
package evredor.app.jiyataxicustomer.Login;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import app.evredor.applibrary.Config.Alerts;
import app.evredor.applibrary.Config.Objs;
import app.evredor.applibrary.Config.Params;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;

import evredor.app.jiyataxicustomer.Activities.SimpleActivity;
import evredor.app.jiyataxicustomer.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>UserRegistration</h1>
 * <p>
 * This is primary screen for doing registration for new customer.
 */

public class UserRegistration extends SimpleActivity {

    /**
     * All five fields are read again inside onResult, so the model gets their text when the reply
     * arrives, not when the button was tapped.
     */
    AppCompatEditText txtName,                       //EditText for user name
                      txtEmail,                      //EditText for email
                      txtContact,                    //EditText for mobile number
                      txtPassword,                   //EditText for new password
                      txtRepeatPassword;             //EditText for repeat password

    /**
     * Set once per screen instance. Both the SMS request and the model passed to OTPverification
     * use this same value.
     */
    private String random_code;                      //It will hold Verification number (OTP).

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lib);
        initCode();
    }

    private void initCode() {
        try {
            Objs.alerts.setStubId(this, R.layout.content_registration);
            setBackButton(initTools(this, getResources().getString(R.string.register))); //Set header text
            findViewById(R.id.toolbarLy).setVisibility(View.GONE);                //Hide toolbar
            initUI();                                               //Initialize UI
            clicks();                                               //UI listeners to perform actions
            // If a resource lookup above throws, the catch skips this line and random_code stays
            // null.
            random_code = getRandom(6);                             //Get 6 digits verification code
        } catch (Resources.NotFoundException ref) {
            Objs.alerts.setErrorMsg(mCon, ref.getMessage());
        }
    }

    private void initUI() {
        txtName = findViewById(R.id.txtName);
        txtEmail = findViewById(R.id.txtEmail);
        txtContact = findViewById(R.id.txtContact);
        txtPassword = findViewById(R.id.txtPassword);
        txtRepeatPassword = findViewById(R.id.txtRePassword);
    }

    private void clicks() {
        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Get User typed contents values
                getValues();
            }
        });
    }

    /***
     * This method is for getting values
     */
    private void getValues() {
        // Each check runs only when the previous one passed, in form order: name, email present,
        // email format, contact, password, repeat, then equality. The first failure stops the
        // chain.
        if (Objs.alerts.isValid(mCon, txtName)) {
            if (Objs.alerts.isValid(mCon, txtEmail)) {
                // The format check sets its error on the field itself and focuses it, unlike the
                // empty-field checks, which go through isValid.
                if (!Alerts.isValidEmail(txtEmail.getText().toString())) {
                    txtEmail.setError(getResources().getString(R.string.invalid_email));
                    txtEmail.requestFocus();
                } else {
                    if (Objs.alerts.isValid(mCon, txtContact)) {
                        if (Objs.alerts.isValid(mCon, txtPassword)) {
                            if (Objs.alerts.isValid(mCon, txtRepeatPassword)) {
                                // The passwords must match exactly, case and spaces included. A
                                // mismatch shows a toast and sends nothing.
                                if (txtPassword.getText().toString().equals(txtRepeatPassword.getText().toString())) {

                                    //Send Message for verification (OTP to user).
                                    doVerification();

                                } else {
                                    Objs.alerts.showToast(mCon, getResources().getString(R.string.password_not_matched));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This are is to do mobile number verification by sending sms to user number.
     */
    private void doVerification() {

        Objs.alerts.hideSoftKey(mCon);

        try {
            HashMap<String, String> map = new HashMap<>();
            map.put(Params.mobile, txtContact.getText().toString());
            // The code travels under Params.pass_code, the same key OTPverification uses to read
            // the model from its intent.
            map.put(Params.pass_code, random_code);

            Objs.alerts.postData(true, mCon, "https://taxi.example/json/customer_api/sms_verify.php?" + Objs.alerts.getPostDataString(map), new Alerts.AppServerInter() {
                @Override
                public void onResult(JSONObject J) {

                    if (J != null) {
                        try {
                            // The model is built only after meta.status is true, so
                            // OTPverification never opens for a rejected number.
                            if (J.getJSONObject(Params.meta).getBoolean(Params.status)) {
                                RegisterUserModel userModel = new RegisterUserModel();
                                userModel.setName(txtName.getText().toString());
                                userModel.setEmail(txtEmail.getText().toString());
                                userModel.setContact(txtContact.getText().toString());
                                userModel.setPassword(txtPassword.getText().toString());
                                userModel.setOtp(random_code);
                                // finish() drops this screen, so the filled form is not left
                                // behind OTPverification.
                                Objs.alerts.StartActivityputExtra(mCon, OTPverification.class, Params.pass_code, userModel);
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

    /* Get random digit code of the given length. */
    public String getRandom(int length) {
        // Each step appends one digit from 0 to 9, with leading zeros kept. For example, length 6
        // with draws 0,4,8,2,1,3 gives 048213.
        StringBuilder generatedToken = new StringBuilder();

        try {
            // If SHA1PRNG is unavailable, the exception is shown as a toast and the loop never
            // runs, so the result has no digits.
            SecureRandom number = SecureRandom.getInstance("SHA1PRNG");

            for (int i = 0; i < length; i++) {
                generatedToken.append(number.nextInt(10));
            }
        } catch (NoSuchAlgorithmException ref) {
            Objs.alerts.showToast(mCon, ref.getMessage());
        }

        return generatedToken.toString();
    }

    @Override
    public void onBackPressed() {
        // Back opens UserLogin and finishes this screen rather than just popping it, because
        // UserLogin finished itself when it opened registration.
        Objs.alerts.StartActivity(mCon, UserLogin.class);
        finish();
    }

}
