/*
 * Shows one service's details and turns three rows into actions: dialling, composing a mail and
 * opening a map. onCreate inflates the layout and binds the views, registering this activity as
 * the click listener for the back button and the three action rows. It then has loadServiceInfo
 * rebuild a ServiceInfo from the JSON string in the "ob" extra and fill the texts and the logo.
 * dialPhone, sendMail and openMap all read that one serviceInfo field, so they depend on it having
 * been loaded. onClick routes each tap by comparing the clicked view with the stored references.
 */
package com.lanrerio.bd.daffodil.services_info;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.reflect.TypeToken;
import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.network.JsonConverter;

public class InfoUniversal extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout phoneActionLayout;
    private LinearLayout mailActionLayout;
    private LinearLayout locationActionLayout;
    private ImageButton backButton;

    /**
     * Set once in loadServiceInfo. It stays null when the converter returns null, and the views
     * then keep their layout defaults.
     */
    private ServiceInfo serviceInfo;

    private TextView titleView;
    private TextView detailsView;
    private TextView phoneView;
    private TextView mailView;
    private TextView locationView;
    private ImageView logoView;

    private void loadServiceInfo() {
        // The anonymous TypeToken subclass captures ServiceInfo as the target type for the
        // converter, and the returned Object is cast back to it.
        serviceInfo = (ServiceInfo) new JsonConverter(this).fromJson(getIntent().getStringExtra("ob"),
                new TypeToken<ServiceInfo>() {
                }.getType());
        // Views are only filled when conversion produced an object, so a missing or unusable extra
        // leaves the screen as laid out.
        if (serviceInfo != null) {
            titleView.setText(serviceInfo.getName());
            // The model carries an int resource id, not a URL, so it goes straight to
            // setImageResource.
            logoView.setImageResource(serviceInfo.getImageResId());

            detailsView.setText(serviceInfo.getDetails());
            phoneView.setText(serviceInfo.getPhone());
            mailView.setText(serviceInfo.getMail());
            locationView.setText(serviceInfo.getLocation());
        }
    }

    private void bindViews() {
        phoneActionLayout = findViewById(R.id.ll_organization_phone_action);
        mailActionLayout = findViewById(R.id.ll_organization_mail_action);
        locationActionLayout = findViewById(R.id.ll_organization_location_action);
        backButton = findViewById(R.id.mapView_actionbar_back);

        titleView = findViewById(R.id.textView_mapView_title);
        detailsView = findViewById(R.id.textView_organization_details);
        phoneView = findViewById(R.id.textView_organization_phone);
        mailView = findViewById(R.id.textView_organization_mail);
        locationView = findViewById(R.id.textView_organization_location);
        logoView = findViewById(R.id.imageView_organization_logo);

        backButton.setOnClickListener(this);
        phoneActionLayout.setOnClickListener(this);
        mailActionLayout.setOnClickListener(this);
        locationActionLayout.setOnClickListener(this);
    }

    private void openMap() {
        // Coordinates appear twice: as the map centre and as a query point labelled with the name
        // in parentheses. For example, latitude 23.75, longitude 90.37 and name Campus give
        // "geo:23.75,90.37?q=23.75,90.37(Campus)".
        Uri gmmIntentUri = Uri.parse(
                "geo:" + serviceInfo.getLatitude() + "," + serviceInfo.getLongitude() +
                        "?q=" + serviceInfo.getLatitude() + "," + serviceInfo.getLongitude() + "(" + serviceInfo.getName() + ")"
        );
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // setPackage limits the intent to that one app. resolveActivity returns null when it is
        // not installed, and the tap then does nothing.
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mapIntent);
        }
    }

    /**
     * As with the map, nothing happens on a device with no mail app.
     */
    private void sendMail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto URI is matched only by apps that handle mailto, with the
        // service's address as the recipient.
        intent.setData(Uri.parse("mailto:" + serviceInfo.getMail()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void dialPhone() {
        Intent i = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is involved.
        i.setData(Uri.parse("tel:" + serviceInfo.getPhone()));
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // Identity comparison works because each field holds the exact view instance the listener
        // was set on in bindViews.
        if (v == backButton) {
            onBackPressed();
        } else if (v == phoneActionLayout) {
            dialPhone();
        } else if (v == mailActionLayout) {
            sendMail();
        } else if (v == locationActionLayout) {
            openMap();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_universal);
        // bindViews must run before loadServiceInfo, because loading writes into the views that
        // binding finds.
        bindViews();
        loadServiceInfo();
    }
}
