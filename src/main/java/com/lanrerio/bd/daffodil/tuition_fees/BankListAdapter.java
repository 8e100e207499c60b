/*
 * Shows each bank as a tile with its name and logo. Tapping a tile opens SetTuitionAmountFragment
 * with that bank's charge fields as arguments. The adapter keeps the caller's list, so the owning
 * fragment fills that list and then calls notifyDataSetChanged. The context has to be an
 * ActivityTuitionFee, because addFragment casts it to reach that activity's fragment manager.
 */
package com.lanrerio.bd.daffodil.tuition_fees;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lanrerio.bd.daffodil.R;

import java.util.ArrayList;

public class BankListAdapter extends RecyclerView.Adapter<BankListAdapter.BankViewHolder> {

    private Context context;
    /**
     * The empty initial list is replaced in the constructor by the caller's own list object.
     */
    private ArrayList<BankChargeInfo> bankList = new ArrayList<>( );

    public BankListAdapter( Context context, ArrayList<BankChargeInfo> bankList ) {
        this.context = context;
        this.bankList = bankList;
    }

    /**
     * Uses the same back-stack keying as the activity: an existing entry for the fragment's class
     * is popped back to instead of being added again.
     */
    private void addFragment(Fragment fragment) {
        String backStateName = fragment.getClass().getName();

        // Any other kind of context throws ClassCastException here.
        FragmentManager manager = ((ActivityTuitionFee)context).getSupportFragmentManager();
        if (!manager.popBackStackImmediate(backStateName, 0) && manager.findFragmentByTag(backStateName) == null) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.tuition_fee_service_fragment_container, fragment, backStateName);
            // fade transition
            ft.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
            ft.addToBackStack(backStateName);
            ft.commit();
        }
    }

    public class BankViewHolder extends RecyclerView.ViewHolder {
        ImageView bankLogo;
        TextView bankName;

        public BankViewHolder( View v ) {
            super( v );
            bankName = v.findViewById(R.id.textView_tuition_fee_bank_name);
            bankLogo = v.findViewById(R.id.imageView_tuition_fee_bank_logo);
        }
    }

    @Override public BankViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        View root = LayoutInflater.from( parent.getContext( ) )
                .inflate(R.layout.recyclerview_res1_for_tuition_fee_bank, parent, false);
        return new BankViewHolder( root );
    }

    @Override public void onBindViewHolder( BankViewHolder holder, final int pos ) {
        holder.bankName.setText( bankList.get( pos ).getName( ) );
        // Glide loads the logo URL as a bitmap into the tile's image view.
        RequestBuilder<Bitmap> thumbnailRequest = Glide.with( context )
                .asBitmap( );
        thumbnailRequest.load( bankList.get( pos )
                .getLogo( ) );
        thumbnailRequest.into( holder.bankLogo );

        // On a click, the bank at the bound position is read from bankList and every field the
        // amount screen needs is passed as a string argument.
        holder.itemView.setOnClickListener( new View.OnClickListener( ) {
            @Override public void onClick( View view ) {

                Fragment fragment = new SetTuitionAmountFragment( );
                Bundle bundle = new Bundle( );
                bundle.putString( "bank_logo", bankList.get( pos )
                        .getLogo( ) );
                bundle.putString( "bank_id", bankList.get( pos )
                        .getId( ) );
                bundle.putString( "bank_title", bankList.get( pos )
                        .getName( ) );
                // bank_charge carries the service charge and dcl_charge the fixed charge, the same
                // two values calculateTotal parses.
                bundle.putString( "bank_charge", bankList.get( pos )
                        .getServiceCharge( ) );
                bundle.putString( "bank_charge_type", bankList.get( pos )
                        .getServiceType( ) );
                bundle.putString( "dcl_charge", bankList.get( pos )
                        .getCharge( ) );
                bundle.putString("payment_type", bankList.get( pos)
                .getPaymentType( ));
                fragment.setArguments( bundle );
                addFragment(fragment);
            }
        } );
    }

    @Override public int getItemCount( ) {
        return bankList.size( );
    }
}
