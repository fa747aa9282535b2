/*
 * Lists contacts from the local database in a RecyclerView sorted by signature. Each onCreateView
 * and each local "RELOAD_CONTACTS" broadcast starts a ResetContactsTask. The task queries
 * DatabaseHandler in the background and passes the list to setBlockContacts on the main thread.
 * setBlockContacts prepares the RecyclerView, and setAdapter then sorts the list, installs a new
 * Contacts adapter and switches between the list and the empty box.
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

import java.util.Collections;
import java.util.List;

import net.syrilio.allcon.R;
import net.syrilio.allcon.handler.DatabaseHandler;
import net.syrilio.allcon.ui.adapter.Contacts;
import net.syrilio.allcon.util.item.ItemContact;

import org.json.JSONObject;

public class ContactFragment extends Fragment
{
    private RecyclerView recyclerView;
    private View view;
    private Activity act;

    /**
     * Compared with the database's last contact id to decide whether to query contacts. A value of
     * -1 means no load has been recorded.
     */
    private int lastId = -1;
    /**
     * Final and created with the fragment, so the same instance is registered in onCreateView and
     * unregistered in onDestroyView.
     */
    private final ReloadContactsReceiver reloadContactsReceiver = new ReloadContactsReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_contact, null);
        act = getActivity();

        // Uses the default execute, which runs on AsyncTask's serial executor. Loads from creation
        // and from broadcasts therefore queue rather than overlap.
        new ResetContactsTask().execute();
        // Registered once for this view and released in onDestroyView.
        LocalBroadcastManager.getInstance(act).registerReceiver(
                reloadContactsReceiver, new IntentFilter("RELOAD_CONTACTS"));

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(act).unregisterReceiver(reloadContactsReceiver);
    }

    private void setAdapter(List<ItemContact> items)
    {
        // The alias refers to the caller's list, so the sort below reorders the list the task
        // returned in place.
        final List<ItemContact> list = items;
        Collections.sort(list, (o1, o2) ->
        {
            String signature1 = o1.getSingnature();
            String signature2 = o2.getSingnature();

            // String.compareTo is case-sensitive and ordered by char code. For example, "Bob"
            // sorts before "alice" because 'B' (66) is lower than 'a' (97).
            return signature1.compareTo(signature2);
        });
        // A fresh adapter is built on every reload instead of updating the old one.
        recyclerView.setAdapter(new Contacts(act, list));

        if (list.size() <= 0)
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

    public void setBlockContacts(List<ItemContact> list)
    {
        // recyclerView is assigned only here, so this lookup and the layout manager must come
        // before setAdapter uses the field.
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        setAdapter(list);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.e("Log84856", "onResume");
    }

    private class ResetContactsTask extends AsyncTask<Void, JSONObject, List<ItemContact>>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected List<ItemContact> doInBackground(Void... params)
        {
            DatabaseHandler db = new DatabaseHandler(act);

            int dbLastId = db.getLastContactsId();
            // Queries all contacts when the database's last id is above lastId, or when lastId is
            // still -1.
            if (dbLastId > lastId || lastId == -1)
                return db.getContacts();

            return null;
        }

        @Override
        protected void onPostExecute(final List<ItemContact> result)
        {
            // Runs on the main thread, which is required because setBlockContacts touches views.
            setBlockContacts(result);
            super.onPostExecute(result);
        }
    }

    private class ReloadContactsReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.e("Logs886", "RELOAD_CONTACTS");
            // Each broadcast creates a new task, since an AsyncTask instance can be executed only
            // once.
            new ResetContactsTask().execute();
        }
    }
}
