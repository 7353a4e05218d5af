/*
 * Builds the upcoming-rides tab: it inflates the my-rides list layout and registers its
 * RecyclerView with the static Upcoming.rView holder. It then asks the static
 * Upcoming.upcomingActivity to fetch rides with Params.accept, so filling the list happens outside
 * this fragment. It depends on Upcoming.mCon, rView and upcomingActivity being set before the view
 * is created.
 */
package evredor.app.jiyataxicustomer.Activities.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.evredor.applibrary.Config.Objs;
import app.evredor.applibrary.Config.Params;

import evredor.app.jiyataxicustomer.Activities.MyRides.Upcoming;
import evredor.app.jiyataxicustomer.R;

public class UpcomingFragment extends Fragment {
    /**
     * The fragment argument representing the section number for this
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    public UpcomingFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static UpcomingFragment newInstance(int sectionNumber) {
        // Puts the section number in the argument bundle that onCreateView reads. Without this
        // factory, getArguments() returns null and that read throws.
        UpcomingFragment fragment = new UpcomingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RecyclerView recyclerView;
        View rootView = inflater.inflate(R.layout.content_my_rides, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view_my_rides);
        recyclerView.setLayoutManager(new LinearLayoutManager(Upcoming.mCon));
        Objs.alerts.makeLog("Section 2 : ", "" + getArguments().getInt(ARG_SECTION_NUMBER));
        // Registration comes before the fetch, matching the cancelled tab but using the upcoming
        // slot of the same holder.
        Upcoming.rView.setUpcomingRecyclerView(recyclerView);
        Upcoming.upcomingActivity.getMyRides(Params.accept);
        return rootView;
    }


}
