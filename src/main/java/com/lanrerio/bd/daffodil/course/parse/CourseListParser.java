/*
 * Turns one reply into a list of EnrolledCourse: parse rebuilds the list and reports success as 1
 * or 0, and getCourses returns the list from the latest call.
 */
package com.lanrerio.bd.daffodil.course.parse;

import com.lanrerio.bd.daffodil.course.model.EnrolledCourse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the reply that lists the user's enrolled courses.
 */
public class CourseListParser {
    private ArrayList<EnrolledCourse> courses = new ArrayList<>();

    /**
     * Returns 1 when the reply was read, and 0 when its message is not "success" or a field is
     * missing.
     */
    public int parse(JSONObject response) {
        // Reset first so a call never returns courses from an earlier reply.
        courses = new ArrayList<>();
        try {
            if (!response.getString("message").equals("success")) {
                return 0;
            }
            JSONArray list = response.getJSONArray("data");
            for (int i = 0; i < list.length(); i++) {
                JSONObject course = list.getJSONObject(i);
                courses.add(new EnrolledCourse(
                        course.getString("enrolled_id"),
                        course.getString("course_name"),
                        course.getString("course_fees"),
                        course.getString("due"),
                        course.getString("status")
                ));
            }
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            // Drops courses added before the failing entry. For example, if the second of three
            // entries lacks "due", the list ends empty rather than holding one course.
            courses = new ArrayList<>();
            return 0;
        }
    }

    public ArrayList<EnrolledCourse> getCourses() {
        // The live list; the next parse assigns a new list, so lists returned earlier are left
        // unchanged.
        return courses;
    }
}
