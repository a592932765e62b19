/*
 * Shows a PDF in a ViewPager after downloading it into the app's cache directory. A downloader is
 * given the URL and a cache file named from the URL. Its progress, success and failure callbacks
 * arrive on this view and are passed on unchanged to the listener supplied at construction, or to
 * a no-op listener when the view comes from XML. Touch handling wraps the pager's own methods so
 * that an IllegalArgumentException yields false.
 */
package com.elnetro.osmitalia.graphics;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import es.voghdev.pdfviewpager.library.R;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.remote.DownloadFileUrlConnectionImpl;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import java.io.File;

public class CustomRemotePDFViewPager extends ViewPager implements DownloadFile.Listener {

    protected DownloadFile.Listener listener;
    protected DownloadFile downloadFile;
    protected Context context;

    /**
     * When this constructor is used, this view is registered as the downloader's listener, so the
     * callbacks below receive every download event.
     */
    public CustomRemotePDFViewPager(Context context, String fileUrl, DownloadFile.Listener listener) {
        super(context);
        // context and listener are assigned before init, because init reads the cache directory
        // from context. A callback that reaches this view also needs a listener to forward to.
        this.context = context;
        this.listener = listener;
        init(new DownloadFileUrlConnectionImpl(context, new Handler(), this), fileUrl);
    }

    public CustomRemotePDFViewPager(Context context, DownloadFile downloadFile, String fileUrl, DownloadFile.Listener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        init(downloadFile, fileUrl);
    }

    /**
     * Used when inflating from XML. It downloads only if the pdfUrl attribute of PDFViewPager
     * holds a non-empty path. Its download callbacks go to a NullListener.
     */
    public CustomRemotePDFViewPager(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        this.listener = new NullListener();
        init(set);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If the pager throws IllegalArgumentException, the trace is printed and the event counts
        // as not handled.
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private void init(DownloadFile downloader, String fileUrl) {
        this.setDownloader(downloader);

        // The cached file name comes only from the URL, so two URLs that yield the same name share
        // one cache file.
        File pdf = new File(context.getCacheDir(), FileUtil.extractFileNameFromURL(fileUrl));
        downloader.download(fileUrl, pdf.getAbsolutePath());

    }

    private void init(AttributeSet set) {
        if (set != null) {
            TypedArray typedArray = context.obtainStyledAttributes(set, R.styleable.PDFViewPager);
            String path = typedArray.getString(R.styleable.PDFViewPager_pdfUrl);
            // A missing or empty attribute starts no download and leaves no downloader stored.
            if (path != null && path.length() > 0) {
                init(new DownloadFileUrlConnectionImpl(context, new Handler(), this), path);
            }
            // The typed array is recycled whether or not a download started.
            typedArray.recycle();
        }
    }

    public void setDownloader(DownloadFile downloadFile) {
        this.downloadFile = downloadFile;
    }

    /**
     * No-op listener that discards every callback, for views that have no caller to report to.
     */
    public class NullListener implements DownloadFile.Listener {
        @Override
        public void onSuccess(String url, String destinationPath) {
        }

        @Override
        public void onFailure(Exception e) {
        }

        @Override
        public void onProgressUpdate(int progress, int total) {
        }
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        // Forwarded as is. The listener is never null here, because each constructor assigns it
        // before any download starts.
        this.listener.onSuccess(url, destinationPath);
    }

    @Override
    public void onFailure(Exception e) {
        this.listener.onFailure(e);
    }

    @Override
    public void onProgressUpdate(int progress, int total) {
        this.listener.onProgressUpdate(progress, total);
    }
}
