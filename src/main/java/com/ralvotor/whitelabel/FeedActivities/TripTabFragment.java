/*
 * Shows a fixed layout in which tapping finishTV finishes the host activity. The inflated view is
 * kept in rootLayout, so a later onCreateView hands back that same view instead of inflating a new
 * one.
 */
package com.ralvotor.whitelabel.FeedActivities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.ralvotor.whitelabel.chittinews.R;

/**
 * Use the {@link TripTabFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TripTabFragment extends Fragment {
    private Activity activity;
    RelativeLayout rootLayout;

    public static TripTabFragment newInstance() {
        return new TripTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates, stores the activity and sets the click listener; any later
        // call reuses the saved view and only prints a message.
        if (rootLayout == null) {
            rootLayout= (RelativeLayout) inflater.inflate(R.layout.brief_layout_trip_frag_tab, container, false);
            activity=getActivity();
            rootLayout.findViewById(R.id.finishTV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });

        } else {
            System.out.println("called NONO NO CreateView");
        }
        return rootLayout;
    }
}
