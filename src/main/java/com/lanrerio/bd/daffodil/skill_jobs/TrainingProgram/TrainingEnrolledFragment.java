/*
 * Lists the user's enrolled training courses in a RecyclerView inside a swipe-to-refresh
 * container. onCreateView inflates the layout, and bindViews finds the views, builds a fresh list
 * and adapter, starts the download and wires the refresh gesture. loadEnrolledCourses sends an
 * authorized GET, hands the JSON to CourseListParser, and on success copies the parsed courses
 * into the list the adapter shares. Errors show a dialog offering a retry. onAttach rejects any
 * host that does not implement OnFragmentInteractionListener.
 */
package com.lanrerio.bd.daffodil.skill_jobs.TrainingProgram;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.course.adapter.EnrolledTrainingAdapter;
import com.lanrerio.bd.daffodil.course.model.EnrolledCourse;
import com.lanrerio.bd.daffodil.course.parse.CourseListParser;
import com.lanrerio.bd.daffodil.network.StringDecoder;
import com.lanrerio.bd.daffodil.network.UiUtils;
import com.lanrerio.bd.daffodil.network.UserDataStore;
import com.lanrerio.bd.daffodil.network.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link TrainingEnrolledFragment.OnFragmentInteractionListener} interface.
 */
public class TrainingEnrolledFragment extends Fragment {
    private View rootView;
    /**
     * The adapter holds this same list object, so filling it and calling notifyDataSetChanged
     * updates the screen. initRecyclerView replaces the list and the adapter together.
     */
    private ArrayList<EnrolledCourse> enrolledCourses;

    private RelativeLayout skeletonLoader;
    private LinearLayout mainBody;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private EnrolledTrainingAdapter adapter;

    public TrainingEnrolledFragment() {
        // Required empty public constructor
    }

    private void initRecyclerView() {
        enrolledCourses = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new EnrolledTrainingAdapter(getActivity(), enrolledCourses);
        recyclerView.setAdapter(adapter);
        // The load starts here, so every call to initRecyclerView, including each swipe refresh,
        // issues a new request.
        loadEnrolledCourses();
    }

    private void bindViews() {
        skeletonLoader = rootView.findViewById(R.id.lotty_loading_skeleton_training_program);
        mainBody = rootView.findViewById(R.id.linearLayout_training_program_main_body);

        recyclerView = rootView.findViewById(R.id.recyclerView_enrolled_courses);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_training_enrolled_list);
        // Must follow the findViewById calls, because initRecyclerView uses recyclerView.
        initRecyclerView();
        setupSwipeRefresh();

    }

    private void loadEnrolledCourses() {
        final UserDataStore dataStore = new UserDataStore(getActivity(), "GET");
        // Removing the list from itself empties it before reloading. The adapter is not notified
        // until a response arrives.
        enrolledCourses.removeAll(enrolledCourses);
        UiUtils.showFirstView(skeletonLoader, mainBody);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                StringDecoder.decode("aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL3NraWxsam9icy9lbnJvbGwvbGlzdA=="),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        UiUtils.showSecondView(skeletonLoader, mainBody);
                        CourseListParser parser = new CourseListParser();
                        // Only a parse result of 1 counts as success. Any other value keeps the
                        // list empty and shows a toast.
                        if (parser.parse(object) == 1) {
                            enrolledCourses.addAll(parser.getCourses());
                            adapter.notifyDataSetChanged();
                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Parsing Problem, Try Again Later", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Vollllllll------", error.toString());
                UiUtils.showSecondView(skeletonLoader, mainBody);
                // The same detached check keeps the dialog from being built without a host
                // activity.
                if (getActivity() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                    builder.setTitle("Try Again!");
                    builder.setMessage("" + UiUtils.getErrorMessage(error));
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry repeats the whole load, clearing the list again before
                            // sending.
                            loadEnrolledCourses();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the error dialog closes the host activity, not just this
                            // tab.
                            getActivity().finish();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                // The stored token is read when Volley builds the headers.
                headers.put("Authorization", dataStore.getToken());
                return headers;
            }

        };

        // 7500 ms timeout with no retries, matching the enroll request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, 0, 0.0f));
        VolleyManager.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh rebuilds the list and adapter and reloads. The swipe spinner stops at
                // once, while the skeleton loader swap covers the wait.
                initRecyclerView();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_training_enrolled, container, false);
        bindViews();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host does not implement the interface, so every activity hosting this
        // fragment must declare it, as TrainingProgramActivity does.
        if (context instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {
    }
}
