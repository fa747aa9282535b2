/*
 * Shows and edits the tags of one number over the shared socket's "Tags" event. onCreate sends a
 * "get" request with the number from the intent and the stored access value. The reply is parsed
 * on the main thread into ItemTag objects, which the Tags adapter shows. The send button packs the
 * adapter's current tags into a "set" request. The "set" reply shows the server's message and
 * reopens NumberActivity with the same number, as the back button does. Requests and replies share
 * one event name and are told apart by their "go" field.
 */
package net.syrilio.allcon.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;

import net.syrilio.allcon.AppEngine;
import net.syrilio.allcon.R;
import net.syrilio.allcon.ui.adapter.Tags;
import net.syrilio.allcon.util.PreferenceUtils;
import net.syrilio.allcon.util.item.ItemTag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsActivity extends BaseActivity {
    private String number;
    private Socket socket;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_tags);

        // The number is passed through unchanged into each request and back to NumberActivity when
        // leaving.
        number = this.getIntent().getStringExtra("number");
        socket = ((AppEngine) this.getApplication()).getSocket();
        // The listener is added without removing earlier ones; onDestroy removes every "Tags"
        // listener on the socket.
        socket.on("Tags", new onReturnTags());
        socket.connect();
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("access", PreferenceUtils.getAccess(TagsActivity.this));
            JSONObject jsonObject = new JSONObject()
                    .put("go", "get")
                    .put("number", number);
            jsonRequest.put("request", jsonObject);
            // The request has the form {"access": ..., "request": {"go": "get", "number": ...}}
            // and is sent as a string, the same as the "set" request below.
            socket.emit("Tags", jsonRequest.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The list has no adapter until the "get" reply arrives, so until then the send button
        // does nothing.
        recyclerView = findViewById(R.id.recyclerView);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send only acts once a Tags adapter is installed, because only that adapter
                // holds the user's selections.
                if(recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof Tags){
                    List<ItemTag> itemTags = ((Tags) recyclerView.getAdapter()).getTags();
                    JSONArray jsonArray = new JSONArray();
                    try {
                        // Every tag is sent with its current selected flag, so the server receives
                        // the whole list and not only the changes.
                        for (ItemTag item : itemTags) {
                            JSONObject object = new JSONObject();
                            object.put("id", item.getId());
                            object.put("name", item.getName());
                            object.put("selected", item.isSelected());
                            jsonArray.put(object);
                            Log.e("Logs7", item.getName());
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonRequest = new JSONObject();
                        jsonRequest.put("access", PreferenceUtils.getAccess(TagsActivity.this));
                        JSONObject jsonObject = new JSONObject()
                                .put("go", "set")
                                .put("number", number)
                                .put("tags", jsonArray);
                        jsonRequest.put("request", jsonObject);
                        socket.emit("Tags", jsonRequest.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void setAdapter(List<ItemTag> items){
        Tags tags = new Tags(this, items);
        // Each "get" reply builds a new adapter and layout manager, replacing whatever list was
        // shown.
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(tags);
    }

    @Override
    public void onBackPressed() {
        // Back does not return to an earlier screen: it closes this one and opens NumberActivity
        // for the same number.
        this.finish();
        Intent intent = new Intent(this, NumberActivity.class);
        intent.putExtra("number", number);
        this.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(socket != null) socket.off("Tags");
    }

    public class onReturnTags implements Emitter.Listener {
        @Override
        public void call(Object... args) {
            // If the reply cannot be parsed, the empty object reaches callMain and is dropped at
            // the "go" check.
            JSONObject json = new JSONObject();
            try {
                json = new JSONObject((String)args[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final JSONObject finalJson = json;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        callMain(finalJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        public void callMain(JSONObject object) throws JSONException {
            if(object.isNull("go")) return;
            // The comparison ignores case, so "GET" also matches. A "get" reply without "tags"
            // falls through both branches and does nothing.
            if(object.getString("go").equalsIgnoreCase("get") && !object.isNull("tags")){
                List<ItemTag> list = new ArrayList<>();
                JSONArray jsonArray = object.getJSONArray("tags");
                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject item = jsonArray.getJSONObject(i);
                    // Any tag missing "id", "name" or "selected", or with the wrong type, throws
                    // and abandons the whole list; the exception is caught in the posted Runnable,
                    // so the previous list stays on screen.
                    list.add(new ItemTag(
                            item.getInt("id"),
                            item.getString("name"),
                            item.getBoolean("selected")
                    ));
                }
                TagsActivity.this.setAdapter(list);
                Log.e("Tegs", " | "+object.getString("tags"));
            }else if(object.getString("go").equalsIgnoreCase("set")){
                // A "set" reply without "message" throws here, before the screen is closed, so the
                // user stays on the tags list.
                Toast.makeText(TagsActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                TagsActivity.this.finish();
                Intent intent = new Intent(TagsActivity.this, NumberActivity.class);
                intent.putExtra("number", number);
                TagsActivity.this.startActivity(intent);
            }
        }
    }
}
