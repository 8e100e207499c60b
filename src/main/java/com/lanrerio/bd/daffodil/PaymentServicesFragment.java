/*
 * Shows a grid of campus service panels and sends each tap to the matching screen, a short notice
 * or an embedded web page. onCreateView inflates the layout, and bindViews looks up every panel
 * and label. bindViews also reads the stored institute and user type to decide whether the tuition
 * and result panels are visible. The fragment then registers itself as the click listener for all
 * of them. onClick works out which view was tapped by comparing it with those bound fields, so
 * bindViews must have run before any click arrives.
 */
package com.lanrerio.bd.daffodil;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanrerio.bd.daffodil.dcard_service.DcardServiceActivity;
import com.lanrerio.bd.daffodil.dcl_service.DclServiceActivity;
import com.lanrerio.bd.daffodil.merchant_service.MerchantListActivity;
import com.lanrerio.bd.daffodil.skill_jobs.TrainingProgram.TrainingProgramActivity;
import com.lanrerio.bd.daffodil.tuition_fees.ActivityTuitionFee;
import com.lanrerio.bd.daffodil.webs.WebLoaderActivity;
import com.lanrerio.bd.daffodil.network.SslSocketFactoryProvider;
import com.lanrerio.bd.daffodil.network.UserDataStore;
import com.lanrerio.bd.daffodil.merchant.MerchantAccountActivity;

import java.util.ArrayList;

public class PaymentServicesFragment extends Fragment implements View.OnClickListener
{
    private RelativeLayout rechargePanel, qrScannerPanel, merchantPanel, parkingPanel, gymPanel, printerPanel, alumniPanel;
    private RelativeLayout busPanel, lockerPanel, tuitionPanel, jobsPanel, trainingPanel, dclPanel, resultPanel;
    private TextView dCardLabel, merchantPanelLabel ;
    private ArrayList<String> names = new ArrayList<>(), titles = new ArrayList<>();
    private ArrayList<Drawable> icons = new ArrayList<>();
    private ArrayList<View> dots = new ArrayList<>();
    /**
     * createSslHttpStack is called on this provider each time onCreateView builds the view.
     */
    private SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider();

    /**
     * Binding the views that are included in the layout file of the Fragment
     */
    private void bindViews(View view)
    {
        rechargePanel = view.findViewById(R.id.relativeLayout_services_recharge) ;
        qrScannerPanel = view.findViewById(R.id.relativeLayout_service_qr_scanner);
        merchantPanel = view.findViewById(R.id.relativeLayout_service_merchant);
        parkingPanel = view.findViewById(R.id.relativeLayout_service_car_parking);
        gymPanel = view.findViewById(R.id.relativeLayout_service_gym);
        printerPanel = view.findViewById(R.id.relativeLayout_service_printer);
        busPanel = view.findViewById(R.id.relativeLayout_service_diu_bus);
        lockerPanel = view.findViewById(R.id.relativeLayout_service_locker);
        alumniPanel = view.findViewById(R.id.relativeLayout_service_alumni);
        jobsPanel = view.findViewById(R.id.relativeLayout_service_jobs);
        trainingPanel = view.findViewById(R.id.relativeLayout_service_training);
        dclPanel = view.findViewById(R.id.relativeLayout_service_dcl);
        resultPanel = view.findViewById(R.id.relativeLayout_service_result);
        dCardLabel = view.findViewById(R.id.textView_service_d_card);
        merchantPanelLabel = view.findViewById(R.id.textView_service_merchant_panel);
        tuitionPanel = view.findViewById(R.id.tuition_fees_service_panel_hideable);
        // A fresh store is read on every bindViews call. Its institute and type strings are
        // compared exactly and case-sensitively below.
        UserDataStore userDataStore = new UserDataStore(getActivity(), "GET");

        // Tuition fees and results are shown only for some institutes and user types
        if(!(userDataStore.getInstitute().equals("Diu") && userDataStore.getType().equals("student")))
        {
            // This can be overridden by the next check. For example, a "Diu" student keeps the
            // panel visible here, while a "Diu" staff user or any "Dpi" user is hidden for now.
            tuitionPanel.setVisibility(View.INVISIBLE);
        }
        // Runs after the hide step, so it restores visibility for students of these five
        // institutes. The net result is a visible tuition panel only for students of Diu, Diit,
        // Dpi, Dia, Dti or Djit. INVISIBLE still keeps the panel's space in the layout.
        if((userDataStore.getInstitute().equals("Diit") || userDataStore.getInstitute().equals("Dpi") || userDataStore.getInstitute().equals("Dia") || userDataStore.getInstitute().equals("Dti") || userDataStore.getInstitute().equals("Djit")) && (userDataStore.getType().equals("student")))
        {
            tuitionPanel.setVisibility(View.VISIBLE);
        }
        if(!userDataStore.getInstitute().equals("Diu"))
        {
            // Depends only on the institute, not the user type. For example, a "Diu" staff user
            // still sees the result panel, but a "Dpi" student does not.
            resultPanel.setVisibility(View.INVISIBLE);
        }
    }
    private void openQrScanner()
    {
        Intent qrScanner = new Intent(getActivity(), QRPaymentActivity.class);
        // The first resource animates the incoming activity and the second the outgoing one. The
        // same pair is used for every animated launch in this fragment.
        Bundle transitionReady = ActivityOptions.makeCustomAnimation(getActivity(), R.anim.activity_to_left, R.anim.activity_to_right).toBundle();
        startActivity(qrScanner, transitionReady);
    }
    private void openMerchantList()
    {
        Intent merchantList = new Intent(getActivity(), MerchantListActivity.class) ;
        // Starts with the default window transition, unlike the QR scanner and training screens.
        startActivity(merchantList);
    }
    private void openTrainingProgram()
    {
        Intent trainingProgram = new Intent(getActivity(), TrainingProgramActivity.class) ;
        Bundle transitionReady = ActivityOptions.makeCustomAnimation(getActivity(), R.anim.activity_to_left, R.anim.activity_to_right).toBundle() ;
        startActivity(trainingProgram, transitionReady);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_fragment_pay, container, false);
        // Must come before the setOnClickListener calls below, because those fields stay null
        // until bindViews assigns them.
        bindViews(view);
        sslProvider.createSslHttpStack(getContext());
        // Every panel and both labels share this fragment's onClick, which tells them apart by
        // identity.
        rechargePanel.setOnClickListener(this);
        qrScannerPanel.setOnClickListener(this);
        merchantPanel.setOnClickListener(this);
        parkingPanel.setOnClickListener(this);
        gymPanel.setOnClickListener(this);
        printerPanel.setOnClickListener(this);
        busPanel.setOnClickListener(this);
        lockerPanel.setOnClickListener(this);
        alumniPanel.setOnClickListener(this);
        tuitionPanel.setOnClickListener(this);
        dCardLabel.setOnClickListener(this);
        merchantPanelLabel.setOnClickListener(this);
        jobsPanel.setOnClickListener(this);
        trainingPanel.setOnClickListener(this);
        dclPanel.setOnClickListener(this);
        resultPanel.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view)
    {
        // Left unassigned on purpose. Branches that only pick a target set it and fall through to
        // the plain launch at the end. Branches that launch with a transition or show a toast
        // return early.
        Intent intent;
        Bundle transitionReady;
        // Reference comparison works because each field holds the exact view instance found in
        // bindViews.
        if(view == rechargePanel)
        {
            intent = new Intent(getActivity(), AgentLocationActivity.class);
        }
        else if(view == qrScannerPanel)
        {
            openQrScanner();
            return;
        }
        else if(view == merchantPanel)
        {
            openMerchantList();
            return;
        }
        else if(view == parkingPanel)
        {
            intent = new Intent(getActivity(), ParkingStatusActivity.class);
        }
        else if(view == gymPanel)
        {
            intent = new Intent(getActivity(), GymServiceActivity.class);
        }
        else if(view == printerPanel)
        {
            // The printer and jobs panels show the same notice, and the bus panel shows a
            // different one. None of these three opens a screen.
            Toast.makeText(getActivity(), "Unavailable Right Now!", Toast.LENGTH_SHORT).show();
            return;
        }
        else if(view == busPanel)
        {
            Toast.makeText(getActivity(), "Service Temporarily Unavailable", Toast.LENGTH_SHORT).show();
            return;
        }
        else if(view == lockerPanel)
        {
            intent = new Intent(getActivity(), StudentLockerActivity.class);
        }
        else if(view.getId() == R.id.textView_service_merchant_panel)
        {
            intent = new Intent(getActivity(), MerchantAccountActivity.class);
        }
        else if(view == trainingPanel)
        {
            openTrainingProgram();
            return;
        }
        else if(view == alumniPanel)
        {
            intent = new Intent(getActivity(), WebLoaderActivity.class);
            // The web loader receives three string extras: a back-stack flag, the title bar text
            // and the page to open.
            intent.putExtra("backStack", "1");
            intent.putExtra("title", "Alumni Portal");
            intent.putExtra("url", "https://alumni-network.example/w_login");
            // This branch launches itself with the slide transition and returns, so it never
            // reaches the plain startActivity at the end.
            transitionReady = ActivityOptions.makeCustomAnimation(getActivity(), R.anim.activity_to_left, R.anim.activity_to_right).toBundle() ;
            startActivity(intent, transitionReady);
            return;
        }
        else if(view == tuitionPanel)
        {
            transitionReady = ActivityOptions.makeCustomAnimation(getActivity(), R.anim.activity_to_left, R.anim.activity_to_right).toBundle() ;
            // Passes the Intent inline and never sets the shared intent variable, so this branch
            // must return.
            startActivity(new Intent(getActivity(), ActivityTuitionFee.class), transitionReady);
            return;
        }
        else if(view.getId() == R.id.textView_service_d_card)
        {
            intent = new Intent(getActivity(), DcardServiceActivity.class);
        }
        else if(view == jobsPanel)
        {
            Toast.makeText(getActivity(), "Unavailable Right Now!", Toast.LENGTH_SHORT).show();
            return;
        }
        else if(view == dclPanel)
        {
            // This branch builds its own Intent but launches it here with the animation bundle
            // instead of falling through.
            intent = new Intent(getActivity(), DclServiceActivity.class);
            transitionReady = ActivityOptions.makeCustomAnimation(getActivity(), R.anim.activity_to_left, R.anim.activity_to_right).toBundle();
            startActivity(intent, transitionReady);
            return;
        }
        else if(view == resultPanel)
        {
            intent = new Intent(getActivity(), WebLoaderActivity.class);
            intent.putExtra("backStack", "1");
            intent.putExtra("title", "Student Portal");
            intent.putExtra("url", "https://portal.university.example/#/result");
            transitionReady = ActivityOptions.makeCustomAnimation(getActivity(), R.anim.activity_to_left, R.anim.activity_to_right).toBundle();
            startActivity(intent, transitionReady);
            return;
        }
        else
            return;
        // Reached only by the recharge, parking, gym, locker, merchant-label and d-card branches.
        // These open without a custom transition. The final else returns for any other view, which
        // keeps intent definitely assigned at this point.
        startActivity(intent);
    }
}
