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
import androidx.fragment.app.i;
import androidx.fragment.app.p;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.j;
import com.lanrerio.bd.daffodil.R;

import java.util.ArrayList;

/**
 * Grid of banks; tapping one opens SetTuitionAmountFragment with that bank's charge data.
 */
public class BankListAdapter extends RecyclerView.g<BankListAdapter.BankViewHolder> {

    private Context context;
    private ArrayList<BankChargeInfo> bankList = new ArrayList<>( );

    public BankListAdapter( Context context, ArrayList<BankChargeInfo> bankList ) {
        this.context = context;
        this.bankList = bankList;
    }

    private void addFragment(Fragment fragment) {
        String backStateName = fragment.getClass().getName();

        // The context must be the ActivityTuitionFee instance, or this cast throws.
        i manager = ((ActivityTuitionFee)context).h();
        if (!manager.a(backStateName, 0) && manager.a(backStateName) == null) {
            p ft = manager.a();
            ft.b(R.id.tuition_fee_service_fragment_container, fragment, backStateName);
            // fade transition
            ft.a( 4099 );
            ft.a(backStateName);
            ft.a();
        }
    }

    public class BankViewHolder extends RecyclerView.d0 {
        ImageView bankLogo;
        TextView bankName;

        public BankViewHolder( View v ) {
            super( v );
            bankName = v.findViewById(R.id.textView_tuition_fee_bank_name);
            bankLogo = v.findViewById(R.id.imageView_tuition_fee_bank_logo);
        }
    }

    @Override public BankViewHolder b( ViewGroup parent, int viewType ) {
        View root = LayoutInflater.from( parent.getContext( ) )
                .inflate(R.layout.recyclerview_res1_for_tuition_fee_bank, parent, false);
        return new BankViewHolder( root );
    }

    @Override public void b( BankViewHolder holder, final int pos ) {
        holder.bankName.setText( bankList.get( pos ).getName( ) );
        // Loads the logo URL as a bitmap into the holder's image view.
        j<Bitmap> thumbnailRequest = com.bumptech.glide.b_2.d( context )
                .b( );
        thumbnailRequest.a( bankList.get( pos )
                .getLogo( ) );
        thumbnailRequest.a( holder.bankLogo );

        holder.b_4.setOnClickListener( new View.OnClickListener( ) {
            @Override public void onClick( View view ) {

                // The bundle keys here must match the ones SetTuitionAmountFragment reads.
                Fragment fragment = new SetTuitionAmountFragment( );
                Bundle bundle = new Bundle( );
                bundle.putString( "bank_logo", bankList.get( pos )
                        .getLogo( ) );
                bundle.putString( "bank_id", bankList.get( pos )
                        .getId( ) );
                bundle.putString( "bank_title", bankList.get( pos )
                        .getName( ) );
                bundle.putString( "bank_charge", bankList.get( pos )
                        .getServiceCharge( ) );
                bundle.putString( "bank_charge_type", bankList.get( pos )
                        .getServiceType( ) );
                bundle.putString( "dcl_charge", bankList.get( pos )
                        .getCharge( ) );
                bundle.putString("payment_type", bankList.get( pos)
                .getPaymentType( ));
                fragment.m( bundle );
                addFragment(fragment);
            }
        } );
    }

    @Override public int a( ) {
        return bankList.size( );
    }
}
