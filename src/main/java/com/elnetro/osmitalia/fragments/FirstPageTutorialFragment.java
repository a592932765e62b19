package com.elnetro.osmitalia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elnetro.osmitalia.R;

/**
 * First slide of the tutorial: the logo and a welcome title.
 */
public class FirstPageTutorialFragment extends Fragment {

    public FirstPageTutorialFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_first_page_tutorial, container, false);
    }
}
