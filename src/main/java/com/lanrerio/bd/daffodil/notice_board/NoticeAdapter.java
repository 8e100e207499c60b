/*
 * Paged notice list in which the owner's list carries the loading footer. A null entry maps to the
 * progress footer layout and any other entry to a notice row. The constructor adds a scroll
 * listener to the given RecyclerView, whose layout manager must be a LinearLayoutManager or the
 * cast fails. Scrolling near the end sets isLoading and posts a call to the listener given to
 * setOnLoadMoreListener. No further call is made until setLoaded clears the flag.
 */
package com.lanrerio.bd.daffodil.notice_board;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.callback.Action;

import java.util.List;

/**
 * Notice list; a null entry is drawn as the loading footer. Scrolling near the end asks the
 * listener for the next page, once, until setLoaded is called. A tap opens the notice in
 * NoticeContentActivity.
 */
public class NoticeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_NOTICE = 0;
    private static final int TYPE_FOOTER = 1;

    private Context context;
    private List<Notice> notices;

    /**
     * Latch for page requests. The scroll listener sets it and only setLoaded clears it, so
     * without setLoaded no further page is ever asked for.
     */
    private boolean isLoading;
    /**
     * How many positions past the last visible row may remain before the next page is asked for.
     */
    private int visibleThreshold = 2;
    private Action loadMoreListener;

    public NoticeAdapter(RecyclerView recyclerView, Context context, List<Notice> notices) {
        this.context = context;
        this.notices = notices;

        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // DiuNoticeActivity makes a new adapter on every category change; a replaced
                // adapter's listener stays on the RecyclerView and must not ask for pages.
                // Only a downward scroll asks for more; the (0, 0) calls RecyclerView makes after
                // each layout do not.
                if (rv.getAdapter() != NoticeAdapter.this || dy <= 0) {
                    return;
                }
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Example with positions counted from zero: with 20 items and last visible
                // position 18, 20 <= 18 + 2 holds, so a page is requested. At position 17, 20 >
                // 19, so nothing is asked.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    isLoading = true;
                    // isLoading stays set even when no listener is installed. A listener added
                    // later still waits for setLoaded before it fires.
                    if (loadMoreListener != null) {
                        // Posted, because the listener changes the list and scroll callbacks may
                        // run inside a layout pass.
                        rv.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreListener.perform();
                            }
                        });
                    }
                }
            }
        });
    }

    public void setOnLoadMoreListener(Action loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the only way to get a footer. The notice binding below therefore never
        // sees a null Notice.
        return notices.get(position) == null ? TYPE_FOOTER : TYPE_NOTICE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View footerView = LayoutInflater.from(context).inflate(R.layout.notice_loading_footer, parent, false);
            return new FooterHolder(footerView);
        }
        View noticeView = LayoutInflater.from(context).inflate(R.layout.recyclerview_res_notice, parent, false);
        return new NoticeHolder(noticeView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Chooses by holder class. This matches the view type because onCreateViewHolder builds
        // each holder from getItemViewType.
        if (holder instanceof NoticeHolder) {
            final Notice notice = notices.get(position);
            NoticeHolder noticeHolder = (NoticeHolder) holder;
            noticeHolder.titleText.setText(notice.getTitle());
            noticeHolder.dateText.setText(notice.getCreatedAt());
            noticeHolder.sourceText.setText(notice.getShortName());
            noticeHolder.viewsText.setText("Views: " + notice.getViewCounter());

            // The listener captures this Notice object, not the position, so the row opens the
            // notice it was bound to even if positions later shift.
            noticeHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NoticeContentActivity.class);
                    intent.putExtra("noticeId", notice.getId());
                    intent.putExtra("main", notice.getContent());
                    intent.putExtra("contentExist", notice.getContentExist());
                    context.startActivity(intent);
                }
            });
        } else if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    static class NoticeHolder extends RecyclerView.ViewHolder {
        TextView titleText, dateText, sourceText, viewsText;

        NoticeHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.textView_notice_title);
            dateText = itemView.findViewById(R.id.textView_notice_date);
            sourceText = itemView.findViewById(R.id.textView_notice_source);
            viewsText = itemView.findViewById(R.id.textView_notice_views);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        FooterHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.notice_footer_progress);
        }
    }
}
