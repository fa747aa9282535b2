/*
 * Terms screen. Accepting stores the flag and reports code 102; closing reports code 0 and stores
 * nothing.
 */
package net.syrilio.allcon.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.syrilio.allcon.R;
import net.syrilio.allcon.util.PreferenceUtils;

public class PoliciesFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_policies, container, false);
        view.findViewById(R.id.btnAccept).setOnClickListener(v -> {
            // Stored first, so the flag is already set when the host reacts to 102.
            PreferenceUtils.setPolicies(getActivity(), true);
            someEventListener.someEvent(102, null);
        });
        view.findViewById(R.id.btnClose).setOnClickListener(v -> someEventListener.someEvent(0, null));
        return view;
    }
}
