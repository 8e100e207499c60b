/*
 * Turns a list of InvoiceItem objects into ListView rows, one row for each item. Each row shows
 * the title, the amount with the taka sign and, only for items of type "M", a month note made from
 * shortDesc. The adapter keeps a reference to the list its caller passed in rather than copying
 * it.
 */
package com.lanrerio.bd.daffodil.dic_dis.InvoiceDis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrerio.bd.daffodil.R;

import java.util.ArrayList;

public class InvoiceAdapter extends BaseAdapter {

    private AppCompatActivity context;
    /**
     * Replaced by the constructor argument, so the adapter and the activity hold the same list
     * object.
     */
    private ArrayList<InvoiceItem> items = new ArrayList<>();


    public InvoiceAdapter(AppCompatActivity context, ArrayList<InvoiceItem> items){
        this.context = context;
        this.items = items;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and the recycled convertView is ignored, so no row
        // is reused.
        convertView = inflater.inflate(R.layout.listview_res_for_dis_invoice, null);


        TextView title = convertView.findViewById(R.id.textView_dis_invoice_item_title);
        TextView amount = convertView.findViewById(R.id.textView_dis_item_amount);
        TextView shortDesc = convertView.findViewById(R.id.textView_dis_item_short_desc);



        title.setText(items.get(position).getTitle());
        amount.setText(String.valueOf(items.get(position).getAmount()) + " ৳");

        // Only type "M" gets a note; for example, shortDesc "3" gives "( for 3 month )". Other
        // types clear the text, and a null type would throw here.
        if(items.get(position).getType().equals("M")){
            shortDesc.setText("( for "+ items.get(position).getShortDesc() +" month )");
        } else {
            shortDesc.setText("");
        }


        return convertView;
    }
}
