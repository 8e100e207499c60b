/*
 * Turns one reply into the CourseItem list of a single category: parseCourses rebuilds the list
 * and reports "1" or "0", and getCourses returns the list from the latest call.
 */
package com.lanrerio.bd.daffodil.course.parse;

import com.lanrerio.bd.daffodil.course.model.CourseItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the course list reply and keeps the courses of one category ("1" running, "2" upcoming).
 */
public class CourseParser {
    private ArrayList<CourseItem> courses = new ArrayList<>();

    /**
     * Returns "1" when the reply was read, and "0" when its message is not "success" or a field is
     * missing.
     */
    public String parseCourses(JSONObject response, String category) {
        // Reset first so each call starts empty and a failed call leaves no courses behind.
        courses = new ArrayList<>();
        try {
            if (!response.getString("message").equals("success")) {
                return "0";
            }
            JSONArray list = response.getJSONArray("data");
            for (int i = 0; i < list.length(); i++) {
                JSONObject course = list.getJSONObject(i);
                // Android's getString turns a number into text, so a category of 1 matches "1".
                // Entries of other categories are skipped before their other fields are read.
                if (course.getString("category").equals(category)) {
                    courses.add(new CourseItem(
                            course.getString("id"),
                            course.getString("name"),
                            course.getString("fees"),
                            course.getString("net_fees"),
                            course.getString("banner"),
                            course.getString("last_date"),
                            course.getString("start_date"),
                            course.getString("total_hour"),
                            course.getString("details")
                    ));
                }
            }
            // "1" even when no entry matched; e.g. category "2" with only category-"1" entries
            // gives "1" and an empty list.
            return "1";
        } catch (JSONException e) {
            e.printStackTrace();
            courses = new ArrayList<>();
            return "0";
        }
    }

    public ArrayList<CourseItem> getCourses() {
        return courses;
    }
}
