/*
 * Stand-in for es.voghdev.pdfviewpager's RemotePDFViewPager (not served by any registry): a pager
 * that downloads the URL for real into the cache folder on a background thread and reports
 * progress, success (with the local file) or failure to its listener on the main thread.
 */
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class RemotePDFViewPager extends ViewPager {
    private final DownloadFile.Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RemotePDFViewPager(Context context, String pdfUrl, DownloadFile.Listener listener) {
        super(context);
        this.listener = listener;
        String name = Uri.parse(pdfUrl).getLastPathSegment();
        download(pdfUrl, new File(context.getCacheDir(), name == null ? "download.pdf" : name).getAbsolutePath());
    }

    private void download(final String url, final String destinationPath) {
        new Thread(() -> {
            try {
                URLConnection connection = new URL(url).openConnection();
                int total = connection.getContentLength();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destinationPath)) {
                    byte[] buffer = new byte[8192];
                    int read, done = 0;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        final int progress = done;
                        mainHandler.post(() -> listener.onProgressUpdate(progress, total));
                    }
                }
                mainHandler.post(() -> listener.onSuccess(url, destinationPath));
            } catch (final Exception e) {
                mainHandler.post(() -> listener.onFailure(e));
            }
        }).start();
    }
}
