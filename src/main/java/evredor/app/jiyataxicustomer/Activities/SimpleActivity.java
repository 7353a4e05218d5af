/*
 * Gives screens without a drawer a toolbar installed as the action bar, plus an up arrow that acts
 * like the back key. initTools must run after setContentView because it finds R.id.toolbar in the
 * content view. setBackButton must come after initTools because it reads the action bar that
 * initTools installs.
 */
package evredor.app.jiyataxicustomer.Activities;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import evredor.app.jiyataxicustomer.R;

/**
 * <h1>SimpleActivity</h1>
 * <p>
 * Base of the screens without the navigation drawer: sets the layout's toolbar as action bar.
 */
public class SimpleActivity extends AppCompatActivity {

    /**
     * Refers to the activity itself, for helpers that take a Context.
     */
    public Context mCon = SimpleActivity.this;

    public Toolbar initTools(final AppCompatActivity context, String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        context.setSupportActionBar(toolbar);
        return toolbar;
    }

    public Toolbar initTools(final AppCompatActivity context, int id) {
        return initTools(context, getResources().getString(id));
    }

    /* Shows the up arrow, which goes back. */
    public void setBackButton(Toolbar toolbar) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
