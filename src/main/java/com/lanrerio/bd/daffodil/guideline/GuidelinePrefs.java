/*
 * Persists one flag, whether the dashboard guide has been shown, in a private preferences file
 * opened once when the object is built; the flag is stored as the text "true" or "false".
 */
package com.lanrerio.bd.daffodil.guideline;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

public class GuidelinePrefs {
    private AppCompatActivity activity;
    private SharedPreferences preferences;

    public GuidelinePrefs(AppCompatActivity activity) {
        this.activity = activity;

        initPreferences();
    }

    private void initPreferences() {
        preferences = activity.getSharedPreferences("USER_GUIDELINE", Context.MODE_PRIVATE);
    }

    public void setGuideShown(boolean shown) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("DashboardGuideLine", shown ? "true" : "false");
        // commit writes synchronously, so a read straight after this call already sees the new
        // value.
        editor.commit();
    }

    /**
     * Any stored value other than the exact string "true", including the default returned when the
     * key is missing, reads as not shown.
     */
    public boolean isGuideShown() {
        String isShown = preferences.getString("DashboardGuideLine", "Data not Found");
        if (isShown.equals("true")) {
            return true;
        }

        return false;
    }
}
