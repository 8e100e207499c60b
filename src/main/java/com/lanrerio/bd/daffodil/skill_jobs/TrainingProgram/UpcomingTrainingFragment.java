/*
 * Lists upcoming training programs, built the same way as the running list. onCreateView binds the
 * views, hooks an adapter to the courses list and calls loadCourses, whose Volley GET result is
 * parsed into that list. On a failed request, and only while the fragment is attached, a dialog
 * offers Retry or finishes the activity when cancelled. Attaching throws unless the host
 * implements UpcomingFragmentListener.
 */
package com.lanrerio.bd.daffodil.skill_jobs.TrainingProgram;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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

public class UpcomingTrainingFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * The adapter is given this exact list, so it is only ever cleared and refilled, never
     * replaced.
     */
    private ArrayList<CourseItem> courses = new ArrayList<>();

    private RecyclerView recyclerView;
    private RelativeLayout loadingSkeleton;
    private LinearLayout mainBody;

    private TrainingProgramAdapter adapter;

    private View rootView;

    public UpcomingTrainingFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_training_upcoming, container, false);
        // Views are bound before setupRecycler because the recycler setup and the load it triggers
        // both read them.
        bindViews(rootView);
        setupRecycler();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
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
        // Hosts that do not implement the interface cause onAttach to throw a RuntimeException.
        if (context instanceof UpcomingFragmentListener) {
            UpcomingFragmentListener listener = (UpcomingFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    private void bindViews(View view) {
        loadingSkeleton = view.findViewById(R.id.lotty_loading_skeleton_training_program);
        mainBody = view.findViewById(R.id.linearLayout_training_program_main_body);
        recyclerView = view.findViewById(R.id.recyclerView_training_program_upcoming);
    }

    private void loadCourses() {
        // Clearing first keeps a retry from stacking a second copy of the courses.
        courses.removeAll(courses);
        // The request callbacks both call showSecondView, so the view state is restored whether
        // the load succeeds or fails.
        UiUtils.showFirstView(loadingSkeleton, mainBody);
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, StringDecoder.decode("aHR0cDovL3RyYWluaW5nLnNraWxsLmpvYnMvYXBpL3YxL2NvdXJzZXM="), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UiUtils.showSecondView(loadingSkeleton, mainBody);
                CourseParser parser = new CourseParser();
                // "2" is the argument that differs from the running list's "1". A result of "0"
                // means parsing failed: a toast is shown if attached, and nothing is added.
                if (parser.parseCourses(response, "2").equals("0")) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Parsing Problem, Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    courses.addAll(parser.getCourses());
                    // The adapter shares this list, so one notify redraws all added items.
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UiUtils.showSecondView(loadingSkeleton, mainBody);

                // The whole dialog is built only while attached; otherwise the error ends here.
                if (getActivity() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                    builder.setTitle("Try Again!");
                    builder.setMessage(UiUtils.getErrorMessage(error) + "");
                    // Retry reruns loadCourses from scratch, clearing the list and sending a new
                    // request.
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            loadCourses();
                        }
                    });
                    // Dismissing the dialog by cancelling it closes the hosting activity.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            getActivity().finish();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
        // One attempt with a 7500 ms timeout: no automatic retries and a backoff multiplier of 0,
        // so recovery relies on the Retry button.
        request.setRetryPolicy(new DefaultRetryPolicy(
                7500,
                0,
                0.0F));
        VolleyManager.getInstance(getActivity()).addToRequestQueue(request);
    }

    private void setupRecycler() {
        // One span makes the grid behave as a vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        // Created before loadCourses is called, since the response callback notifies it.
        adapter = new TrainingProgramAdapter(getActivity(), courses);
        recyclerView.setAdapter(adapter);
        loadCourses();
    }

    /**
     * An empty type whose only use is the host check in onAttach.
     */
    public interface UpcomingFragmentListener {
    }
}
