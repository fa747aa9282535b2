/*
 * Shows the device's call log in a list, first from a cached file and then refreshed from the
 * database. onCreateView fills the adapter from the file cache and starts a background load. A
 * CallLogsLoadTask reads calls from DatabaseHandler, sorts them newest first, hands them to the
 * adapter and writes them back to the file cache. A local broadcast with RECEIVER_INTENT_FILTER as
 * its action starts the same reload. The volatile loading flag lets only one load run at a time.
 */
package net.syrilio.allcon.ui.fragment.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;

import net.syrilio.allcon.R;
import net.syrilio.allcon.handler.DatabaseHandler;
import net.syrilio.allcon.ui.adapter.Calls;
import net.syrilio.allcon.util.FilesUtils;
import net.syrilio.allcon.util.item.ItemCall;

public class CallFragment extends Fragment
{
    /**
     * Used as the IntentFilter action. Any local broadcast with this action makes the fragment
     * reload calls from the database.
     */
    public static final String RECEIVER_INTENT_FILTER = "allcon_call_log_receiver";
    public static final String RECEIVER_ARG_CALL_LOG_CHANGE = "receiver_arg_call_log_change";

    /**
     * Lives as long as the fragment, not its view, because onCreate registers it and onDestroy
     * unregisters it. A broadcast that arrives while no view exists still starts a load, and
     * onPostExecute drops the result when the fragment is not added.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.e("Logs5555", "dsfdsfsdfdsfdsfdsfdsfdsfdsf");
            getAllCallLogsFromDataBaseAsync();
        }
    };

    private RecyclerView recyclerView;
    private Calls callAdapter;
    private View view;
    private Activity act;
    /**
     * True from onPreExecute until onPostExecute. getAllCallLogsFromDataBaseAsync checks it so
     * that overlapping loads are skipped.
     */
    private volatile boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_call, null);
        act = getActivity();

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The cached file fills the list at once, so rows appear before the slower database query
        // finishes.
        callAdapter = new Calls(act, FilesUtils.loadCallLogsFromFile());
        recyclerView.setAdapter(callAdapter);

        // Must run after the adapter is set, because it decides between the empty box and the list
        // from the adapter's item count.
        checkCallList();

        getAllCallLogsFromDataBaseAsync();

        return view;
    }

    private void checkCallList()
    {
        // An empty adapter shows box_none and hides the list. Any other count shows the list and
        // hides box_none.
        if (callAdapter.getItemCount() < 1)
        {
            view.findViewById(R.id.box_none).setVisibility(View.VISIBLE);
            view.findViewById(R.id.recyclerView).setVisibility(View.GONE);
        }
        else
        {
            view.findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.box_none).setVisibility(View.GONE);
        }
    }

    public void getAllCallLogsFromDataBaseAsync()
    {
        // executeOnExecutor runs onPreExecute on the calling thread before returning, so loading
        // is already true when a second call arrives, and that call does nothing.
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of on AsyncTask's default serial
        // queue.
        if (!loading) new CallLogsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.e("Logs11111", "onResume");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loading = false;
        Log.e("Logs11111", "onCreate");
        // Registered here rather than in onCreateView so the receiver survives view recreation.
        // The matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, new IntentFilter(RECEIVER_INTENT_FILTER));
    }

    @Override
    public void onDestroy()
    {
        Log.e("Logs11111", "onDestroy");
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }


    class CallLogsLoadTask extends AsyncTask<Void, Void, ArrayList<ItemCall>>
    {
        @Override
        protected ArrayList<ItemCall> doInBackground(Void... args)
        {
            DatabaseHandler db = new DatabaseHandler(act);
            ArrayList<ItemCall> logs = db.getCalls(true);

            // Sorts descending by date. For dates 100 and 200, the comparator returns a positive
            // value for (100, 200), so 200 comes first.
            Collections.sort(logs, (o1, o2) -> Long.compare(o2.date, o1.date));

            return logs;
        }

        @Override
        protected void onPostExecute(ArrayList<ItemCall> callLogs)
        {
            super.onPostExecute(callLogs);

            // Cleared before the isAdded check, so a result that arrives after detach still allows
            // later loads to start.
            loading = false;

            if (!isAdded() || callLogs == null) return;

            callAdapter.setList(callLogs);
            callAdapter.notifyDataChanged();

            checkCallList();
            // Saves the freshly sorted list so the next onCreateView opens with the same data from
            // the file.
            FilesUtils.saveCallLogsToFile(callLogs);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            loading = true;
        }
    }
}
