/*
 * Static UI helpers. They map Volley errors to user-facing text and switch visibility so that one
 * of two or three views shows. They also justify a TextView by widening its spaces and build
 * month-and-year labels starting from the current month.
 */
package com.lanrerio.bd.daffodil.network;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class UiUtils {

    /**
     * The instanceof checks run in order and the first matching subclass wins. Any other error,
     * including a plain VolleyError, returns null, so callers must handle null.
     */
    public static String getErrorMessage(VolleyError volleyError) {
        if (volleyError instanceof NetworkError) {
            return "Please Check Your Internet Connection!";
        } else if (volleyError instanceof ServerError) {
            return "Server Maintenance Running, Please try again after some time!!";
        } else if (volleyError instanceof AuthFailureError) {
            return "Request Can Not Be Proceed!";
        } else if (volleyError instanceof ParseError) {
            return "Parsing error! Please try again after some time!!";
        } else if (volleyError instanceof NoConnectionError) {
            return "Please Check Your Internet Connection!";
        } else if (volleyError instanceof TimeoutError) {
            return "Connection TimeOut! Please check your internet connection.";
        } else {
            return null;
        }
    }

    public static void showSecondView(View view1, View view2) {
        // GONE also removes the hidden view from layout, unlike INVISIBLE.
        view1.setVisibility(View.GONE);
        view2.setVisibility(View.VISIBLE);
    }

    public static void showThirdOfThree(View view1, View view2, View view3) {
        view1.setVisibility(View.GONE);
        view2.setVisibility(View.GONE);
        view3.setVisibility(View.VISIBLE);
    }

    /**
     * The text and paint are captured now, but the work is posted so it runs after layout, when
     * getLineCount, getWidth and getLayout hold real values. Every line except the last has its
     * spaces replaced by gaps sized to fill the view's width.
     */
    public static void justifyText(TextView tv) {
        // This flag, set once the text has been replaced, stops the posted runnable from
        // justifying twice.
        final AtomicBoolean justify = new AtomicBoolean(false);
        final String textString = tv.getText().toString();
        final TextPaint paint = tv.getPaint();
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        tv.post(new Runnable() {
            @Override
            public void run() {
                if(!justify.get()) {
                    final int lineCount = tv.getLineCount();
                    final int textViewWidth = tv.getWidth(); // total width
                    for (int i = 0; i < lineCount; i++) {
                        int lineStart = tv.getLayout().getLineStart(i);
                        int lineEnd = tv.getLayout().getLineEnd(i);
                        // The line offsets come from the current layout and index textString, so
                        // the text must not change between the post and this run.
                        String lineString = textString.substring(lineStart, lineEnd);
                        // The last line is appended unchanged, so it keeps normal spacing.
                        if (i == lineCount - 1) {
                            builder.append(new SpannableString(lineString));
                            break;
                        }
                        String trimmedLineString = lineString.trim();
                        // space elimination
                        String removeSpaceString = lineString.replaceAll(" ", "");

                        // difference between (whole width - text width without spaces)
                        float gapLength = textViewWidth- paint.measureText(removeSpaceString);
                        // The spare width is shared evenly across the spaces between words. For
                        // example, a width of 300, a line that measures 240 without spaces and 3
                        // inner spaces give (300 - 240) / 3 = 20 px per space.
                        int gapWidth = (int) (gapLength / (trimmedLineString.length() - removeSpaceString.length()));
                        SpannableString spannableString = new SpannableString(lineString);

                        for (int j = 0; j < trimmedLineString.length(); j++) {
                            char c = trimmedLineString.charAt(j);
                            if (c == ' ') {
                                // 0xffffff has a zero alpha byte, so the drawable is transparent.
                                // With zero height and a width of gapWidth, it replaces the space
                                // with a blank gap of that width.
                                Drawable gapDrawable = new ColorDrawable(0xffffff);
                                gapDrawable.setBounds(0, 0, gapWidth, 0);
                                ImageSpan gapImg = new ImageSpan(gapDrawable);
                                // EXCLUSIVE_EXCLUSIVE over j to j + 1 covers exactly the one space
                                // character.
                                spannableString.setSpan(gapImg, j, j + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        builder.append(spannableString);
                    }
                    tv.setText(builder);
                    justify.set(true);
                }
            }
        });
    }

    public static void showFirstView(View view1, View view2) {
        view2.setVisibility(View.GONE);
        view1.setVisibility(View.VISIBLE);
    }

    public static void showSecondOfThree(View view1, View view2, View view3) {
        view3.setVisibility(View.GONE);
        view1.setVisibility(View.GONE);
        view2.setVisibility(View.VISIBLE);
    }

    public static void showFirstOfThree(View view1, View view2, View view3) {
        view3.setVisibility(View.GONE);
        view2.setVisibility(View.GONE);
        view1.setVisibility(View.VISIBLE);
    }

    /**
     * Each label is the locale's full month name followed by the year, with index 0 being the
     * current month. A monthCount of 0 returns an empty array, and a negative count throws
     * NegativeArraySizeException.
     */
    public static String[] getMonthYearLabels(int monthCount) {
        String[] labels = new String[monthCount];

        for(int i = 0; i < monthCount; i++) {
            // A fresh Calendar on each pass keeps the offsets from adding up. Calendar.add rolls
            // the year, so three labels starting in November run November, December, then January
            // of the next year.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, i); // add i to the current month
            labels[i] = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + cal.get(Calendar.YEAR);
        }
        return labels;
    }

}
