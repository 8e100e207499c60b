/*
 * Reads a bundled JSON array of agents once at creation into two lists kept in the same order:
 * agents holds the full ServiceInfo records and agentNames only their names. The list view shows
 * agentNames. The tapped row's position picks the record from agents, which JsonConverter turns
 * into text for InfoUniversal's "ob" extra.
 */
package com.lanrerio.bd.daffodil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrerio.bd.daffodil.network.JsonConverter;
import com.lanrerio.bd.daffodil.services_info.InfoUniversal;
import com.lanrerio.bd.daffodil.services_info.ServiceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Lists the recharge agents shipped in res/raw/recharge_agents.json; a tap opens the agent's info.
 */
public class AgentLocationActivity extends AppCompatActivity {

    private ImageButton backButton;
    private ListView agentListView;
    /**
     * Parallel to agentNames: index i in both lists is the same agent, and the click handler
     * relies on that.
     */
    private ArrayList<ServiceInfo> agents = new ArrayList<>();
    private ArrayList<String> agentNames = new ArrayList<>();

    /**
     * Appends to the two lists rather than replacing them; it runs once, from onCreate, before the
     * adapter is built over agentNames.
     */
    private void loadAgents() {
        InputStream inputStream = getResources().openRawResource(R.raw.recharge_agents);
        // The \A delimiter matches only the start of input, so next() returns the whole resource
        // as one string.
        String json = new Scanner(inputStream, "UTF-8").useDelimiter("\\A").next();
        try {
            JSONArray agentJsonArray = new JSONArray(json);
            for (int i = 0; i < agentJsonArray.length(); i++) {
                JSONObject agentJsonObject = agentJsonArray.getJSONObject(i);
                // Every agent gets the same bundled logo; the other seven values come from the
                // entry, and a missing key or a non-number coordinate throws.
                ServiceInfo info = new ServiceInfo(
                        agentJsonObject.getString("name"),
                        R.drawable.agent_logo,
                        agentJsonObject.getString("details"),
                        agentJsonObject.getString("mail"),
                        agentJsonObject.getString("phone"),
                        agentJsonObject.getString("location"),
                        agentJsonObject.getDouble("latitude"),
                        agentJsonObject.getDouble("longitude"));
                agents.add(info);
                agentNames.add(info.getName());
            }
        } catch (JSONException e) {
            // Entries before the failing one stay in both lists, so the screen shows a partial
            // list instead of none.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_location);

        backButton = (ImageButton) findViewById(R.id.agent_location_actionbar_back);
        agentListView = (ListView) findViewById(R.id.listView_agent_location);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        loadAgents();
        agentListView.setAdapter(new ArrayAdapter<>(this, R.layout.listview_res_for_agent_item, agentNames));
        agentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AgentLocationActivity.this, InfoUniversal.class);
                intent.putExtra("ob", new JsonConverter(AgentLocationActivity.this).toJson(agents.get(position)));
                startActivity(intent);
            }
        });
    }
}
