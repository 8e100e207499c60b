/*
 * Inflates the basic-info update layout and binds its round profile image, registering this
 * fragment as that image's click listener; onClick takes no action on the click.
 */
package com.lanrerio.bd.daffodil.alumni_service;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanrerio.bd.daffodil.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class BasicInfoUpdateFragment extends Fragment implements View.OnClickListener {

    private View rootView;

    private CircleImageView profileImageView;

    private void bindViews() {
        profileImageView = rootView.findViewById(R.id.imageView_alumni_basic_info_update);
        profileImageView.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fragment_aluimni_basic_info_update, container, false);
        // bindViews reads rootView, so it must run after the inflate assigns it.
        bindViews();

        return rootView;
    }

    @Override
    public void onClick(View view) {

    }
}
