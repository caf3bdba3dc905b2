/*
 * Fragment with no state or logic of its own that only inflates the fragment_violations layout
 * into its container.
 */
package com.norveno.epmaas_androidapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveno.epmaas_androidapp.R;

public class ViolationsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_violations, container, false);
    }
}
