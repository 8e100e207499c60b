/*
 * Shows an invoice before payment: it reads a list of InvoiceItem objects and an amount string
 * from the intent that started it, puts the amount in the total line and the items in the list
 * through InvoiceAdapter. The back button and the return card just close the screen, while the
 * continue card sends the same list and amount on to ActivityTuitionFee. onCreate binds the views
 * before it reads the extras, and setupList runs only after the list has been replaced with the
 * one from the intent.
 */
package com.lanrerio.bd.daffodil.dic_dis.InvoiceDis;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.tuition_fees.ActivityTuitionFee;

import java.util.ArrayList;

public class ActivityDisInvoice extends AppCompatActivity implements View.OnClickListener {


    private ImageButton backButton;
    private CardView returnCard;
    private CardView continueCard;
    private ListView listView;
    private TextView totalAmount;


    private InvoiceAdapter adapter;
    /**
     * Replaced in onCreate by the list taken from the intent, so this empty list is never shown.
     */
    private ArrayList<InvoiceItem> invoiceItems = new ArrayList<>();
    private int amount = 0;


    private void initViews(){
        backButton = findViewById(R.id.dis_invoice_actionbar_back);


        returnCard = findViewById(R.id.cardView_dis_invoice_return);
        continueCard = findViewById(R.id.cardView_dis_invoice_continue);

        listView = findViewById(R.id.listView_dis_invoice_list);
        totalAmount = findViewById(R.id.textView_invoice_total_amount);


    }


    private void setupList(){
        adapter = new InvoiceAdapter(this, invoiceItems);
        listView.setAdapter(adapter);
    }

    private void goToTuitionFee(){

        Intent intent = new Intent(ActivityDisInvoice.this, ActivityTuitionFee.class);
        // The list can go in an extra because InvoiceItem is Serializable; the amount goes back as
        // a string, the same form onCreate reads.
        intent.putExtra("invoice", invoiceItems);
        intent.putExtra("amount", String.valueOf(amount));

        Bundle bundle = ActivityOptions.makeCustomAnimation(ActivityDisInvoice.this, R.anim.activity_to_left, R.anim.activity_to_right).toBundle();
        // Closes this screen before the tuition fee screen starts, so it does not stay below it in
        // the back stack.
        onBackPressed();
        startActivity(intent, bundle);
    }


    @Override
    public void onClick(View v) {

        if(v == backButton || v == returnCard){
            onBackPressed();
        } else if(v == continueCard){
            goToTuitionFee();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dis_invoice);

        initViews();


        // The cast is unchecked; the extra has to be an ArrayList of InvoiceItem put under the key
        // "invoice".
        invoiceItems = (ArrayList<InvoiceItem>) getIntent().getSerializableExtra("invoice");
        // A missing "amount" extra or one that is not a whole number makes parseInt throw
        // NumberFormatException.
        amount = Integer.parseInt(getIntent().getStringExtra("amount"));

        totalAmount.setText(amount + " ৳");

        // Runs after the list is replaced, so the adapter gets the intent's list and not the empty
        // one from the field.
        setupList();


        backButton.setOnClickListener(this);
        returnCard.setOnClickListener(this);
        continueCard.setOnClickListener(this);

    }



}
