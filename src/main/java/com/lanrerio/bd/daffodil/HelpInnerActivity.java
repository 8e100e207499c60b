/*
 * Shows a help screen whose icons hand off to other apps. onCreate inflates the layout, initViews
 * looks up the five views, and each view gets this activity as its one shared click listener.
 * onClick branches on the clicked view's id: the back button closes the screen, and the email,
 * phone and web icons each build an implicit intent and start it.
 */
package com.lanrerio.bd.daffodil;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class HelpInnerActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageButton actionBarBackButton;
    private ImageView emailButton;
    private ImageView phoneButton, messageButton, webButton;

    /**
     * Must run after setContentView, because findViewById searches the inflated layout; before
     * that the lookups find nothing and the listener wiring in onCreate would fail.
     */
    private void initViews() {
        actionBarBackButton =  (ImageButton) findViewById(R.id.help_inner_actionbar_back);
        emailButton = (ImageView) findViewById(R.id.image_help_inner_email);
        phoneButton = (ImageView) findViewById(R.id.image_help_inner_phone);
        messageButton = (ImageView) findViewById(R.id.image_help_inner_message);
        webButton = (ImageView) findViewById(R.id.image_help_inner_web);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_inner);

        initViews();

        actionBarBackButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        webButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Only the email, phone and web branches assign i; the other branches return early, so
        // startActivity is reached only with an assigned intent.
        Intent i;
        if(v.getId() == R.id.help_inner_actionbar_back) {
            finish();
        } else {

                if (v.getId() == R.id.image_help_inner_email) {
                    // ACTION_SENDTO with a mailto URI asks the system for apps that handle mailto
                    // links.
                    i = new Intent(Intent.ACTION_SENDTO);
                    i.setData(Uri.parse("mailto:help@helpdesk.example"));

                } else if (v.getId() == R.id.image_help_inner_phone) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    i = new Intent(Intent.ACTION_DIAL);
                    i.setData(Uri.parse("tel:+8801000000000"));

                } else if (v.getId() == R.id.image_help_inner_message) {
                    // The message button has no action
                    return;
                } else if(v.getId() == R.id.image_help_inner_web) {
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.helpdesk.example"));
                } else {
                    return;
                }
                startActivity(i);
        }
    }
}
