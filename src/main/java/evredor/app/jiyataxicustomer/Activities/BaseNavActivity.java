/*
 * Serves as the base for screens that show a toolbar and a navigation drawer. A subclass sets a
 * layout with drawer_layout, toolbar and nav_view, calls initTools and passes the returned toolbar
 * to initNav. initNav wires the drawer, then getAccountDetails posts the stored user_id to the
 * account endpoint and, on a successful reply, fills the drawer header and attaches its click
 * handlers. Menu and header choices open other screens, and logout or exit finish every activity
 * registered in Objs.activityUtils.
 */
package evredor.app.jiyataxicustomer.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.evredor.applibrary.Config.Alerts;
import app.evredor.applibrary.Config.Objs;
import app.evredor.applibrary.Config.Params;
import app.evredor.applibrary.Config.Pref;
import app.evredor.applibrary.Config.Urls;

import java.util.HashMap;

import evredor.app.jiyataxicustomer.Activities.About.AboutUs;
import evredor.app.jiyataxicustomer.Activities.MyAccount.MyAccount;
import evredor.app.jiyataxicustomer.Activities.MyRides.MyRides;
import evredor.app.jiyataxicustomer.Activities.MyRides.Upcoming;
import evredor.app.jiyataxicustomer.Login.UserLogin;
import evredor.app.jiyataxicustomer.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseNavActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Points at the activity itself, so helpers and dialogs receive a real activity context, and
     * the cast in AttentionLogOff succeeds when this is passed in.
     */
    public Context mCon = BaseNavActivity.this;
    public DrawerLayout drawer;
    private NavigationView navigationView;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    /**
     * The settings item is consumed with no action, and every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Every branch falls through to closing the drawer and returning true, so the tapped item
     * counts as handled even when it only opens a dialog.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.tvMyAccount) {
            Objs.alerts.StartActivity(mCon, MyAccount.class);

        } else if (id == R.id.nav_my_rides) {
            Objs.alerts.StartActivity(mCon, MyRides.class);

        } else if (id == R.id.nav_logout) {
            AttentionLogOff(mCon, getResources().getString(R.string.logoff_msg));

        } else if (id == R.id.nav_upcoming_cancelled) {
            Objs.alerts.StartActivity(mCon, Upcoming.class);

        } else if (id == R.id.nav_about) {
            Objs.alerts.StartActivity(mCon, AboutUs.class);

        } else if (id == R.id.nav_exit) {
            // Called from a click, this is already on the UI thread, so runOnUiThread runs the
            // dialog code at once.
            runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mCon);
                    alertDialogBuilder.setIcon(mCon.getResources().getDrawable(R.drawable.ic_info_black_24dp));
                    // set alert dialog title
                    alertDialogBuilder.setTitle(mCon.getResources().getString(R.string.attention));
                    // set alert dialog message
                    alertDialogBuilder.setMessage(mCon.getResources().getString(R.string.exit_hint));
                    alertDialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Closes only the activities registered with Objs.activityUtils, and
                            // any screen that never registered stays open.
                            Objs.activityUtils.finishActivityUtils(mCon);
                        }
                    });
                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    // Although called after show, this still applies, so back presses and outside
                    // taps do not dismiss the dialog, and the user must press a button.
                    alertDialog.setCancelable(false);
                }
            });
        }
        // Looks the drawer up again rather than relying on the drawer field, which only initNav
        // assigns.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Requires a layout holding R.id.toolbar. The toolbar is returned so the caller can hand it to
     * initNav, which needs it to build the drawer toggle.
     */
    public Toolbar initTools(final AppCompatActivity context, String Title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(Title);
        setSupportActionBar(toolbar);
        return toolbar;
    }

    /**
     * Must run after initTools, because the toggle ties the toolbar's home button to the drawer.
     * Any exception here is caught and ignored, so a missing view stops the remaining steps
     * without any message.
     */
    public void initNav(Toolbar toolbar) {
        try {
            drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            // Brings the toolbar icon in line with the drawer's current open or closed state.
            toggle.syncState();
            navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            // Starts the account request before fonts are set, and the header text is filled
            // later, only when the reply arrives.
            getAccountDetails();
            Objs.alerts.setNavFonts(mCon, navigationView);
        } catch (Exception e) {

        }
    }

    /**
     * Sends the stored user_id as a query string to the account endpoint through Alerts.postData
     * and handles the reply in the callback. A null reply is ignored. A reply whose meta.status is
     * false shows meta.message in a dialog, and a malformed reply shows its parsing error as a
     * toast.
     */
    public void getAccountDetails() {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put(Params.user_id, Pref.getPrefrenceValue(Params.user_id, mCon));

            Objs.alerts.postData(false, mCon,
                    Urls.myaccount + Objs.alerts.getPostDataString(map),
                    new Alerts.AppServerInter() {
                        @Override
                        public void onResult(JSONObject json) {
                            if (json != null) {
                                try {
                                    readData(json);
                                } catch (Exception e) {
                                    Objs.alerts.showToast(mCon, e.getMessage());
                                }
                            }
                        }

                        private void readData(JSONObject json) {
                            try {
                                // A missing meta or status key throws JSONException, which is
                                // caught below and shown as a toast.
                                if (json.getJSONObject(Params.meta).getBoolean(Params.status)) {
                                    JSONObject data = json.getJSONObject(Params.data);
                                    Objs.alerts.makeLog("data", data.toString());
                                    String name = data.getString(Params.customer_name);
                                    // email and mobile must be present in the response
                                    data.getString(Params.email);
                                    // getString throws when a key is absent, so a reply lacking
                                    // either field stops here, before any header view changes.
                                    data.getString(Params.mobile);
                                    // The header's views are found before the drawer's first layout too.
                                    View header = navigationView.getHeaderView(0);
                                    // The view with id tvUserName receives the greeting, and the
                                    // one with id tvEmail receives the customer's name.
                                    AppCompatTextView tvHello = header.findViewById(R.id.tvUserName);
                                    AppCompatTextView tvName = header.findViewById(R.id.tvEmail);
                                    tvHello.setText("Hello!");
                                    tvName.setText(name);
                                    // Runs after the text is set, so the light font applies to the
                                    // name just written.
                                    Objs.alerts.setRobotoFontLight(mCon, R.id.tvEmail, navigationView);
                                    // These header shortcuts are attached only after a successful
                                    // account reply, and they open the same screens as the
                                    // matching drawer menu items.
                                    header.findViewById(R.id.tvMyAccount).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Objs.alerts.StartActivity(mCon, MyAccount.class);
                                        }
                                    });
                                    header.findViewById(R.id.tvMyRideHistory).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Objs.alerts.StartActivity(mCon, MyRides.class);
                                        }
                                    });
                                    header.findViewById(R.id.tvMyRides).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Objs.alerts.StartActivity(mCon, Upcoming.class);
                                        }
                                    });
                                    header.findViewById(R.id.tvAboutUs).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Objs.alerts.StartActivity(mCon, AboutUs.class);
                                        }
                                    });
                                    header.findViewById(R.id.tvLogOut).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AttentionLogOff(mCon, getResources().getString(R.string.logoff_msg));
                                        }
                                    });
                                } else {
                                    // On failure the header keeps its layout defaults and gets
                                    // none of the click handlers above.
                                    Objs.alerts.Attention(mCon, json.getJSONObject(Params.meta).getString(Params.message));
                                }
                            } catch (JSONException e) {
                                Objs.alerts.showToast(mCon, e.getMessage());
                            }
                        }
                    }, getResources().getString(R.string.loading));
        } catch (Exception e) {
            // Catches errors raised while building or sending the request, such as a failed
            // preference read, and reports them through setErrorMsg instead of a toast.
            Objs.alerts.setErrorMsg(mCon, e.getMessage());
        }
    }

    /**
     * Takes a string resource id for the title but returns nothing, so a caller that needs the
     * toolbar for initNav must use the String overload.
     */
    public void initTools(final AppCompatActivity context, int id) {
        String title = getResources().getString(id);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

    }

    /**
     * The first back press closes an open drawer, and only a press with the drawer closed reaches
     * the normal back behaviour.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The context must be an AppCompatActivity, or the cast throws ClassCastException before any
     * dialog appears. Choosing Yes clears the stored user_id, opens UserLogin and then finishes
     * every registered activity, while No only closes the dialog.
     */
    public void AttentionLogOff(final Context context, final String msg) {
        AppCompatActivity activity = ((AppCompatActivity) context);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setIcon(context.getResources().getDrawable(R.drawable.ic_info_black_24dp));
                // set alert dialog title
                alertDialogBuilder.setTitle(context.getResources().getString(R.string.attention));
                // set alert dialog message
                alertDialogBuilder.setMessage(msg);
                alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Replacing the stored id means a later getAccountDetails sends an empty
                        // user_id instead of the previous customer's.
                        Pref.saveStringPrefrence(Params.user_id, "", context);
                        Objs.alerts.StartActivity(context, UserLogin.class);
                        Objs.activityUtils.finishActivityUtils(context);
                    }
                });
                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                alertDialog.setCancelable(false);
            }
        });

    }
}
