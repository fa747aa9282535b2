/*
 * Inflates a fixed layout and signals the host as soon as the fragment becomes active.
 */
package net.syrilio.allcon.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.syrilio.allcon.R;

/**
 * Shown once the server accepted the login; goes on to MainActivity (405).
 */
public class UpdateFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the host receives 405 again if the fragment
        // resumes after a pause.
        someEventListener.someEvent(405, null);
    }
}
