/*
 * Base class for the start-screen fragments. On attach it takes the host context as its event
 * listener, so subclasses can report a code and an optional payload back to the activity.
 */
package net.syrilio.allcon.ui.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Start-screen fragment that reports to its activity through someEvent.
 */
public class BaseFragment extends Fragment {
    public interface onSomeEventListener {
        void someEvent(int s, Object o);
    }

    protected onSomeEventListener someEventListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement onSomeEventListener, or attaching throws ClassCastException.
        someEventListener = (onSomeEventListener) context;
    }
}
