/*
 * Shows a loading layout and nothing else; unlike the other start fragments, it has no buttons and
 * reports no events.
 */
package net.syrilio.allcon.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.syrilio.allcon.R;

public class LoaderFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loader, container, false);
    }
}
