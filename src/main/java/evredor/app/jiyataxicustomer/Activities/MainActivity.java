/*
 * Hosts the rides screen: a ViewPager with two tabs, upcoming and cancelled, each backed by a
 * fragment from SectionsPagerAdapter. Ride lists arrive as JSON arrays, are turned into
 * UpcomingCancelled models with Gson, and are kept in static lists. Those lists are bound to
 * RecyclerViews held in the shared static rView, so the recycler views must be registered there
 * before the parse methods run. The static mCon is set in onCreate and is used by the parse
 * methods, the adapters and the alerts, so the activity has to be created before any of them is
 * called.
 */
package evredor.app.jiyataxicustomer.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.evredor.applibrary.Config.Objs;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import evredor.app.jiyataxicustomer.Activities.Fragments.CancelledFragment;
import evredor.app.jiyataxicustomer.Activities.Fragments.UpcomingFragment;
import evredor.app.jiyataxicustomer.Activities.MyRides.UpcomingCancelled;
import evredor.app.jiyataxicustomer.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SimpleActivity {

    public static Context mCon;
    private static String dis,fare,dateTime;

    /**
     * Last model parsed for each tab; the lists below are replaced with new ones on every parse,
     * never appended to.
     */
    private static UpcomingCancelled cancelled, upcoming;
    static List<UpcomingCancelled> upcomings, cancelleds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mCon=this;
        initTools(this, R.string.my_rides);
        // The adapter is set before setupWithViewPager so the tab layout can read both page titles
        // from it.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
    }
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    /**
     * Each array element is re-serialised and read by Gson into a model, and every element must
     * also have a "doj" string. One bad element throws, leaving the list partly filled and no
     * adapter set. An empty array gives an empty list, which ends in the "no rides" alert.
     */
    private static void setUpcomiingRides(JSONArray ja)
    {
        try{
            Objs.alerts.makeLog("Upcoming",ja.toString());
            JSONObject j=new JSONObject();
            upcomings= new ArrayList<>();
            Gson gson=new Gson();
            for(int i=0;i<ja.length();i++)
            {
                j=ja.getJSONObject(i);
                upcoming=gson.fromJson(j.toString(),UpcomingCancelled.class);
                dateTime=j.getString("doj");
                upcomings.add(upcoming);
            }
            setUpcomingAdapter();
        }catch (JSONException e){Objs.alerts.setErrorMsg(mCon,e.getMessage());}
    }
    /**
     * Same parsing as for upcoming rides, but it fills the cancelled list and binds it to the
     * cancelled recycler view.
     */
    private static void setCancelledRides(JSONArray ja)
    {
        try{
            Objs.alerts.makeLog("Cancelled",ja.toString());
            JSONObject j=new JSONObject();
            cancelleds= new ArrayList<>();
            Gson gson=new Gson();
            for(int i=0;i<ja.length();i++)
            {
                j=ja.getJSONObject(i);
                cancelled=gson.fromJson(j.toString(),UpcomingCancelled.class);
                dateTime=j.getString("doj");
                cancelleds.add(cancelled);
            }
            setCancelledAdapter();
        }catch (JSONException e){Objs.alerts.setErrorMsg(mCon,e.getMessage());}
    }

    /**
     * Shared between the activity and whatever registers the recycler views, so it outlives any
     * single activity instance.
     */
    public static RView rView=new RView();

    /**
     * Binds upcoming rides to cards. lastPosition records the highest position already animated,
     * so each row slides in only the first time it appears; for example, after scrolling through
     * rows 0 to 5, going back to row 3 plays no animation.
     */
    public static class MyRidesAdapter extends RecyclerView.Adapter<MyRidesAdapter.MyViewHolder> {
        UpcomingCancelled rideModel;
        public int lastPosition = -1;
        private List<UpcomingCancelled> rideModels;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public AppCompatTextView vKm, vDate, vTime, sAds, eAds, vStatus;
            CardView cardView;

            public MyViewHolder(View view) {
                super(view);
                vDate = view.findViewById(R.id.vDate);
                vTime = view.findViewById(R.id.vTime);
                sAds = view.findViewById(R.id.vStartAddress);
                eAds = view.findViewById(R.id.vEndAddress);
                vStatus = view.findViewById(R.id.vStatus);
                cardView = view.findViewById(R.id.CardView);
                Objs.alerts.setLatoLight(mCon, R.id.vDate, view);
            }
        }

        public MyRidesAdapter(List<UpcomingCancelled> rideModels) {
            this.rideModels = rideModels;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_upcoming_cancelled_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            rideModel = rideModels.get(position);
            // Both the date and the time labels are derived from the same getDate value, formatted
            // two ways.
            holder.vDate.setText(Objs.alerts.getConvertedDate(rideModel.getDate()));
            holder.vTime.setText(Objs.alerts.getConvertedTime(rideModel.getDate()));
            holder.sAds.setText(rideModel.getStart_address());
            holder.eAds.setText(rideModel.getEnd_address());
            // The label comes from the model's status, not from the list it sits in: "A" shows
            // Upcoming and any other value shows Cancelled. A null status would throw here.
            holder.vStatus.setText(rideModel.getRide_status().equals("A")?"Upcoming":"Cancelled");
            if (position > lastPosition) {
                MainActivity.setAnimation(mCon, holder.cardView, position);
                lastPosition = position;
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        @Override
        public int getItemCount() {
            return rideModels.size();
        }
    }


    /**
     * Binds rows the same way as MyRidesAdapter; unlike that adapter, this instance is not kept in
     * rView.
     */
    public static class CancelledRidesAdapter extends RecyclerView.Adapter<CancelledRidesAdapter.MyViewHolder> {
        UpcomingCancelled rideModel;
        public int lastPosition = -1;
        private List<UpcomingCancelled> rideModels;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public AppCompatTextView vKm, vDate, vTime, sAds, eAds, vStatus;
            CardView cardView;

            public MyViewHolder(View view) {
                super(view);
                vDate = view.findViewById(R.id.vDate);
                vTime = view.findViewById(R.id.vTime);
                sAds = view.findViewById(R.id.vStartAddress);
                eAds = view.findViewById(R.id.vEndAddress);
                vStatus = view.findViewById(R.id.vStatus);
                cardView = view.findViewById(R.id.CardView);
                Objs.alerts.setLatoLight(mCon, R.id.vDate, view);
            }
        }

        public CancelledRidesAdapter(List<UpcomingCancelled> rideModels) {
            this.rideModels = rideModels;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_upcoming_cancelled_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            rideModel = rideModels.get(position);
            holder.vDate.setText(Objs.alerts.getConvertedDate(rideModel.getDate()));
            holder.vTime.setText(Objs.alerts.getConvertedTime(rideModel.getDate()));
            holder.sAds.setText(rideModel.getStart_address());
            holder.eAds.setText(rideModel.getEnd_address());
            holder.vStatus.setText(rideModel.getRide_status().equals("A")?"Upcoming":"Cancelled");
            if (position > lastPosition) {
                MainActivity.setAnimation(mCon, holder.cardView, position);
                lastPosition = position;
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        @Override
        public int getItemCount() {
            return rideModels.size();
        }
    }

    /**
     * Holder for the two tabs' recycler views and the upcoming adapter. Each getter returns null
     * until its setter has been called.
     */
    public static class RView {
        RecyclerView UpcomingRecyclerView, CancelledRecyclerView;
        MyRidesAdapter adapter;

        public RecyclerView getUpcomingRecyclerView() {
            return UpcomingRecyclerView;
        }

        public void setUpcomingRecyclerView(RecyclerView upcomingRecyclerView) {
            UpcomingRecyclerView = upcomingRecyclerView;
        }

        public RecyclerView getCancelledRecyclerView() {
            return CancelledRecyclerView;
        }

        public void setCancelledRecyclerView(RecyclerView cancelledRecyclerView) {
            CancelledRecyclerView = cancelledRecyclerView;
        }

        public MyRidesAdapter getAdapter() {
            return adapter;
        }

        public void setAdapter(MyRidesAdapter adapter) {
            this.adapter = adapter;
        }
    }

    /**
     * With at least one ride, a new adapter is stored in rView and attached. An empty list only
     * shows the alert and leaves any earlier adapter in place.
     */
    private static void setUpcomingAdapter()
    {
        if(upcomings.size()>0) {
            rView.setAdapter(new MyRidesAdapter(upcomings));
            rView.getUpcomingRecyclerView().setAdapter(rView.getAdapter());
        }else {Objs.alerts.Attention(mCon,mCon.getResources().getString(R.string.no_rides));}
    }

    /**
     * Same rule as for upcoming rides: rows are bound only when the list is not empty, otherwise
     * the "no rides" alert is shown.
     */
    private static void setCancelledAdapter()
    {
        if(cancelleds.size()>0) {rView.getCancelledRecyclerView().setAdapter(new CancelledRidesAdapter(cancelleds));}
        else{Objs.alerts.Attention(mCon,mCon.getResources().getString(R.string.no_rides));}
    }

    private static void setAnimation(Context mCon, View viewToAnimate, int position) {
        // Uses the platform's slide_in_left animation; position is accepted but not used in
        // picking the animation.
        Animation animation = AnimationUtils.loadAnimation(mCon, android.R.anim.slide_in_left);
        viewToAnimate.startAnimation(animation);
    }

    /**
     * Provides the two tab pages. getItem passes a 1-based section number, so position 0 gives 1
     * and position 1 gives 2.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment F;
            switch (position){
                case 0:
                    F= UpcomingFragment.newInstance(position + 1);
                    break;
                case 1:
                    F= CancelledFragment.newInstance(position + 1);
                    break;
                // getCount is 2, so this branch is reached only if that count changes.
                default:
                    F= UpcomingFragment.newInstance(position + 1);
                    break;
            }
            return F;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Only positions 0 and 1 have titles; any other position returns null.
            String title=null;
            switch (position) {
                case 0:
                    title=getResources().getString(R.string.upcoming);
                    break;
                case 1:
                    title =getResources().getString(R.string.cancelled);
                    break;
            }
            return title;
        }
    }
}
