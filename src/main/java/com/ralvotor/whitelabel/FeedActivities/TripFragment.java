/*
 * Shows a fixed layout in which tapping textView2 finishes the host activity. The inflated view is
 * kept in rootLayout, so a later onCreateView returns that same view instead of inflating a new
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
 * Use the {@link TripFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TripFragment extends Fragment {
    private Activity activity;
    RelativeLayout rootLayout;

    public static TripFragment newInstance() {
        return new TripFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates, stores the activity and sets the click listener; later
        // calls reuse the saved view and only print a message.
        if (rootLayout == null) {
            rootLayout= (RelativeLayout) inflater.inflate(R.layout.brief_layout_trip_frag, container, false);
            activity=getActivity();
            rootLayout.findViewById(R.id.textView2).setOnClickListener(new View.OnClickListener() {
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
