/*
 * Reads the stored user once per creation and fills three text views. The share button builds a
 * three-line text from the same store object and hands it to the system's send action.
 */
package com.lanrerio.bd.daffodil.contact_sharing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.network.UserDataStore;

/**
 * Shows the stored name, phone and e-mail and shares them as plain text.
 */
public class ActivityContactSharing extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_sharing);

        // final so the click listener can use it; the getters are called again at tap time.
        final UserDataStore userStore = new UserDataStore(ActivityContactSharing.this, "GET");

        TextView nameText = (TextView) findViewById(R.id.textView_contact_name);
        TextView phoneText = (TextView) findViewById(R.id.textView_contact_phone);
        TextView emailText = (TextView) findViewById(R.id.textView_contact_email);
        Button shareButton = (Button) findViewById(R.id.btn_contact_share);

        nameText.setText(userStore.getName());
        phoneText.setText(userStore.getPhone());
        emailText.setText(userStore.getEmail());

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_SEND);
                // ACTION_SEND with text/plain lets the system offer any app that accepts shared
                // text.
                i.setType("text/plain");
                // With name N, phone P and e-mail E, the text is three lines: "Name: N", "Phone:
                // P", "Email: E".
                i.putExtra(Intent.EXTRA_TEXT, "Name: " + userStore.getName()
                        + "\nPhone: " + userStore.getPhone()
                        + "\nEmail: " + userStore.getEmail());
                startActivity(i);
            }
        });
    }
}
