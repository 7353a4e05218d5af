/*
 * Shows an about page inside a WebView whose address is fetched from the server rather than fixed
 * in the app. On create it sets up a toolbar whose close icon acts as back, fills the view stub
 * with the about layout, then posts the stored user id to the about endpoint. When the reply
 * reports success, the returned link is cleaned and loaded into the WebView, with a horizontal bar
 * showing load progress. The WebView and progress bar are looked up only when the reply arrives,
 * which is after the stub layout has been set.
 */
package evredor.app.jiyataxicustomer.Activities.About;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.evredor.applibrary.Config.Alerts;
import app.evredor.applibrary.Config.Objs;
import app.evredor.applibrary.Config.Params;
import app.evredor.applibrary.Config.Pref;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import evredor.app.jiyataxicustomer.Activities.SimpleActivity;
import evredor.app.jiyataxicustomer.R;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("Convert2Diamond")
public class AboutUs extends SimpleActivity {

    private WebView mWebview;
    ProgressBar progressBarHorizontal;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lib);
        initCode();
    }

    private void initCode()
    {
        try {
            Toolbar mActionBarToolbar = findViewById(R.id.toolbar);
            mActionBarToolbar.setTitle("");
            setSupportActionBar(mActionBarToolbar);
            mActionBarToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_close_white_24dp));
            mActionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            Objs.alerts.setStubId(this, R.layout.content_about_us);
            doLiveUrl();
        } catch (Exception e) {
            // Any failure while building the toolbar or starting the request ends up here as an
            // error message, so the screen stays open without content.
            Objs.alerts.setErrorMsg(mCon,e.getMessage());
        }
    }

    private void setWebContent(String Url) {

        String url = Url.replaceAll("\\\\", "");
        mWebview = findViewById(R.id.webviewAbout);
        progressBarHorizontal = findViewById(R.id.progressBarHorizontal);
        // Scripts in the loaded page can run; without this, pages that build their content with
        // JavaScript would appear empty.
        mWebview.getSettings().setJavaScriptEnabled(true);
        final AboutUs us=this;
        mWebview.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors are only reported as a short toast with the WebView's description;
                // the page is not retried.
                Toast.makeText((Activity) us, description, Toast.LENGTH_SHORT).show();
            }
        });
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress runs from 0 to 100, and the bar is hidden once it reaches 100; nothing
                // shown here makes it visible again for later loads.
                progressBarHorizontal.setProgress(progress);
                if (progress == 100) {
                    progressBarHorizontal.setVisibility(View.GONE);
                }
            }
        });
        mWebview.loadUrl(url);
    }

    private void doLiveUrl()
    {
        Objs.alerts.hideSoftKey(mCon);
        try {
            HashMap<String, String> postData = new HashMap<String, String>();
            // The stored user id goes into the query string; getPostDataString is the call that
            // can throw UnsupportedEncodingException, caught below.
            postData.put(Params.user_id, Pref.getPrefrenceValue(Params.user_id, mCon));
            Objs.alerts.postData(true, mCon, "https://taxi-app.example/json/customer_api/aboutus.php?" + Objs.alerts.getPostDataString(postData), new Alerts.AppServerInter() {
                @Override
                public void onResult(JSONObject J) {

                    // A null reply is ignored without any message.
                    if(J!=null) {
                        try {
                            // The reply must carry meta.status; when true, data.link is required,
                            // otherwise meta.message is shown. Any missing key throws
                            // JSONException and becomes a toast.
                            if (J.getJSONObject(Params.meta).getBoolean(Params.status)) {
                                setWebContent(J.getJSONObject(Params.data).getString(Params.link));
                            } else
                                Objs.alerts.Attention(mCon, J.getJSONObject(Params.meta).getString(Params.message));
                                } catch (JSONException e) {
                                    Objs.alerts.showToast(mCon, e.getMessage());
                                }
                    }
                }
            },getResources().getString(R.string.processing));
        } catch (UnsupportedEncodingException E) {
            Objs.alerts.setErrorMsg(mCon, E.getMessage());
        }
    }
}
