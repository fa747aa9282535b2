/*
 * Each tap of the single button handles the first step that is still open: first the runtime
 * permission request, then the overlay settings screen. Once both are granted, the tap reports
 * code 101 to the host.
 */
package net.syrilio.allcon.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.syrilio.allcon.R;
import net.syrilio.allcon.util.MainUtil;

/**
 * Asks first for the base permissions, then for drawing over other apps; StartActivity's result
 * handlers re-run the checks.
 */
public class PermissionFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission, container, false);
        view.findViewById(R.id.btnPermission).setOnClickListener(v -> {
            if (!MainUtil.canBasePermissions(getActivity())) {
                // Requested through the activity, so the result arrives in the activity's
                // onRequestPermissionsResult with PERMISSIONS_REQUEST_CODE.
                ActivityCompat.requestPermissions(getActivity(), MainUtil.PERMISSIONS, MainUtil.PERMISSIONS_REQUEST_CODE);
            } else if (!MainUtil.checkPermissionOverlay(getActivity())) {
                // Started from the activity rather than the fragment, since the fragment's own
                // startActivityForResult would deliver the result under a changed request code.
                // The package URI opens this app's entry in the overlay settings directly.
                getActivity().startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName())), MainUtil.MANAGE_OVERLAY_REQUEST_CODE);
            } else {
                someEventListener.someEvent(101, null);
            }
        });
        return view;
    }
}
