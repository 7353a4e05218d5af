/*
 * Shows the signed-in customer's name, email and mobile number on an account screen. onCreate sets
 * the shared base layout, and initCode wires the toolbar back button and the account content stub.
 * It then looks up the three text views and requests the account from the server with the stored
 * user id. The asynchronous callback writes the returned fields into those views, or shows the
 * server's message when the meta status is false.
 */
package evredor.app.jiyataxicustomer.Activities.MyAccount;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import app.evredor.applibrary.Config.Alerts;
import app.evredor.applibrary.Config.Objs;
import app.evredor.applibrary.Config.Params;
import app.evredor.applibrary.Config.Pref;

import java.util.HashMap;

import evredor.app.jiyataxicustomer.Activities.SimpleActivity;
import evredor.app.jiyataxicustomer.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccount extends SimpleActivity {
    AppCompatTextView tvUserName, tvEmail, tvContact;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lib);
        initCode();
    }

    /**
     * The order matters: the stub is set before initUI looks up the views, and initUI runs before
     * getAccountDetails, because the response handler writes into the fields initUI fills. Any
     * exception from these steps is shown as an error message instead of crashing onCreate.
     */
    private void initCode() {
        try {
            setBackButton(initTools(this, R.string.myaccounts));
            Objs.alerts.setStubId(this, R.layout.content_my_account);
            initUI();
            getAccountDetails();
        } catch (Exception e) {
            Objs.alerts.setErrorMsg(mCon, e.getMessage());
        }
    }

    private void initUI() {
        tvUserName = findViewById(R.id.tvUserName);
        tvEmail = findViewById(R.id.tvEmail);
        tvContact = findViewById(R.id.tvContact);
        // The contact field is made visible here, in code, so it shows once the number arrives.
        tvContact.setVisibility(View.VISIBLE);
    }

    public void getAccountDetails() {
        try {
            HashMap<String, String> map = new HashMap<>();
            // The user id comes from stored preferences and is sent URL-encoded as a query string
            // by getPostDataString. If the preference is missing, the request still goes out with
            // whatever value the lookup returns.
            map.put(Params.user_id, Pref.getPrefrenceValue(Params.user_id, mCon));
            Objs.alerts.postData(true, mCon, "https://api.taxi.example/json/customer_api/myaccount.php?" +
                    Objs.alerts.getPostDataString(map), new Alerts.AppServerInter() {
                @Override
                public void onResult(JSONObject J) {
                    // A null response is ignored with no message, so the labels keep their layout
                    // text.
                    if (J != null) {
                        try {
                            readData(J);
                        } catch (Exception e) {
                            Objs.alerts.showToast(mCon, e.getMessage());
                        }
                    }
                }

                private void readData(JSONObject J) {
                    try {
                        // The meta object decides the branch. For example, a meta of status true
                        // reads name, email and mobile from data, while status false shows meta's
                        // message as an Attention dialog. A missing key raises JSONException,
                        // which is shown as a toast.
                        boolean status = J.getJSONObject(Params.meta).getBoolean(Params.status);
                        if (status) {
                            JSONObject data = J.getJSONObject(Params.data);
                            Objs.alerts.makeLog("data", data.toString());
                            String user_name = data.getString(Params.customer_name);
                            String email = data.getString(Params.email);
                            String contact = data.getString(Params.mobile);
                            tvUserName.setText(user_name);
                            tvEmail.setText(email);
                            tvContact.setText(contact);
                            // Fonts are applied only after the texts are set, and only on the
                            // success path.
                            Objs.alerts.setRobotoFontLight(mCon, R.id.tvEmail, null);
                            Objs.alerts.setLatoLight(mCon, R.id.tvUserName);
                            Objs.alerts.setOpenSansRegular(mCon, R.id.tvContact);
                        } else {
                            String message = J.getJSONObject(Params.meta).getString(Params.message);
                            Objs.alerts.Attention(mCon, message);
                        }
                    } catch (JSONException e) {
                        Objs.alerts.showToast(mCon, e.getMessage());
                    }
                }
            }, getResources().getString(R.string.loading));
        } catch (Exception e) {
            Objs.alerts.setErrorMsg(mCon, e.getMessage());
        }
    }

}
