/*
 * Feeds FAQ rows to a ListView from a list it shares with its caller, building a fresh row view
 * for each position. Each row shows a question and its answer. Tapping the row's selectable part
 * fades the hideable part in or out through toggleAnswer. Whether an answer is open lives only in
 * that row view, not in the items.
 */
package com.lanrerio.bd.daffodil.faq;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrerio.bd.daffodil.R;

import java.util.ArrayList;

public class FaqAdapter extends BaseAdapter {

    private Context context;

    /**
     * The constructor replaces this initial list with the caller's, so getCount tracks items the
     * caller appends once notifyDataSetChanged is called.
     */
    private ArrayList<FaqItem> items = new ArrayList<>();

    public FaqAdapter(Context context, ArrayList<FaqItem> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Hiding fades alpha to 0 over 450 ms and sets GONE only when the animation ends, so the row
     * keeps its height during the fade. Showing sets VISIBLE first so the fade-in to alpha 1 can
     * be seen. translationY stays 0 in both directions. The visibility is checked at tap time.
     */
    private void toggleAnswer(LinearLayout hideableLayout){
        if(hideableLayout.getVisibility()==View.VISIBLE){
            hideableLayout.animate().translationY(0).alpha(0)
                    .setDuration(450)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            hideableLayout.setVisibility(View.GONE);
                        }
                    });
        }else{
            hideableLayout.setVisibility(View.VISIBLE);
            hideableLayout.animate().translationY(0).alpha(1)
                    .setDuration(450)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.listview_res_for_faq_item, null);

        TextView questionTextView = (TextView) rowView.findViewById(R.id.textView_faq_question);
        TextView answerTextView = (TextView) rowView.findViewById(R.id.textView_faq_answer);
        LinearLayout selectableLayout = (LinearLayout) rowView.findViewById(R.id.linearLayout_faq_selectable);
        final LinearLayout hideableLayout = (LinearLayout) rowView.findViewById(R.id.linearLayout_faq_hideable);



        selectableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAnswer(hideableLayout);
            }
        });



        questionTextView.setText(items.get(i).getQuestion());
        answerTextView.setText(items.get(i).getAnswer());

        return rowView;
    }
}
