/*
 * Queues a batch of image downloads with the system DownloadManager into a folder under the public
 * Downloads directory. It then polls their states on a background thread every 500 ms and reports
 * start, progress and completion to a listener on the main thread. enqueuedIds and the volatile
 * active flag are shared between the calling thread and the polling thread. showConfirmDialog is
 * separate and only asks the user, so a caller can start downloadImages from its confirm callback.
 */
package app.chat;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import hk.dravevia.android.eschool.R;

import java.util.ArrayList;
import java.util.List;

public class ImageDownloader {
    private final Context context;
    private final DownloadManager downloadManager;
    private volatile List<Long> enqueuedIds = new ArrayList<>();
    private final Handler mainHandler;
    /**
     * True while a poll is running; both the poll loop and the final onComplete check it.
     */
    private volatile boolean active = false;

    public ImageDownloader(Context context) {
        this.context = context;
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public interface DownloadListener {
        void onStart(int total);
        void onProgress(int completed, int total);
        void onComplete(int success, int failed, String path);
    }

    public void downloadImages(List<String> urls, List<String> fileNames, String folderName, DownloadListener listener) {
        // A null or empty list returns before onStart, so the listener hears nothing. fileNames
        // must pair with urls by index.
        if (urls == null || urls.isEmpty()) return;
        if (urls.size() != fileNames.size()) throw new IllegalArgumentException("Image URLs and file names must have the same size");

        // Each call gets its own list, which only its polling thread reads, so a later call does
        // not change the list an earlier poll walks.
        enqueuedIds = new ArrayList<>();
        final List<Long> polledIds = enqueuedIds;
        active = true;
        final int total = urls.size();

        // onStart is posted before any request is queued and carries the full count.
        if (listener != null) mainHandler.post(() -> listener.onStart(total));

        for (int i = 0; i < urls.size(); i++) {
            String imageUrl = urls.get(i);
            String fileName = fileNames.get(i);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imageUrl));
            // The system shows a notification for each file and keeps it after the download
            // finishes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            String path = folderName + "/" + fileName;
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, path);
            long id = downloadManager.enqueue(request);
            enqueuedIds.add(id);
        }

        // Polls the download states until all are finished or the download is stopped
        new Thread(() -> {
            int lastCompleted = 0;
            boolean allDone;
            int completed;
            int failed;
            do {
                allDone = true;
                completed = 0;
                failed = 0;

                for (long id : polledIds) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(id);
                    Cursor cursor = downloadManager.query(query);
                    // An id with no row counts toward neither total but does not hold the loop
                    // open.
                    if (cursor.moveToFirst()) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        switch (status) {
                            case DownloadManager.STATUS_SUCCESSFUL:
                                completed++;
                                break;
                            case DownloadManager.STATUS_FAILED:
                                failed++;
                                break;
                            // Pending, running and paused downloads keep the loop going.
                            default:
                                allDone = false;
                        }
                    }
                    cursor.close();
                }

                int currentFinished = completed + failed;
                // Progress is posted only when the finished count changes, for example 2 of 5 and
                // then 4 of 5, not on every 500 ms pass.
                if (currentFinished != lastCompleted && listener != null) {
                    final int finalCompleted = currentFinished;
                    mainHandler.post(() -> listener.onProgress(finalCompleted, total));
                    lastCompleted = currentFinished;
                }

                try { Thread.sleep(500); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            } while (!allDone && active);

            String savePath = Environment.DIRECTORY_DOWNLOADS + "/" + folderName;
            // onComplete is skipped when active was cleared before this point, and its counts come
            // from the final pass.
            if (listener != null && active) {
                int finalCompleted = completed;
                int finalFailed = failed;
                mainHandler.post(() -> listener.onComplete(finalCompleted, finalFailed, savePath));
            }
            // Only the latest call's poll ends the download, so an earlier one doesn't stop it.
            if (enqueuedIds == polledIds) active = false;
        }).start();
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public void showConfirmDialog(Activity activity, ConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.sure_download_title);
        builder.setMessage(R.string.sure_download_msg);
        // Only the positive button runs the listener; the negative one just closes the dialog.
        builder.setPositiveButton(R.string.download_all, (dialog, which) -> {
            if (listener != null) listener.onConfirm();
        });
        builder.setNegativeButton(R.string.no_want, (dialog, which) -> dialog.dismiss());
        builder.show();
    }
}
