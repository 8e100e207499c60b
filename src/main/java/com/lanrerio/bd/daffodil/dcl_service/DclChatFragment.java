/*
 * Loads one complaint's chat from the server into a vertical list and posts the user's yes-or-no
 * answers to agreement prompts. onCreateView builds an SSL HTTP stack, reads the chosen complaint
 * from DclServiceActivity's static fields, sets up the adapter and starts the first load. Each
 * answer arrives through onChanged and is sent by sendAgreement, whose success triggers a full
 * reload through loadMessages. Both requests share buildHeaders, the stack and the messages list,
 * which is cleared and refilled on every load.
 */
package com.lanrerio.bd.daffodil.dcl_service;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.callback.PairCallback;
import com.lanrerio.bd.daffodil.dcl_service.adapter.ChatAdapter;
import com.lanrerio.bd.daffodil.dcl_service.model.ChatMessageModel;
import com.lanrerio.bd.daffodil.network.SslSocketFactoryProvider;
import com.lanrerio.bd.daffodil.network.UiUtils;
import com.lanrerio.bd.daffodil.network.UserDataStore;
import com.lanrerio.bd.daffodil.network.VolleyStackManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat of the complaint chosen in the list (its id, student id and status are read from
 * DclServiceActivity). Agreement prompts in the chat are answered yes or no from here.
 */
public class DclChatFragment extends Fragment implements PairCallback {

    private View rootView;
    private RecyclerView recyclerView;
    private RelativeLayout loadingBody;
    private LinearLayout mainBody;
    private TextView statusText;
    private TextView studentIdText;
    private ChatAdapter adapter;
    /**
     * Created in the constructor so it exists before ChatAdapter is built. Each load clears and
     * refills this same list object rather than replacing it.
     */
    private ArrayList<ChatMessageModel> messages;
    private SslSocketFactoryProvider sslProvider;
    /**
     * Needs the activity, so it is built in onCreateView and stays null until then.
     */
    private HurlStack httpStack;
    /**
     * Copied once in bindViews, so a later change to DclServiceActivity.selectedComplainId does
     * not redirect this chat's requests.
     */
    private String complainId;

    public DclChatFragment() {
        messages = new ArrayList<>();
        sslProvider = new SslSocketFactoryProvider();
    }

    private void bindViews() {
        loadingBody = rootView.findViewById(R.id.rel_dcl_chat_loading_body);
        mainBody = rootView.findViewById(R.id.ll_dcl_chat_main_body);
        recyclerView = rootView.findViewById(R.id.recyclerView_dcl_chat);
        statusText = rootView.findViewById(R.id.tv_dcl_chat_status);
        studentIdText = rootView.findViewById(R.id.tv_dcl_chat_student_id);

        // selectedComplainId must be set before this view is created. A null id would be joined
        // into the request path as the text "null".
        complainId = DclServiceActivity.selectedComplainId;
        statusText.setText("Status: " + DclServiceActivity.selectedStatus);
        studentIdText.setText("Student ID: " + DclServiceActivity.selectedStudentId);
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChatAdapter(getActivity(), messages, this);
        recyclerView.setAdapter(adapter);
        loadMessages();
    }

    private Map<String, String> buildHeaders() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Accept", "application/json");
        // The token is read from the store each time Volley asks for headers, so a newly stored
        // token is used without recreating the fragment.
        params.put("Authorization", new UserDataStore(getActivity(), "GET").getToken());
        return params;
    }

    /**
     * Fetches the complaint's messages with GET and refills the list.
     */
    private void loadMessages() {
        // The list is emptied and redrawn before the request, so old messages don't stay on screen
        // while loading or after a failed load.
        UiUtils.showFirstView(loadingBody, mainBody);
        messages.clear();
        adapter.notifyDataSetChanged();
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET,
                "https://api.portal.example/laptop/service/complain/" + complainId + "/chat",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UiUtils.showSecondView(loadingBody, mainBody);
                        try {
                            // getString and getJSONArray throw JSONException when a key is
                            // missing. Items added before the failing one stay in the list: if the
                            // third item lacks "agreement", two messages are shown.
                            if (response.getString("message").equals("success")) {
                                JSONArray jsonArray = response.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    messages.add(new ChatMessageModel(item.getString("id"),
                                            item.getString("message_type"),
                                            item.getString("message"),
                                            item.getString("time"),
                                            item.getString("agreement")));
                                }
                            } else {
                                Toast.makeText(getActivity(), "Sorry!, no data available.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs on the success path, the non-success path and after a caught
                        // exception, so the list is redrawn whatever the reply held.
                        adapter.notifyDataSetChanged();
                        // The size check skips the scroll when nothing arrived, where the position
                        // would be -1.
                        if (messages.size() > 0) {
                            recyclerView.scrollToPosition(messages.size() - 1);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UiUtils.showSecondView(loadingBody, mainBody);
                        Toast.makeText(getActivity(), "" + UiUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };
        // A timed-out GET is tried once more. The first attempt waits 20000 ms, and Volley adds
        // timeout times 1.0, so the retry waits 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
        VolleyStackManager.getInstance(getActivity(), httpStack).addToRequestQueue(request, httpStack);
    }

    /**
     * Posts the answer (1 agree, 0 disagree) to the agreement message with the given id, then
     * reloads the chat.
     */
    private void sendAgreement(String messageId, int answer) {
        // On success the loading view is hidden and then shown again at once by loadMessages,
        // which hides it after its own reply.
        UiUtils.showFirstView(loadingBody, mainBody);
        try {
            JSONObject object = new JSONObject();
            object.put("message_id", messageId);
            // Stored as a number, so the body carries 1 or 0 rather than "1" or "0".
            object.put("agreement", answer);
            Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST,
                    "https://api.portal.example/laptop/service/complain/" + complainId + "/chat",
                    object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            UiUtils.showSecondView(loadingBody, mainBody);
                            try {
                                if (response.getString("message").equals("success")) {
                                    loadMessages();
                                } else {
                                    Toast.makeText(getActivity(), "Failed! Try again.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            UiUtils.showSecondView(loadingBody, mainBody);
                            Toast.makeText(getActivity(), "" + UiUtils.getErrorMessage(error), Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    return buildHeaders();
                }
            };
            // One attempt of 7500 ms with no retries, so Volley sends the answer once and a
            // timeout goes straight to the error listener.
            request.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0.0F));
            VolleyStackManager.getInstance(getActivity(), httpStack).addToRequestQueue(request, httpStack);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Unexpected Error", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onChanged(int position, int answer) {
        // A position outside the current list is ignored, so an index left over from before a
        // reload sends nothing.
        if (position >= 0 && position < messages.size()) {
            sendAgreement(messages.get(position).getId(), answer);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dcl_chat, container, false);
        // Order matters: the stack must exist before setupList starts loadMessages, and bindViews
        // must set recyclerView and complainId before setupList uses them.
        httpStack = sslProvider.createSslHttpStack(getActivity());
        bindViews();
        setupList();
        return rootView;
    }
}
