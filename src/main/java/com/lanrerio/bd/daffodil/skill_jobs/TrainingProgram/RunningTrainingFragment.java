/*
 * Lists running training programs fetched over the network. onCreateView binds the views, attaches
 * an adapter to the courses list and starts loadCourses, which sends a Volley GET and fills that
 * same list from the parsed response. A failed request opens a dialog whose Retry runs loadCourses
 * again and whose cancel finishes the host activity. The host must implement
 * RunningFragmentListener or attaching throws.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.course.adapter.TrainingProgramAdapter;
import com.lanrerio.bd.daffodil.course.model.CourseItem;
import com.lanrerio.bd.daffodil.course.parse.CourseParser;
import com.lanrerio.bd.daffodil.network.StringDecoder;
import com.lanrerio.bd.daffodil.network.UiUtils;
import com.lanrerio.bd.daffodil.network.VolleyManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class RunningTrainingFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Shared by reference with the adapter; loadCourses clears and refills it in place, so it must
     * not be reassigned.
     */
    private ArrayList<CourseItem> courses = new ArrayList<>();

    private RecyclerView recyclerView;
    private RelativeLayout loadingSkeleton;
    private LinearLayout mainBody;

    private TrainingProgramAdapter adapter;

    private View rootView;

    public RunningTrainingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_training_running, container, false);
        // bindViews must run first because setupRecycler uses recyclerView and the load it starts
        // uses loadingSkeleton and mainBody.
        bindViews(rootView);
        setupRecycler();

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString(ARG_PARAM1);
            String mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The check only enforces the host type; any context that does not implement the interface
        // makes onAttach throw a RuntimeException.
        if (context instanceof RunningFragmentListener) {
            RunningFragmentListener listener = (RunningFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    private void bindViews(View view) {
        loadingSkeleton = view.findViewById(R.id.lotty_loading_skeleton_training_program_running);
        mainBody = view.findViewById(R.id.linearLayout_training_program_main_body_running);
        recyclerView = view.findViewById(R.id.recyclerView_training_program_upcoming_running);
    }

    private void loadCourses() {
        // Emptying the list before each load, retries included, keeps a second load from appending
        // duplicate courses.
        courses.removeAll(courses);
        // showFirstView runs before the request and showSecondView in both callbacks, so either
        // outcome restores the same view state.
        UiUtils.showFirstView(loadingSkeleton, mainBody);
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, StringDecoder.decode("aHR0cDovL3RyYWluaW5nLnNraWxsLmpvYnMvYXBpL3YxL2NvdXJzZXM="), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UiUtils.showSecondView(loadingSkeleton, mainBody);
                CourseParser parser = new CourseParser();
                // A parse result of "0" counts as failure: the toast is shown only while attached,
                // and the list stays empty. This fragment passes "1" where
                // UpcomingTrainingFragment passes "2" to an otherwise identical request.
                if (parser.parseCourses(response, "1").equals("0")) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Parsing Problem, Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    courses.addAll(parser.getCourses());
                    // The adapter holds this same list, so notifying it is enough to redraw the
                    // new items.
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Vollllllll------", error.toString());
                UiUtils.showSecondView(loadingSkeleton, mainBody);
                // The fragment may have been detached before the error arrives; then no dialog is
                // built.
                if (getActivity() == null) {
                    return;
                }
                // Retry calls loadCourses, which clears the list and sends a fresh request;
                // cancelling the dialog finishes the hosting activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                builder.setTitle("Try Again!");
                builder.setMessage(UiUtils.getErrorMessage(error) + "");
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        loadCourses();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getActivity().finish();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        // 7500 ms timeout, zero retries and a backoff multiplier of 0 give exactly one attempt, so
        // a timeout goes straight to the error dialog.
        request.setRetryPolicy(new DefaultRetryPolicy(
                7500,
                0,
                0.0F));
        VolleyManager.getInstance(getActivity()).addToRequestQueue(request);
    }

    private void setupRecycler() {
        // A span count of 1 makes the grid a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        // The adapter has to exist before loadCourses because onResponse calls
        // notifyDataSetChanged on it.
        adapter = new TrainingProgramAdapter(getActivity(), courses);
        recyclerView.setAdapter(adapter);
        loadCourses();
    }

    /**
     * Has no methods; it is only used as the type onAttach requires of the host.
     */
    public interface RunningFragmentListener {
    }
}
