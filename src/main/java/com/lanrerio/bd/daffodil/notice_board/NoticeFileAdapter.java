/*
 * Lists the files attached to a notice, one row per NoticeFile, showing its title and creation
 * date. Binding adds a tap handler that treats the stored file name as a URL and builds a
 * DownloadManager request for it. The request saves into the public Downloads directory with a
 * notification, and a toast follows. The adapter reads the caller's list by reference.
 */
package com.lanrerio.bd.daffodil.notice_board;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrerio.bd.daffodil.R;

import java.util.ArrayList;

/**
 * Files attached to a notice, from the list held by NoticeContentActivity. A tap hands the
 * file's address (file_name) to the download manager, as the notice's own file links are.
 */
public class NoticeFileAdapter extends RecyclerView.Adapter<NoticeFileAdapter.FileHolder> {
    private Context context;
    private ArrayList<NoticeFile> files;

    public NoticeFileAdapter(Context context, ArrayList<NoticeFile> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View fileView = LayoutInflater.from(context).inflate(R.layout.recyclerview_res_notice_file, parent, false);
        return new FileHolder(fileView);
    }

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        final NoticeFile file = files.get(position);
        holder.titleText.setText(file.getFileTitle());
        holder.dateText.setText(file.getCreatedAt());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved name and notification title come from the address alone, since no
                // content disposition or MIME type is passed. For example, an address ending in
                // /exam-routine.pdf yields exam-routine.pdf.
                String name = URLUtil.guessFileName(file.getFileName(), null, null);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(file.getFileName()));
                request.setDescription("Downloading file...");
                request.setTitle(name);
                // The notification shows while the download runs and stays after it completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
                ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                Toast.makeText(context, "Downloading File...", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class FileHolder extends RecyclerView.ViewHolder {
        TextView titleText, dateText;

        FileHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.textView_notice_file_title);
            dateText = itemView.findViewById(R.id.textView_notice_file_date);
        }
    }
}
