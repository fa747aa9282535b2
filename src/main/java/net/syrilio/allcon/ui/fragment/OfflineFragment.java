/*
 * Offline screen whose two buttons report back to the host activity. Retry sends code 808, and
 * close sends code 0, the same code that PoliciesFragment's close button sends.
 */
package net.syrilio.allcon.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.syrilio.allcon.R;

public class OfflineFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offline, container, false);
        view.findViewById(R.id.btnRetry).setOnClickListener(v -> someEventListener.someEvent(808, null));
        view.findViewById(R.id.btnClose).setOnClickListener(v -> someEventListener.someEvent(0, null));
        return view;
    }
}
